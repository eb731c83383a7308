/*
 * Small Swing helpers shared by the forms: the tooltip font, showing a tooltip on demand and
 * running a background job under a progress dialog.
 */
package broker.configtool;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;

public class PopupTool {

    public static Font TAHOMA14 = new Font("Tahoma", Font.PLAIN, 14);

    /**
     * Shows the component's tooltip at the event's position now, instead of after the hover
     * delay: a mouse move handed to the tooltip manager with no initial delay.
     */
    public static void popupTooltip(JComponent component, MouseEvent evt) {
        ToolTipManager manager = ToolTipManager.sharedInstance();
        int initialDelay = manager.getInitialDelay();
        manager.setInitialDelay(0);
        manager.mouseMoved(new MouseEvent(component, MouseEvent.MOUSE_MOVED, evt.getWhen(), 0,
                evt.getX(), evt.getY(), 0, false));
        // The manager's timer has already taken the zero delay, so later hovers wait as usual
        manager.setInitialDelay(initialDelay);
    }

    /**
     * Call on the event thread. The worker starts before the dialog shows, so a modal dialog
     * does not block it; the worker's done() must dispose the dialog.
     */
    public static void runWithProgressBar(JProgressBar progressBar, JDialog dialog, Component parent,
                                          boolean modal, SwingWorker<?, ?> worker) {
        progressBar.setIndeterminate(true);
        dialog.getContentPane().add(progressBar);
        dialog.setModal(modal);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        worker.execute();
        dialog.setVisible(true);
    }
}
