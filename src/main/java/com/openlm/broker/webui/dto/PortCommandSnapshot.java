/*
 * The values of a port that its command templates read ({port}, {license}) together with its
 * type, taken before an edit, so the port form can tell afterwards whether the commands built
 * from them are out of date.
 */
package com.openlm.broker.webui.dto;

import java.util.Objects;

import project.configXml.Port;

public final class PortCommandSnapshot {

    private final String portNumber;
    private final String type;
    private final String licenseFilePath;

    private PortCommandSnapshot(Port port) {
        portNumber = port.getPortNumber();
        type = port.getType();
        licenseFilePath = port.getLicenseFilePath();
    }

    public static PortCommandSnapshot of(Port port) {
        return new PortCommandSnapshot(port);
    }

    /** @return true when any captured value differs in the port now */
    public boolean commandsAffectedBy(Port port) {
        return !Objects.equals(portNumber, port.getPortNumber())
                || !Objects.equals(type, port.getType())
                || !Objects.equals(licenseFilePath, port.getLicenseFilePath());
    }
}
