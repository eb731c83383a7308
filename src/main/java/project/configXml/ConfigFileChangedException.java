/*
 * Thrown by ConfigFile.SaveToFile when broker.xml was changed on disk by someone else since this
 * tool read or last wrote it, so a save would silently drop that change.
 */
package project.configXml;

public class ConfigFileChangedException extends Exception {
    public ConfigFileChangedException(String message) {
        super(message);
    }
}
