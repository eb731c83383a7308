/*
 * Message from the broker service answering DumpThreads: the text of the service's thread dump.
 */
package project.commands;

import java.io.Serializable;

public class ThreadDump implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String dump;

    public ThreadDump(String dump) {
        this.dump = dump;
    }

    public String getDump() {
        return dump;
    }
}
