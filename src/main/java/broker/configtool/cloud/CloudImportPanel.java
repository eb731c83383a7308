/*
 * Imports connection settings from a file the user picks into a panel that implements the two
 * applySaasSettings callbacks. importSettings chooses the parser by file extension. Names ending
 * in .xml, in any case, are read as a broker config, and the first receiver's SaaS settings are
 * applied. Any other name is parsed as an AuthConfig. Implementers must be Swing Components,
 * because the warning dialog casts this to Component for its parent.
 */
package broker.configtool.cloud;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;

import javax.swing.JOptionPane;

import org.slf4j.LoggerFactory;

import project.configXml.AuthConfig;
import project.configXml.BrokerXmlParser;
import project.configXml.ConfigFile;
import project.configXml.Receiver;
import project.configXml.SaasSettings;

public interface CloudImportPanel {
    default void importSettings(File selectedFile) {
        try (Reader reader = new BufferedReader(new FileReader(selectedFile))) {
            if (selectedFile.getName().toLowerCase().endsWith(".xml")) {
                ConfigFile config = (ConfigFile) BrokerXmlParser.fromXML(reader);
                // only the first receiver's settings are imported
                for (Receiver r : config.getReceivers()) {
                    applySaasSettings(r.getSaas());
                    break;
                }
            } else {
                AuthConfig authConfig = AuthConfig.parse(reader);
                // A file whose client type is not broker needs confirmation. Option 0 is Import
                // anyway, so Cancel or closing the dialog (which returns -1) leaves the panel
                // unchanged.
                if (!authConfig.isBrokerType()) {
                    int result = JOptionPane.showOptionDialog((Component) this, "The file Client Type is " + authConfig.getClientType(), "Warning",
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                            null, new Object[]{"Import anyway", "Cancel"}, "Import anyway");
                    if (result != 0) {
                        return;
                    }
                }
                applySaasSettings(authConfig);
            }
        } catch (Exception e) {
            // A read, parse or callback failure is only logged, and the user sees no message.
            LoggerFactory.getLogger(CloudImportPanel.class).error(e.getMessage(), e);
        }
    }

    void applySaasSettings(SaasSettings saasSettings);
    void applySaasSettings(AuthConfig authConfig);
}
