/*
 * A vendor daemon of a license manager port and the log file the service reads for it. The default
 * vendor is the one the tool creates itself for types that need a temporary log.
 */
package project.configXml;

public class Vendor {
    private String name;
    private String logFile;
    private boolean isDefault;

    public Vendor() {
    }

    public Vendor(String name, String logFile, boolean isDefault) {
        this.name = name;
        this.logFile = logFile;
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        return name;
    }
}
