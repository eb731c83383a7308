/*
 * Starts the broker configuration tool. main works out the broker XML path from the arguments and
 * loads the configuration to publish the version property. It then either opens the web UI in a
 * browser or takes the single-instance lock and shows the Swing main window. The static
 * initializer records the working directory before main runs. A CloseGUI message from the service
 * ends the process at any time after startup.
 */
package broker.configtool;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import project.commands.CloseGUI;
import project.configXml.BrokerXmlParser;
import project.configXml.ConfigFile;

import tools.ConfigurationManager;
import tools.SystemTools;
import tools.messaging.BrokerMessageChannel;

public class Application {
    private static ConfigurationManager configManager = null;
    public static volatile boolean IsRunFromSetup = false;
    /**
     * Absolute path of the broker XML being edited; main sets it once, before the lock or the
     * window uses it.
     */
    public static volatile String BrokerConfigFileNameArg = "";

    static {
        System.setProperty("broker.path", new File(".").getAbsolutePath());
    }

    public static void main(String[] args) {
        System.setProperty("java.net.preferIPv4Stack", "true");
        SystemTools.setDefaultHTTPTimeout();
        // Web UI mode needs exactly one argument, so with a second argument "-webUI" is taken as
        // the config path instead.
        boolean webUIMode = args.length == 1 && "-webUI".equalsIgnoreCase(args[0]);
        try {

            if (args.length == 0 || webUIMode) {
                File brokerXml = new File("broker.xml");
                BrokerConfigFileNameArg = brokerXml.getAbsolutePath();
            } else {
                BrokerConfigFileNameArg = args[0];
            }
            // The setup flag is read only from a second argument. For example, "conf/broker.xml
            // -setup" sets both the path and IsRunFromSetup.
            if (args.length == 2 && args[1].equals("-setup")) {
                IsRunFromSetup = true;
            }
            configManager = new ConfigurationManager(new File("."));
            System.setProperty("broker.version", configManager.getVersion());

        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null,
                    "Configuration error: " + ex.getMessage(),
                    "Broker Configurator",
                    JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
            return;
        }
        // Web UI mode returns before the instance lock is checked or taken.
        if (webUIMode) {
            launchWebUI(BrokerConfigFileNameArg);
            return;
        }

        InstanceLocker.start(BrokerConfigFileNameArg);

        try {
            if (SystemTools.isWindows()) {
                String systemLafClass = UIManager.getSystemLookAndFeelClassName();
                UIManager.setLookAndFeel(systemLafClass);
            }

            UIManager.put("ToolTip.background", Color.WHITE);
            UIManager.put("ToolTip.font", new FontUIResource(PopupTool.TAHOMA14.getName(),
                                                             PopupTool.TAHOMA14.getStyle(),
                                                             PopupTool.TAHOMA14.getSize()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // System.exit runs the lock file's shutdown hook, so a forced close still releases the
        // instance lock.
        BrokerMessageChannel.getInstance().addMessageListener(CloseGUI.class, message -> {
            System.out.println("Service enforced GUI close.");
            System.exit(0);
        });

        // The window is built on the event dispatch thread, after the look-and-feel settings are
        // in place.
        EventQueue.invokeLater(() -> {
            MainWindow mainWindow = new MainWindow();
            mainWindow.setVisible(true);
        });
    }

    private static void launchWebUI(String brokerXmlPath) {
        try {
            final ConfigFile config;
            try (FileReader reader = new FileReader(brokerXmlPath)) {
                config = (ConfigFile) BrokerXmlParser.fromXML(reader);
            }
            Desktop.getDesktop().browse(new URI("http://localhost:" + config.getUIPort()));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null,
                    "Failed to open Web UI: " + ex.getMessage(),
                    "OpenLM Broker UI",
                    JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

}
