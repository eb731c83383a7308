/*
 * The configurator's channel to the broker service: message objects written with Java
 * serialization over a TCP socket to localhost, on the port in system property
 * broker.service.port (default 5016). One instance per process. A reader thread hands each message
 * the service sends to the listener registered for exactly its class. There is one listener per
 * class: registering another for a class replaces the one before, so callers that register on
 * every use are answered once. When the connection drops, the next send connects again.
 */
package tools.messaging;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrokerMessageChannel {
    private static Logger logger = LoggerFactory.getLogger(BrokerMessageChannel.class);
    private static final int DEFAULT_PORT = 5016;
    private static BrokerMessageChannel instance;

    /** The listener of each message class. */
    private final Map<Class<?>, Consumer<Object>> listeners = new ConcurrentHashMap<>();
    /** The open connection, null when there is none. */
    private Socket socket;
    private ObjectOutputStream out;
    private int connectedPort;

    private BrokerMessageChannel() {
    }

    /**
     * The first call already tries to connect, so a message the service sends unasked (CloseGUI)
     * reaches a configurator that has sent nothing yet; a service that is down is only logged.
     */
    public static synchronized BrokerMessageChannel getInstance() {
        if (instance == null) {
            instance = new BrokerMessageChannel();
            try {
                instance.connect();
            } catch (IOException e) {
                logger.info(e.getMessage());
            }
        }
        return instance;
    }

    public <T> void addMessageListener(Class<T> type, Consumer<T> listener) {
        listeners.put(type, message -> listener.accept(type.cast(message)));
    }

    public synchronized void send(Object message) throws IOException {
        connect();
        try {
            // Forgets the objects written before, so a changed object sent again is written anew.
            out.reset();
            out.writeObject(message);
            out.flush();
        } catch (IOException e) {
            close(socket);
            throw e;
        }
    }

    /** Connects unless already connected to the port the property names now. */
    private synchronized void connect() throws IOException {
        int port = Integer.getInteger("broker.service.port", DEFAULT_PORT);
        if (socket != null && port == connectedPort) {
            return;
        }
        close(socket);
        Socket s;
        try {
            s = new Socket(InetAddress.getLoopbackAddress(), port);
        } catch (ConnectException e) {
            throw new IOException("Broker service is not running on localhost:" + port, e);
        }
        try {
            out = new ObjectOutputStream(s.getOutputStream());
            out.flush();
        } catch (IOException e) {
            s.close();
            throw e;
        }
        socket = s;
        connectedPort = port;
        // The input stream is opened on the reader thread: its constructor waits for the
        // service's stream header.
        Thread reader = new Thread(() -> read(s), "broker-message-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Socket s) {
        try (ObjectInputStream in = new ObjectInputStream(s.getInputStream())) {
            while (true) {
                Object message;
                try {
                    message = in.readObject();
                } catch (ClassNotFoundException e) {
                    logger.error("Unknown message from the broker service: " + e.getMessage());
                    continue;
                }
                Consumer<Object> listener = listeners.get(message.getClass());
                if (listener != null) {
                    // A failing listener must not end the connection.
                    try {
                        listener.accept(message);
                    } catch (RuntimeException e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }
        } catch (IOException e) {
            logger.info("Connection to the broker service ended: " + e);
        } finally {
            close(s);
        }
    }

    /** Closes the socket and, when it is the current one, forgets it so the next send reconnects. */
    private void close(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            logger.debug(e.getMessage());
        }
        synchronized (this) {
            if (socket == s) {
                socket = null;
                out = null;
            }
        }
    }
}
