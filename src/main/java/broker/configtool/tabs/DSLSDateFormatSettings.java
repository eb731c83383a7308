/*
 * Lets the user pick a date format pattern and a locale, and check the chosen pattern against a
 * date sample read through a port's date lookup. The constructor builds the form, fills the
 * language combo with every available locale sorted by display name, and fills the format combo
 * with preset patterns whose first entry is a placeholder that can never stay selected. updatePort
 * must be called before the check button is used, because the background check reads the port and
 * lookup it stores. The check runs in a SwingWorker whose done step shows the result message and,
 * when one is offered, selects the suggested pattern.
 */
package broker.configtool.tabs;

import broker.configtool.PopupTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import project.configXml.Port;
import project.lmsettings.DateFormatCheck;
import project.lmsettings.IConfigurableDateLookup;

public class DSLSDateFormatSettings extends JPanel {
    
    /**
     * Creates new form DSLSDateFormatSettings
     */
    public DSLSDateFormatSettings() {
        
        initComponents();
        
        // Populate language list
        Locale[] locales = Locale.getAvailableLocales();
        // Sorting uses display names in the default locale, so the list order follows the user's
        // own UI language.
        Arrays.sort(locales, Comparator.comparing(Locale::getDisplayName));
        
        DefaultComboBoxModel model = new DefaultComboBoxModel(locales);
        // The default locale is preselected so the combo opens on the user's own language.
        model.setSelectedItem(Locale.getDefault());
        cbLanguage.setModel(model);  
        cbLanguage.setRenderer(new DefaultListCellRenderer () {
            public Component getListCellRendererComponent (JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component rendererComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                JLabel lbl = (JLabel)rendererComponent;
                // Values that are not Locale objects keep the default text set by the superclass
                // call.
                if (value instanceof Locale) {
                    Locale locale = (Locale)value;
                    
                    // Handle the empty root Locale
                    if (locale == Locale.ROOT) {
                        // The root locale is shown as None rather than through the name-and-tag
                        // text built below.
                        lbl.setText("None");
                        
                    } else {
                    
                        // Text is the display name followed by the locale's toString in brackets,
                        // for example English (United States) [en_US] under an English default
                        // locale.
                        String text = String.format("%s [%s]", locale.getDisplayName(), locale);
                        
                        // Trim string if it is too long
                        if (text.length() > 50)
                            text = text.substring(0, 25) + "…" + text.substring(text.length() - 25);

                        // Text longer than 50 characters keeps its first and last 25 characters
                        // around an ellipsis: a 60-character text becomes characters 0 to 24, the
                        // ellipsis, then characters 35 to 59, 51 characters in all, so both the
                        // name's start and the bracketed tag stay visible.
                        lbl.setText(text);
                    }
                }
                // DefaultListCellRenderer hands back the same label for every row, so the text set
                // here is overwritten on the next row.
                return rendererComponent;
            }
        });  
        
        // Date Format Strings
        cbDateFormat.setModel(new DefaultComboBoxModel<>(DOT_NET_FORMATS));
        cbDateFormat.setRenderer(new DefaultListCellRenderer () {
            public Component getListCellRendererComponent (JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // First entry is the placeholder, paint it differently
                Component cell = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Because that one label is reused for every row, the other rows must reset the
                // foreground, or the gray from row 0 would carry over to them.
                if (index == 0)
                    cell.setForeground(Color.GRAY);
                else
                    cell.setForeground(cbDateFormat.getForeground());
                return cell;
            }
        });
        // The placeholder (first entry) stays in the list.  This action
        // listener catches the user "selecting" it and deselects it.
        cbDateFormat.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // setSelectedIndex(-1) fires another action event, but the index is then -1, not
                // 0, so the listener does not loop; with the combo editable, the editor is left
                // empty for the user to type a pattern.
                if (cbDateFormat.getSelectedIndex() == 0)
                    cbDateFormat.setSelectedIndex(-1);
            }  
        });
        // Starts with no selection so the placeholder is never the initial value.
        cbDateFormat.setSelectedIndex(-1);
    }

    /**
     * Stores the port and its date lookup for later checks; call it before the check button is
     * pressed, since doInBackground dereferences both fields without a null test.
     */
    public void updatePort(Port port, IConfigurableDateLookup configurableDateLookup) {
        this.port = port;
        this.configurableDateLookup = configurableDateLookup;
    }
    
    private void runDSLSAndScanForMatches() {
        
        // Read on the event thread before the worker starts, so the background thread never
        // touches the combo; for an editable combo this is the typed or chosen text.
        String currentFormat = (String)cbDateFormat.getSelectedItem();
        
        // Run dsls 
        JDialog dlg = new JDialog(SwingUtilities.getWindowAncestor(this), "Running data_inquiry");
        JProgressBar progressBar = new JProgressBar();
        PopupTool.runWithProgressBar(progressBar, dlg, this, false, new SwingWorker<DateFormatCheck, Object>() {
        
            @Override
            protected DateFormatCheck doInBackground() throws Exception {
                
                // Only ports that report a configurable date format are sampled; the sample is
                // evaluated against the chosen pattern using the port's own locale.
                if (port.isDateFormatConfigurable()) {
                    String sample = configurableDateLookup.extractConfigurableDate(port);
                    return DateFormatCheck.evaluate(sample, currentFormat, port.getLocale());
                }
                else {
                    // SwingWorker catches this, and get() in done() rethrows it wrapped in an
                    // ExecutionException, whose message then becomes the text shown to the user.
                    throw new RuntimeException("No date lookup available for " + port.getLMType());
                }
            }

            @Override
            protected void done() {
                
                // Stays null when get() fails, which skips the suggestion step below.
                DateFormatCheck check = null;
                String text;
                try {
                    // done() runs on the event thread after doInBackground has finished, so get()
                    // returns at once instead of blocking.
                    check = super.get();
                    text = check.getMessage();
                } catch (InterruptedException | ExecutionException e) {
                    text = e.getMessage();
                }
                finally {
                    // Disposing in finally closes the progress dialog on both success and failure.
                    dlg.dispose();
                }
                
                // Shows either the check's message or the failure message in the result area.
                lblDSLSDateTimeFound.setText(text);
                
                // An empty suggestion leaves the user's pattern untouched; a non-empty one is
                // selected even when it is not a preset, because an editable JComboBox accepts
                // items that are not in its list.
                if (check != null && !check.getSuggestedFormat().isEmpty())
                    cbDateFormat.setSelectedItem(check.getSuggestedFormat());
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do
     * NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblDSLSTitle = new JLabel();
        lblDSLSInfo = new JLabel();
        lblDateFormat = new JLabel();
        cbDateFormat = new JComboBox<>();
        btnDSLSCheckFormat = new JButton();
        cbLanguage = new JComboBox<>();
        lblLanguage = new JLabel();
        scrollPaneDSLSResult = new JScrollPane();
        lblDSLSDateTimeFound = new JTextArea();

        // Rows: 0 holds the title and info icon, 1 the format label and combo, 2 the check button,
        // 3 the result area, 4 the language label and combo.
        setLayout(new GridBagLayout());

        lblDSLSTitle.setText("Date and time representation"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(lblDSLSTitle, gridBagConstraints);

        lblDSLSInfo.setIcon(new ImageIcon(getClass().getResource("/broker/configtool/icons/info18x18.png"))); // NOI18N
        lblDSLSInfo.setToolTipText("<html>Two parameters define the date and time <br>\nrepresentation.<br>\nDate Format, for example, dd/MM/yyyy hh:mm:ss tt <br>\nrefers to day/month/year hour:minute:second am/pm<br>\n(tt in 12-hour clock refers to AM-PM)<br>\nDate Language mainly indicates how to translate <br>\nthe tt value.</html>");
        lblDSLSInfo.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // A click on the icon also hands the label and event to PopupTool.popupTooltip, in
        // addition to the hover tooltip set above.
        lblDSLSInfo.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblDSLSInfoMouseClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(7, 0, 0, 0);
        add(lblDSLSInfo, gridBagConstraints);

        lblDateFormat.setText("Date Format"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(10, 25, 10, 10);
        add(lblDateFormat, gridBagConstraints);

        // Editable so the user can type a pattern that is not among the presets.
        cbDateFormat.setEditable(true);
        cbDateFormat.setPreferredSize(new Dimension(200, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(7, 7, 7, 7);
        add(cbDateFormat, gridBagConstraints);

        btnDSLSCheckFormat.setLabel("Check Date Format on File"); // NOI18N
        btnDSLSCheckFormat.setPreferredSize(new Dimension(200, 23));
        btnDSLSCheckFormat.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnDSLSCheckFormatActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(7, 7, 7, 7);
        add(btnDSLSCheckFormat, gridBagConstraints);

        cbLanguage.setPreferredSize(new Dimension(200, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(7, 7, 7, 7);
        add(cbLanguage, gridBagConstraints);

        lblLanguage.setText("Date Format Language"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(10, 25, 10, 10);
        add(lblLanguage, gridBagConstraints);

        scrollPaneDSLSResult.setBorder(null);
        scrollPaneDSLSResult.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPaneDSLSResult.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Word-style line wrap, together with the scroll pane's disabled horizontal bar, keeps
        // long messages within 24 columns and lets them scroll vertically past 4 rows.
        lblDSLSDateTimeFound.setColumns(24);
        lblDSLSDateTimeFound.setFont(new Font("Tahoma", Font.PLAIN, 11)); // NOI18N
        lblDSLSDateTimeFound.setLineWrap(true);
        lblDSLSDateTimeFound.setRows(4);
        lblDSLSDateTimeFound.setTabSize(4);
        lblDSLSDateTimeFound.setWrapStyleWord(true);
        scrollPaneDSLSResult.setViewportView(lblDSLSDateTimeFound);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        // Placed at row 3, between the button and the language row; GridBagLayout positions by
        // gridx and gridy, not by the order of add calls.
        add(scrollPaneDSLSResult, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void lblDSLSInfoMouseClicked(MouseEvent evt)//GEN-FIRST:event_lblDSLSInfoMouseClicked
    {//GEN-HEADEREND:event_lblDSLSInfoMouseClicked
        PopupTool.popupTooltip(lblDSLSInfo, evt);
    }//GEN-LAST:event_lblDSLSInfoMouseClicked

    private void btnDSLSCheckFormatActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnDSLSCheckFormatActionPerformed
    {//GEN-HEADEREND:event_btnDSLSCheckFormatActionPerformed
        // The button's only action starts the background check.
        runDSLSAndScanForMatches();
    }//GEN-LAST:event_btnDSLSCheckFormatActionPerformed

    /**
     * Index 0 must stay the placeholder, because the renderer grays row 0 and the action listener
     * clears any selection of index 0; per the info tooltip, tt in these patterns is the AM/PM
     * marker.
     */
    private static final String[] DOT_NET_FORMATS = {
        "<Custom>",
        "MMM d HH:mm",
        "yyyy/MM/dd HH:mm:ss",
        "MMM d yyyy HH:mm:ss",
        "MMM dd yyyy HH:mm:ss",
        "MMM dd, yyyy h:mm:ss tt",
        "MMM dd, yyyy hh:mm:ss tt",
        "MMM d, yyyy h:mm:ss tt",
        "dd.MM.yyyy HH:mm:ss",
        "dd.MM.yyyy h:mm:ss tt",
        "dd.MM.yyyy hh:mm:ss tt",
        "dd MMM, yyyy h:mm:ss tt",
        "dd MMM, yyyy hh:mm:ss tt",
        "d MMM, yyyy h:mm:ss tt",
        "dd.M.yyyy h:mm:ss tt",
        "dd.MM.yyyy hh:mm:ss tt",
        "d-MMM-yyyy h:mm:ss tt",
        "dd-MMM-yyyy HH:mm:ss",
        "dd-MMM-yyyy H:mm:ss",
        "dd MMM yyyy H:mm:ss",
        "d MMM yyyy H:mm:ss",
        "yyyy.MM.dd. H:mm:ss",
        "d.M.yy H:mm:ss",
        "d/MM/yy H:mm:ss",
        "dd/MM/yy HH:mm:ss",
        "dd/MM/yyyy HH:mm:ss",
        "M/dd/yy h:mm:ss tt",
        "M/d/yy h:mm:ss tt",
        "dd/MM/yy hh:mm:ss tt",
        "M/d/yyyy h:mm:ss tt",
        "M/dd/yy, h:mm:ss tt",
        "M/d/yy, h:mm:ss tt" };

    /**
     * Both are set by updatePort and read from the worker's background thread in doInBackground.
     */
    private Port port;
    private IConfigurableDateLookup configurableDateLookup;
    private JButton btnDSLSCheckFormat;
    public JComboBox cbDateFormat;
    public JComboBox cbLanguage;
    public JTextArea lblDSLSDateTimeFound;
    public JLabel lblDSLSInfo;
    private JLabel lblDSLSTitle;
    public JLabel lblDateFormat;
    public JLabel lblLanguage;
    private JScrollPane scrollPaneDSLSResult;
}
