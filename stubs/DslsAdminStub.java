/*
 * Stand-in for the DSLS license server's admin tool, which this machine lacks. The default date
 * lookup of dsls ports runs it (see lmsettings.properties): it prints a short report holding the
 * machine's current date-time, so the date format check can be tried here.
 *
 * Run: java stubs/DslsAdminStub.java [port] [java.time date pattern, default yyyy/MM/dd HH:mm:ss]
 */
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class DslsAdminStub {
    public static void main(String[] args) {
        String port = args.length > 0 ? args[0] : "4084";
        String pattern = args.length > 1 ? args[1] : "yyyy/MM/dd HH:mm:ss";
        System.out.println("License server administration (stand-in)");
        System.out.println("Connected to localhost:" + port);
        System.out.println("Current date: " + LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH)));
        System.out.println("Licenses in use: 0");
    }
}
