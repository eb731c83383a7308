/*
 * A modeless window that shows a license file's text read-only, so the user can keep it open
 * beside the form. A file that cannot be read shows the error instead of the text.
 */
package broker.configtool.tabs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseViewer extends JDialog {
    private static Logger logger = LoggerFactory.getLogger(LicenseViewer.class);

    public LicenseViewer(Window owner, String path) {
        super(owner, "License File - " + path, ModalityType.MODELESS);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JTextArea text = new JTextArea();
        text.setName("licenseText"); // NOI18N
        text.setEditable(false);
        text.setFont(new Font("Monospaced", Font.PLAIN, 12));
        try (InputStream in = new FileInputStream(path)) {
            text.setText(new String(in.readAllBytes()));
        } catch (IOException e) {
            logger.error("Failed to read license file " + path, e);
            text.setText("Failed to read license file " + path + ":\n" + e);
        }
        // Shows the start of the file rather than its end.
        text.setCaretPosition(0);
        add(new JScrollPane(text));

        // Three quarters of the owner's size, centred over it; the caller then cascades several.
        Dimension size = owner != null ? owner.getSize() : new Dimension(800, 600);
        setSize(Math.max(400, size.width * 3 / 4), Math.max(300, size.height * 3 / 4));
        setLocationRelativeTo(owner);
    }
}
