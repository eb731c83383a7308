/*
 * The configurator's main window: the configuration tree on the left and, on the right, the tab
 * that edits the selected node. The toolbar adds license servers and ports and turns the selected
 * port on or off. Loads broker.xml at start and asks what to do when a save finds it changed on
 * disk.
 */
package broker.configtool;

import broker.configtool.event.DataChangeEvent;
import broker.configtool.event.DataChangeListener;
import broker.configtool.initialsetup.InitialSetupWizard;
import broker.configtool.tabs.AbstractTab;
import broker.configtool.tabs.AdvanceSettingsTab;
import broker.configtool.tabs.CommandTab;
import broker.configtool.tabs.LicenseServerDetailsTab;
import broker.configtool.tabs.PortDetailsTab;
import broker.configtool.tree.ConfigTreeBuilder;
import broker.configtool.tree.nodes.ConfigTreeNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import project.configXml.AdvanceSettings;
import project.configXml.Command;
import project.configXml.ConfigFile;
import project.configXml.ConfigFileChangedException;
import project.configXml.LicenseServer;
import project.configXml.Port;
import tools.LogTools;

public class MainWindow extends JFrame {

    private static Logger logger = LoggerFactory.getLogger(MainWindow.class);
    private static final String TITLE = "Broker Configuration";
    /** New ports get the first number from here up that the server does not use yet. */
    private static final int FIRST_PORT_NUMBER = 27000;

    JTree tree;
    JButton btnAddServer;
    JButton btnAddPort;
    JCheckBox chkActive;

    private DefaultTreeModel treeModel;
    private JSplitPane splitPane;
    private final JPanel emptyPanel = new JPanel();
    /** One tab per data class, built on first use and dropped when the file is reloaded. */
    private final Map<Class<?>, AbstractTab> tabs = new HashMap<>();
    private AbstractTab currentTab;
    private ConfigTreeNode currentNode;
    /** The server or port added by the toolbar and not applied yet; its Cancel removes it. */
    private ConfigTreeNode newNode;

    private final DataChangeListener dataChangeListener = new DataChangeListener() {
        @Override
        public void beginEditing(DataChangeEvent evt) {
        }

        @Override
        public void applyChanges(DataChangeEvent evt) {
            nodeApplied();
        }
    };

    public MainWindow() {
        super(TITLE + " " + System.getProperty("broker.version"));
        AWTExceptionHandler.register(this);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        loadConfig();
        initComponents();
        setSize(1000, 700);
        setLocationRelativeTo(null);
        if (Application.IsRunFromSetup) {
            // Runs once the caller has made this window visible, so the wizard opens over it
            SwingUtilities.invokeLater(() -> {
                InitialSetupWizard wizard = new InitialSetupWizard(this);
                wizard.setLocationRelativeTo(this);
                wizard.setVisible(true);
            });
        }
    }

