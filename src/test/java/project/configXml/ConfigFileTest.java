/*
 * Round-trips ConfigFile through broker.xml in a temporary directory. A saved receiver password is
 * stored without its plain text and decrypts back after a load. Elements missing from the XML
 * parse into empty lists, non-null objects and the default UI port 5015. SaveToFile refuses to
 * overwrite a file changed since it was loaded, unless it is called with true.
 */
package project.configXml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileTest {
    @TempDir
    Path dir;

    @Test
    void savedConfigurationLoadsBackWithTheSecretEncrypted() throws Exception {
        Path xml = dir.resolve("broker.xml");
        ConfigFile config = ConfigFile.load(xml.toString());
        LicenseServer server = new LicenseServer();
        server.setHost("lic-host");
        config.getServers().add(server);
        Receiver receiver = new Receiver();
        receiver.getSaas().setLogin("client-1");
        receiver.getSaas().encryptPasswordAndSet("very-secret-42");
        config.getReceivers().add(receiver);
        config.SaveToFile();

        // The plain secret must not appear anywhere in the written XML.
        assertFalse(Files.readString(xml).contains("very-secret-42"));
        ConfigFile loaded = ConfigFile.load(xml.toString());
        assertEquals("lic-host", loaded.getServers().get(0).getHost());
        SaasSettings saas = loaded.getReceivers().get(0).getSaas();
        assertEquals("client-1", saas.getLogin());
        assertEquals("very-secret-42", saas.getDecryptedPassword());
        // A SaasSettings with no password set decrypts to null.
        assertNull(new SaasSettings().getDecryptedPassword());
    }

    @Test
    void partsMissingFromTheXmlComeBackUsable() {
        ConfigFile config = (ConfigFile) BrokerXmlParser.fromXML(
                "<config><servers><server><host>h</host></server></servers><receivers><receiver/></receivers></config>");
        assertTrue(config.getServers().get(0).getPorts().isEmpty());
        assertNotNull(config.getReceivers().get(0).getSaas());
        assertNotNull(config.getAdvanceSettings());
        ConfigFile empty = (ConfigFile) BrokerXmlParser.fromXML("<config/>");
        assertTrue(empty.getServers().isEmpty());
        assertEquals(5015, empty.getUIPort());
    }

    @Test
    void saveRefusesAfterAnOutsideChangeUnlessOverwriting() throws Exception {
        Path xml = dir.resolve("broker.xml");
        ConfigFile.load(xml.toString()).SaveToFile();
        ConfigFile config = ConfigFile.load(xml.toString());
        // This rewrites the file behind the loaded config, so its copy is now out of date.
        Files.writeString(xml, "<config><uiPort>7000</uiPort></config>");

        assertThrows(ConfigFileChangedException.class, config::SaveToFile);
        // The refused save left the outside content in place.
        assertEquals(7000, ConfigFile.load(xml.toString()).getUIPort());

        // Passing true overwrites anyway, so the loaded config's default 5015 replaces 7000.
        config.SaveToFile(true);
        assertEquals(5015, ConfigFile.load(xml.toString()).getUIPort());
    }
}
