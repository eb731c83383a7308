/*
 * A license manager port on a license server: its number and type, the commands the service runs
 * for it, its vendors and log files, and its license file, cluster, date format and monitoring
 * settings. What a port can do comes from its type's LicenseManagerSettings in the Registry.
 */
package project.configXml;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import project.lmsettings.CommandDateLookup;
import project.lmsettings.IConfigurableDateLookup;
import project.lmsettings.LicenseManagerSettings;
import project.lmsettings.Registry;

public class Port {

    private static Logger logger = LoggerFactory.getLogger(Port.class);

    private static final int DEFAULT_WATCH_INTERVAL = 60;

    private String portNumber;
    private String type = "flexlm";
    private String description;
    private boolean isCluster;
    private boolean failoverInstance;
    private String clusterName;
    private String licenseFilePath;
    /** The license path the service detected; the tool only shows it. */
    private String defaultLicenseFilePath;
    private boolean isLicensePathManuallyConfigured;
    private boolean isWatchLicense;
    private Integer watchLicInterval = DEFAULT_WATCH_INTERVAL;
    private boolean sortingAllowed;
    /** Null until the user sorts a license file. */
    private List<String> assetOrder;
    /** Null means the default locale. */
    private Locale locale;
    /** Null means the license manager's default format. */
    private String datetimeFormat;
    // Both start on, as their checkboxes do on the form.
    private boolean monitorIP = true;
    private boolean filterFlexLMReservations = true;
    private Boolean isActive = true;
    private List<Command> commands = new ArrayList<>();
    private List<Vendor> vendors = new ArrayList<>();
    private List<String> logFiles = new ArrayList<>();

    public Port() {
    }

    // XStream skips constructors and initialisers, so values missing from broker.xml are set here.
    private Object readResolve() {
        if (commands == null) {
            commands = new ArrayList<>();
        }
        if (vendors == null) {
            vendors = new ArrayList<>();
        }
        if (logFiles == null) {
            logFiles = new ArrayList<>();
        }
        if (isActive == null) {
            isActive = true;
        }
        if (watchLicInterval == null) {
            watchLicInterval = DEFAULT_WATCH_INTERVAL;
        }
        return this;
    }

    public String getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(String portNumber) {
        this.portNumber = portNumber;
    }

