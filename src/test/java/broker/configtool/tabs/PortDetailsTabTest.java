/*
 * PortDetailsTab.saveData on a port node under a server node: refused port numbers leave
 * broker.xml alone, a number change moves the per-port properties, a type change reloads commands.
 */
package broker.configtool.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import broker.configtool.Dialogs;
import broker.configtool.tree.ConfigTreeBuilder;
import broker.configtool.tree.nodes.ConfigTreeNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import project.configXml.Command;
import project.configXml.ConfigFile;
import project.configXml.LicenseServer;
import project.configXml.Port;
import project.lmsettings.Registry;

/**
 * Every test starts from a broker.xml holding server lic1 with flexlm port 27000 and dsls port
 * 27001, and a PortDetailsTab loaded from it; broker.path points at the temporary directory, so
 * lmsettings and logs files are created there.
 */
class PortDetailsTabTest {

    @TempDir
    File dir;
    private File xml;
    /**
     * Its children are the port nodes in the server's order, so open(0) is 27000 flexlm and
     * open(1) is 27001 dsls.
     */
    private ConfigTreeNode<LicenseServer> serverNode;
    private PortDetailsTab tab;

    @BeforeEach
    void setUp() throws Exception {
        Dialogs.answer(null);
        // This is set before anything reads broker.path, so Registry property files and logs are
        // written under dir.
        System.setProperty("broker.path", dir.getPath());
        xml = new File(dir, "broker.xml");
        ConfigFile config = ConfigFile.load(xml.getPath());
        LicenseServer server = new LicenseServer();
        server.setHost("lic1");
        server.getPorts().add(port("27000", "flexlm"));
        server.getPorts().add(port("27001", "dsls"));
        config.getServers().add(server);
        // The file is written before the tab loads, so the refusal test can compare its bytes
        // before and after.
        config.SaveToFile();
        serverNode = ConfigTreeBuilder.createServerNode(server);
        tab = new PortDetailsTab();
        tab.setName("Port Details");
        tab.loadUI(ConfigFile.Instance());
    }

    @AfterEach
    void tearDown() throws Exception {
        System.clearProperty("broker.path");
        ConfigFile.load(new File(dir, "none.xml").getPath());
    }

    @Test
    void refusedPortNumbersLeaveBrokerXmlUnchanged() throws Exception {
        ConfigTreeNode<Port> node = open(0);
        String before = Files.readString(xml.toPath());
        // Each pair holds an entered port number and a part of the expected message: a blank,
        // zero, and the number of the other port on lic1.
        String[][] cases = { { " ", "cannot be left blank" }, { "0", "must be a positive number" },
                { "27001", "already configured" } };
        for (String[] c : cases) {
            find("textPort", JTextField.class).setText(c[0]);
            // saveData returns false for each case, so the node keeps 27000 and broker.xml keeps
            // its exact content.
            assertFalse(tab.saveData(node), c[0]);
            Dialogs.awaitSeen(c[1]);
        }
        assertEquals(before, Files.readString(xml.toPath()));
        assertEquals("27000", node.getData().getPortNumber());
    }

    @Test
    void numberChangeMovesPropertiesAndRebuildsCommands() throws Exception {
        ConfigTreeNode<Port> node = open(1);
        // This creates dsls_27001.properties, and the next line overwrites it with an edited
        // value, so finding that value under 27005 shows the file was moved, not regenerated.
        Registry.loadProperties("dsls", 27001);
        File old = new File(dir, "lmsettings/dsls_27001.properties");
        Files.writeString(old.toPath(), "dateLookupCommand=edited\n");
        // Yes is the answer given to the update-commands confirmation awaited below.
        Dialogs.answer("Yes");
        find("textPort", JTextField.class).setText("27005");

        assertTrue(tab.saveData(node));
        Dialogs.awaitSeen("Update commands confirmation");
        assertFalse(old.exists());
        assertEquals("edited", Registry.loadProperties("dsls", 27005).getProperty("dateLookupCommand"));
        Port port = node.getData();
        // The rebuilt first command carries the new number as localhost 27005.
        assertTrue(port.getCommands().get(0).getCommandLine().contains("localhost 27005"));
        // dsls needs a temporary log: its default vendor and log file follow the new number
        assertTrue(new File(dir, "logs/dsls_27005.log").isFile());
        assertEquals(1, node.getChildAt(1).getChildCount());
        assertTrue(Files.readString(xml.toPath()).contains("27005"));
    }

