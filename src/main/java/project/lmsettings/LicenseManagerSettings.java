/*
 * The settings of one license manager type, read by Registry from the shipped data file: its
 * display name, default service name, command templates, capability flags and the default
 * per-port properties.
 */
package project.lmsettings;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class LicenseManagerSettings {

    private final String displayName;
    private final String defaultServiceName;
    private final Set<String> flags;
    /** Command name to template, in the data file's order. */
    private final Map<String, String> commandTemplates;
    private final Properties defaultProperties;

    LicenseManagerSettings(String displayName, String defaultServiceName, Set<String> flags,
            Map<String, String> commandTemplates, Properties defaultProperties) {
        this.displayName = displayName;
        this.defaultServiceName = defaultServiceName;
        this.flags = flags;
        this.commandTemplates = commandTemplates;
        this.defaultProperties = defaultProperties;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDefaultServiceName() {
        return defaultServiceName;
    }

    public Map<String, String> getCommandTemplates() {
        return commandTemplates;
    }

    public boolean hasClusterCommands() {
        return flags.contains("clusterCommands");
    }

    public boolean isLicenseFileSupported() {
        return flags.contains("licenseFile");
    }

    public boolean isDSLS() {
        return flags.contains("dsls");
    }

    public boolean isZoo() {
        return flags.contains("zoo");
    }

    public boolean isFlexLM() {
        return flags.contains("flexlm");
    }

    public boolean requiresTemporaryLog() {
        return flags.contains("temporaryLog");
    }

    Properties getDefaultProperties() {
        return defaultProperties;
    }
}
