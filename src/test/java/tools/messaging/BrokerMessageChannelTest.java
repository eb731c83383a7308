/*
 * Tests of the channel against a peer in the test that speaks the service's object streams.
 */
package tools.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import project.commands.DumpThreads;
import project.commands.ThreadDump;

public class BrokerMessageChannelTest {

    /**
     * Serves one connection on a free loopback port, made the channel's port: answers the first
     * message with the given messages, then closes, so the channel must reconnect next time.
     */
    public static void peer(Function<Object, List<Object>> answer) throws IOException {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("broker.service.port", String.valueOf(server.getLocalPort()));
        Thread thread = new Thread(() -> {
            try (server; Socket socket = server.accept()) {
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                for (Object message : answer.apply(in.readObject())) {
                    out.writeObject(message);
                }
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @AfterEach
    void resetPort() {
        System.clearProperty("broker.service.port");
    }

    @Test
    void latestListenerOfAClassGetsOnlyThatClass() throws Exception {
        peer(request -> List.of(new DumpThreads(), new ThreadDump("main RUNNABLE"), request));
        List<Object> replaced = new CopyOnWriteArrayList<>();
        List<Object> dumps = new CopyOnWriteArrayList<>();
        CountDownLatch requests = new CountDownLatch(2);
        BrokerMessageChannel channel = BrokerMessageChannel.getInstance();
        channel.addMessageListener(ThreadDump.class, replaced::add);
        channel.addMessageListener(ThreadDump.class, dumps::add);
        channel.addMessageListener(DumpThreads.class, m -> requests.countDown());

        channel.send(new DumpThreads());

        // the echoed request comes last, so every message has been handed out by then
        assertTrue(requests.await(5, TimeUnit.SECONDS), "DumpThreads listener called twice");
        assertEquals(List.of(), replaced);
        assertEquals(1, dumps.size());
        assertEquals("main RUNNABLE", ((ThreadDump) dumps.get(0)).getDump());
    }
}
