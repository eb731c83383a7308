/*
 * The license manager types known to the configurator and their settings, read once from the
 * data file lmsettings.properties shipped beside this class. Also keeps the per-port properties
 * of a type as files <broker.path>/lmsettings/<type>_<port>.properties.
 */
package project.lmsettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Registry {

    private static Logger logger = LoggerFactory.getLogger(Registry.class);

    /**
     * Read once while the class initializes; any exception thrown by readData fails that
     * initialization, and then no method of this class can be used.
     */
    private static final Properties DATA = readData();

    private Registry() {
    }

    public static Collection<String> lmTypes() {
        // The types list is comma-separated and its order is kept; a missing key gives an empty
        // list.
        return split(DATA.getProperty("types"));
    }

    /**
     * A type missing from the data file gets its own name as display name and no flags, commands
     * or properties.
     */
    public static LicenseManagerSettings loadSettings(String type) {
        // Commands keep their order in the <type>.commands list, e.g. "start, stop" gives start
        // then stop. A listed name with no <type>.command.<name> key maps to null.
        Map<String, String> templates = new LinkedHashMap<>();
        for (String name : split(DATA.getProperty(type + ".commands"))) {
            templates.put(name, DATA.getProperty(type + ".command." + name));
        }
        Properties defaults = new Properties();
        String prefix = type + ".property.";
        // Each key under the prefix becomes a default with the prefix stripped, so
        // <type>.property.dateLookupPattern becomes dateLookupPattern.
        for (String key : DATA.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                defaults.setProperty(key.substring(prefix.length()), DATA.getProperty(key));
            }
        }
        // Settings are built from DATA anew on each call; nothing is cached, so callers may change
        // the returned maps without affecting later calls.
        return new LicenseManagerSettings(DATA.getProperty(type + ".name", type),
                DATA.getProperty(type + ".serviceName", ""),
                new HashSet<>(split(DATA.getProperty(type + ".flags"))), templates, defaults);
    }

    public static boolean isFlexLM(String type) {
        return loadSettings(type).isFlexLM();
    }

    /**
     * Whether the type declares default per-port properties.
     */
    public static boolean hasProperties(String type) {
        return !loadSettings(type).getDefaultProperties().isEmpty();
    }

    /**
     * Reads the port's properties file, first writing it from the type's defaults when it is
     * missing, so the user has a file to edit.
     */
    public static Properties loadProperties(String type, int port) {
        File file = propertiesFile(type, port);
        Properties properties = new Properties();
        try {
            // An existing file is never overwritten, so the user's edits survive and later changes
            // to the type's defaults do not reach it.
            if (!file.exists()) {
                // The mkdirs result is not checked; if the folder cannot be made, opening the
                // writer fails and the IOException becomes an UncheckedIOException.
                file.getParentFile().mkdirs();
                try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                    loadSettings(type).getDefaultProperties().store(writer, type + " settings of port " + port);
                }
                logger.info("Created " + file);
            }
            // The file is always read back, even one just written, so both paths return what the
            // file actually holds.
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load " + file, e);
        }
        return properties;
    }

    public static void moveProperties(String type, int oldPort, int newPort) {
        File from = propertiesFile(type, oldPort);
        // A port without a file has nothing to move, which is not an error.
        if (!from.exists()) {
            return;
        }
        try {
            // REPLACE_EXISTING lets the moved file overwrite one already kept for the new port.
            Files.move(from.toPath(), propertiesFile(type, newPort).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot move " + from, e);
        }
    }

    public static void deleteProperties(String type, int port) {
        try {
            // An absent file is a no-op; only an IO failure while deleting throws.
            Files.deleteIfExists(propertiesFile(type, port).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot delete properties of " + type + " port " + port, e);
        }
    }

    private static File propertiesFile(String type, int port) {
        // broker.path defaults to the working directory, e.g. type T on port 27000 gives
        // ./lmsettings/T_27000.properties.
        return new File(new File(System.getProperty("broker.path", "."), "lmsettings"), type + "_" + port + ".properties");
    }

    /**
     * Null gives an empty list; " a, ,b " gives [a, b], with blank items dropped and blanks
     * trimmed.
     */
    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    private static Properties readData() {
        Properties data = new Properties();
        // The relative resource name resolves in this class's package folder on the class path.
        try (InputStream in = Registry.class.getResourceAsStream("lmsettings.properties")) {
            data.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the license manager types", e);
        }
        return data;
    }
}
