/*
 * The server the broker service sends license data to: its address, how long a send may take, and
 * the SaaS login used to reach it. Sent to the service inside messages, hence Serializable.
 */
package project.configXml;

import java.io.Serializable;

public class Receiver implements Serializable {
    private static final long serialVersionUID = 1L;

    private String host;
    private String port;
    /** Seconds a send to this receiver may take. */
    private int sendingTimeOut = 10;
    private SaasSettings saas = new SaasSettings();

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public int getSendingTimeOut() {
        return sendingTimeOut;
    }

    public void setSendingTimeOut(int sendingTimeOut) {
        this.sendingTimeOut = sendingTimeOut;
    }

    public SaasSettings getSaas() {
        return saas;
    }

    // XStream skips constructors, so a receiver written without SaaS settings still gets them
    private Object readResolve() {
        if (saas == null) {
            saas = new SaasSettings();
        }
        return this;
    }
}
