/*
 * Tab for AdvanceSettings, with two log-level combos for the broker service and the configurator,
 * a TCP monitoring checkbox, and buttons that request a thread dump from the broker or open the
 * HTTP proxy settings window. initGUI builds the form and fills both combos from
 * LogTools.LOG_LEVELS. loadDataImpl copies the settings into the controls, and saveFields copies
 * them back; the base class uses both for its snapshot, change detection and Cancel. saveData
 * writes the fields into the node's object, saves the configuration file through the base class
 * and, on success, applies the configurator level to the running tool through LogTools.
 */
package broker.configtool.tabs;

import broker.configtool.tree.nodes.ConfigTreeNode;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import project.commands.DumpThreads;
import project.commands.ThreadDump;
import project.configXml.AdvanceSettings;

import tools.LogTools;
import tools.messaging.BrokerMessageChannel;

public class AdvanceSettingsTab extends AbstractTab<AdvanceSettings> {

    private static Logger logger = LoggerFactory.getLogger(AdvanceSettingsTab.class);
    private JButton btnDumpThreads;
    private JButton btnHTTPProxy;
    private JCheckBox chkTCPMonitoring;
    private JComboBox cmbBrokerLogLevel;
    private JComboBox cmbConfigLogLevel;
    private JLabel lbTCPMonitoring;
    private JLabel lblConfig;
    private JLabel lblService;
    private JLabel lblTitle;

    /**
     * Creates the form and fills the log level lists
     */
    @Override
    public void initGUI() {
        // removeAllItems drops anything already in the combos, so both hold exactly
        // LogTools.LOG_LEVELS in the same order. Adding to an empty combo selects its first item,
        // so both start on the first level.
        initComponents();
        cmbBrokerLogLevel.removeAllItems();
        cmbConfigLogLevel.removeAllItems();
        for (String logLevel : LogTools.LOG_LEVELS) {
            cmbBrokerLogLevel.addItem(logLevel);
            cmbConfigLogLevel.addItem(logLevel);
        }
    }

