/*
 * Test helper: a modal JOptionPane would block a test, so a daemon thread watches for visible
 * option panes, records their title and message, and presses the button the test asked for. Also
 * finds components in a window for the GUI tests.
 */
package broker.configtool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class Dialogs {
    /** "title: message" of every option pane pressed so far, oldest first. */
    public static final List<String> seen = new CopyOnWriteArrayList<>();
    /** Button text to press; null (or no such button) presses the first one. */
    private static volatile String answer;

    static {
        Thread watcher = new Thread(Dialogs::watch, "option-pane-closer");
        watcher.setDaemon(true);
        watcher.start();
    }

    private Dialogs() {
    }

    /** Starts the watcher, forgets earlier panes and sets the button to press from now on. */
    public static void answer(String buttonText) {
        answer = buttonText;
        seen.clear();
    }

    /** Waits until some pane's "title: message" contains the text, failing after five seconds. */
    public static String awaitSeen(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String s : seen) {
                if (s.contains(text)) {
                    return s;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with '" + text + "', saw " + seen);
    }

    private static void watch() {
        while (true) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = find(w, JOptionPane.class, p -> true);
                    // Pressed on the second sighting: showing the pane queues a reset of its
                    // value, which must run before the click
                    if (pane != null && pane.getClientProperty("sighted") == null) {
                        pane.putClientProperty("sighted", Boolean.TRUE);
                    } else if (pane != null && pane.getClientProperty("pressed") == null) {
                        pane.putClientProperty("pressed", Boolean.TRUE);
                        seen.add(((JDialog) w).getTitle() + ": " + pane.getMessage());
                        AbstractButton button = answer == null ? null : button(pane, answer);
                        button = button != null ? button : find(pane, AbstractButton.class, b -> true);
                        SwingUtilities.invokeLater(button::doClick);
                    }
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The first component under c, depth first, of the type that passes the test; null when none. */
    public static <T extends Component> T find(Container c, Class<T> type, Predicate<? super T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The button with this text under c; null when none. */
    public static AbstractButton button(Container c, String text) {
        return find(c, AbstractButton.class, b -> text.equals(b.getText()));
    }
}
