/*
 * Carries a session token across SOAP calls through a custom header. On outbound messages it adds
 * a SoapHeaderToken element in its own namespace, with a token child holding the stored token. On
 * inbound messages it reads that child's text back into the stored token and stamps
 * SaasService.LastFreshTokenTime. The token is static, so every handler instance shares it, and an
 * outbound call made before any reply carries no stored token yet.
 */
package broker.configtool.soap;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.NodeList;

public class Handler1 implements SOAPHandler<SOAPMessageContext> {

    private static Logger logger = LoggerFactory.getLogger(Handler1.class.getName());

    /**
     * Last token read from an inbound header; null until the first reply carrying one arrives.
     */
    private static String _token;

    @Override
    public Set<QName> getHeaders() {
        // Declares no header names, so the runtime is not told this handler understands any
        // mustUnderstand headers.
        return Collections.emptySet();
    }

    @Override
    public boolean handleMessage(SOAPMessageContext messageContext) {
        Boolean outboundProperty = (Boolean) messageContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);

        SOAPHeaderElement headToken;
        Name headTokenName;
        Node innerToken;

        SOAPEnvelope msgEnv;
        SOAPHeader msgHead;
        try {
            msgEnv = messageContext.getMessage().getSOAPPart().getEnvelope();
            msgHead = msgEnv.getHeader();

            if (outboundProperty) {
                // outgoing: attach the current token as a header
                final String TOKENURL = "http://schema.vendorsoft.example/webservices/SAAS";
                // the runtime's message may already hold a header, and SAAJ allows only one
                msgHead = msgHead != null ? msgHead : msgEnv.addHeader();
                // An empty prefix puts the element in the TOKENURL namespace as the default
                // namespace.
                headTokenName = msgEnv.createName("SoapHeaderToken", "", TOKENURL);
                headToken = msgHead.addHeaderElement(headTokenName);
                innerToken = headToken.addChildElement("token");
                innerToken.setTextContent(_token);
            } else {
                // incoming: remember the refreshed token from the header
                if (msgHead != null) {
                    NodeList elems = msgHead.getElementsByTagName("SoapHeaderToken");
                    if (elems.getLength() > 0) {
                        // Takes the first matching element's first child, which is the token
                        // element, and then that element's first child, which is its text node;
                        // whitespace nodes between them would shift these positions.
                        _token = elems.item(0).getFirstChild().getFirstChild().getNodeValue();
                        SaasService.LastFreshTokenTime = new Date();
                    }
                }
            }
        } catch (SOAPException ex) {
            // Header failures are only logged, and the message still goes on.
            logger.error("error creating SOAP Message Header", ex);
        }
        // Returning true lets the rest of the handler chain run in both directions.
        return true;
    }

    @Override
    public boolean handleFault(SOAPMessageContext messageContext) {
        return true;
    }

    @Override
    public void close(MessageContext messageContext) {
    }
}
