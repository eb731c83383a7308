/*
 * Routes uncaught exceptions (from the AWT event dispatch thread and any other thread) to stderr,
 * the logger and an error dialog. register must run first so the dialog has its parent frame and
 * this class is installed as the default uncaught exception handler.
 */
package broker.configtool;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.slf4j.LoggerFactory;

public class AWTExceptionHandler
{
	static JFrame frame;

	public static void register(JFrame mainWindow)
	{
		AWTExceptionHandler.frame = mainWindow;
		// Java 7 and later ignore this property; kept for older runtimes, which instantiate this
		// class by name and call handle(Throwable)
		System.setProperty("sun.awt.exception.handler",
				AWTExceptionHandler.class.getName());
		// What takes effect now: uncaught exceptions of every thread, the event dispatch thread
		// included, reach handle
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> new AWTExceptionHandler().handle(e));
	}

	public void handle(Throwable ex)
	{
		ex.printStackTrace();
		LoggerFactory.getLogger(AWTExceptionHandler.class).error(ex.getMessage(), ex);
		JOptionPane.showMessageDialog(frame, ex.getMessage(), ex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
	}

}
