/*
 * A wizard page that collects a server URL, client ID and client secret, and can fill them from an
 * authorization file through CloudImportPanel. On Next, the fields are copied into a new Receiver
 * and passed to ServerConnectionValidator. A successful check hands the result data to the
 * wizard's detection step; a failed one shows a failure label and a link to skip this step. An
 * imported secret is held in importedClientSecret while the password field shows only asterisks,
 * and Next swaps the mask back for the real secret. The cloud flag decides whether client ID and
 * secret are mandatory.
 */
package broker.configtool.initialsetup;

import broker.configtool.ServerConnectionValidator;
import broker.configtool.cloud.CloudImportPanel;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.StringUtils;

import project.commands.CheckConnectionResult;
import project.configXml.AuthConfig;
import project.configXml.Receiver;
import project.configXml.SaasSettings;

public class CloudConnection extends AbstractInitialSetupWizardPage implements CloudImportPanel {

    /**
     * When true, Next refuses a blank client ID or secret; the no-argument constructor leaves it
     * false, so only the URL is required.
     */
    private boolean cloud;
    /**
     * Secret from the last import, kept out of the password field. It is set by either
     * applySaasSettings and cleared by a Next click that sends a typed secret instead.
     */
    private String importedClientSecret;

    /**
     * Creates new form CloudConnection
     */
    public CloudConnection() {
        initComponents();
    }

    /**
     * Prefills the URL field and fixes the mode; the field can still be edited or overwritten by
     * an import.
     */
    public CloudConnection(String url, boolean cloud) {
        initComponents();
        this.txtSaasUrl.setText(url);
        this.cloud = cloud;
    }

