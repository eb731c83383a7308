/*
 * Message from the broker service: the configurator must close (for example before the service
 * is updated).
 */
package project.commands;

import java.io.Serializable;

public class CloseGUI implements Serializable {
    private static final long serialVersionUID = 1L;
}
