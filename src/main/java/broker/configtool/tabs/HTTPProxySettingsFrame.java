/*
 * Window for the HTTP proxy the broker uses: host and port of the configuration, saved to
 * broker.xml by Save. A blank port is stored as 0 (no port).
 */
package broker.configtool.tabs;

import broker.configtool.MainWindow;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import project.configXml.ConfigFile;
import project.configXml.ConfigFileChangedException;

public class HTTPProxySettingsFrame extends JDialog {

    private static Logger logger = LoggerFactory.getLogger(HTTPProxySettingsFrame.class);
    private static final String TITLE = "HTTP Proxy Settings";

    private JTextField textProxyHost;
    private JTextField textProxyPort;

    public HTTPProxySettingsFrame(Window owner) {
        // Application modality blocks input to the tool's other windows until this dialog is
        // disposed.
        super(owner, TITLE, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        initComponents();
        ConfigFile config = ConfigFile.Instance();
        textProxyHost.setText(config.getHttpProxyHost());
        int port = config.getHttpProxyPort();
        // Port 0 is shown as an empty field, the reverse of save, where an empty field becomes 0;
        // a stored 3128 shows as "3128".
        textProxyPort.setText(port == 0 ? "" : String.valueOf(port));
        // Packed after the fields are filled, so the dialog takes the preferred sizes set in
        // initComponents.
        pack();
    }

    private void initComponents() {
        JPanel panel = new JPanel(new GridBagLayout());
        textProxyHost = new JTextField();
        textProxyPort = new JTextField();
        // Fixed preferred widths keep the fields from collapsing to a few pixels, since a text
        // field built with no columns is sized by its text.
        textProxyHost.setPreferredSize(new Dimension(200, 20));
        textProxyPort.setPreferredSize(new Dimension(80, 20));

        addCell(panel, new JLabel("Proxy Host"), 0, 0);
        addCell(panel, textProxyHost, 1, 0);
        addCell(panel, new JLabel("Proxy Port"), 0, 1);
        addCell(panel, textProxyPort, 1, 1);

        JPanel buttons = new JPanel(new GridBagLayout());
        JButton buttonSave = new JButton("Save");
        buttonSave.addActionListener(e -> save());
        JButton buttonCancel = new JButton("Cancel");
        buttonCancel.addActionListener(e -> dispose());
        addCell(buttons, buttonSave, 0, 0);
        addCell(buttons, buttonCancel, 1, 0);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 2;
        // The button row spans both columns under the fields and sits at their right edge.
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(buttons, constraints);
        setContentPane(panel);
    }

    /**
     * Each cell holds one component, left-aligned with a 10-pixel margin on every side; no weights
     * are set, so the grid keeps its packed size and stays centred in the dialog.
     */
    private static void addCell(JPanel panel, java.awt.Component component, int x, int y) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(10, 10, 10, 10);
        panel.add(component, constraints);
    }

    private void save() {
        String portText = textProxyPort.getText().trim();
        int port;
        try {
            // The text is trimmed first: " 8080 " saves 8080, a blank field saves 0, and "80a"
            // shows the error and returns with nothing changed and the dialog still open.
            port = portText.isEmpty() ? 0 : Integer.parseInt(portText);
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Proxy Port must be a number!", TITLE, JOptionPane.ERROR_MESSAGE);
            return;
        }
        ConfigFile config = ConfigFile.Instance();
        config.setHttpProxyHost(textProxyHost.getText().trim());
        config.setHttpProxyPort(port);
        try {
            config.SaveToFile();
            // Disposed only after a successful write, so any failure leaves the dialog open with
            // the user's entries.
            dispose();
        } catch (ConfigFileChangedException ex) {
            // The main window asks whether to reload the file or overwrite it, as tabs do
            if (getOwner() instanceof MainWindow) {
                ((MainWindow) getOwner()).handleConfigFileChangedException(ex);
            } else {
                // Without the main window as owner there is no reload or overwrite choice, only
                // this message.
                JOptionPane.showMessageDialog(this, "Error saving configuration file: " + ex.getMessage(), TITLE, JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Error saving configuration file: " + ex.getMessage(), TITLE, JOptionPane.ERROR_MESSAGE);
            logger.error("Error saving configuration file", ex);
        }
    }
}
