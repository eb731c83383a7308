/*
 * Reads the broker folder's broker.properties, which names the installed broker version.
 */
package tools;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class ConfigurationManager {
    private final Properties properties = new Properties();

    /** A missing or unreadable broker.properties is an IOException. */
    public ConfigurationManager(File brokerDir) throws IOException {
        try (Reader reader = new FileReader(new File(brokerDir, "broker.properties"))) {
            properties.load(reader);
        }
    }

    public String getVersion() {
        return properties.getProperty("version");
    }
}
