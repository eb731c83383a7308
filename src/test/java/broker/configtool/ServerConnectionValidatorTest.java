/*
 * Tests of the connection check through the message channel, against a peer in the test that
 * speaks the service's object streams.
 */
package broker.configtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import project.commands.CheckConnection;
import project.commands.CheckConnectionResult;
import project.commands.CheckConnectionResult.Result;
import project.configXml.Receiver;

import tools.messaging.BrokerMessageChannelTest;

class ServerConnectionValidatorTest {

    @AfterEach
    void resetPort() {
        // A test may point the channel at a closed port; clearing the property keeps later tests
        // on the default.
        System.clearProperty("broker.service.port");
    }

    private static CheckConnectionResult validate(Receiver receiver) throws Exception {
        // The validator hands its result to a callback, and the future carries it over to the test
        // thread.
        CompletableFuture<CheckConnectionResult> outcome = new CompletableFuture<>();
        SwingUtilities.invokeAndWait(() ->
                new ServerConnectionValidator(outcome::complete).validateConnection(receiver, new JPanel(), true));
        // Fails after 10 s when no result arrives.
        return outcome.get(10, TimeUnit.SECONDS);
    }

    @Test
    void serviceAnswerReachesConsumer() throws Exception {
        // a new peer each time: the channel has to leave the closed connection for the new port
        for (Result answer : Result.values()) {
            // The peer changes host and port, which shows that the result carries the receiver
            // from the service and not the one sent.
            BrokerMessageChannelTest.peer(request -> {
                Receiver asked = ((CheckConnection) request).getReceiver();
                asked.setHost("server.local");
                asked.setPort("8443");
                return List.of(new CheckConnectionResult(asked, answer, "answer " + answer));
            });
            Receiver receiver = new Receiver();
            // Only the WSDL location is set on the receiver sent.
            receiver.getSaas().setWsdlLocation("https://server.local:8443/api");

            CheckConnectionResult result = validate(receiver);

            assertEquals(answer, result.result);
            assertEquals("answer " + answer, result.text);
            // The port comes from the peer, while the WSDL location is the one that was sent.
            assertEquals("8443", result.data.getPort());
            assertEquals("https://server.local:8443/api", result.data.getSaas().getWsdlLocation());
        }
    }

    @Test
    void serviceNotRunningFailsWithReason() throws Exception {
        int port;
        // A free loopback port is bound and closed at once, so nothing listens on it.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        System.setProperty("broker.service.port", String.valueOf(port));

        CheckConnectionResult result = validate(new Receiver());

        assertEquals(Result.FAIL, result.result);
        // The text names localhost and the port that was tried; it is also the message shown if
        // the assertion fails.
        assertTrue(result.text.contains("not running on localhost:" + port), result.text);
    }
}
