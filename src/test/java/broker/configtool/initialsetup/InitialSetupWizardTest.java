/*
 * Drives the first-run setup wizard through its cloud connection page. choose builds and shows the
 * wizard, presses a server kind and stores the page that follows, so each test calls it first and
 * close disposes what it opened. A peer from BrokerMessageChannelTest stands in for the service
 * and answers each connection check with a result made in the test. The tests cover an imported
 * secret that is masked in the form yet sent in full on each Next, a blank client ID that is
 * refused, and a failed check whose link closes the wizard without saving a receiver. Buttons are
 * pressed with invokeLater and the results are polled, because a press may open a pane or start a
 * check that takes time.
 */
package broker.configtool.initialsetup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import broker.configtool.Dialogs;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import project.commands.CheckConnection;
import project.commands.CheckConnectionResult;
import project.configXml.ConfigFile;
import project.configXml.Receiver;

import tools.messaging.BrokerMessageChannelTest;

class InitialSetupWizardTest {
    @TempDir
    Path dir;
    /**
     * Both fields are set by choose; the page is the wizard's first content component once a kind
     * has been picked.
     */
    InitialSetupWizard wizard;
    CloudConnection page;

    @BeforeEach
    void loadConfiguration() throws Exception {
        // Loads a broker.xml that does not exist yet in the temp directory; the last test relies
        // on nothing having been written there.
        ConfigFile.load(dir.resolve("broker.xml").toString());
        // Clears panes left by earlier tests and makes the watcher press the first button of any
        // pane.
        Dialogs.answer(null);
    }

    @AfterEach
    void close() throws Exception {
        // Some checks may point the channel at another port; clearing it keeps later tests on the
        // default.
        System.clearProperty("broker.service.port");
        SwingUtilities.invokeAndWait(wizard::dispose);
    }

    /** Opens the wizard and picks the server kind on its first step. */
    private void choose(String kind) throws Exception {
        SwingUtilities.invokeAndWait(() -> wizard = new InitialSetupWizard(null));
        // setVisible is queued and not waited on, so the test thread is not held there if the
        // window is modal.
        SwingUtilities.invokeLater(() -> wizard.setVisible(true));
        click(wizard, kind);
        // For both kinds the page that follows is the first component of the content pane; the
        // cast fails if it is something else.
        SwingUtilities.invokeAndWait(() -> page = (CloudConnection) wizard.getContentPane().getComponent(0));
    }

    private static void click(Container c, String text) throws Exception {
        // Polls for up to 5 s (100 × 50 ms) until a showing button with that text exists, because
        // the step it belongs to may still be appearing.
        for (int i = 0; i < 100 && find(c, text) == null; i++) {
            Thread.sleep(50);
        }
        AbstractButton button = find(c, text);
        // Queued and not waited on: the press may open a modal pane or start a connection check,
        // and the test polls for its outcome.
        SwingUtilities.invokeLater(button::doClick);
    }

