/*
 * Test helper: a modal JOptionPane would block a test, so a daemon thread watches for visible
 * option panes, records their title and message, and presses the button the test asked for.
 */
package broker.configtool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
                    JOptionPane pane = find(w, JOptionPane.class);
                    if (pane != null && pane.getClientProperty("pressed") == null) {
                        pane.putClientProperty("pressed", Boolean.TRUE);
                        seen.add(((JDialog) w).getTitle() + ": " + pane.getMessage());
                        AbstractButton button = button(pane, answer);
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

    private static AbstractButton button(Container c, String text) {
        List<AbstractButton> buttons = new java.util.ArrayList<>();
        collect(c, buttons);
        for (AbstractButton b : buttons) {
            if (b.getText() != null && b.getText().equals(text)) {
                return b;
            }
        }
        return buttons.get(0);
    }

    private static void collect(Container c, List<AbstractButton> buttons) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton) {
                buttons.add((AbstractButton) child);
            } else if (child instanceof Container) {
                collect((Container) child, buttons);
            }
        }
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