    /**
     * Creates and lays out the form components.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        lblTitle = new JLabel();
        cmbBrokerLogLevel = new JComboBox<>();
        lblConfig = new JLabel();
        cmbConfigLogLevel = new JComboBox<>();
        lblService = new JLabel();
        btnDumpThreads = new JButton();
        lbTCPMonitoring = new JLabel();
        chkTCPMonitoring = new JCheckBox();
        btnHTTPProxy = new JButton();

        setBorder(BorderFactory.createTitledBorder("Advanced Settings"));
        setLayout(new GridBagLayout());

        lblTitle.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblTitle.setForeground(new Color(51, 102, 255));
        lblTitle.setText("Vendorsoft Broker Log Levels:");
        // Column 0 holds the labels and column 1 the controls. The rows are: title 1, broker
        // service 2, configurator 3, TCP monitoring 4, buttons 5.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(30, 10, 10, 10);
        add(lblTitle, gridBagConstraints);

        cmbBrokerLogLevel.setMinimumSize(new Dimension(100, 20));
        // The name is the key AbstractTab's Hint lookup uses in the hint properties.
        cmbBrokerLogLevel.setName("cmbBrokerLogLevel"); // NOI18N
        cmbBrokerLogLevel.setPreferredSize(new Dimension(100, 20));
        cmbBrokerLogLevel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmbBrokerLogLevelActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(7, 10, 10, 10);
        add(cmbBrokerLogLevel, gridBagConstraints);

        lblConfig.setText("Broker Configurator");
        lblConfig.setToolTipText("cmbConfigLogLevel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(lblConfig, gridBagConstraints);

        // Not focusable, so it never becomes the focus owner the Hint button looks up.
        cmbConfigLogLevel.setFocusable(false);
        cmbConfigLogLevel.setMinimumSize(new Dimension(100, 20));
        cmbConfigLogLevel.setName("cmbConfigLogLevel"); // NOI18N
        cmbConfigLogLevel.setPreferredSize(new Dimension(100, 20));
        cmbConfigLogLevel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cmbConfigLogLevelActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(7, 10, 10, 10);
        add(cmbConfigLogLevel, gridBagConstraints);

        lblService.setText("Broker Service");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(lblService, gridBagConstraints);

        btnDumpThreads.setText("Dump Threads");
        btnDumpThreads.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnDumpThreadsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The 50-pixel bottom inset keeps the button row clear of the panel's lower edge.
        gridBagConstraints.insets = new Insets(0, 0, 50, 0);
        add(btnDumpThreads, gridBagConstraints);

        lbTCPMonitoring.setText("TCP Monitoring Enabled");
        lbTCPMonitoring.setToolTipText("cmbConfigLogLevel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Weight 1.0 on this row takes the spare vertical space, keeping the rows above packed at
        // the top.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(lbTCPMonitoring, gridBagConstraints);

        // Transparent, so the white tab background shows behind the box.
        chkTCPMonitoring.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(7, 10, 10, 10);
        add(chkTCPMonitoring, gridBagConstraints);

        btnHTTPProxy.setText("HTTP Proxy");
        btnHTTPProxy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnHTTPProxyActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 50, 0);
        add(btnHTTPProxy, gridBagConstraints);
    }

    private void cmbBrokerLogLevelActionPerformed(ActionEvent evt) {
    }

    private void cmbConfigLogLevelActionPerformed(ActionEvent evt) {
    }

    /**
     * Runs on a new single-thread executor rather than the Swing thread, which ends its thread after
     * this one task, with the button disabled until a reply comes or the send fails. The ThreadDump
     * listener is registered on the shared channel before DumpThreads is sent, so the broker's
     * reply cannot arrive unhandled.
     */
    private void btnDumpThreadsActionPerformed(ActionEvent evt) {
        btnDumpThreads.setEnabled(false);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            try {
                // create message listener
                BrokerMessageChannel messageChannel = BrokerMessageChannel.getInstance();
                // On each reply the listener re-enables the button and writes the dump to a file.
                // It then opens the file with the desktop's default application.
                messageChannel.addMessageListener(ThreadDump.class, message -> {
                    btnDumpThreads.setEnabled(true);
                    // The name carries the current time in milliseconds, so each dump gets its own
                    // file under the directory in the broker.path system property. If that
                    // property is unset the parent is null and the file lands in the working
                    // directory.
                    File dumpFile = new File(System.getProperty("broker.path"), "broker-threads-" + System.currentTimeMillis() + ".txt");
                    try (Writer writer = new BufferedWriter(new FileWriter(dumpFile))) {
                        IOUtils.write(message.getDump(), writer);
                    } catch (IOException e) {
                        logger.error(e.getMessage(), e);
                    }
                    // The open is attempted only when the file exists, so a write that failed
                    // before creating it skips this step.
                    if (dumpFile.exists()) {
                        try {
                            Desktop.getDesktop().open(dumpFile);
                        } catch (IOException e) {
                            logger.error(e.getMessage(), e);
                        }
                    }
                });

                // ask the broker for a thread dump; the listener above handles the reply
                try {
                    messageChannel.send(new DumpThreads());
                } catch (Exception e) {
                    // no reply will come, so the button is free for another try
                    btnDumpThreads.setEnabled(true);
                    logger.error(e.getMessage(), e);
                }
            } catch (Exception e) {
                // This outer catch covers getting the channel and registering the listener.
                btnDumpThreads.setEnabled(true);
                logger.error(e.getMessage(), e);
            }
        });
        executor.shutdown();
    }

    /**
     * The proxy settings window is owned by this tab's window and placed relative to the tab.
     */
    private void btnHTTPProxyActionPerformed(ActionEvent evt) {
        HTTPProxySettingsFrame frame = new HTTPProxySettingsFrame(SwingUtilities.getWindowAncestor(this));
        frame.setLocationRelativeTo(this);
        frame.setVisible(true);
    }

    /**
     * The filter accepts every file and serves only to label the list with description; with the
     * all-files filter turned off it is the only choice. The text field is set only when the user
     * approves a selection that is an existing regular file.
     */
    private void fileChoose(final String description, final JTextField textField) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File f) {
                return true;
            }

            @Override
            public String getDescription() {
                return description;
            }
        };
        fileChooser.addChoosableFileFilter(fileFilter);
        fileChooser.setAcceptAllFileFilterUsed(false);
        int returnVal = fileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            if (file != null && file.isFile()) {
                textField.setText(file.getAbsolutePath());
            }
        }

    }

    @Override
    public void loadDataImpl(AdvanceSettings nodeData) {
        // A null object leaves the controls as they are. On a non-editable combo, setSelectedItem
        // ignores a non-null level that is not in the list, so the old selection stays, and the
        // base loadData then writes that shown level back into the data. Exceptions are logged,
        // which can leave the form partly filled.
        try {
            if (nodeData != null) {
                cmbConfigLogLevel.setSelectedItem(nodeData.ConfiguratorLogLevel);
                cmbBrokerLogLevel.setSelectedItem(nodeData.ServiceLogLevel);
                chkTCPMonitoring.setSelected(nodeData.tcpMonitoringEnabled);
            }
        } catch (Exception ex) {
            logger.error("Failed to load data on tab", ex);
        }
    }

    @Override
    protected void saveFields(AdvanceSettings nodeData) {
        // requireNonNull throws NullPointerException when a combo has no selection, for example
        // with an empty level list or after a null level was loaded. saveData catches it and
        // returns false, while loadData and isChanged let it propagate.
        nodeData.ServiceLogLevel = Objects.requireNonNull(cmbBrokerLogLevel.getSelectedItem()).toString();
        nodeData.ConfiguratorLogLevel = Objects.requireNonNull(cmbConfigLogLevel.getSelectedItem()).toString();
        nodeData.tcpMonitoringEnabled = chkTCPMonitoring.isSelected();
    }

    @Override
    public boolean saveData(ConfigTreeNode node) {
        boolean success = false;
        try {
            // The fields go straight into the node's own object, so it holds the form values even
            // when the file save fails.
            AdvanceSettings nodeData = (AdvanceSettings) node.getData();
            saveFields(nodeData);
            // Writes the whole configuration file and refreshes the base snapshot.
            success = super.saveData();
            if (success) {
                logger.info("Advanced Settings saved");
                // Only the configurator level is applied to this running tool; the broker service
                // level is only stored in the file.
                LogTools.setLogLevel(nodeData.ConfiguratorLogLevel);
            } else {
                logger.info("Error saving Advanced Settings");
            }

        } catch (Exception ex) {
            logger.error("error save advanced setting data", ex);
        }
        // False on any failure, including exceptions from saveFields.
        return success;
    }
    
}