    private static AbstractButton find(Container c, String text) {
        // The isShowing condition skips buttons with the same text on steps that are not on
        // screen.
        return Dialogs.find(c, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
    }

    /** The page's own form fields are private. */
    private JComponent field(String name) {
        try {
            // Reads the private field of CloudConnection by its declared name; a renamed field
            // ends up as an IllegalStateException here.
            java.lang.reflect.Field field = CloudConnection.class.getDeclaredField(name);
            field.setAccessible(true);
            return (JComponent) field.get(page);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void awaitClosed() throws InterruptedException {
        // Waits for up to 10 s (200 × 50 ms) until the wizard is disposed, which makes
        // isDisplayable false.
        for (int i = 0; i < 200 && wizard.isDisplayable(); i++) {
            Thread.sleep(50);
        }
        assertFalse(wizard.isDisplayable(), "wizard still open");
    }

    /** An authorization file for http://127.0.0.1:8080/saas, client-7 and secret top-secret. */
    private File authFile() throws IOException {
        Path json = dir.resolve("auth.json");
        Files.writeString(json, "{\"clientType\":\"broker\",\"connectionEndpoint\":\"http://127.0.0.1:8080/saas\","
                + "\"clientId\":\"client-7\",\"clientSecret\":\"top-secret\"}");
        return json.toFile();
    }

    @Test
    void importedSecretIsMaskedSentOnNextAndTheConfirmedReceiverSaved() throws Exception {
        File json = authFile();
        AtomicReference<String> sentSecret = new AtomicReference<>();
        // The peer records the decrypted secret it is sent and answers SUCCESS with host and port
        // filled in, as the service would.
        BrokerMessageChannelTest.peer(request -> {
            Receiver asked = ((CheckConnection) request).getReceiver();
            sentSecret.set(asked.getSaas().getDecryptedPassword());
            asked.setHost("127.0.0.1");
            asked.setPort("8080");
            return List.of(new CheckConnectionResult(asked, CheckConnectionResult.Result.SUCCESS, "ok"));
        });
        choose("Cloud");
        SwingUtilities.invokeAndWait(() -> page.importSettings(json));
        // The form shows the mask and not the imported secret, while the client ID stays readable.
        assertEquals("********", ((JTextField) field("txtPassword")).getText());
        assertEquals("client-7", ((JTextField) field("txtLogin")).getText());

        click(page, "Next");
        awaitClosed();

        // The service still got the real secret, not the masked text from the field.
        assertEquals("top-secret", sentSecret.get());
        // Loading the file again reads what the wizard saved: the receiver the service confirmed,
        // with its port 8080, the endpoint and the secret.
        Receiver saved = ConfigFile.load(dir.resolve("broker.xml").toString()).getReceivers().get(0);
        assertEquals("8080", saved.getPort());
        assertEquals("http://127.0.0.1:8080/saas", saved.getSaas().getWsdlLocation());
        assertEquals("top-secret", saved.getSaas().getDecryptedPassword());
    }

    @Test
    void nextAfterAFailedCheckSendsTheImportedSecretAgain() throws Exception {
        File json = authFile();
        List<String> sent = new CopyOnWriteArrayList<>();
        // Reused for both attempts; it records each secret it is sent and refuses every check.
        Function<Object, List<Object>> refuse = request -> {
            Receiver asked = ((CheckConnection) request).getReceiver();
            sent.add(asked.getSaas().getDecryptedPassword());
            return List.of(new CheckConnectionResult(asked, CheckConnectionResult.Result.FAIL, "refused"));
        };
        BrokerMessageChannelTest.peer(refuse);
        choose("Cloud");
        SwingUtilities.invokeAndWait(() -> page.importSettings(json));
        click(page, "Next");
        // The link appearing marks the end of the first, failed check.
        for (int i = 0; i < 200 && !field("lnkLater").isShowing(); i++) {
            Thread.sleep(50);
        }
        // A new peer for the second attempt, since the first one has answered its request.
        BrokerMessageChannelTest.peer(refuse);
        click(page, "Next");
        for (int i = 0; i < 200 && sent.size() < 2; i++) {
            Thread.sleep(50);
        }
        // Both attempts sent the imported secret, so the masked text in the field was never sent
        // in its place.
        assertEquals(List.of("top-secret", "top-secret"), sent);
    }

    @Test
    void cloudRefusesABlankClientId() throws Exception {
        choose("Cloud");
        // Only the secret is filled in, so the client ID is blank.
        SwingUtilities.invokeAndWait(() -> ((JTextField) field("txtPassword")).setText("secret"));
        click(page, "Next");
        Dialogs.awaitSeen("Client ID and Secret are required");
        // The refusal keeps the wizard open.
        assertTrue(wizard.isDisplayable());
    }

    @Test
    void failureShowsTheLinkWhichEndsTheWizardWithoutAReceiver() throws Exception {
        BrokerMessageChannelTest.peer(request -> List.of(new CheckConnectionResult(
                ((CheckConnection) request).getReceiver(), CheckConnectionResult.Result.FAIL, "refused")));
        choose("On-premise server");
        // The on-premise kind takes a SaaS URL typed into the form instead of an imported file.
        SwingUtilities.invokeAndWait(() -> ((JTextField) field("txtSaasUrl")).setText("http://127.0.0.1:9/"));
        click(page, "Next");
        for (int i = 0; i < 200 && !field("lnkLater").isShowing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(field("lblFailedToConnect").isShowing());

        // Pressing the link after the failure closes the wizard.
        SwingUtilities.invokeLater(((AbstractButton) field("lnkLater"))::doClick);
        awaitClosed();
        // No receiver was added in memory and no broker.xml was written.
        assertTrue(ConfigFile.Instance().getReceivers().isEmpty());
        assertFalse(Files.exists(dir.resolve("broker.xml")));
    }
}
