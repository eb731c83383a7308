/*
 * Base Swing panel for configuration tabs, each editing one object of type D taken from a config
 * tree node. loadUI builds the subclass form through initGUI, then initEnvelope wraps the panel in
 * a scroll pane inside rootPanel with Apply, Cancel and Hint buttons, so getRootPanel is what gets
 * shown and loadUI must run before loadData. loadData keeps the node and data, fills the fields
 * and stores an XML snapshot that Cancel restores from and isChanged compares against. Apply calls
 * the subclass saveData(node), which in AdvanceSettingsTab calls the protected saveData() to write
 * the shared ConfigFile and refresh the snapshot; listeners then hear of the applied change.
 */
package broker.configtool.tabs;

import broker.configtool.MainWindow;
import broker.configtool.event.DataChangeEvent;
import broker.configtool.event.DataChangeListener;
import broker.configtool.icons.Icons;
import broker.configtool.tree.nodes.ConfigTreeNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXHyperlink;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import project.configXml.BrokerXmlParser;
import project.configXml.ConfigFile;
import project.configXml.ConfigFileChangedException;

public abstract class AbstractTab<D> extends JPanel {

    /**
     * Shown by the Hint button when neither the properties file nor the component itself supplies
     * a text.
     */
    private static final String DEFAULT_HINT = "No available hint for that field";
    private static Logger logger = LoggerFactory.getLogger(AbstractTab.class);

    /**
     * Hint texts keyed by component name, loaded once for all tabs from a resource beside
     * CommandTab; if loading fails the error is logged and every lookup falls back.
     */
    private static final Properties hints_descriptions = new Properties();

    static {
        try (InputStream in = CommandTab.class.getResourceAsStream("hint_descriptions.properties")) {
            hints_descriptions.load(in);
        } catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * name of the tab
     */
    private String name;

    /**
     * listeners for data event
     */
    private Vector<DataChangeListener> listeners;
    protected JPanel panelButton;
    private JPanel rootPanel;
    protected String messageBoxTitle;
    protected ConfigFile configUtility;
    protected boolean guiLoaded;
    protected JButton buttonCancel;
    protected JButton buttonApply;
    protected JButton buttonHelp;

    protected D data;
    protected ConfigTreeNode<D> node;
    /**
     * XML snapshot of the data as last loaded or saved; Cancel restores from it and isChanged
     * compares against it. It stays null until loadData runs.
     */
    private String backup;
    /**
     * When set, Cancel runs this instead of restoring the snapshot; a successful Apply clears it.
     */
    private ActionListener deleteOnCancelAction;

    public AbstractTab() {
        setBackground(Color.WHITE);
        guiLoaded = false;
        listeners = new Vector<>();
    }

    /**
     * initGUI must run before initEnvelope, because the envelope wraps this panel and moves its
     * border and background onto the root panel; guiLoaded turns true only after both have run.
     */
    public void loadUI(ConfigFile configUtility) {
        this.configUtility = configUtility;
        initGUI();
        initEnvelope();
        guiLoaded = true;
    }

    /**
     * Places a button in row 0 of panelButton at column x, so it can only be called once
     * panelButton exists. Apply gets weight 1 at column 0 with an EAST anchor, so its cell takes
     * the spare width and the three buttons gather at the right edge.
     */
    protected JButton addButton(String text, String icon, int x, double weight, ActionListener actionListener) {
        JButton btn = new JButton(text);
        btn.setIcon(Icons.get(icon));
        btn.addActionListener(actionListener);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = 0;
        constraints.weightx = weight;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(10, 10, 10, 10);

        panelButton.add(btn, constraints);
        return btn;
    }

    /**
     * init the envelope (i.e. adds scroll bar and buttons)
     */
    protected void initEnvelope() {
        rootPanel = new JPanel();
        rootPanel.setLayout(new BorderLayout());
        JScrollPane rootScrollPane = new JScrollPane(this);
        rootScrollPane.setBorder(null); //Don't add yet another border to the panel
        rootPanel.add(rootScrollPane, BorderLayout.CENTER);
        // The border moves from the tab to the root panel, so it frames both the scroll area and
        // the buttons without being drawn twice.
        rootPanel.setBorder(this.getBorder());
        rootPanel.setBackground(this.getBackground());
        this.setBorder(null);

        panelButton  = new JPanel();
        panelButton.setLayout(new GridBagLayout());

        buttonApply = addButton("Apply", "apply.png", 0, 1, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Delegates to the subclass. Only when it reports success are listeners told and a
                // pending delete-on-cancel dropped, so a later Cancel restores instead of
                // deleting.
                boolean saved = saveData(node);
                if (saved) {
                    fireApplyChangesEvent(new DataChangeEvent(this));
                    deleteOnCancelAction = null;
                }
            }
        });

