/*
 * Tab for one command of a port: shows the command's name and lets the user edit the command line
 * the broker service runs. Apply writes the line into the command and saves the configuration.
 */
package broker.configtool.tabs;

import broker.configtool.tree.nodes.ConfigTreeNode;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import project.configXml.Command;

/**
 * Edits a Command held by the tab as its inherited data; only the command line can be changed, and
 * the name is shown as a label.
 */
public class CommandTab extends AbstractTab<Command> {

    private static Logger logger = LoggerFactory.getLogger(CommandTab.class);

    private JLabel lblName;
    private JTextField textCommandLine;

    /**
     * Lays out a two-column grid, with the Name label and its value on the first row and the
     * Command Line label and text field on the second; every cell is anchored to its top-left
     * corner.
     */
    @Override
    public void initGUI() {
        lblName = new JLabel();
        textCommandLine = new JTextField();

        setBorder(BorderFactory.createTitledBorder("Command"));
        setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(new JLabel("Name"), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(lblName, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(new JLabel("Command Line"), gridBagConstraints);

        textCommandLine.setName("textCommandLine"); // NOI18N
        // With the minimum width equal to the preferred one, GridBagLayout cannot shrink the field
        // below 400 pixels when the panel is narrow.
        textCommandLine.setMinimumSize(new Dimension(400, 20));
        textCommandLine.setPreferredSize(new Dimension(400, 20));
        // The last cell takes the spare space, so both rows stay in the top-left corner.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(7, 10, 10, 10);
        add(textCommandLine, gridBagConstraints);
    }

    @Override
    public void loadDataImpl(Command command) {
        // Fills both widgets from the command each time one is loaded, so switching commands
        // replaces what the previous one showed.
        lblName.setText(command.getName());
        textCommandLine.setText(command.getCommandLine());
    }

    @Override
    protected void saveFields(Command command) {
        // Only the command line is copied back; the name has no editor and stays as it was.
        command.setCommandLine(textCommandLine.getText());
    }

    @Override
    public boolean saveData(ConfigTreeNode node) {
        // The field is copied into the command first, so the save that follows writes the edited
        // line.
        saveFields(data);
        boolean result = super.saveData();
        // The success message and the log entry appear only when the save reports true; the dialog
        // is modal, so the log line is written after the user presses OK.
        if (result) {
            JOptionPane.showMessageDialog(this, "Data saved successfully", "Save", JOptionPane.PLAIN_MESSAGE);
            logger.info("Command " + data.getName() + " saved");
        }
        return result;
    }
}
