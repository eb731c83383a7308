/*
 * A stand-in for the broker service, so the configurator's messages can be tried on a machine
 * without the service. Start it with the program's jar on the classpath (Java 17 source launch):
 *   java -cp target/broker-configtool-1.0.jar stubs/BrokerServiceStub.java
 * It listens on localhost at the port in system property broker.service.port (default 5016), like
 * the configurator, and answers each connected configurator:
 * - CheckConnection: requests the receiver's URL over HTTP with the receiver's sending timeout and
 *   its client ID and secret as Basic authorization; answers SUCCESS with the receiver, its host and
 *   port set to those of the URL, or FAIL with the reason (HTTP status or error);
 * - DumpThreads: answers a ThreadDump of this program's threads.
 * A line "close" on its standard input sends CloseGUI to every connected configurator.
 */
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import project.commands.CheckConnection;
import project.commands.CheckConnectionResult;
import project.commands.CheckConnectionResult.Result;
import project.commands.CloseGUI;
import project.commands.DumpThreads;
import project.commands.ThreadDump;
import project.configXml.Receiver;
import project.configXml.SaasSettings;

public class BrokerServiceStub {
    /** Output streams of the connected configurators. */
    private static final List<ObjectOutputStream> clients = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("broker.service.port", 5016);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("Broker service stand-in listening on localhost:" + port
                + "; type close to close the configurators");
        Thread console = new Thread(BrokerServiceStub::console, "console");
        console.setDaemon(true);
        console.start();
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket), "configurator-" + socket.getPort()).start();
        }
    }

    private static void console() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null;) {
                if (line.trim().equals("close")) {
                    for (ObjectOutputStream out : clients) {
                        send(out, new CloseGUI());
                    }
                    System.out.println("CloseGUI sent to " + clients.size() + " configurator(s)");
                }
            }
        } catch (IOException e) {
            System.out.println("Standard input: " + e);
        }
    }

    private static void serve(Socket socket) {
        ObjectOutputStream out = null;
        try (socket) {
            out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            clients.add(out);
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            System.out.println("Configurator connected from port " + socket.getPort());
            while (true) {
                Object message = in.readObject();
                ObjectOutputStream reply = out;
                if (message instanceof CheckConnection check) {
                    // The HTTP request may take the whole timeout; other messages go on meanwhile.
                    new Thread(() -> send(reply, check(check.getReceiver()))).start();
                } else if (message instanceof DumpThreads) {
                    send(out, new ThreadDump(dump()));
                    System.out.println("ThreadDump sent");
                } else {
                    System.out.println("Unknown message " + message);
                }
            }
        } catch (EOFException e) {
            System.out.println("Configurator from port " + socket.getPort() + " disconnected");
        } catch (Exception e) {
            System.out.println("Configurator from port " + socket.getPort() + ": " + e);
        } finally {
            clients.remove(out);
        }
    }

    private static void send(ObjectOutputStream out, Object message) {
        synchronized (out) {
            try {
                out.reset();
                out.writeObject(message);
                out.flush();
            } catch (IOException e) {
                System.out.println("Cannot send " + message.getClass().getSimpleName() + ": " + e);
            }
        }
    }

    private static CheckConnectionResult check(Receiver receiver) {
        SaasSettings saas = receiver.getSaas();
        String location = saas.getWsdlLocation();
        CheckConnectionResult result;
        try {
            URL url = new URL(location);
            if (!(url.openConnection() instanceof HttpURLConnection http)) {
                throw new IOException("not an HTTP URL");
            }
            int timeout = receiver.getSendingTimeOut() * 1000;
            http.setConnectTimeout(timeout);
            http.setReadTimeout(timeout);
            if (saas.getLogin() != null && !saas.getLogin().isEmpty()) {
                String secret = saas.getDecryptedPassword() == null ? "" : saas.getDecryptedPassword();
                String pair = saas.getLogin() + ":" + secret;
                http.setRequestProperty("Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
            }
            int status = http.getResponseCode();
            String statusText = "HTTP " + status + " " + http.getResponseMessage();
            http.disconnect();
            if (status / 100 == 2) {
                receiver.setHost(url.getHost());
                receiver.setPort(String.valueOf(url.getPort() == -1 ? url.getDefaultPort() : url.getPort()));
                result = new CheckConnectionResult(receiver, Result.SUCCESS, statusText + " from " + location);
            } else {
                result = new CheckConnectionResult(receiver, Result.FAIL, statusText + " from " + location);
            }
        } catch (Exception e) {
            result = new CheckConnectionResult(receiver, Result.FAIL, "Cannot connect to " + location + ": " + e);
        }
        System.out.println("CheckConnection " + location + ": " + result.result + " (" + result.text + ")");
        return result;
    }

    private static String dump() {
        StringBuilder dump = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            dump.append('"').append(thread.getName()).append('"')
                    .append(thread.isDaemon() ? " daemon" : "").append(' ').append(thread.getState()).append('\n');
            for (StackTraceElement element : entry.getValue()) {
                dump.append("\tat ").append(element).append('\n');
            }
            dump.append('\n');
        }
        return dump.toString();
    }
}
