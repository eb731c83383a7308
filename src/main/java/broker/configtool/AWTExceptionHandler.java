/*
 * Routes uncaught exceptions from the AWT event dispatch thread to stderr, the logger and an error
 * dialog. register must run first so the dialog has its parent frame and this class is named as
 * the handler.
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
		// The AWT event dispatch thread instantiates this class by name and calls handle(Throwable)
		System.setProperty("sun.awt.exception.handler",
				AWTExceptionHandler.class.getName());
	}

	public void handle(Throwable ex)
	{
		ex.printStackTrace();
		LoggerFactory.getLogger(AWTExceptionHandler.class).error(ex.getMessage(), ex);
		JOptionPane.showMessageDialog(frame, ex.getMessage(), ex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
	}

}
