/*
 * Checks that Handler1 carries the SaaS session token from one SOAP reply into the next request.
 * TokenService is published as a real endpoint on a free local port. It records the
 * SoapHeaderToken each request carries and answers with a new token numbered by how many requests
 * it has seen. A Dispatch client with Handler1 in its handler chain sends two payload-only pings.
 * After the first reply SaasService.LastFreshTokenTime must be set, and the second request must
 * carry token-1 from the first reply.
 */
package broker.configtool.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.StringReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.Binding;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.soap.SOAPBinding;

import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

class Handler1Test {
    /**
     * The namespace both sides use for the token header and for the body elements.
     */
    static final String NS = "http://schema.vendorsoft.example/webservices/SAAS";

    /** A SaaS endpoint that records the token each request carries and answers with a fresh one. */
    @WebServiceProvider
    @ServiceMode(Service.Mode.MESSAGE)
    public static class TokenService implements Provider<SOAPMessage> {
        /**
         * One entry per request, in arrival order, null for a request without a token; it is a
         * concurrent list because requests are handled on the endpoint's threads.
         */
        final List<String> received = new CopyOnWriteArrayList<>();

        @Override
        public SOAPMessage invoke(SOAPMessage request) {
            try {
                NodeList tokens = request.getSOAPHeader().getElementsByTagNameNS(NS, "SoapHeaderToken");
                // Only the first token element is read.
                received.add(tokens.getLength() == 0 ? null : tokens.item(0).getTextContent());
                SOAPMessage reply = MessageFactory.newInstance().createMessage();
                SOAPEnvelope envelope = reply.getSOAPPart().getEnvelope();
                envelope.getHeader().addHeaderElement(envelope.createName("SoapHeaderToken", "", NS))
                        .addChildElement("token").addTextNode("token-" + received.size());
                envelope.getBody().addBodyElement(envelope.createName("pong", "", NS));
                return reply;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    void nextRequestCarriesTheTokenOfTheLastReply() throws Exception {
        int port;
        // Binds to port 0 to get a free port and releases it for the endpoint to publish on.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String address = "http://127.0.0.1:" + port + "/saas";
        TokenService service = new TokenService();
        Endpoint endpoint = Endpoint.publish(address, service);
        try {
            QName portName = new QName(NS, "SaasPort");
            Service client = Service.create(new QName(NS, "SaasService"));
            client.addPort(portName, SOAPBinding.SOAP11HTTP_BINDING, address);
            // PAYLOAD mode supplies only the body element, so any header in the request is added
            // by the handler chain.
            Dispatch<Source> dispatch = client.createDispatch(portName, Source.class, Service.Mode.PAYLOAD);
            Binding binding = dispatch.getBinding();
            List<Handler> chain = binding.getHandlerChain();
            chain.add(new Handler1());
            // The list from getHandlerChain is a copy, so Handler1 takes part only once the chain
            // is set back on the binding.
            binding.setHandlerChain(chain);

            dispatch.invoke(new StreamSource(new StringReader("<ping xmlns='" + NS + "'/>")));
            // Reading the first reply's token sets the time it was refreshed.
            assertNotNull(SaasService.LastFreshTokenTime);
            dispatch.invoke(new StreamSource(new StringReader("<ping xmlns='" + NS + "'/>")));

            // Index 1 is the second request: it must carry token-1, the token from the first
            // reply; the first request's token is not checked.
            assertEquals("token-1", service.received.get(1));
        } finally {
            // Stopped in finally so the endpoint and its port are released even when an assertion
            // fails.
            endpoint.stop();
        }
    }
}
