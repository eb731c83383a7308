/*
 * A Swing form in the configuration tool for viewing and editing one license manager Port: its
 * number, its type and the advanced settings held in an AdvancedPortDetails panel. initGUI builds
 * the widgets, loadDataImpl copies a Port into them, and updateVisibilityFromLMType shows or hides
 * advanced controls from capability flags taken from the port or from Registry settings. saveData
 * checks the input, writes it back through saveFields, refreshes the command, vendor and log child
 * nodes of the tree, and finally moves, loads or deletes Registry properties keyed by type and
 * port number. All methods share the inherited data object and the component fields at the bottom
 * of the class.
 */
package broker.configtool.tabs;

import broker.configtool.tree.ConfigTreeBuilder;
import broker.configtool.tree.nodes.ConfigTreeNode;

import com.openlm.broker.webui.dto.PortCommandSnapshot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.JXHyperlink;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import project.configXml.LicenseServer;
import project.configXml.Port;
import project.lmsettings.IConfigurableDateLookup;
import project.lmsettings.LicenseManagerSettings;
import project.lmsettings.Registry;

/**
 * Panel to display/edit port information, runs in the config tool
 */
public class PortDetailsTab extends AbstractTab<Port> {

    private static Logger logger = LoggerFactory.getLogger(PortDetailsTab.class);

    /**
     * No components exist yet after construction; initGUI must run before loadDataImpl, saveData
     * or any other method touches the fields.
     */
    public PortDetailsTab() {
    }

    /**
     * Builds the form and fills the license manager type list.
     */
    @Override
    public void initGUI() {
        // Components are created here, so the panel calls and visibility changes below depend on
        // this running first.
        initComponents();

        advancedOptionsPanel.showClusterInfo();
        advancedOptionsPanel.getContentPane().setBackground(Color.WHITE);

        // The editable type combo starts hidden and the read-only text shows instead;
        // setDeleteOnCancel switches them later.
        comboType.setVisible(false);
        txtReadOnlyType.setVisible(true);

        try {
        // The combo lists the registry's type names sorted alphabetically; if loading fails the
        // error is shown and logged, and the combo keeps its empty default model.
        Collection<String> lmTypes = Registry.lmTypes();
        ArrayList<String> list = new ArrayList<String>(lmTypes);
        Collections.sort(list);
        comboType.setModel(new DefaultComboBoxModel (list.toArray()));

        }catch(Exception ex)
        {
            JOptionPane.showMessageDialog(this, "Cannot load port types, "+ex.getMessage(), "Port Details", JOptionPane.ERROR_MESSAGE);
            logger.error( "Cannot load port types ", ex);
        }
    }

