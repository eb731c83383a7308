/*
 * ConfigurationManager reads its version from broker.properties in the given directory and throws
 * IOException when that file is absent. For the dist directory under the working directory, the
 * version read is 1.0.
 */
package tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationManagerTest {
    @Test
    void versionComesFromBrokerPropertiesAndAMissingFileIsAnError(@TempDir Path dir) throws IOException {
        assertThrows(IOException.class, () -> new ConfigurationManager(dir.toFile()));
        Files.writeString(dir.resolve("broker.properties"), "version=3.2\n");
        assertEquals("3.2", new ConfigurationManager(dir.toFile()).getVersion());
        assertEquals("1.0", new ConfigurationManager(new File("dist")).getVersion());
    }
}
