/*
 * A license server host and the license manager ports the broker watches on it.
 */
package project.configXml;

import java.util.ArrayList;
import java.util.List;

public class LicenseServer {
    private String host;
    private ArrayList<Port> ports = new ArrayList<>();

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public List<Port> getPorts() {
        return ports;
    }

    // XStream skips constructors, so a server written without ports comes back with none
    private Object readResolve() {
        if (ports == null) {
            ports = new ArrayList<>();
        }
        return this;
    }

    @Override
    public String toString() {
        return host;
    }
}