    /**
     * Hides the failure label and skip link so that they appear only after a failed connection
     * check in btnNextActionPerformed.
     */
    @Override
    void init() {
        lblFailedToConnect.setVisible(false);
        lnkLater.setVisible(false);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        btnClose = new javax.swing.JButton();
        txtSaasUrl = new javax.swing.JTextField();
        txtLogin = new javax.swing.JTextField();
        txtPassword = new javax.swing.JPasswordField();
        btnImportSaasSettings = new javax.swing.JButton();
        lblSaasUrl = new javax.swing.JLabel();
        lblLogin = new javax.swing.JLabel();
        lblPassword = new javax.swing.JLabel();
        btnNext = new javax.swing.JButton();
        lblTitle = new javax.swing.JLabel();
        lblFailedToConnect = new javax.swing.JLabel();
        lnkLater = new org.jdesktop.swingx.JXHyperlink();
        btnClose1 = new javax.swing.JButton();
        btnBack = new javax.swing.JButton();

        btnClose.setIcon(new javax.swing.ImageIcon(getClass().getResource("/broker/configtool/icons/btn_close-14x14.png"))); // NOI18N
        btnClose.setToolTipText("Close wizard and skip intial configuration");
        btnClose.setBorderPainted(false);
        btnClose.setOpaque(false);
        btnClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        // Non-opaque, so the wizard's background shows behind this page.
        setOpaque(false);

        txtSaasUrl.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 16)); // NOI18N

        txtLogin.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 16)); // NOI18N

        txtPassword.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 16)); // NOI18N

        btnImportSaasSettings.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 16)); // NOI18N
        btnImportSaasSettings.setText("Import Broker Authorization File");
        btnImportSaasSettings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImportSaasSettingsActionPerformed(evt);
            }
        });

        lblSaasUrl.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 16)); // NOI18N
        lblSaasUrl.setText("URL");

        lblLogin.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 16)); // NOI18N
        lblLogin.setText("Client ID");

        lblPassword.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 16)); // NOI18N
        lblPassword.setText("Client Secret");

        btnNext.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 16)); // NOI18N
        btnNext.setText("Next");
        btnNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNextActionPerformed(evt);
            }
        });

        lblTitle.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 24)); // NOI18N
        lblTitle.setText("Broker initial setup");

        lblFailedToConnect.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 16)); // NOI18N
        lblFailedToConnect.setForeground(new java.awt.Color(153, 51, 0));
        lblFailedToConnect.setText("Failed to connect to the server.");

        lnkLater.setForeground(new java.awt.Color(0, 102, 204));
        lnkLater.setText("Configure OpenLM Server later");
        lnkLater.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 16)); // NOI18N
        lnkLater.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lnkLaterActionPerformed(evt);
            }
        });

        btnClose1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/broker/configtool/icons/btn_close-14x14.png"))); // NOI18N
        btnClose1.setToolTipText("Close wizard and skip intial configuration");
        btnClose1.setBorderPainted(false);
        btnClose1.setOpaque(false);
        btnClose1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClose1ActionPerformed(evt);
            }
        });

        btnBack.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 16)); // NOI18N
        btnBack.setText("Back");
        btnBack.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBackActionPerformed(evt);
            }
        });

        // Horizontal layout: the text fields span the full width, and the Import button sits on
        // the left with Back and Next on the right, separated by a gap that stretches from 132.
        // Vertical layout runs title, URL, client ID, secret, failure label and link, then the
        // button row aligned on text baseline.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(txtLogin)
                    .addComponent(txtSaasUrl)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(btnImportSaasSettings)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 132, Short.MAX_VALUE)
                        .addComponent(btnBack)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnNext))
                    .addComponent(txtPassword)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblTitle)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(btnClose1, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lblSaasUrl)
                            .addComponent(lblLogin)
                            .addComponent(lblPassword)
                            .addComponent(lblFailedToConnect))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(lnkLater, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblTitle)
                    .addComponent(btnClose1))
                .addGap(18, 18, 18)
                .addComponent(lblSaasUrl)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtSaasUrl, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(lblLogin)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtLogin, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(lblPassword)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(txtPassword, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblFailedToConnect)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lnkLater, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 17, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnNext)
                    .addComponent(btnImportSaasSettings)
                    .addComponent(btnBack))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void btnImportSaasSettingsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnImportSaasSettingsActionPerformed
        // Starts in the process working directory. The filter lists only .xml and .json, but
        // importSettings treats every name not ending in .xml as an AuthConfig file.
        final JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        final FileNameExtensionFilter filter = new FileNameExtensionFilter("Cloud Authorization - *.xml, *.json", "xml", "json");
        chooser.setFileFilter(filter);
        // Only APPROVE_OPTION imports; Cancel or closing the chooser leaves all fields as they
        // were.
        int selected = chooser.showDialog(this, "Select");
        if (selected == JFileChooser.APPROVE_OPTION) {
            importSettings(chooser.getSelectedFile());
        }
    }//GEN-LAST:event_btnImportSaasSettingsActionPerformed

    private void btnNextActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnNextActionPerformed
        // Checks run in this order: client ID and secret first (cloud mode only), then the URL in
        // both modes. isBlank rejects empty and whitespace-only text, so a secret of "   " fails
        // in cloud mode but passes otherwise.
        if (cloud && (StringUtils.isBlank(txtLogin.getText()) || StringUtils.isBlank(txtPassword.getText()))) {
            JOptionPane.showMessageDialog(this, "Client ID and Secret are required to proceed.", "Mandatory fields", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (StringUtils.isBlank(txtSaasUrl.getText())) {
            JOptionPane.showMessageDialog(this, cloud ? "Cloud location is required" : "OpenLM Server location is required", "Mandatory fields", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Builds a fresh Receiver on every click and writes the form into its SaaS settings, which
        // is the object later sent for validation.
        final Receiver receiver = new Receiver();
        final SaasSettings saas = receiver.getSaas();
        saas.setWsdlLocation(txtSaasUrl.getText());
        saas.setLogin(txtLogin.getText());
        // a field still showing the mask means the imported secret is kept
        String password = importedClientSecret != null && txtPassword.getText().chars().allMatch(c -> c == '*') ? importedClientSecret : txtPassword.getText();
        saas.encryptPasswordAndSet(password);
        // The imported secret stays while the mask does, so a retry after a failed check sends it
        // again; a typed secret replaces it for good.
        if (!password.equals(importedClientSecret)) {
            importedClientSecret = null;
        }
        // Disabled until the validator calls back, so repeated clicks cannot start overlapping
        // checks. The callback re-enables it whatever the outcome.
        btnNext.setEnabled(false);
        new ServerConnectionValidator(r -> {
            btnNext.setEnabled(true);
            // Only SUCCESS counts; any other result shows the failure label and skip link, and
            // pack resizes the wizard so the newly visible rows fit.
            boolean success = r.result == CheckConnectionResult.Result.SUCCESS;
            if (success) {
                wizard.detection(r.data);
            } else {
                lblFailedToConnect.setVisible(true);
                lnkLater.setVisible(true);
                wizard.pack();
            }
        }).validateConnection(receiver, this, true);
    }//GEN-LAST:event_btnNextActionPerformed

    private void btnCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCloseActionPerformed
        // Disposes the whole wizard and skips the rest of the setup; btnClose1 below does the
        // same.
        wizard.dispose();
    }//GEN-LAST:event_btnCloseActionPerformed

    private void lnkLaterActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lnkLaterActionPerformed
        // Reached only after a failed check, since init hides the link; it lets the wizard move on
        // without a server connection.
        wizard.skipServerConfiguration();
    }//GEN-LAST:event_lnkLaterActionPerformed

    private void btnClose1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnClose1ActionPerformed
        wizard.dispose();
    }//GEN-LAST:event_btnClose1ActionPerformed

    private void btnBackActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnBackActionPerformed
        // Returns the wizard to the server selection step. Field contents and any pending imported
        // secret stay on this page.
        wizard.backToServerSelect();
    }//GEN-LAST:event_btnBackActionPerformed


    /**
     * Fills the form from a JSON-style authorization file. The URL changes only when the file has
     * an endpoint, so a prefilled URL survives a file without one. The client ID is always
     * replaced. A null secret leaves the password field and any earlier importedClientSecret
     * untouched, while a present secret is stored and masked with eight asterisks.
     */
    @Override
    public void applySaasSettings(AuthConfig authConfig) {
        String endpoint = authConfig.getConnectionEndpoint();
        if (endpoint != null) {
            txtSaasUrl.setText(endpoint);
        }
        txtLogin.setText(authConfig.getClientId());
        if (authConfig.getClientSecret() != null) {
            importedClientSecret = authConfig.getClientSecret();
            txtPassword.setText("********");
        }
    }

    @Override
    public void applySaasSettings(SaasSettings saasSettings) {
        txtSaasUrl.setText(saasSettings.getWsdlLocation());
        txtLogin.setText(saasSettings.getLogin());
        String decryptedPassword = saasSettings.getDecryptedPassword();
        if (decryptedPassword != null) {
            importedClientSecret = decryptedPassword;
            txtPassword.setText("********");
        }
    }


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton btnBack;
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnClose1;
    private javax.swing.JButton btnImportSaasSettings;
    private javax.swing.JButton btnNext;
    private javax.swing.JLabel lblFailedToConnect;
    private javax.swing.JLabel lblLogin;
    private javax.swing.JLabel lblPassword;
    private javax.swing.JLabel lblSaasUrl;
    private javax.swing.JLabel lblTitle;
    private org.jdesktop.swingx.JXHyperlink lnkLater;
    private javax.swing.JTextField txtLogin;
    /**
     * Holds either the typed secret or the asterisk mask standing for importedClientSecret;
     * btnNextActionPerformed tells them apart by checking for all asterisks.
     */
    private javax.swing.JPasswordField txtPassword;
    private javax.swing.JTextField txtSaasUrl;
    // End of variables declaration//GEN-END:variables
}
