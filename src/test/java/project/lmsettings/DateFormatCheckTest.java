/*
 * DateFormatCheck: a format that parses the sample in the locale, one that does not with its
 * 12/24-hour variant suggested, and a blank format.
 */
package project.lmsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * evaluate takes a sample text, a format and a locale, which is null in two cases. getMessage
 * reports the outcome, and getSuggestedFormat stays empty unless another format fits.
 */
class DateFormatCheckTest {

    @Test
    void formatMatchingTheSampleInTheLocale() {
        // Mai is the German month name, so the same text fails under Locale.US.
        DateFormatCheck check = DateFormatCheck.evaluate("01 Mai 2024 13:45", "dd MMM yyyy HH:mm", Locale.GERMAN);
        assertTrue(check.getMessage().contains("matches the format \"dd MMM yyyy HH:mm\""), check.getMessage());
        assertEquals("", check.getSuggestedFormat());
        assertTrue(DateFormatCheck.evaluate("01 Mai 2024 13:45", "dd MMM yyyy HH:mm", Locale.US)
                .getMessage().contains("does not match"));
    }

    @Test
    void mismatchSuggestsThe12or24HourVariant() {
        DateFormatCheck check = DateFormatCheck.evaluate("May 01, 2024 01:45:00 PM", "MMM dd, yyyy HH:mm:ss", Locale.US);
        assertTrue(check.getMessage().contains("does not match"), check.getMessage());
        // The HH format fails on a PM sample, so the suggestion swaps in hh with tt, which parses
        // it.
        assertEquals("MMM dd, yyyy hh:mm:ss tt", check.getSuggestedFormat());
        assertEquals("yyyy/MM/dd HH:mm:ss",
                DateFormatCheck.evaluate("2024/05/01 13:45:00", "yyyy/MM/dd hh:mm:ss tt", Locale.US).getSuggestedFormat());
        // neither the format nor its variant parses it: nothing to suggest
        assertEquals("", DateFormatCheck.evaluate("01.05.2024 13:45:00", "yyyy/MM/dd HH:mm:ss", Locale.US).getSuggestedFormat());
    }

    @Test
    void blankFormatIsSaidSo() {
        // A whitespace-only format counts as blank, and the message still quotes the sample.
        DateFormatCheck check = DateFormatCheck.evaluate("2024/05/01 13:45:00", "  ", null);
        assertTrue(check.getMessage().contains("2024/05/01 13:45:00"), check.getMessage());
        assertTrue(check.getMessage().contains("blank"), check.getMessage());
        assertEquals("", check.getSuggestedFormat());
    }
}
