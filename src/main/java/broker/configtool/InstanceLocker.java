/*
 * Keeps one configurator per broker directory by placing a lock file next to the broker XML. The
 * file holds the owner's PID and user name, separated by a tab. start reads an existing lock,
 * checks whether that PID is alive, and then either exits with a message or replaces the stale
 * lock. acquireLock writes the current PID and registers a shutdown hook that deletes the file.
 * isProcessRunning runs tasklist or ps and judges liveness from the exit code.
 */
package broker.configtool;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.SystemTools;

public class InstanceLocker {
    private static final Logger logger = LoggerFactory.getLogger(InstanceLocker.class);
    private static final String SEPARATOR = "\t";


    public static void start(String brokerXml) {
        Path dir = Paths.get(brokerXml).toAbsolutePath().getParent();
        // The lock is per directory, so two XML files in the same folder share one lock.
        Path lckPath = dir.resolve("broker-configuration.lck");
        if (Files.exists(lckPath)) {
            try {
                String s = new String(Files.readAllBytes(lckPath), Charset.defaultCharset());
                // A lock reading "1234\tadmin" yields PID 1234 and user "admin"; a file holding
                // only "1234" leaves the user empty.
                String[] details = s.split(SEPARATOR);
                int pid = Integer.parseInt(details[0]);
                String user = "";
                if (details.length > 1) {
                    user = details[1];
                }
                // A live PID ends this JVM with status 1 after the dialog. A dead one is treated
                // as a stale lock: the file is deleted and rewritten with this process's details.
                if (isProcessRunning(pid, 10, TimeUnit.SECONDS)) {
                    JOptionPane.showMessageDialog(null,
                            String.format("Another instance of Broker Configuration is already running.\nYou can force unlock removing broker-configuration.lck file\nPID: %s    User name: %s\n",
                                    pid,
                                    user));

                    System.exit(1);
                } else {
                    logger.info("Old process " + pid + " is no longer running. Trying to delete lock file to proceed.");
                    Files.delete(lckPath);
                    acquireLock(lckPath);
                }
            } catch (IOException | NumberFormatException e) {
                logger.error("Failed to read PID from lock file " + lckPath.toAbsolutePath().toString(), e);
                JOptionPane.showMessageDialog(null,
                        "Failed to lock on the following file: " + lckPath.toAbsolutePath().toString() +
                                ". You can try to delete it if you don't have another instance of Broker Configuration running");
                System.exit(2);
            }
        } else {
            acquireLock(lckPath);
        }
    }

    private static void acquireLock(Path lckPath) {
        try {
            String jvmName = ManagementFactory.getRuntimeMXBean().getName();
            // The runtime name has the form "pid@host"
            String pid = jvmName.split("@")[0];
            String user = System.getProperty("user.name");
            // Files.write overwrites an existing file. A failure is only logged, and startup
            // continues with no lock file and no hook.
            Files.write(lckPath, (pid + SEPARATOR + user).getBytes(Charset.defaultCharset()));
            // The hook runs on normal exit and on System.exit, removing the lock so the next start
            // does not find it.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    Files.delete(lckPath);
                } catch (IOException e) {
                    logger.error("Failed to delete lock file on shutdown" + lckPath.toAbsolutePath().toString(), e);
                }
            }, "Broker-Configuration-Unlock"));
        } catch (IOException e) {
            logger.error("Failed to read PID from lock file " + lckPath.toAbsolutePath().toString(), e);
        }
    }

    public static boolean isProcessRunning(int pid, int timeout, TimeUnit timeunit) throws IOException {
        String line;
        if (SystemTools.isWindows()) {
            // On Windows, findstr searches tasklist's output for the PID, so its exit code decides
            // the result: 0 when the number appears, 1 when it does not.
            line = "cmd /c \"tasklist /FI \"PID eq " + pid + "\" | findstr " + pid + "\"";
        } else {
            // ps -p exits 0 when the process exists and non-zero otherwise.
            line = "ps -p " + pid;
        }
        CommandLine cmdLine = CommandLine.parse(line);
        DefaultExecutor executor = new DefaultExecutor();
        executor.setStreamHandler(new PumpStreamHandler(null, null, null));
        // Exit value 1 means the process was not found
        executor.setExitValues(new int[]{0, 1});
        // The watchdog kills the command once the timeout passes; for example, 10 seconds becomes
        // 10000 ms.
        ExecuteWatchdog timeoutWatchdog = new ExecuteWatchdog(timeunit.toMillis(timeout));
        executor.setWatchdog(timeoutWatchdog);
        // Exit values other than 0 and 1 make execute throw, and this reaches the caller as an
        // IOException.
        int exitValue = executor.execute(cmdLine);
        return exitValue == 0;
    }
}
