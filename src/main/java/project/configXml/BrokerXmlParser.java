/*
 * Reads and writes broker.xml and the XML snapshots the tabs keep, through one XStream set up
 * once with short element names for the model classes.
 */
package project.configXml;

import java.io.Reader;
import java.util.Locale;

import com.thoughtworks.xstream.XStream;

public class BrokerXmlParser {
    private static final XStream xstream = new XStream();

    static {
        // XStream only builds types it is allowed to; the model lives in the project's packages
        xstream.allowTypesByWildcard(new String[] {"project.**"});
        xstream.allowTypes(new Class[] {Locale.class});
        xstream.alias("config", ConfigFile.class);
        xstream.alias("server", LicenseServer.class);
        xstream.alias("port", Port.class);
        xstream.alias("vendor", Vendor.class);
        xstream.alias("command", Command.class);
        xstream.alias("advanceSettings", AdvanceSettings.class);
        xstream.alias("receiver", Receiver.class);
        xstream.alias("saas", SaasSettings.class);
    }

    public static Object fromXML(Reader reader) {
        return xstream.fromXML(reader);
    }

    public static Object fromXML(String xml) {
        return xstream.fromXML(xml);
    }

    public static String toXML(Object object) {
        return xstream.toXML(object);
    }
}