    /**
     * @return the port number, 0 when it is not a number
     */
    public int getPortAsNumber() {
        return NumberUtils.toInt(portNumber);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The type's display name, e.g. FlexLM. */
    public String getLMType() {
        return settings().getDisplayName();
    }

    public String getDefaultServiceName() {
        return settings().getDefaultServiceName();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCluster() {
        return isCluster;
    }

    public void setIsCluster(boolean isCluster) {
        this.isCluster = isCluster;
    }

    public boolean isFailoverInstance() {
        return failoverInstance;
    }

    public void setFailoverInstance(boolean failoverInstance) {
        this.failoverInstance = failoverInstance;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getLicenseFilePath() {
        return licenseFilePath;
    }

    public void setLicenseFilePath(String licenseFilePath) {
        this.licenseFilePath = licenseFilePath;
    }

    public String getDefaultLicenseFilePath() {
        return defaultLicenseFilePath;
    }

    public boolean isIsLicensePathManuallyConfigured() {
        return isLicensePathManuallyConfigured;
    }

    public void setIsLicensePathManuallyConfigured(boolean manual) {
        this.isLicensePathManuallyConfigured = manual;
    }

    public boolean getIsWatchLicense() {
        return isWatchLicense;
    }

    public void setIsWatchLicense(boolean isWatchLicense) {
        this.isWatchLicense = isWatchLicense;
    }

    public Integer getWatchLicInterval() {
        return watchLicInterval;
    }

    public void setWatchLicenseInterval(Integer seconds) {
        this.watchLicInterval = seconds;
    }

    public boolean isSortingAllowed() {
        return sortingAllowed;
    }

    public void setSortingAllowed(boolean sortingAllowed) {
        this.sortingAllowed = sortingAllowed;
    }

    public List<String> getAssetOrder() {
        return assetOrder;
    }

    public void setAssetOrder(List<String> assetOrder) {
        this.assetOrder = assetOrder;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getDatetimeFormat() {
        return datetimeFormat;
    }

    public void setDatetimeFormat(String datetimeFormat) {
        this.datetimeFormat = datetimeFormat;
    }

    public boolean isMonitorIP() {
        return monitorIP;
    }

    public void setMonitorIP(boolean monitorIP) {
        this.monitorIP = monitorIP;
    }

    public boolean isFilterFlexLMReservations() {
        return filterFlexLMReservations;
    }

    public void setFilterFlexLMReservations(boolean filter) {
        this.filterFlexLMReservations = filter;
    }

    public boolean isIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isFlexLM() {
        return Registry.isFlexLM(type);
    }

    public boolean isClusterSupported() {
        return settings().hasClusterCommands();
    }

    public boolean isLicenseFileSupported() {
        return settings().isLicenseFileSupported();
    }

    public boolean isDateFormatConfigurable() {
        LicenseManagerSettings settings = settings();
        return settings.isDSLS() || settings.isZoo();
    }

    public boolean requiresTemporaryLog() {
        return settings().requiresTemporaryLog();
    }

    public List<Command> getCommands() {
        return commands;
    }

    public List<Vendor> getVendors() {
        return vendors;
    }

    /** The paths of the log files the service reads for this port. */
    public List<String> getLogFiles() {
        return logFiles;
    }

    /**
     * Adds a default vendor named after the type, whose log is <broker.path>/logs/<type>_<port>.log,
     * and creates that file so the license manager has somewhere to write.
     */
    public void createDefaultLog() throws IOException {
        File log = new File(new File(System.getProperty("broker.path", "."), "logs"), type + "_" + getPortAsNumber() + ".log");
        String path = log.getAbsoluteFile().toPath().normalize().toString();
        Files.createDirectories(log.toPath().getParent());
        if (!log.exists()) {
            Files.createFile(log.toPath());
            logger.info("Created log file " + path);
        }
        vendors.add(new Vendor(type, path, true));
        if (!logFiles.contains(path)) {
            logFiles.add(path);
        }
    }

    /** Replaces every command by the type's templates filled with this port's values. */
    public void reloadAllCommands() {
        commands.clear();
        commands.addAll(templateCommands());
    }

    /**
     * After a type change: drops the commands named like the old type's templates, keeps the
     * user's own, and adds the new type's.
     */
    public void reloadNewCommands(String oldType) {
        Set<String> oldNames = Registry.loadSettings(oldType).getCommandTemplates().keySet();
        commands.removeIf(command -> oldNames.contains(command.getName()));
        commands.addAll(templateCommands());
    }

    private List<Command> templateCommands() {
        List<Command> result = new ArrayList<>();
        for (Map.Entry<String, String> template : settings().getCommandTemplates().entrySet()) {
            String line = template.getValue()
                    .replace("{port}", Objects.toString(portNumber, ""))
                    .replace("{license}", Objects.toString(licenseFilePath, ""));
            result.add(new Command(template.getKey(), line));
        }
        return result;
    }

    /**
     * Splits a list of license paths joined by File.pathSeparator; blanks are dropped.
     */
    public static List<String> splitLicensePath(String paths) {
        List<String> result = new ArrayList<>();
        if (paths != null) {
            for (String path : paths.split(File.pathSeparator)) {
                if (!path.trim().isEmpty()) {
                    result.add(path.trim());
                }
            }
        }
        return result;
    }

    /** @return the lookup for date-configurable types, null for others */
    public IConfigurableDateLookup createDateLookup() {
        return isDateFormatConfigurable() ? new CommandDateLookup() : null;
    }

    private LicenseManagerSettings settings() {
        return Registry.loadSettings(type);
    }

    /** The tree label. */
    @Override
    public String toString() {
        return portNumber + (isIsActive() ? "" : " (disabled)");
    }
}
