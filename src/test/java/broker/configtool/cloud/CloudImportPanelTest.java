/*
 * Checks the import of cloud settings from a file into a panel. A broker configuration file hands
 * the SaaS settings of its first receiver to the panel's SaasSettings overload. A JSON
 * authorization file hands an AuthConfig to the other overload, and when its client type is not
 * the broker one, the import first asks through an option pane. The test Panel only keeps what it
 * is given, so each assertion sees exactly what the import passed on.
 */
package broker.configtool.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import broker.configtool.Dialogs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import project.configXml.AuthConfig;
import project.configXml.ConfigFile;
import project.configXml.Receiver;
import project.configXml.SaasSettings;

class CloudImportPanelTest {
    @TempDir
    Path dir;

    /** Records what an import hands on. */
    static class Panel extends JPanel implements CloudImportPanel {
        SaasSettings saas;
        AuthConfig auth;

        /**
         * Called by an import from a broker configuration file; the field stays null when the
         * import takes the other path.
         */
        public void applySaasSettings(SaasSettings saasSettings) {
            saas = saasSettings;
        }

        /**
         * Same name, other parameter type: an authorization file arrives here, and a cancelled
         * import leaves the field null.
         */
        public void applySaasSettings(AuthConfig authConfig) {
            auth = authConfig;
        }
    }

    @Test
    void importsTheFirstReceiverOfABrokerXml() throws Exception {
        // The file name has an upper-case .XML extension, and it is still read as a broker
        // configuration.
        File xml = dir.resolve("other.XML").toFile();
        ConfigFile config = ConfigFile.load(xml.getPath());
        Receiver receiver = new Receiver();
        receiver.getSaas().setWsdlLocation("http://127.0.0.1:9/saas");
        // The password is stored encrypted, so the assertion on getDecryptedPassword below checks
        // that the round trip through the file gives "pw" back.
        receiver.getSaas().encryptPasswordAndSet("pw");
        config.getReceivers().add(receiver);
        config.SaveToFile();

        Panel panel = new Panel();
        panel.importSettings(xml);
        assertEquals("http://127.0.0.1:9/saas", panel.saas.getWsdlLocation());
        assertEquals("pw", panel.saas.getDecryptedPassword());
    }

    @Test
    void importsAnAuthorizationFileAndAsksForAnotherClientType() throws Exception {
        Path json = dir.resolve("auth.json");
        // The client type is written "BROKER" in capitals and no pane is answered for it, so it
        // counts as the broker type; the wizard test writes "broker" in lower case.
        Files.writeString(json, "{\"clientType\":\"BROKER\",\"connectionEndpoint\":\"http://e\",\"clientId\":\"id\",\"clientSecret\":\"s\"}");
        Panel panel = new Panel();
        panel.importSettings(json.toFile());
        assertEquals("id", panel.auth.getClientId());
        assertEquals("s", panel.auth.getClientSecret());

        Files.writeString(json, "{\"clientType\":\"agent\",\"clientId\":\"other\"}");
        // The watcher presses Cancel on the pane about the unexpected client type, so nothing
        // reaches the panel.
        Dialogs.answer("Cancel");
        Panel cancelled = new Panel();
        cancelled.importSettings(json.toFile());
        assertNull(cancelled.auth);
        Dialogs.awaitSeen("Client Type is agent");

        // A second import of the same file, with the other answer, does apply it to the same
        // panel.
        Dialogs.answer("Import anyway");
        cancelled.importSettings(json.toFile());
        assertEquals("other", cancelled.auth.getClientId());
    }
}
