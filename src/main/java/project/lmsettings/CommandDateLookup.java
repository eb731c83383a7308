/*
 * The date lookup of date-configurable ports: runs the command named in the port's per-port
 * properties (dateLookupCommand, {port} filled in) in <broker.path> and returns the date-time text
 * its output holds, picked out by the regular expression dateLookupPattern (group 1 when it has
 * one).
 */
package project.lmsettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import project.configXml.Port;

public class CommandDateLookup implements IConfigurableDateLookup {

    private static Logger logger = LoggerFactory.getLogger(CommandDateLookup.class);

    /** A hung admin tool must not keep the check's progress dialog open for ever. */
    private static final Duration TIMEOUT = Duration.ofSeconds(60);

    @Override
    public String extractConfigurableDate(Port port) throws Exception {
        Properties properties = Registry.loadProperties(port.getType(), port.getPortAsNumber());
        String command = properties.getProperty("dateLookupCommand", "").replace("{port}", port.getPortNumber());
        String regex = properties.getProperty("dateLookupPattern", "");

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ExecuteWatchdog watchdog = ExecuteWatchdog.builder().setTimeout(TIMEOUT).get();
        DefaultExecutor executor = DefaultExecutor.builder()
                .setWorkingDirectory(new File(System.getProperty("broker.path", ".")))
                .setExecuteStreamHandler(new PumpStreamHandler(output))
                .get();
        executor.setWatchdog(watchdog);
        logger.info("Running date lookup: " + command);
        // Split as a shell would, quotes removed, and the words handed on unchanged: parse alone
        // quotes again each word that holds a space, and on Linux those quotes reach the process
        String[] words = new CommandLine(CommandLine.parse(command).getExecutable()).addArguments(command, false).getArguments();
        CommandLine commandLine = new CommandLine(words[0]).addArguments(Arrays.copyOfRange(words, 1, words.length), false);
        try {
            executor.execute(commandLine);
        } catch (ExecuteException e) {
            if (watchdog.killedProcess()) {
                throw new Exception("'" + command + "' did not finish within " + TIMEOUT.getSeconds() + " seconds", e);
            }
            throw e;
        }

        Matcher matcher = Pattern.compile(regex).matcher(output.toString());
        if (!matcher.find()) {
            throw new Exception("No date found in the output of '" + command + "' by the pattern '" + regex + "'");
        }
        return (matcher.groupCount() > 0 ? matcher.group(1) : matcher.group()).trim();
    }
}