    @Test
    void typeChangeFromComboReloadsThatTypesCommands() throws Exception {
        ConfigTreeNode<Port> node = open(1);
        Port port = node.getData();
        // This is a user command that matches no template, to show it survives the type change.
        port.getCommands().add(new Command("Mine", "my command"));
        Registry.loadProperties("dsls", 27001);
        // No is the answer given to any dialog the save shows.
        Dialogs.answer("No");
        find("comboPortType", JComboBox.class).setSelectedItem("flexlm");

        assertTrue(tab.saveData(node));
        // the old type's template commands go, the user's stays, the new type's come filled in
        List<String> names = port.getCommands().stream().map(Command::getName).collect(Collectors.toList());
        assertEquals(List.of("Mine", "Status", "Features"), names);
        // The number stays 27001 and only the type changed, so the flexlm Status template is
        // filled with 27001@localhost.
        assertEquals("lmutil lmstat -a -c 27001@localhost", port.getCommands().get(1).getCommandLine());
        assertEquals(3, node.getChildAt(0).getChildCount());
        // The dsls settings file of this port is removed along with the old type.
        assertFalse(new File(dir, "lmsettings/dsls_27001.properties").exists());
    }

    @Test
    void orderAppliedInTheSorterIsSavedWithThePort() throws Exception {
        File license = new File(dir, "license.lic");
        // The two features carry different ASSET_INFO values, floating first, so the sorter lists
        // them in file order.
        Files.writeString(license.toPath(), "SERVER lic1 ANY 27000\nVENDOR vd\n"
                + "FEATURE f1 vd 1.0 permanent 5 ASSET_INFO=floating SIGN=0\n"
                + "FEATURE f2 vd 1.0 permanent 5 USER_BASED ASSET_INFO=named SIGN=0\n");
        ConfigTreeNode<Port> node = open(0);
        // The path is set manually so that Sort reads this license file.
        find("setPathManually", JCheckBox.class).setSelected(true);
        find("textLicensePath", JTextArea.class).setText(license.getPath());
        // The click goes through invokeLater, so the test thread stays free to look for the dialog
        // while the click may still be running.
        SwingUtilities.invokeLater(Dialogs.button(tab, "Sort")::doClick);
        Window sorter = null;
        // This polls up to 100 times at 50 ms, about five seconds, for a showing JDialog titled
        // Asset Info Order; if none appears, sorter stays null.
        for (int i = 0; i < 100 && sorter == null; i++) {
            Thread.sleep(50);
            sorter = Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog
                    && "Asset Info Order".equals(((JDialog) w).getTitle())).findFirst().orElse(null);
        }
        DefaultListModel<String> model = (DefaultListModel<String>) find(sorter, "assetList", JList.class).getModel();
        assertEquals(List.of("floating", "named"), Collections.list(model.elements()));
        AbstractButton apply = Dialogs.button(sorter, "Apply");
        SwingUtilities.invokeAndWait(() -> {
            // named is moved to the front on the event thread before Apply, so the applied order
            // is named, floating.
            model.add(0, model.remove(1));
            apply.doClick();
        });

        assertTrue(tab.saveData(node));
        assertEquals(List.of("named", "floating"), node.getData().getAssetOrder());
        // Reloading broker.xml shows the order was written to the file, not only set on the node.
        assertEquals(List.of("named", "floating"),
                ConfigFile.load(xml.getPath()).getServers().get(0).getPorts().get(0).getAssetOrder());
    }

    private static Port port(String number, String type) {
        Port port = new Port();
        port.setPortNumber(number);
        port.setType(type);
        // This fills the template commands for the port's type before the port is added to the
        // server.
        port.reloadAllCommands();
        return port;
    }

    @SuppressWarnings("unchecked")
    private ConfigTreeNode<Port> open(int index) {
        ConfigTreeNode<Port> node = (ConfigTreeNode<Port>) serverNode.getChildAt(index);
        tab.loadData(node);
        tab.setDeleteOnCancel(null);
        return node;
    }

    private <T extends Component> T find(String name, Class<T> type) {
        T found = find(tab, name, type);
        // Failing here names the missing component, instead of a NullPointerException showing up
        // later.
        assertTrue(found != null, name);
        return found;
    }

    private static <T extends Component> T find(Container container, String name, Class<T> type) {
        return Dialogs.find(container, type, c -> name.equals(c.getName()));
    }
}