    /**
     * Creates the form components and lays them out.
     */
    private void initComponents() {
        lblPort = new JLabel();
        textPort = new JTextField();
        lblType = new JLabel();
        comboType = new JComboBox<>();
        txtReadOnlyType = new JTextField();
        advancedOptionsButton = new JXHyperlink();
        advancedOptionsPanel = new AdvancedPortDetails();

        // The layout is a grid: the port number is on row 0, the type on row 1, the advanced
        // toggle link on row 2 and the advanced panel on row 3.
        setBorder(BorderFactory.createTitledBorder(null, "License Manager Port", javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.DEFAULT_POSITION));
        setFont(new Font("Tahoma", Font.PLAIN, 12));
        setLayout(new java.awt.GridBagLayout());

        lblPort.setText("Port Number");
        lblPort.setAutoscrolls(true);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        add(lblPort, gridBagConstraints);

        textPort.setToolTipText("Hint for Port Number");
        textPort.setMinimumSize(new Dimension(200, 20));
        textPort.setName("textPort"); // NOI18N
        textPort.setPreferredSize(new Dimension(200, 20));
        // The key listener forwards every key release in the port field to textPortKeyReleased.
        textPort.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                textPortKeyReleased(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(7, 10, 10, 10);
        add(textPort, gridBagConstraints);

        lblType.setText("License Manager Type");
        lblType.setAutoscrolls(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        add(lblType, gridBagConstraints);

        comboType.setAutoscrolls(true);
        comboType.setMinimumSize(new Dimension(200, 20));
        comboType.setName("comboPortType"); // NOI18N
        comboType.setPreferredSize(new Dimension(200, 20));
        // Each selection change in the type combo reruns the capability lookup in
        // comboTypeActionPerformed.
        comboType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                comboTypeActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(7, 10, 10, 10);
        add(comboType, gridBagConstraints);

        txtReadOnlyType.setEditable(false);
        txtReadOnlyType.setBackground(Color.WHITE);
        // The read-only type text shares grid cell (1,1) with comboType, so only one of the two
        // should be visible at a time.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(7, 10, 10, 10);
        add(txtReadOnlyType, gridBagConstraints);

        // The link takes the panel's "toggle" action to show and hide the advanced panel; setText
        // after setAction replaces the action's label.
        advancedOptionsButton.setAction(advancedOptionsPanel.getActionMap().get("toggle"));
        advancedOptionsButton.setText("Advanced >>");
        advancedOptionsButton.setAutoscrolls(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        add(advancedOptionsButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        // With weighty 1.0 the advanced panel gets all extra vertical space, which keeps the rows
        // above it at the top.
        add(advancedOptionsPanel, gridBagConstraints);
    }

    /**
     * Shows or hides the advanced controls for one set of type capabilities, and clears the state
     * of controls that are hidden. It is called with Registry settings when the user picks a type,
     * and with the Port's own flags when data is loaded.
     */
    private void updateVisibilityFromLMType(boolean cluster, boolean licenseFileSupported, boolean configureDateFormat, boolean monitorIPSupported, boolean reservationsFilterSupported)
    {
        // cluster elements
        if (!cluster) {
            // A hidden cluster checkbox is unchecked first, so no cluster flag stays selected
            // while the user can't see it.
            advancedOptionsPanel.chkIsCluster.setSelected(false);
        }
        advancedOptionsPanel.chkIsCluster.setVisible(cluster);
        advancedOptionsPanel.lblIsCluster.setVisible(cluster);
        advancedOptionsPanel.showClusterInfo();

        // license file
        advancedOptionsPanel.setLicenseControlsVisible(licenseFileSupported);
        // Without license file support, watching is turned off and the interval spinner is
        // disabled along with the hidden controls.
        if (! licenseFileSupported) {
            advancedOptionsPanel.checkWatchLic.setSelected(false);
            advancedOptionsPanel.spinnerWatchLicInterval.setEnabled(false);
        }
        
        // DSLS
        if (configureDateFormat) {
            // The header label is only hidden here when the date settings panel appears; nothing
            // in this method shows it again when configureDateFormat is false.
            advancedOptionsPanel.lblLicInfoHeader1.setVisible(false);
        }
        advancedOptionsPanel.pnlDSLSSettings.setVisible(configureDateFormat);
        
        // Monitor IP & filter reservations

        monitorIPSupported = false; //currently, it's not used.
        // The monitor-IP label and checkbox follow monitorIPSupported, which was set to false just
        // above, so they stay hidden whatever the caller passes.
        advancedOptionsPanel.lblMonitorIP.setVisible(monitorIPSupported);
        advancedOptionsPanel.chkMonitorIP.setVisible(monitorIPSupported);
        advancedOptionsPanel.lblFilterReservations.setVisible(reservationsFilterSupported);
        advancedOptionsPanel.chkFilterReservations.setVisible(reservationsFilterSupported);
    }

    private void textPortKeyReleased(KeyEvent evt) {
    }

    private void comboTypeActionPerformed(ActionEvent evt) {
        // The capabilities come from Registry settings for the newly selected type name. A type
        // counts as date-format configurable when its settings report isDSLS or isZoo, and the
        // single isFlexLM result drives both the monitor-IP flag and the reservations flag.
        String type = (String)comboType.getSelectedItem();
        LicenseManagerSettings settings = Registry.loadSettings(type);
        boolean flexLM = Registry.isFlexLM(type);
        updateVisibilityFromLMType(settings.hasClusterCommands(), settings.isLicenseFileSupported(), settings.isDSLS() || settings.isZoo(), flexLM, flexLM);
    }

    /**
     * Copies every field of the given Port into the form, then sets visibility from that port's
     * own capability flags.
     */
    public void loadDataImpl(Port port) {
        textPort.setText(port.getPortNumber());

        comboType.setSelectedItem(port.getType());
        txtReadOnlyType.setText(port.getType());

        advancedOptionsPanel.chkIsCluster.setSelected(port.isCluster());
        advancedOptionsPanel.chkIsFailoverInstance.setSelected(port.isFailoverInstance());
        advancedOptionsPanel.txtClusterName.setText(port.getClusterName());
        advancedOptionsPanel.textLicensePath.setText(port.getLicenseFilePath());
        advancedOptionsPanel.checkWatchLic.setSelected(port.getIsWatchLicense());
        advancedOptionsPanel.checkAllowToSort.setSelected(port.isSortingAllowed());
        advancedOptionsPanel.spinnerWatchLicInterval.setValue(port.getWatchLicInterval());
        advancedOptionsPanel.textDefaultPath.setText(port.getDefaultLicenseFilePath());
        advancedOptionsPanel.textDefaultPath.setToolTipText(port.getDefaultLicenseFilePath());
        advancedOptionsPanel.checkManualPath.setSelected(port.isIsLicensePathManuallyConfigured());

        // The flexLM flag is read from the tab's data field, not from the port argument, so both
        // should refer to the same Port.
        boolean flexLM = data.isFlexLM();
        updateVisibilityFromLMType(port.isClusterSupported(), port.isLicenseFileSupported(), port.isDateFormatConfigurable(), flexLM, flexLM);

        advancedOptionsPanel.setAssetOrder(port.getAssetOrder());

        // DSLS
        Locale locale = (port.getLocale() == null ? Locale.getDefault() : port.getLocale());
        // A port without a locale shows the JVM default locale, which matches how saveFields
        // stores the default as null.
        advancedOptionsPanel.pnlDSLSSettings.cbLanguage.setSelectedItem(locale);
        advancedOptionsPanel.pnlDSLSSettings.lblDSLSDateTimeFound.setText("");
        if (port.getDatetimeFormat() != null) {
            advancedOptionsPanel.pnlDSLSSettings.cbDateFormat.setSelectedItem(port.getDatetimeFormat());
        } else {
            // A null format clears the selection with index -1, so the combo shows no pattern.
            advancedOptionsPanel.pnlDSLSSettings.cbDateFormat.setSelectedIndex(-1);
        }

        advancedOptionsPanel.chkMonitorIP.setSelected(port.isMonitorIP());
        advancedOptionsPanel.chkFilterReservations.setSelected(port.isFilterFlexLMReservations());

        // A date lookup is created only for ports whose date format is configurable; otherwise
        // updatePort receives null.
        IConfigurableDateLookup lookup = null;
        if (port.isDateFormatConfigurable()) {
            lookup = port.createDateLookup();
        }
        advancedOptionsPanel.pnlDSLSSettings.updatePort(port, lookup);

    }

    /**
     * A non-null listener marks a new port, so its type can still be chosen in the combo. An
     * existing port (null listener) shows its type read-only instead.
     */
    public void setDeleteOnCancel(ActionListener actionListener) {
        super.setDeleteOnCancel(actionListener);
        boolean newPort = (actionListener != null);
        comboType.setVisible(newPort);
        txtReadOnlyType.setVisible(actionListener == null);
    }

    /**
     * Writes the form back into the Port. saveData calls this only after every validation has
     * passed.
     */
    protected void saveFields(Port port) {
        port.setPortNumber(textPort.getText());

        port.setType((String) comboType.getSelectedItem());
        // isClusterSupported is checked after setType, and the cluster fields are written only
        // when it is true; otherwise the port keeps its earlier cluster values.
        if (port.isClusterSupported()) {
            port.setIsCluster(advancedOptionsPanel.chkIsCluster.isSelected());
            port.setClusterName(advancedOptionsPanel.txtClusterName.getText());
            port.setFailoverInstance(advancedOptionsPanel.chkIsFailoverInstance.isSelected());
        }
        port.setIsWatchLicense(advancedOptionsPanel.checkWatchLic.isSelected());
        port.setSortingAllowed(advancedOptionsPanel.checkAllowToSort.isSelected());
        port.setIsLicensePathManuallyConfigured(advancedOptionsPanel.checkManualPath.isSelected());
        // The license path text is written only when the manual-path box is checked, so an
        // auto-detected path is kept otherwise.
        if (advancedOptionsPanel.checkManualPath.isSelected()) {
            port.setLicenseFilePath(advancedOptionsPanel.textLicensePath.getText());
        }
        port.setWatchLicenseInterval((Integer) advancedOptionsPanel.spinnerWatchLicInterval.getValue());
        port.setAssetOrder(advancedOptionsPanel.getAssetOrder());

        // Locale (DSLS)
        Object selectedLocale = advancedOptionsPanel.pnlDSLSSettings.cbLanguage.getSelectedItem();
        // A locale equal to the JVM default is stored as null. For example, if the default is
        // en_US and the user picks en_US, setLocale(null) is called, and loadDataImpl shows en_US
        // again on reload.
        if (!Locale.getDefault().equals(selectedLocale) && selectedLocale != null) {
            port.setLocale((Locale) selectedLocale);
        } else {
            port.setLocale(null);  // port locale can be empty i.e. equal to default, so let's make it null
        }

        port.setMonitorIP(advancedOptionsPanel.chkMonitorIP.isSelected());
        port.setFilterFlexLMReservations(advancedOptionsPanel.chkFilterReservations.isSelected());

        // Datetime format (DSLS)
        Object selectedFormat = advancedOptionsPanel.pnlDSLSSettings.cbDateFormat.getSelectedItem();
        // Only a non-blank String counts as a chosen format; null, a non-String item, or text such
        // as "   " all store null.
        if (selectedFormat instanceof String && StringUtils.isNotBlank((String)selectedFormat)) {
            port.setDatetimeFormat((String)selectedFormat);
        } else {
            port.setDatetimeFormat(null);  // port date format can be empty i.e. equal to default, so let's make it null
        }

    }

    /**
     * Checks the form and saves it into data and through the base class, returning false on the
     * first check that fails. The order is: license paths, port number, uniqueness within the
     * server, then date format. Before saveFields overwrites data, the old type, port number and
     * command inputs are captured.
     */
    public boolean saveData(ConfigTreeNode node) {
        String portValue = textPort.getText();
        String manualPaths = advancedOptionsPanel.textLicensePath.getText();

        //port path test
        if (advancedOptionsPanel.checkWatchLic.isSelected()) {
            // With watching on and a manual path expected but empty, a warning is shown and the
            // path field gets focus; the checks then continue.
            if (manualPaths.isEmpty() && advancedOptionsPanel.checkManualPath.isSelected()) {
                JOptionPane.showMessageDialog(this, "The license file path is empty!", "Warning", JOptionPane.WARNING_MESSAGE);
                advancedOptionsPanel.textLicensePath.requestFocus();
            }

            if (!manualPaths.isEmpty() && advancedOptionsPanel.checkWatchLic.isSelected()) {
                // Every path from getLicensePath is trimmed and must exist on this machine's file
                // system; the first missing one stops the save.
                List<String> paths = advancedOptionsPanel.getLicensePath();
                for (String path : paths) {
                    path = path.trim();
                    if (!(new File(path).exists())) {
                        JOptionPane.showMessageDialog(this, "The license file not found!\n" + path, "File doesn't exist.", JOptionPane.ERROR_MESSAGE);
                        advancedOptionsPanel.textLicensePath.requestFocus();
                        return false;
                    }
                }
            }
        }

        // Port test
        if (StringUtils.isBlank(portValue)) {
            JOptionPane.showMessageDialog(this, "The field Port Number cannot be left blank!", "Apply Port Details", JOptionPane.ERROR_MESSAGE);
            textPort.requestFocus();
            return false;
        }

        int newPortNumber;
        try {
            newPortNumber = Integer.parseInt(portValue);
            // Zero and negative numbers are turned into the same NumberFormatException as
            // unparsable text, so one message covers both: "0", "-5" and "abc" all fail here,
            // while "1001" passes.
            if (newPortNumber <= 0) throw new NumberFormatException();
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Port Number must be a positive number!", "Apply Port Details", JOptionPane.ERROR_MESSAGE);
            textPort.requestFocus();
            return false;
        }

        // The tree node's parent must hold the LicenseServer. The identity test skips the Port
        // being edited, so keeping its own number is not reported as a duplicate.
        LicenseServer server = (LicenseServer) node.getParent().getData();
        for (Port port : server.getPorts()) {
            if (port != data && newPortNumber == port.getPortAsNumber()) {
                JOptionPane.showMessageDialog(this, "This port number already configured!", "Apply Port Details", JOptionPane.ERROR_MESSAGE);
                textPort.requestFocus();
                return false;
            }
        }

        // DSLS test
        if (data.isDateFormatConfigurable() && isDateFormatInvalid()) {
            return false;
        }

        String oldType = data.getType(); // need later for Registry.hasProperties(oldType)
        int oldPort = data.getPortAsNumber(); // need later for Registry.moveProperties(type, oldPort, newPort)
        // This snapshot holds the command inputs before saving, so commandsAffectedBy can compare
        // them with the updated port afterwards.
        PortCommandSnapshot commandInputsBefore = PortCommandSnapshot.of(data);

        // Save Port Data
        saveFields(data);

        // Commands, description, vendors and logs are updated only when isChanged reports a
        // change. The user is asked about reloading only when the type changed or the snapshot
        // shows affected command inputs.
        boolean changed = isChanged();
        if (changed) {
            boolean typeChanged = !oldType.equals(data.getType());
            boolean commandsAffected = typeChanged || commandInputsBefore.commandsAffectedBy(data);
            boolean doReloadCommand = commandsAffected && askReloadCommand(data);
            if (typeChanged) {
                // A new type also resets the description to that type's default service name.
                data.setDescription(data.getDefaultServiceName());
            }
            
            if (data.requiresTemporaryLog()) {
                // What if type is the same, and we're changing the temporary log from a custom one?
                if (data.getVendors().size() == 1 && data.getVendors().get(0).isDefault()) {
                    data.getVendors().clear();
                }
                try {
                    data.createDefaultLog();
                } catch (Exception e) {
                    logger.error("Failed to create default log for port: " + data.getPortAsNumber(), e);
                }
                // The port node's children are refreshed by position: index 0 holds commands, 1
                // vendors and 2 log files.
                ConfigTreeBuilder.updateTreeNodeChildren(data.getVendors(), node.getChildAt(1));
                ConfigTreeBuilder.updateTreeNodeChildren(data.getLogFiles(), node.getChildAt(2));
            }
            // Update the Port's Update Commands
            if (doReloadCommand) {
                // If the user agreed, all commands are reloaded; if they declined and the type
                // changed, only the new type's commands are added through reloadNewCommands.
                data.reloadAllCommands();
            } else if (typeChanged) {
                // Type changed - reload only the new type's commands
                data.reloadNewCommands(oldType);
            }
            ConfigTreeBuilder.updateTreeNodeChildren(data.getCommands(), node.getChildAt(0));
        }
        
        // Registry properties are touched only when the base save succeeds. For example, with the
        // type unchanged and the port going from 1000 to 1001, properties move from 1000 to 1001
        // and are then loaded for 1001. When the type changes, the new type's properties are
        // loaded and the old type's entry for 1000 is deleted.
        boolean result = super.saveData();
        if (result) {
            String type = data.getType();
            int port = data.getPortAsNumber();
            boolean portChanged = port != oldPort;
            boolean typeChanged = !type.equals(oldType);
            if (portChanged && !typeChanged && Registry.hasProperties(type)) {
                Registry.moveProperties(type, oldPort, port);
            }
            if (Registry.hasProperties(type)) {
                Registry.loadProperties(type, port);
            }
            if (Registry.hasProperties(oldType) && typeChanged) {
                Registry.deleteProperties(oldType, oldPort);
            }
            JOptionPane.showMessageDialog(this, "Data saved successfully", "Save", JOptionPane.PLAIN_MESSAGE);
            logger.debug("Updated config data saved successfully");
        }
        
        // This info line is logged whether or not the base save succeeded.
        logger.info("Port details saved");
        return result;
    }

    /**
     * Returns true, stopping the save, when the hour letters in the pattern look inconsistent and
     * the user doesn't pick "Apply as it is". The custom options make index 0 mean "Apply as it
     * is", which equals OK_OPTION, so choosing "Let me fix it" or closing the dialog both count as
     * fix. The checks are case-sensitive: "dd HH:mm t" triggers the first one and "hh:mm" the
     * second. Because the second needs no 't', no pattern gets both warnings.
     */
    private boolean isDateFormatInvalid() {
        Object[] options = { "Apply as it is", "Let me fix it" };
        int choice;
        JComboBox cbDateFormat = advancedOptionsPanel.pnlDSLSSettings.cbDateFormat;
        String format = (String)cbDateFormat.getSelectedItem();
        if (StringUtils.isNotBlank(format)) {
            if (format.contains("H") && format.contains("t")) {
                choice = JOptionPane.showOptionDialog(this,
                                "WARNING: The date format pattern has both 'H' and 't' letters." +
                                " It formats 0-23 hours along with AM/PM indicator.\n" +
                                "Please consider to fix the format.",
                        "Date Format Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
                if (choice != JOptionPane.OK_OPTION) {
                    selectFormatHours(cbDateFormat, format, 'H');
                    return true;
                }
            }
            if (format.contains("h") && !format.contains("t")) {
                choice = JOptionPane.showOptionDialog(this,
                                "WARNING: The date format pattern has 'h' letter for 12 clock hours without 't' for AM/PM indication.\n" +
                                "Please consider to fix the format.",
                        "Date Format Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
                if (choice != JOptionPane.OK_OPTION) {
                    selectFormatHours(cbDateFormat, format, 'h');
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Selects the text from the first to the last occurrence of the letter in the combo's editor.
     * For "dd HH:mm", 'H' gives first 3 and last 4, so select(3,5) covers "HH". The editor
     * component must be a JTextComponent.
     */
    private void selectFormatHours(JComboBox cbDateFormat, String format, char h) {
        int first = format.indexOf(h);
        int last = format.lastIndexOf(h);
        ((JTextComponent)cbDateFormat.getEditor().getEditorComponent()).select(first, last+1);
        cbDateFormat.requestFocus();
    }

    /**
     * Ports can always be disabled; enabling maps directly onto the Port's active flag.
     */
    public boolean canDisable() {
        return true;
    }

    public boolean isDataEnabled() {
        return data.isIsActive();
    }

    public void setDataEnabled(boolean b) {
        data.setIsActive(b);
    }

    /**
     * Displays a confirmation dialog if the user wants to reload commands, should be used when changing the port.
     *
     * @param port port to reload
     * @return True if the user clicked the Yes button, false otherwise or for a generic port
     */
    private boolean askReloadCommand(Port port) {
        // Ports of type "generic" are never offered a command reload and get no dialog.
        boolean result = false;
        if (port.getType().equals("generic")) {
            return false;
        }
        int selection = JOptionPane.showConfirmDialog(this, "Port details changed, do you want to update the commands with the new data?", "Update commands confirmation", JOptionPane.YES_NO_OPTION);
        if (selection == JOptionPane.YES_OPTION) {
            result = true;
        }
        return result;
    }

    @Override
    public void enableEdit() {
        // After the base class enables editing, the interval spinner follows the watch checkbox
        // again, and then manualPathChecked is called on the panel.
        super.enableEdit();
        advancedOptionsPanel.spinnerWatchLicInterval.setEnabled(advancedOptionsPanel.checkWatchLic.isSelected());
        advancedOptionsPanel.manualPathChecked();
    }

    /**
     * Most edited controls live in this panel, and this tab reads and writes its fields directly.
     */
    private AdvancedPortDetails advancedOptionsPanel;
    private JXHyperlink advancedOptionsButton;
    /**
     * comboType and txtReadOnlyType show the same type value; which of them is visible depends on
     * setDeleteOnCancel.
     */
    private JComboBox comboType;
    private JLabel lblPort;
    private JLabel lblType;
    private JTextField textPort;
    private JTextField txtReadOnlyType;

}