    private void initComponents() {
        btnAddServer = new JButton("Add License Server");
        btnAddServer.addActionListener(e -> addServer());
        btnAddPort = new JButton("Add Port");
        btnAddPort.addActionListener(e -> addPort());
        chkActive = new JCheckBox("Port Active");
        // An action listener, not an item listener, so only the user's clicks save
        chkActive.addActionListener(e -> setPortActive(chkActive.isSelected()));

        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        toolbar.add(btnAddServer);
        toolbar.add(btnAddPort);
        toolbar.add(chkActive);

        treeModel = new DefaultTreeModel(ConfigTreeBuilder.build(ConfigFile.Instance()));
        tree = new JTree(treeModel);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(e -> nodeSelected((ConfigTreeNode) tree.getLastSelectedPathComponent()));
        expandServers();

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), emptyPanel);
        splitPane.setDividerLocation(250);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolbar, BorderLayout.NORTH);
        getContentPane().add(splitPane, BorderLayout.CENTER);
        updateActions();
    }

    /**
     * On a read error the user is told and the tool goes on with the Instance it has (empty at
     * start).
     */
    private void loadConfig() {
        try {
            ConfigFile.load(Application.BrokerConfigFileNameArg);
            // The saved configurator level holds from the load on, not only after an Apply
            LogTools.setLogLevel(ConfigFile.Instance().getAdvanceSettings().ConfiguratorLogLevel);
        } catch (IOException ex) {
            logger.error("Cannot load " + Application.BrokerConfigFileNameArg, ex);
            JOptionPane.showMessageDialog(this, "Cannot load " + Application.BrokerConfigFileNameArg + ": " + ex.getMessage(),
                    TITLE, JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Shows the servers and their ports, leaving the ports' groups closed. */
    private void expandServers() {
        ConfigTreeNode servers = serversNode();
        tree.expandPath(new TreePath(servers.getPath()));
        for (int i = 0; i < servers.getChildCount(); i++) {
            tree.expandPath(new TreePath(servers.getChildAt(i).getPath()));
        }
    }

    private ConfigTreeNode serversNode() {
        return ((ConfigTreeNode) treeModel.getRoot()).getChildAt(0);
    }

    private void nodeSelected(ConfigTreeNode node) {
        currentNode = node;
        currentTab = node == null ? null : tabFor(node.getData());
        // Swapping the right side would otherwise move the divider
        int divider = splitPane.getDividerLocation();
        if (currentTab == null) {
            splitPane.setRightComponent(emptyPanel);
        } else {
            currentTab.loadData(node);
            currentTab.setDeleteOnCancel(node == newNode ? e -> cancelNewNode() : null);
            if (currentTab.canDisable()) {
                showEditable(currentTab.isDataEnabled());
            }
            splitPane.setRightComponent(currentTab.getRootPanel());
        }
        splitPane.setDividerLocation(divider);
        updateActions();
    }

    private void updateActions() {
        Object data = currentNode == null ? null : currentNode.getData();
        btnAddPort.setEnabled(data instanceof LicenseServer || data instanceof Port);
        boolean canDisable = currentTab != null && currentTab.canDisable();
        chkActive.setEnabled(canDisable);
        chkActive.setSelected(canDisable && currentTab.isDataEnabled());
    }

    private AbstractTab tabFor(Object data) {
        if (data == null) {
            return null;
        }
        AbstractTab tab = tabs.get(data.getClass());
        if (tab == null) {
            if (data instanceof LicenseServer) {
                tab = createTab(new LicenseServerDetailsTab(), "License Server Details");
            } else if (data instanceof Port) {
                tab = createTab(new PortDetailsTab(), "Port Details");
            } else if (data instanceof Command) {
                tab = createTab(new CommandTab(), "Command");
            } else if (data instanceof AdvanceSettings) {
                tab = createTab(new AdvanceSettingsTab(), "Advanced Settings");
            } else {
                return null;
            }
            tabs.put(data.getClass(), tab);
        }
        return tab;
    }

    private AbstractTab createTab(AbstractTab tab, String name) {
        tab.setName(name);
        tab.loadUI(ConfigFile.Instance());
        tab.addDataChangedListener(dataChangeListener);
        return tab;
    }

    /**
     * The shown node was saved: its tab is loaded again, so its panels reflect what was saved, and
     * its label and, for a port, its regrouped children are refreshed.
     */
    private void nodeApplied() {
        if (currentNode == newNode) {
            newNode = null;
        }
        currentTab.loadData(currentNode);
        currentTab.setDeleteOnCancel(null);
        treeModel.nodeChanged(currentNode);
        if (currentNode.getData() instanceof Port) {
            for (int i = 0; i < currentNode.getChildCount(); i++) {
                treeModel.nodeStructureChanged(currentNode.getChildAt(i));
            }
        }
        updateActions();
    }

    private void addServer() {
        LicenseServer server = new LicenseServer();
        server.setHost("");
        addNewNode(ConfigTreeBuilder.createServerNode(server), serversNode(), () -> ConfigFile.Instance().getServers().add(server));
    }

    private void addPort() {
        ConfigTreeNode serverNode = currentNode.getData() instanceof Port ? currentNode.getParent() : currentNode;
        LicenseServer server = (LicenseServer) serverNode.getData();
        Port port = new Port();
        int number = FIRST_PORT_NUMBER;
        while (usesPort(server, number)) {
            number++;
        }
        port.setPortNumber(String.valueOf(number));
        port.setIsActive(true);
        port.setDescription(port.getDefaultServiceName());
        port.reloadAllCommands();
        addNewNode(ConfigTreeBuilder.createPortNode(port), serverNode, () -> server.getPorts().add(port));
    }

    private static boolean usesPort(LicenseServer server, int number) {
        for (Port port : server.getPorts()) {
            if (port.getPortAsNumber() == number) {
                return true;
            }
        }
        return false;
    }

    /** The object joins the configuration and its node is selected with Cancel set to remove it. */
    private void addNewNode(ConfigTreeNode node, ConfigTreeNode parent, Runnable addToConfig) {
        addToConfig.run();
        treeModel.insertNodeInto(node, parent, parent.getChildCount());
        newNode = node;
        tree.setSelectionPath(new TreePath(node.getPath()));
    }

    private void cancelNewNode() {
        ConfigTreeNode node = newNode;
        ConfigTreeNode parent = node.getParent();
        newNode = null;
        Object data = node.getData();
        if (data instanceof LicenseServer) {
            ConfigFile.Instance().getServers().remove(data);
        } else {
            ((LicenseServer) parent.getData()).getPorts().remove(data);
        }
        treeModel.removeNodeFromParent(node);
        tree.setSelectionPath(new TreePath(parent.getPath()));
    }

    private void setPortActive(boolean active) {
        currentTab.setDataEnabled(active);
        try {
            ConfigFile.Instance().SaveToFile();
        } catch (ConfigFileChangedException ex) {
            handleConfigFileChangedException(ex);
            if (currentTab == null) {
                return; // reloaded from disk
            }
        } catch (IOException ex) {
            logger.error("Error saving configuration file", ex);
            JOptionPane.showMessageDialog(this, "Error saving configuration file: " + ex.getMessage(), TITLE, JOptionPane.ERROR_MESSAGE);
        }
        showEditable(active);
        treeModel.nodeChanged(currentNode);
    }

    /** A disabled port is shown read-only until it is turned on again. */
    private void showEditable(boolean enabled) {
        if (enabled) {
            currentTab.enableEdit();
        } else {
            currentTab.disableEdit();
        }
    }

    /**
     * Called when a save finds broker.xml changed on disk since it was loaded or saved here.
     * Reload drops every unsaved change and shows the file as it is now; Overwrite writes this
     * tool's configuration over it.
     */
    public void handleConfigFileChangedException(ConfigFileChangedException ex) {
        logger.warn(ex.getMessage());
        Object[] options = {"Reload", "Overwrite"};
        int choice = JOptionPane.showOptionDialog(this,
                ex.getMessage() + ".\nReload it from disk (your unsaved changes are lost) or overwrite it"
                        + " with this configuration?",
                "Configuration file changed", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                null, options, options[0]);
        if (choice == 0) {
            reload();
        } else if (choice == 1) {
            overwrite();
        }
    }

    private void reload() {
        newNode = null;
        tree.clearSelection();
        loadConfig();
        // The tabs hold the old configuration, so they are built anew
        tabs.clear();
        treeModel.setRoot(ConfigTreeBuilder.build(ConfigFile.Instance()));
        expandServers();
    }

    private void overwrite() {
        try {
            ConfigFile.Instance().SaveToFile(true);
        } catch (Exception ex) {
            logger.error("Error saving configuration file", ex);
            JOptionPane.showMessageDialog(this, "Error saving configuration file: " + ex.getMessage(), TITLE, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The tab's own save reports failure after this, so its snapshot and node are brought up
        // to date here, as a successful Apply would
        if (currentTab != null) {
            nodeApplied();
        }
    }
}
