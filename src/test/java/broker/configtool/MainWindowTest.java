/*
 * Drives the main window on a broker.xml made here: editing through the tabs, adding and
 * cancelling a port, a new dsls port's date check, disabling a port, Advanced Settings' levels and
 * thread dump (also with the service out of reach), and a save that finds the file changed on disk.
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
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import project.commands.DumpThreads;
import project.commands.ThreadDump;
import project.configXml.AdvanceSettings;
import project.configXml.BrokerXmlParser;
import project.configXml.ConfigFile;
import project.configXml.LicenseServer;
import project.configXml.Port;
import tools.LogTools;
import tools.messaging.BrokerMessageChannel;
import tools.messaging.BrokerMessageChannelTest;

class MainWindowTest {
    @TempDir
    Path dir;
    /**
     * The broker.xml the window edits; onDisk parses it again to see what was really saved.
     */
    private Path xml;
    private MainWindow window;
    /**
     * The node of the single license server (root, then its first child, then that child's first
     * child); port and command nodes are reached from it.
     */
    private ConfigTreeNode server;
    /**
     * The value of broker.path before the test, put back in tearDown so the property does not
     * carry over.
     */
    private String oldBrokerPath;

    @BeforeEach
    void setUp() throws Exception {
        // Forgets panes from earlier tests and makes the watcher press the first button, so the
        // "saved" message of each Apply closes by itself.
        Dialogs.answer(null);
        oldBrokerPath = System.getProperty("broker.path");
        // The thread-dump test looks for its dump files in this directory.
        System.setProperty("broker.path", dir.toString());
        xml = dir.resolve("broker.xml");
        ConfigFile config = ConfigFile.load(xml.toString());
        LicenseServer lic = new LicenseServer();
        lic.setHost("lic1");
        Port port = new Port();
        port.setPortNumber("27000");
        // Fills the port with its commands; applyOnCommandSavesCommandLine edits the first command
        // under this port.
        port.reloadAllCommands();
        lic.getPorts().add(port);
        config.getServers().add(lic);
        config.SaveToFile();
        // The window takes the file to open from this static field, so it is set before the window
        // is built.
        Application.BrokerConfigFileNameArg = xml.toString();
        // invokeAndWait builds the window on the event thread and returns only once the field is
        // assigned, so the next line can use it.
        SwingUtilities.invokeAndWait(() -> window = new MainWindow());
        server = ((ConfigTreeNode) window.tree.getModel().getRoot()).getChildAt(0).getChildAt(0);
    }

    @AfterEach
    void tearDown() throws Exception {
        // Disposed on the event thread and waited for, so the next test does not start while this
        // window is still closing.
        SwingUtilities.invokeAndWait(window::dispose);
        // Resets global state that outlives the window: the default uncaught-exception handler and
        // the frame held by AWTExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(null);
        AWTExceptionHandler.frame = null;
        Application.BrokerConfigFileNameArg = "";
        System.clearProperty("broker.service.port");
        // Loading another, absent file replaces the configuration loaded in setUp, so later tests
        // start without this test's server.
        ConfigFile.load(dir.resolve("none.xml").toString());
        if (oldBrokerPath == null) {
            System.clearProperty("broker.path");
        } else {
            System.setProperty("broker.path", oldBrokerPath);
        }
    }

    @Test
    void applyOnServerSavesHostAndRelabelsNode() throws Exception {
        // Events come in on the event thread while the test thread reads the list.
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
        // The node that was edited must be reported as changed, so the tree shows its new host.
        assertTrue(changed.contains(server));
        // The watcher has already pressed the success pane; the list records its "title: message"
        // text.
        assertTrue(Dialogs.seen.contains("Save: Data saved successfully"));
    }

    @Test
    void applyOnCommandSavesCommandLine() throws Exception {
        // From the server down: its first port, then that port's first child, then that child's
        // first command.
        ConfigTreeNode command = server.getChildAt(0).getChildAt(0).getChildAt(0);
        edit(command, "textCommandLine", "status -p 27000");
        assertEquals("status -p 27000", onDisk().getServers().get(0).getPorts().get(0).getCommands().get(0).getCommandLine());
    }

    @Test
    void addPortThenCancelLeavesFileAndTree() throws Exception {
        // The bytes before the change, to show below that Cancel writes nothing.
        byte[] before = Files.readAllBytes(xml);
        SwingUtilities.invokeAndWait(() -> {
            select(server);
            // Add Port selects a new, unsaved port numbered one above the existing one: 27000 + 1
            // = 27001.
            window.btnAddPort.doClick();
        });
        ConfigTreeNode added = (ConfigTreeNode) window.tree.getLastSelectedPathComponent();
        assertEquals("27001", ((Port) added.getData()).getPortNumber());
        assertEquals(2, server.getChildCount());
        // Cancel removes the unsaved port from the tree and from the server's list, and selects
        // the server again.
        SwingUtilities.invokeAndWait(() -> button("Cancel").doClick());
        assertEquals(1, server.getChildCount());
        assertEquals(1, ((LicenseServer) server.getData()).getPorts().size());
        assertSame(server, window.tree.getLastSelectedPathComponent());
        assertEquals(new String(before), Files.readString(xml));
    }

    @Test
    void newDslsPortChecksItsDateRightAfterApply() throws Exception {
        // The date check gets the admin stub source from the working tree's stubs directory,
        // placed under the temp broker.path.
        Files.createDirectories(dir.resolve("stubs"));
        Files.copy(Path.of("stubs/DslsAdminStub.java"), dir.resolve("stubs/DslsAdminStub.java"));
        SwingUtilities.invokeAndWait(() -> {
            select(server);
            window.btnAddPort.doClick();
            // Choosing dsls switches the form to the one with the "Check Date Format on File"
            // button used below.
            combo("comboPortType").setSelectedItem("dsls");
            button("Apply").doClick();
        });
        Dialogs.awaitSeen("Data saved successfully");
        // Queued and not waited on, so the test thread is free to poll while the check runs.
        SwingUtilities.invokeLater(() -> button("Check Date Format on File").doClick());
        JTextArea result = null;
        // Polls for up to 10 s (200 × 50 ms) for a text area that begins with "Date found".
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(50);
            result = Dialogs.find(window.getContentPane(), JTextArea.class, a -> a.getText().startsWith("Date found"));
        }
        assertTrue(result != null, "no date found");
    }

    @Test
    void disablingPortSavesItInactiveAndLocksItsForm() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            select(server.getChildAt(0));
            // There is no Apply here: the checkbox alone saves the port as inactive, as the next
            // line reads from disk.
            window.chkActive.doClick();
        });
        assertFalse(onDisk().getServers().get(0).getPorts().get(0).isIsActive());
        // The port's fields are locked while it is inactive.
        assertFalse(field("textPort").isEnabled());
    }

    @Test
    void advancedSettingsApplySavesLevelsAndTheNextStartUsesThem() throws Exception {
        // The cast works because logback is the SLF4J backend; the root logger shows the
        // configurator's live level.
        Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        SwingUtilities.invokeAndWait(() -> {
            select(advancedSettings());
            combo("cmbConfigLogLevel").setSelectedItem("ERROR");
            combo("cmbBrokerLogLevel").setSelectedItem("WARN");
            // The first checkbox other than chkActive; the assertion below expects
            // tcpMonitoringEnabled to be true after this one press.
            Dialogs.find(window.getContentPane(), JCheckBox.class, c -> c != window.chkActive).doClick();
            button("Apply").doClick();
        });
        AdvanceSettings saved = onDisk().getAdvanceSettings();
        // The broker combo is saved as ServiceLogLevel (WARN) and the configurator combo as
        // ConfiguratorLogLevel (ERROR).
        assertEquals(List.of("WARN", "ERROR", true), List.of(saved.ServiceLogLevel, saved.ConfiguratorLogLevel, saved.tcpMonitoringEnabled));
        // The configurator level takes effect at once, without a restart.
        assertEquals(Level.ERROR, root.getLevel());

        // Sets the root logger back to INFO, so the check after the new window shows that it read
        // ERROR from the file again.
        LogTools.setLogLevel("INFO");
        SwingUtilities.invokeAndWait(() -> {
            window.dispose();
            window = new MainWindow();
        });
        assertEquals(Level.ERROR, root.getLevel());
    }

    @Test
    void eachDumpThreadsPressWritesOneDumpFile() throws Exception {
        // The peer echoes the request after the dump, so its arrival means the dump was handled
        Semaphore answered = new Semaphore(0);
        // Releases a permit each time the peer's echo of the request comes back.
        BrokerMessageChannel.getInstance().addMessageListener(DumpThreads.class, m -> answered.release());
        SwingUtilities.invokeAndWait(() -> select(advancedSettings()));
        for (int press = 1; press <= 2; press++) {
            // A new peer for each press; it answers with a one-line dump and then echoes the
            // request.
            BrokerMessageChannelTest.peer(request -> List.of(new ThreadDump("main RUNNABLE"), request));
            SwingUtilities.invokeAndWait(() -> button("Dump Threads").doClick());
            // Waits up to 10 s for the echo, which comes after the dump has been handled.
            assertTrue(answered.tryAcquire(10, TimeUnit.SECONDS));
            try (Stream<Path> files = Files.list(dir)) {
                List<Path> dumps = files.filter(f -> f.getFileName().toString().startsWith("broker-threads-")).toList();
                // After press n there are n files, so a second press adds a file instead of
                // overwriting the first.
                assertEquals(press, dumps.size());
                // Every dump holds the same text, so any file in the list can be checked.
                assertEquals("main RUNNABLE", Files.readString(dumps.get(0)));
            }
        }
    }

    @Test
    void dumpThreadsCanBePressedAgainAfterTheServiceIsNotReached() throws Exception {
        // Binds a free port and closes it, which leaves a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("broker.service.port", String.valueOf(closed.getLocalPort()));
        }
        SwingUtilities.invokeAndWait(() -> {
            select(advancedSettings());
            button("Dump Threads").doClick();
        });
        // Polls for up to 5 s for the button to be enabled again after the failure.
        for (int i = 0; i < 100 && !button("Dump Threads").isEnabled(); i++) {
            Thread.sleep(50);
        }
        assertTrue(button("Dump Threads").isEnabled());
    }

    @Test
    void applyAfterOutsideChangeAsksAndOverwriteSaves() throws Exception {
        // Changes the host in the file without the window knowing, so the next Apply finds the
        // file changed on disk.
        changeOnDisk();
        // The watcher presses Overwrite on the pane about the changed file.
        Dialogs.answer("Overwrite");
        edit(server, "textHost", "mine");
        Dialogs.awaitSeen("Configuration file changed");
        // Overwrite keeps the edit made in the window.
        assertEquals("mine", onDisk().getServers().get(0).getHost());
    }

    @Test
    void reloadShowsTheFileAsItIsOnDisk() throws Exception {
        changeOnDisk();
        Dialogs.answer("Reload");
        edit(server, "textHost", "mine");
        Dialogs.awaitSeen("Configuration file changed");
        // Reload drops the edit, so the file still has the host written outside the window.
        assertEquals("external", onDisk().getServers().get(0).getHost());
        // The node is read again from the model, so the node checked is the one the tree holds
        // after the reload.
        ConfigTreeNode reloaded = ((ConfigTreeNode) window.tree.getModel().getRoot()).getChildAt(0).getChildAt(0);
        SwingUtilities.invokeAndWait(() -> select(reloaded));
        assertEquals("external", field("textHost").getText());
    }

    @Test
    void exceptionOnEventThreadIsShown() throws Exception {
        // The exception is thrown on the event thread, away from the test; its text must show up
        // in a pane.
        EventQueue.invokeLater(() -> {
            throw new IllegalStateException("boom");
        });
        Dialogs.awaitSeen("java.lang.IllegalStateException: boom");
    }

    private void changeOnDisk() throws Exception {
        // Only the stored host "lic1" is changed.
        Files.writeString(xml, Files.readString(xml).replace("lic1", "external"));
    }

    /** Selects the node, types the value into the named field and presses Apply. */
    private void edit(ConfigTreeNode node, String fieldName, String value) throws Exception {
        // All three steps run in one event-thread task: the field must exist in the form of the
        // node just selected.
        SwingUtilities.invokeAndWait(() -> {
            select(node);
            field(fieldName).setText(value);
            button("Apply").doClick();
        });
    }

    private void select(ConfigTreeNode node) {
        // Selecting a node shows its form, which field, combo and button then search.
        window.tree.setSelectionPath(new TreePath(node.getPath()));
    }

    private ConfigTreeNode advancedSettings() {
        // The root's second child is Advanced Settings.
        return ((ConfigTreeNode) window.tree.getModel().getRoot()).getChildAt(1);
    }

    private JComboBox<?> combo(String name) {
        // Combos are found by their component name, not by their contents.
        return Dialogs.find(window.getContentPane(), JComboBox.class, c -> name.equals(c.getName()));
    }

    private ConfigFile onDisk() throws Exception {
        // Parses the file as it is on disk, apart from the configuration the window holds in
        // memory.
        return (ConfigFile) BrokerXmlParser.fromXML(Files.readString(xml));
    }

    private JTextField field(String name) {
        // Searches any component with that name and then casts, so the name must belong to a text
        // field.
        return (JTextField) Dialogs.find(window.getContentPane(), Component.class, c -> name.equals(c.getName()));
    }

    private AbstractButton button(String text) {
        return Dialogs.button(window.getContentPane(), text);
    }
}
