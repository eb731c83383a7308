/*
 * The single-instance lock: a lock left by a process that is gone is taken over, and liveness is
 * judged from the process table.
 */
package broker.configtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstanceLockerTest {
    @TempDir
    Path dir;

    /** The PID of a process that has ended. */
    private static int deadPid() throws Exception {
        Process process = new ProcessBuilder("true").start();
        process.waitFor();
        return (int) process.pid();
    }

    @Test
    void startReplacesStaleLock() throws Exception {
        Path lock = dir.resolve("broker-configuration.lck");
        Files.writeString(lock, deadPid() + "\tsomeone");
        InstanceLocker.start(dir.resolve("broker.xml").toString());
        assertEquals(ProcessHandle.current().pid() + "\t" + System.getProperty("user.name"), Files.readString(lock));
    }

    @Test
    void isProcessRunningTellsLiveFromDead() throws Exception {
        assertTrue(InstanceLocker.isProcessRunning((int) ProcessHandle.current().pid(), 10, TimeUnit.SECONDS));
        assertFalse(InstanceLocker.isProcessRunning(deadPid(), 10, TimeUnit.SECONDS));
    }
}
