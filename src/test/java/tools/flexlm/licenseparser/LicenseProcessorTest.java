/*
 * Tests of LicenseProcessor on small license texts: assets listed, entries reordered with the
 * other lines kept, the named-before-floating check, and malformed files.
 */
package tools.flexlm.licenseparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * FILE holds a floating INCREMENT with asset B two, a comment, a named three-line FEATURE with A1,
 * a FEATURE without an asset, and a USER_BASED FEATURE with A1.
 */
class LicenseProcessorTest {
    static final String HEAD = "SERVER host1 0123456789 27000\nVENDOR vendor1\n";
    static final String SIM = "INCREMENT sim vendor1 1.0 permanent 2 ASSET_INFO=\"B two\" SIGN=1\n";
    static final String COMMENT = "# kept in place\n";
    // Named, over three lines, with a quoted value that runs across a continuation.
    static final String CAD = "FEATURE cad vendor1 1.0 permanent 5 HOST_BASED=hosts \\\n"
        + "    ASSET_INFO=A1 SIGN=\"0A1B \\\n    2C3D\"\n";
    static final String VIEW = "FEATURE view vendor1 1.0 permanent 1 SIGN=2\n";
    static final String CAD2 = "FEATURE cad2 vendor1 1.0 permanent 3 ASSET_INFO=A1 USER_BASED\n";
    /**
     * In this file the assets appear as B two first, then A1 twice.
     */
    static final String FILE = HEAD + SIM + COMMENT + CAD + VIEW + CAD2;

    @TempDir
    Path dir;

    @Test
    void extractAssetsListsDistinctAssetsInFileOrder() throws Exception {
        Path file = dir.resolve("license.dat");
        Files.writeString(file, FILE);

        List<String> assets = LicenseProcessor.extractAssets(file.toString());

        // A1 appears twice but is listed once, after B two, as first seen.
        assertEquals(List.of("B two", "A1"), assets);
        // Sorting the result shows the returned list is mutable; an immutable List.of would throw
        // here.
        assets.sort(null); // the port form sorts the list it gets
    }

    @Test
    void processWritesEntriesInAssetOrderAndKeepsOtherLines() throws Exception {
        LicenseProcessor processor = new LicenseProcessor();
        StringWriter out = new StringWriter();

        processor.process(new StringReader(FILE), out, List.of("A1", "B two"));

        // The A1 entries come first in file order, CAD then CAD2, followed by SIM with B two and
        // then VIEW with no asset; the comment keeps its place after the first entry slot.
        assertEquals(HEAD + CAD + COMMENT + CAD2 + SIM + VIEW, out.toString());
        // Both named entries now stand before every floating one.
        assertTrue(processor.isNamedBeforeFloating());
    }

    @Test
    void entriesMissingFromTheOrderGoLastInFileOrder() throws Exception {
        LicenseProcessor processor = new LicenseProcessor();
        StringWriter out = new StringWriter();

        processor.process(new StringReader(FILE), out, List.of("B two"));

        // Only B two is ordered, and the rest follow in their original order, so the output equals
        // the input.
        assertEquals(HEAD + SIM + COMMENT + CAD + VIEW + CAD2, out.toString());
        // VIEW (floating, no asset) stands before CAD2 (named).
        assertFalse(processor.isNamedBeforeFloating());
    }

    @Test
    void movedLastLineWithoutLineEndGetsOne() throws Exception {
        StringWriter out = new StringWriter();

        // CAD2 is last in the input and has no trailing newline, but it is moved to the front.
        new LicenseProcessor().process(new StringReader(VIEW + CAD2.trim()), out, List.of("A1"));

        assertEquals(CAD2 + VIEW, out.toString());
    }

    /**
     * The cases are an unclosed quote, a line with too few fields, and a continuation with no
     * following line, both with and without a final newline.
     */
    @ParameterizedTest
    @ValueSource(strings = {
        "FEATURE a v 1.0 permanent 1 NOTICE=\"open\n",
        "INCREMENT a v 1.0 permanent\n",
        "FEATURE a v 1.0 permanent 1 \\\n",
        "FEATURE a v 1.0 permanent 1 \\"})
    void malformedFileIsParseException(String text) {
        assertThrows(ParseException.class,
            () -> new LicenseProcessor().process(new StringReader(HEAD + text), new StringWriter(), List.of()));
    }
}
