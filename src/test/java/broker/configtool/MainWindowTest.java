/*
 * Drives the main window on a broker.xml made here: editing through the tabs, adding and
 * cancelling a port, disabling a port, and a save that finds the file changed on disk.
 */
package broker.configtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import broker.configtool.tree.nodes.ConfigTreeNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import project.configXml.BrokerXmlParser;
import project.configXml.ConfigFile;
import project.configXml.LicenseServer;
import project.configXml.Port;

class MainWindowTest {
    @TempDir
    Path dir;
    private Path xml;
    private MainWindow window;
    private ConfigTreeNode server;
    private String oldBrokerPath;

    @BeforeEach
    void setUp() throws Exception {
        Dialogs.answer(null);
        oldBrokerPath = System.getProperty("broker.path");
        System.setProperty("broker.path", dir.toString());
        xml = dir.resolve("broker.xml");
        ConfigFile config = ConfigFile.load(xml.toString());
        LicenseServer lic = new LicenseServer();
        lic.setHost("lic1");
        Port port = new Port();
        port.setPortNumber("27000");
        port.reloadAllCommands();
        lic.getPorts().add(port);
        config.getServers().add(lic);
        config.SaveToFile();
        Application.BrokerConfigFileNameArg = xml.toString();
        SwingUtilities.invokeAndWait(() -> window = new MainWindow());
        server = ((ConfigTreeNode) window.tree.getModel().getRoot()).getChildAt(0).getChildAt(0);
    }

    @AfterEach
    void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(window::dispose);
        Thread.setDefaultUncaughtExceptionHandler(null);
        AWTExceptionHandler.frame = null;
        Application.BrokerConfigFileNameArg = "";
        ConfigFile.load(dir.resolve("none.xml").toString());
        if (oldBrokerPath == null) {
            System.clearProperty("broker.path");
        } else {
            System.setProperty("broker.path", oldBrokerPath);
        }
    }

    @Test
    void applyOnServerSavesHostAndRelabelsNode() throws Exception {
        List<Object> changed = new CopyOnWriteArrayList<>();
        window.tree.getModel().addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                for (Object child : e.getChildren()) {
                    changed.add(child);
                }
            }
            public void treeNodesInserted(TreeModelEvent e) { }
            public void treeNodesRemoved(TreeModelEvent e) { }
            public void treeStructureChanged(TreeModelEvent e) { }
        });
        edit(server, "textHost", "lic2");
        assertEquals("lic2", onDisk().getServers().get(0).getHost());
        assertTrue(changed.contains(server));
        assertTrue(Dialogs.seen.contains("Save: Data saved successfully"));
    }

    @Test
    void applyOnCommandSavesCommandLine() throws Exception {
        ConfigTreeNode command = server.getChildAt(0).getChildAt(0).getChildAt(0);
        edit(command, "textCommandLine", "status -p 27000");
        assertEquals("status -p 27000", onDisk().getServers().get(0).getPorts().get(0).getCommands().get(0).getCommandLine());
    }

    @Test
    void addPortThenCancelLeavesFileAndTree() throws Exception {
        byte[] before = Files.readAllBytes(xml);
        SwingUtilities.invokeAndWait(() -> {
            select(server);
            window.btnAddPort.doClick();
        });
        ConfigTreeNode added = (ConfigTreeNode) window.tree.getLastSelectedPathComponent();
        assertEquals("27001", ((Port) added.getData()).getPortNumber());
        assertEquals(2, server.getChildCount());
        SwingUtilities.invokeAndWait(() -> button("Cancel").doClick());
        assertEquals(1, server.getChildCount());
        assertEquals(1, ((LicenseServer) server.getData()).getPorts().size());
        assertSame(server, window.tree.getLastSelectedPathComponent());
        assertEquals(new String(before), Files.readString(xml));
    }

    @Test
    void disablingPortSavesItInactiveAndLocksItsForm() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            select(server.getChildAt(0));
            window.chkActive.doClick();
        });
        assertFalse(onDisk().getServers().get(0).getPorts().get(0).isIsActive());
        assertFalse(field("textPort").isEnabled());
    }

    @Test
    void applyAfterOutsideChangeAsksAndOverwriteSaves() throws Exception {
        changeOnDisk();
        Dialogs.answer("Overwrite");
        edit(server, "textHost", "mine");
        Dialogs.awaitSeen("Configuration file changed");
        assertEquals("mine", onDisk().getServers().get(0).getHost());
    }

    @Test
    void reloadShowsTheFileAsItIsOnDisk() throws Exception {
        changeOnDisk();
        Dialogs.answer("Reload");
        edit(server, "textHost", "mine");
        Dialogs.awaitSeen("Configuration file changed");
        assertEquals("external", onDisk().getServers().get(0).getHost());
        ConfigTreeNode reloaded = ((ConfigTreeNode) window.tree.getModel().getRoot()).getChildAt(0).getChildAt(0);
        SwingUtilities.invokeAndWait(() -> select(reloaded));
        assertEquals("external", field("textHost").getText());
    }

    @Test
    void exceptionOnEventThreadIsShown() throws Exception {
        EventQueue.invokeLater(() -> {
            throw new IllegalStateException("boom");
        });
        Dialogs.awaitSeen("java.lang.IllegalStateException: boom");
    }

    private void changeOnDisk() throws Exception {
        Files.writeString(xml, Files.readString(xml).replace("lic1", "external"));
    }

    /** Selects the node, types the value into the named field and presses Apply. */
    private void edit(ConfigTreeNode node, String fieldName, String value) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            select(node);
            field(fieldName).setText(value);
            button("Apply").doClick();
        });
    }

    private void select(ConfigTreeNode node) {
        window.tree.setSelectionPath(new TreePath(node.getPath()));
    }

    private ConfigFile onDisk() throws Exception {
        return (ConfigFile) BrokerXmlParser.fromXML(Files.readString(xml));
    }

    private JTextField field(String name) {
        return (JTextField) Dialogs.find(window.getContentPane(), Component.class, c -> name.equals(c.getName()));
    }

    private AbstractButton button(String text) {
        return Dialogs.button(window.getContentPane(), text);
    }
}
