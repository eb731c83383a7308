/*
 * Message from the broker service answering CheckConnection: whether the connection worked, the
 * receiver as the service sees it (host and port of the server that answered) and a text giving
 * the reason of a failure.
 */
package project.commands;

import java.io.Serializable;

import project.configXml.Receiver;

public class CheckConnectionResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Result {
        SUCCESS, FAIL
    }

    public final Receiver data;
    public final Result result;
    public final String text;

    public CheckConnectionResult(Receiver data, Result result, String text) {
        this.data = data;
        this.result = result;
        this.text = text;
    }
}
