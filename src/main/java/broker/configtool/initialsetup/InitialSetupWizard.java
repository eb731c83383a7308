/*
 * The initial setup wizard opened over the main window when the tool starts with -setup. The first
 * step chooses between the cloud and an on-premise server; the connection page that follows checks
 * the server through the broker service. A confirmed connection becomes the configuration's
 * receiver and is saved to broker.xml; skipping ends the wizard without a server.
 */
package broker.configtool.initialsetup;

import broker.configtool.MainWindow;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdesktop.swingx.JXHyperlink;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import project.configXml.ConfigFile;
import project.configXml.ConfigFileChangedException;
import project.configXml.Receiver;

public class InitialSetupWizard extends JDialog {

    private static Logger logger = LoggerFactory.getLogger(InitialSetupWizard.class);

    public InitialSetupWizard(Window owner) {
        super(owner, "Broker initial setup", ModalityType.APPLICATION_MODAL);
        getContentPane().setBackground(Color.WHITE);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        backToServerSelect();
        setLocationRelativeTo(owner);
    }

    /**
     * Shows the first step again: the choice between the cloud and an on-premise server.
     */
    public void backToServerSelect() {
        showPage(new ServerSelection());
    }

    /**
     * Stores the connection the service confirmed as the configuration's receiver, in place of
     * the first one, saves broker.xml and ends the wizard.
     */
    public void detection(Receiver data) {
        ConfigFile config = ConfigFile.Instance();
        List<Receiver> receivers = config.getReceivers();
        if (receivers.isEmpty()) {
            receivers.add(data);
        } else {
            receivers.set(0, data);
        }
        try {
            config.SaveToFile();
        } catch (ConfigFileChangedException ex) {
            ((MainWindow) getOwner()).handleConfigFileChangedException(ex);
        } catch (Exception ex) {
            logger.error("Error saving configuration file", ex);
            JOptionPane.showMessageDialog(this, "Error saving configuration file: " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        dispose();
    }

    /**
     * Ends the wizard without configuring a server.
     */
    public void skipServerConfiguration() {
        dispose();
    }

    private void showPage(AbstractInitialSetupWizardPage page) {
        page.wizard = this;
        page.init();
        // The pages are not opaque, so the white content pane shows behind each of them
        getContentPane().removeAll();
        getContentPane().add(page);
        pack();
        repaint();
    }

    /**
     * First step: where the broker sends its data. The URL of the configuration's first receiver
     * is offered again on the connection page.
     */
    private class ServerSelection extends AbstractInitialSetupWizardPage {

        ServerSelection() {
            setOpaque(false);
            setLayout(new GridBagLayout());
            JLabel title = new JLabel("Broker initial setup");
            title.setFont(new Font("Tahoma", Font.BOLD, 24));
            add(title, constraints(0));
            JLabel question = new JLabel("Where should the broker send its license data?");
            question.setFont(new Font("Tahoma", Font.PLAIN, 16));
            add(question, constraints(1));
            add(choice("Cloud", true), constraints(2));
            add(choice("On-premise server", false), constraints(3));
            JXHyperlink later = new JXHyperlink();
            later.setText("Configure the server later");
            later.setFont(new Font("Tahoma", Font.PLAIN, 16));
            later.addActionListener(e -> skipServerConfiguration());
            add(later, constraints(4));
        }

        @Override
        void init() {
        }

        private JButton choice(String text, boolean cloud) {
            JButton button = new JButton(text);
            button.setFont(new Font("Tahoma", Font.PLAIN, 16));
            button.addActionListener(e -> showPage(new CloudConnection(firstReceiverUrl(), cloud)));
            return button;
        }

        private GridBagConstraints constraints(int row) {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = row;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(10, 20, 10, 20);
            return constraints;
        }
    }

    private static String firstReceiverUrl() {
        List<Receiver> receivers = ConfigFile.Instance().getReceivers();
        return receivers.isEmpty() ? "" : receivers.get(0).getSaas().getWsdlLocation();
    }
}
