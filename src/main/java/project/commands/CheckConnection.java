/*
 * Message to the broker service: try the server connection the receiver describes and answer with
 * a CheckConnectionResult.
 */
package project.commands;

import java.io.Serializable;

import project.configXml.Receiver;

public class CheckConnection implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Receiver receiver;

    public CheckConnection(Receiver receiver) {
        this.receiver = receiver;
    }

    public Receiver getReceiver() {
        return receiver;
    }
}
