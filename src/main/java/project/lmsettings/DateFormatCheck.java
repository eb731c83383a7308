/*
 * Checks a date-time sample read from a license manager against a date format written with the
 * .NET letters the form's presets use (tt = AM/PM), in a locale. When the format does not parse
 * the sample, its 12/24-hour variant is tried and offered as a suggestion if it does.
 */
package project.lmsettings;

import java.time.DateTimeException;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DateFormatCheck {

    private final String message;
    private final String suggestedFormat;

    private DateFormatCheck(String message, String suggestedFormat) {
        this.message = message;
        this.suggestedFormat = suggestedFormat;
    }

    /**
     * @param locale the locale of month names and AM/PM; null means the default locale
     */
    public static DateFormatCheck evaluate(String sample, String format, Locale locale) {
        Locale usedLocale = (locale == null ? Locale.getDefault() : locale);
        String found = "Date found: \"" + sample + "\". ";
        if (StringUtils.isBlank(format)) {
            return new DateFormatCheck(found + "No date format is set: the format is blank.", "");
        }
        String inLocale = " in locale [" + usedLocale + "]";
        if (parses(sample, format, usedLocale)) {
            return new DateFormatCheck(found + "It matches the format \"" + format + "\"" + inLocale + ".", "");
        }
        String mismatch = found + "It does not match the format \"" + format + "\"" + inLocale + ".";
        String variant = hourVariant(format);
        if (variant != null && parses(sample, variant, usedLocale)) {
            return new DateFormatCheck(mismatch + " The format \"" + variant + "\" matches it.", variant);
        }
        return new DateFormatCheck(mismatch, "");
    }

    public String getMessage() {
        return message;
    }

    public String getSuggestedFormat() {
        return suggestedFormat;
    }

    /**
     * 24-hour H becomes 12-hour h with tt added; 12-hour h becomes H with the AM/PM letters
     * removed. A format without hours has no variant.
     */
    private static String hourVariant(String format) {
        if (format.indexOf('H') >= 0) {
            String variant = format.replace('H', 'h');
            return variant.contains("t") ? variant : variant + " tt";
        }
        if (format.indexOf('h') >= 0) {
            return format.replace('h', 'H').replaceAll("\\s*t+", "").trim();
        }
        return null;
    }

    private static boolean parses(String sample, String format, Locale locale) {
        try {
            new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(toJavaPattern(format))
                    .toFormatter(locale).parse(sample.trim());
            return true;
        } catch (DateTimeException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Translates .NET date letters to a java.time pattern; quoted text, escaped characters and
     * letters .NET does not use become quoted literals.
     */
    private static String toJavaPattern(String format) {
        StringBuilder java = new StringBuilder();
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            if (c == '\'' || c == '"') {
                int end = format.indexOf(c, i + 1);
                end = (end < 0 ? format.length() : end);
                appendLiteral(java, format.substring(i + 1, end));
                i = end + 1;
                continue;
            }
            if (c == '\\') {
                appendLiteral(java, format.substring(Math.min(i + 1, format.length()), Math.min(i + 2, format.length())));
                i += 2;
                continue;
            }
            int n = 1;
            while (i + n < format.length() && format.charAt(i + n) == c) {
                n++;
            }
            switch (c) {
                case 'd':
                    java.append(n <= 2 ? "d".repeat(n) : (n == 3 ? "EEE" : "EEEE"));
                    break;
                case 'M':
                    java.append("M".repeat(Math.min(n, 4)));
                    break;
                case 'y':
                    java.append(n <= 2 ? "yy" : "yyyy");
                    break;
                case 'h':
                case 'H':
                case 'm':
                case 's':
                    java.append(String.valueOf(c).repeat(Math.min(n, 2)));
                    break;
                case 'f':
                case 'F':
                    java.append("S".repeat(n));
                    break;
                case 't':
                    java.append('a');
                    break;
                default:
                    String run = String.valueOf(c).repeat(n);
                    if (Character.isLetter(c) || "[]{}#".indexOf(c) >= 0) {
                        appendLiteral(java, run);
                    } else {
                        java.append(run);
                    }
            }
            i += n;
        }
        return java.toString();
    }

    private static void appendLiteral(StringBuilder java, String text) {
        if (!text.isEmpty()) {
            java.append('\'').append(text.replace("'", "''")).append('\'');
        }
    }
}
