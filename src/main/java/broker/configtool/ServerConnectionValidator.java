/*
 * Asks the broker service to test the connection described by a receiver, showing a countdown
 * dialog while it waits. validateConnection registers a listener for CheckConnectionResult and
 * sends CheckConnection on a background thread, while a Swing timer counts down on the event
 * dispatch thread. A reply, the timeout or a user cancel ends the wait, and a shared AtomicBoolean
 * lets only the first of these act. Each outcome goes to the result consumer, and popups appear
 * unless suppressed.
 */
package broker.configtool;

import static project.commands.CheckConnectionResult.Result.FAIL;
import static project.commands.CheckConnectionResult.Result.SUCCESS;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import project.commands.CheckConnection;
import project.commands.CheckConnectionResult;
import project.configXml.Receiver;

import tools.messaging.BrokerMessageChannel;

public class ServerConnectionValidator {
    private static Logger logger = LoggerFactory.getLogger(ServerConnectionValidator.class);

    /**
     * Receives a CheckConnectionResult for the outcome; the no-argument constructor installs a
     * consumer that ignores it.
     */
    private final Consumer<CheckConnectionResult> resultConsumer;

    public ServerConnectionValidator() {
        this(result -> {
        });
    }

    public ServerConnectionValidator(Consumer<CheckConnectionResult> resultConsumer) {
        this.resultConsumer = resultConsumer;
    }

    public void validateConnection(Receiver receiver, Component parent, boolean suppressPopup) {

        // The dialog is owned by the parent's window and is modeless, so the setVisible call at
        // the end returns without waiting.
        JDialog progressDialog = new JDialog(SwingUtilities.getWindowAncestor(parent));
        // Set by the first of reply, timeout or cancel; any later arrival sees true and does
        // nothing.
        AtomicBoolean stopped = new AtomicBoolean(false);
        Timer timer = new Timer(1000, null);
        timer.setInitialDelay(500);
        timer.setRepeats(true);
        // The allowed wait is the receiver's sending timeout plus 3 seconds; for example, a
        // sending timeout of 5 gives a bar starting at 8.
        int timeout = receiver.getSendingTimeOut() + 3;
        JProgressBar progressBar = new JProgressBar();
        progressBar.setValue(timeout);
        progressBar.setMaximum(timeout);
        progressBar.setString(String.valueOf(timeout));
        progressBar.setMinimum(0);
        progressBar.setStringPainted(true);
        progressDialog.setTitle("Connecting");
        progressDialog.setResizable(false);
        progressDialog.setType(Window.Type.POPUP);
        // Closing is left to the window listener below, which reports a cancel as a FAIL result.
        progressDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        progressDialog.add(progressBar);
        progressDialog.setLocationRelativeTo(parent);
        progressDialog.pack();
        progressDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Marks the check as finished, so a reply arriving later is ignored; a reply
                // claimed before the close reports itself, with no Cancelled after it.
                boolean claimed = stopped.getAndSet(true);
                timer.stop();
                progressDialog.dispose();
                if (!claimed) {
                    resultConsumer.accept(new CheckConnectionResult(receiver, FAIL, "Cancelled"));
                }
            }
        });
        timer.addActionListener(new ActionListener() {
            int sec = timeout;

            @Override
            public void actionPerformed(ActionEvent e) {
                // With a timeout of 8, the first tick fires after 500 ms and shows 8, and later
                // ticks show 7 down to 0. The tenth tick, about 9.5 s in, reports the failure.
                if (sec >= 0) {
                    progressBar.setValue(sec);
                    progressBar.setString(String.valueOf(sec));
                    sec--;
                } else {
                    if (!stopped.getAndSet(true)) {
                        timer.stop();
                        progressDialog.dispose();
                        resultConsumer.accept(new CheckConnectionResult(receiver, FAIL, "OpenLM Broker Service doesn't respond"));
                        if (!suppressPopup) {
                            JOptionPane.showMessageDialog(parent,
                                    "OpenLM Broker Service doesn't respond",
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });

        // Sending runs off the event dispatch thread. The listener is registered before the send
        // so that an early reply still reaches it. The executor ends its thread after this task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            try {
                BrokerMessageChannel messageChannel = BrokerMessageChannel.getInstance();
                messageChannel.addMessageListener(CheckConnectionResult.class, message -> {
                    if (!stopped.getAndSet(true)) {
                        // The reply may arrive on another thread, so the dialog, the popups and
                        // the consumer call are all handled on the event dispatch thread.
                        SwingUtilities.invokeLater(() -> {
                            timer.stop();
                            progressDialog.dispose();
                            if (message.result == FAIL && !suppressPopup) {
                                JOptionPane.showMessageDialog(parent,
                                        message.text,
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
                            }
                            if (message.result == SUCCESS && !suppressPopup) {
                                String info = "OpenLM Server connected successfully";
                                // If the reply names a different port than the receiver asked for,
                                // the message shows the port@host that answered.
                                if (!message.data.getPort().equals(receiver.getPort())) {
                                    info += " to " + message.data.getPort() + "@" + message.data.getHost();
                                }
                                JOptionPane.showMessageDialog(parent,
                                        info,
                                        "Success",
                                        JOptionPane.INFORMATION_MESSAGE);
                            }
                            resultConsumer.accept(message);
                        });
                    }
                });
                try {
                    messageChannel.send(new CheckConnection(receiver));
                    // The countdown starts only after a successful send. On failure, the consumer
                    // is called on this executor thread rather than the event dispatch thread.
                    timer.start();
                } catch (Exception e) {
                    resultConsumer.accept(new CheckConnectionResult(receiver, FAIL, e.getMessage()));
                    progressDialog.dispose();
                    logger.error(e.getMessage(), e);
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                resultConsumer.accept(new CheckConnectionResult(receiver, FAIL, e.getMessage()));
                progressDialog.dispose();
                if (!suppressPopup) {
                    JOptionPane.showMessageDialog(parent,
                            e.getMessage(),
                            "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        executor.shutdown();
        progressDialog.setVisible(true);
    }

}
