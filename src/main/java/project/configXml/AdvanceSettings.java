/*
 * Service-wide settings edited on the Advanced Settings tab: the log levels of the broker service
 * and of this configurator, and whether the service monitors TCP connections.
 */
package project.configXml;

public class AdvanceSettings {
    public String ServiceLogLevel = "INFO";
    public String ConfiguratorLogLevel = "INFO";
    public boolean tcpMonitoringEnabled;

    @Override
    public String toString() {
        return "Advanced Settings";
    }
}
