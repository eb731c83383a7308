/*
 * The root of broker.xml: license servers, receivers, advanced settings, the web UI port and the
 * HTTP proxy. load makes the file read the one Instance the tabs edit; SaveToFile writes it back
 * unless someone else changed the file on disk in the meantime.
 */
package project.configXml;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConfigFile {
    private static final int DEFAULT_UI_PORT = 5015;
    private static volatile ConfigFile instance = new ConfigFile();

    private ArrayList<LicenseServer> servers = new ArrayList<>();
    private ArrayList<Receiver> receivers = new ArrayList<>();
    private AdvanceSettings advanceSettings = new AdvanceSettings();
    private int uiPort = DEFAULT_UI_PORT;
    private String httpProxyHost;
    private int httpProxyPort;

    private transient String path;
    /** The file's text as last read or written here; null while there is no file. */
    private transient String lastContent;

    public static ConfigFile Instance() {
        return instance;
    }

    /**
     * Reads the file and makes it the Instance. A missing file gives an empty configuration,
     * which the first save creates.
     */
    public static ConfigFile load(String path) throws IOException {
        File file = new File(path);
        String content = read(file);
        ConfigFile config = content == null ? new ConfigFile() : (ConfigFile) BrokerXmlParser.fromXML(content);
        config.path = file.getAbsolutePath();
        config.lastContent = content;
        instance = config;
        return config;
    }

    public void SaveToFile() throws ConfigFileChangedException, IOException {
        SaveToFile(false);
    }

    /**
     * With overwrite false, refuses when the file on disk is no longer what was read or last
     * written here; with true, writes over any outside change.
     */
    public synchronized void SaveToFile(boolean overwrite) throws ConfigFileChangedException, IOException {
        File file = new File(path);
        if (!overwrite && !Objects.equals(read(file), lastContent)) {
            throw new ConfigFileChangedException(path + " was changed outside the configurator");
        }
        String xml = BrokerXmlParser.toXML(this);
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        lastContent = xml;
    }

    private static String read(File file) throws IOException {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    public String getPath() {
        return path;
    }

    public List<LicenseServer> getServers() {
        return servers;
    }

    public List<Receiver> getReceivers() {
        return receivers;
    }

    public AdvanceSettings getAdvanceSettings() {
        return advanceSettings;
    }

    public int getUIPort() {
        return uiPort;
    }

    public String getHttpProxyHost() {
        return httpProxyHost;
    }

    public void setHttpProxyHost(String httpProxyHost) {
        this.httpProxyHost = httpProxyHost;
    }

    public int getHttpProxyPort() {
        return httpProxyPort;
    }

    public void setHttpProxyPort(int httpProxyPort) {
        this.httpProxyPort = httpProxyPort;
    }

    // XStream skips constructors and field initialisers, so parts missing from the file are made here
    private Object readResolve() {
        if (servers == null) {
            servers = new ArrayList<>();
        }
        if (receivers == null) {
            receivers = new ArrayList<>();
        }
        if (advanceSettings == null) {
            advanceSettings = new AdvanceSettings();
        }
        if (uiPort == 0) {
            uiPort = DEFAULT_UI_PORT;
        }
        return this;
    }
}
