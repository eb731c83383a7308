/*
 * The HTTP proxy window saves host and port into broker.xml and refuses a port that is not a
 * number.
 */
package broker.configtool.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import broker.configtool.Dialogs;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import project.configXml.BrokerXmlParser;
import project.configXml.ConfigFile;

/**
 * Each test loads broker.xml from the temporary directory, and tearDown then reloads ConfigFile
 * from a file no test writes.
 */
class HTTPProxySettingsFrameTest {
    @TempDir
    Path dir;

    @AfterEach
    void tearDown() throws Exception {
        // Loading none.xml, which nothing creates, points ConfigFile away from this directory's
        // broker.xml before JUnit deletes it.
        ConfigFile.load(dir.resolve("none.xml").toString());
    }

    @Test
    void saveWritesProxyAndRefusesPortThatIsNoNumber() throws Exception {
        Dialogs.answer(null);
        Path xml = dir.resolve("broker.xml");
        // broker.xml does not exist yet, so its absence after the first click shows the refused
        // save wrote nothing.
        ConfigFile.load(xml.toString());
        List<Component> parts = new ArrayList<>();
        // The frame is built, edited and clicked on the event dispatch thread, and parts keeps the
        // flattened component list for the second block.
        SwingUtilities.invokeAndWait(() -> {
            HTTPProxySettingsFrame frame = new HTTPProxySettingsFrame(null);
            // collect flattens the content pane depth-first, so the host and port fields are
            // picked at indices 1 and 3 by their place in the layout.
            collect(frame.getContentPane(), parts);
            ((JTextField) parts.get(1)).setText("proxy.local");
            ((JTextField) parts.get(3)).setText("80a");
            save(parts).doClick();
        });
        Dialogs.awaitSeen("Proxy Port must be a number!");
        assertFalse(Files.exists(xml));

        // The same frame and fields are used again; only the port changes, to a plain number, and
        // the host stays proxy.local.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) parts.get(3)).setText("8080");
            save(parts).doClick();
        });
        // The file is parsed back directly, and the port is compared as the int 8080, not as text.
        ConfigFile saved = (ConfigFile) BrokerXmlParser.fromXML(Files.readString(xml));
        assertEquals("proxy.local", saved.getHttpProxyHost());
        assertEquals(8080, saved.getHttpProxyPort());
    }

    private static JButton save(List<Component> parts) {
        // get() throws NoSuchElementException when no button is labelled Save, which fails the
        // test.
        return (JButton) parts.stream().filter(c -> c instanceof JButton && "Save".equals(((JButton) c).getText())).findFirst().get();
    }

    private static void collect(Container container, List<Component> parts) {
        for (Component c : container.getComponents()) {
            parts.add(c);
            // Text fields and buttons are Containers in Swing but are not descended into, so their
            // inner children do not shift the indices.
            if (c instanceof Container && !(c instanceof JTextField) && !(c instanceof JButton)) {
                collect((Container) c, parts);
            }
        }
    }
}
