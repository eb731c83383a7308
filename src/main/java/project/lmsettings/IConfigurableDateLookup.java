/*
 * Reads a sample date-time from a license manager whose date format is configurable, so the
 * chosen format can be checked against it.
 */
package project.lmsettings;

import project.configXml.Port;

public interface IConfigurableDateLookup {

    String extractConfigurableDate(Port port) throws Exception;
}
