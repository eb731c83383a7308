/*
 * Small facts about and settings of the running JVM.
 */
package tools;

public class SystemTools {

    /** Sets the JDK's default HTTP connect and read timeouts, so a dead server cannot hang a call. */
    public static void setDefaultHTTPTimeout() {
        System.setProperty("sun.net.client.defaultConnectTimeout", "30000");
        System.setProperty("sun.net.client.defaultReadTimeout", "30000");
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }
}
