/*
 * The dsls date lookup, with its shipped per-port defaults, runs the stand-in admin tool of
 * stubs/ in broker.path and returns the date-time it printed; output without a date is an error.
 */
package project.lmsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import project.configXml.Port;

/**
 * Each test works in its own broker.path, holding a copy of stubs/DslsAdminStub.java taken from
 * the working directory, so the tests must run from the project root; port is dsls 27009.
 */
class CommandDateLookupTest {

    @TempDir
    File dir;
    private Port port;

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("broker.path", dir.getPath());
        new File(dir, "stubs").mkdir();
        Files.copy(new File("stubs/DslsAdminStub.java").toPath(), new File(dir, "stubs/DslsAdminStub.java").toPath());
        port = new Port();
        port.setType("dsls");
        port.setPortNumber("27009");
    }

    @AfterEach
    void tearDown() {
        System.clearProperty("broker.path");
    }

    @Test
    void returnsTheDateTheStandInPrinted() throws Exception {
        // The time is truncated to seconds because the printed time has no fraction; otherwise a
        // date printed in the same second could compare as before.
        LocalDateTime before = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        String date = port.createDateLookup().extractConfigurableDate(port);

        LocalDateTime printed = LocalDateTime.parse(date, DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
        assertFalse(printed.isBefore(before), date);
        assertFalse(printed.isAfter(LocalDateTime.now()), date);
        // An empty suggestion means the pattern itself parses the printed date.
        assertEquals("", DateFormatCheck.evaluate(date, "yyyy/MM/dd HH:mm:ss", null).getSuggestedFormat());
    }

    @Test
    void quotedArgumentReachesTheCommandWithoutItsQuotes() throws Exception {
        // This writes the default dsls_27009.properties so the next lines can edit it.
        Registry.loadProperties("dsls", 27009);
        File file = new File(dir, "lmsettings/dsls_27009.properties");
        // A quoted date pattern is added after the port placeholder of the command, and the
        // returned date must parse with exactly that pattern.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("{port}", "{port} \"MMM dd, yyyy h:mm:ss a\""));
        String date = port.createDateLookup().extractConfigurableDate(port);

        // throws on the quotes that the command would print around the date
        LocalDateTime.parse(date, DateTimeFormatter.ofPattern("MMM dd, yyyy h:mm:ss a", Locale.ENGLISH));
    }

    @Test
    void outputWithoutADateIsAnError() throws Exception {
        Registry.loadProperties("dsls", 27009);
        File file = new File(dir, "lmsettings/dsls_27009.properties");
        // Current date is replaced by Expiry date in the settings, so the lookup no longer finds
        // its date in the output.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("Current date", "Expiry date"));

        Exception e = assertThrows(Exception.class, () -> port.createDateLookup().extractConfigurableDate(port));
        // The message names the command that was run, with the port filled in as 27009.
        assertTrue(e.getMessage().startsWith("No date found in the output of 'java stubs/DslsAdminStub.java 27009'"), e.getMessage());
    }
}
