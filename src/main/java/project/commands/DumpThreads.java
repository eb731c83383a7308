/*
 * Message to the broker service: asks for a dump of the service's threads, answered by ThreadDump.
 */
package project.commands;

import java.io.Serializable;

public class DumpThreads implements Serializable {
    private static final long serialVersionUID = 1L;
}