        buttonCancel = addButton("Cancel", "deleteX.png", 1, 0, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (deleteOnCancelAction == null) {
                    // Rebuilds a fresh object from the snapshot and shows it; the node's data and
                    // the snapshot are left unchanged.
                    D restored = (D) BrokerXmlParser.fromXML(backup);
                    loadDataImpl(restored);
                }
                else {
                    deleteOnCancelAction.actionPerformed(e);
                }
            }
        });

        buttonHelp = addButton("Hint", "btnHelpImage.png", 2, 0, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The hint is for whichever field holds focus. The button itself is made
                // non-focusable below, so clicking it does not take focus away from that field.
                Component focusOwner = FocusManager.getCurrentManager().getFocusOwner();
                if (focusOwner instanceof JComponent) {
                    JComponent field = (JComponent) focusOwner;
                    String toolTipText = getToolTip(field);
                    field.setToolTipText(toolTipText);
                    if (toolTipText != null) {
                        // Ctrl+F1 makes Swing show the tooltip of the focused component
                        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.CTRL_MASK);
                        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), keyStroke.getModifiers(), keyStroke.getKeyCode()));
                    }
                }
            }
        });

        buttonHelp.setFocusable(false);

        panelButton.setBackground(Color.WHITE);

        rootPanel.add(panelButton, BorderLayout.SOUTH);
    }

    /**
     * Looks the hint up by component name in the properties, then falls back to the component's
     * own tooltip, then to DEFAULT_HINT. For a combo named cmbBrokerLogLevel the key is
     * cmbBrokerLogLevel. Any exception, such as a missing parent while climbing out of a spinner,
     * also yields DEFAULT_HINT.
     */
    private String getToolTip(JComponent field) {
        String hint = null;
        try {
            if ("Spinner.formattedTextField".equals(field.getName())) {
                // use the spinner itself instead of its inner text field
                field = (JComponent) field.getParent().getParent();
            }
            if (field.getName() != null) {
                hint = hints_descriptions.getProperty(field.getName());
            }
            if (hint == null) {
                hint = field.getToolTipText();
            }
            if (hint == null) {
                hint = DEFAULT_HINT;
            }
        }
        catch (Exception ex) {
            hint = DEFAULT_HINT;
            logger.error(ex.getMessage(), ex);
        }
        return hint;
    }

    /**
     * Envelope panel
     * @return envelope panel
     */
    public JPanel getRootPanel() {
        return rootPanel;
    }

    /**
     * Add data changed listener
     * @param aListener
     */
    public void addDataChangedListener(DataChangeListener aListener) {
        listeners.add(aListener);
    }

    /**
     * remove data change listener
     * @param aListener
     */
    public void removeDataChangedListener(DataChangeListener aListener) {
        listeners.remove(aListener);
    }

    /**
     * fire begin editing event
     * @param evt
     */
    private void fireBeginEditingEvent(DataChangeEvent evt) {
        for (DataChangeListener listener : listeners) {
            listener.beginEditing(evt);
        }
    }

    /**
     * fire apply changes event
     * @param evt
     */
    private void fireApplyChangesEvent(DataChangeEvent evt) {
        for (DataChangeListener listener : listeners) {
            listener.applyChanges(evt);
        }
    }

    protected void hideCommonButtons() {
        buttonCancel.setVisible(false);
        buttonApply.setVisible(false);
        buttonHelp.setVisible(false);
    }

    public boolean isGUILoaded() {
        return guiLoaded;
    }

    /**
     * Recurses into every child container, so the nested parts of combos and spinners change too.
     * Labels and hyperlinks are skipped together with anything inside them.
     */
    public void setEnabled(Container c, boolean enabled) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel || child instanceof JXHyperlink) {
                continue;
            }
            child.setEnabled(enabled);
            if (child instanceof Container) {
                setEnabled((Container)child, enabled);
            }
        }
    }

    /**
     * Covers only this panel; the Apply, Cancel and Hint buttons live in panelButton under the
     * root panel and keep their state.
     */
    public void disableEdit() {
        setEnabled(this, false);
    }

    public void enableEdit() {
        setEnabled(this, true);
    }

    public void setButtonCancelEnabled(boolean isEnabled) {
        buttonCancel.setEnabled(isEnabled);
    }

    public void setButtonApplyEnabled(boolean isEnabled) {
        buttonApply.setEnabled(isEnabled);
    }

    /**
     * create the GUI
     */
    public abstract void initGUI();

    /**
     * compares the current field values with the last saved data
     * @return true if the fields differ from the saved data
     */
    public boolean isChanged() {
        // Works on a copy rebuilt from the snapshot so the node's data is not touched. The current
        // field values are written into the copy, it is serialized, and the two XML strings are
        // compared.
        if (backup == null) {
            return false;
        }

        D newData = (D) BrokerXmlParser.fromXML(backup);
        saveFields(newData);

        String changedString = serialize(newData);
        boolean dirty = !backup.equals(changedString);
        if (dirty) {
            logger.info("Data changed from \n " + backup + "\n to \n" + changedString);
        }
        return dirty;
    }

    /**
     * Writing the fields back into the data right after showing them makes the snapshot match what
     * the form can hold, so isChanged reports false until the user edits. Without this step, a
     * stored value the form cannot show would count as a change. data is the node's own object, so
     * this step can alter it.
     */
    public void loadData(ConfigTreeNode<D> node) {
        D nodeData = getNodeData(node);
        this.node = node;
        data = nodeData;
        loadDataImpl(data);
        saveFields(data);
        backup = serialize(data);
    }

    /**
     * Overridable lookup of the edited object; by default it is the node's data, cast unchecked to
     * D.
     */
    protected D getNodeData(ConfigTreeNode node) {
        return (D) node.getData();
    }

    protected String serialize(D data) {
        return BrokerXmlParser.toXML(data);
    }

    public abstract void loadDataImpl(D nodeData);

    /**
     * saves the data of the current tab to the given node
     * @param node tree node to save the data to
     * @return true if the data has been saved
     */
    public abstract boolean saveData(ConfigTreeNode node);
    protected abstract void saveFields(D nodeData);

    /**
     * save the updated configuration file.
     * On failure, a message will pop up with the content of the exception
     * @return true if configuration file save succeeded, false otherwise
     */
    protected boolean saveData() {
        boolean saved = false;
        try {
            ConfigFile.Instance().SaveToFile();
            saved = true;
            backup = serialize(getNodeData(node));
            logger.info("Configuration file saved");
        } catch (ConfigFileChangedException ce) {
            ((MainWindow) SwingUtilities.getWindowAncestor(this)).handleConfigFileChangedException(ce);

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Error saving configuration file: " + ex.getMessage(), messageBoxTitle, JOptionPane.ERROR_MESSAGE);
            logger.error("Error saving configuration file", ex);
        }
        return saved;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * sets tab name and changes the message box title
     * @param name
     */
    @Override
    public void setName(String name) {
        // The title is used by the save error dialog.
        messageBoxTitle = "Apply " + name;
        this.name = name;
    }

    /**
     * determines if tab can be disabled or not
     * @return
     */
    public boolean canDisable() {
        // By default a tab reports it cannot be disabled, which matches setDataEnabled throwing
        // unless a subclass overrides it.
        return false;
    }

    public boolean isDataEnabled() {
        return true;
    }

    public void setDataEnabled(boolean b) {
        throw new UnsupportedOperationException("This tab doesn't support disabled state");
    }

    /**
     * Installs the action Cancel runs in place of restoring the snapshot, until the next
     * successful Apply.
     */
    public void setDeleteOnCancel(ActionListener actionListener) {
        deleteOnCancelAction = actionListener;
    }
}
