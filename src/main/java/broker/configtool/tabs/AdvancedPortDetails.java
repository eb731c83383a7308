/*
 * A collapsible Swing form for a port's advanced settings: cluster and failover flags, reservation
 * filtering, connection IP monitoring, license file paths with a watch interval, and a nested date
 * format panel. The constructor builds the grid through initComponents and then changes
 * double-click selection in the license path area so it picks out one path. The manual path
 * checkbox decides whether getLicensePath reads the editable text area or the read-only default
 * field. The Show and Sort buttons open one window per path, each cascaded by its index. An order
 * the user accepts in a Sort dialog is stored in assetOrder, which then orders assets in later
 * Sort dialogs. Checkbox handlers run only on user clicks, because setSelected fires no
 * ActionEvent, so code that sets checkboxes should then call showClusterInfo and
 * manualPathChecked.
 */
package broker.configtool.tabs;

import broker.configtool.tabs.dnd.AssetInfoSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.apache.commons.io.output.NullWriter;
import org.jdesktop.swingx.JXCollapsiblePane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import project.configXml.Port;

import tools.flexlm.licenseparser.LicenseProcessor;

/**
 * Child components are added through add, which places them inside the collapsible pane, so
 * collapsing the pane hides the whole form.
 */
public class AdvancedPortDetails extends JXCollapsiblePane {
      /** @return the assetOrder */
    public List<String> getAssetOrder() {
        // Returns the stored list itself rather than a copy. It is null until setAssetOrder is
        // called or a Sort dialog applies an order.
        return assetOrder;
    }

    private static Logger logger = LoggerFactory.getLogger(AdvancedPortDetails.class);
  /** Creates new form AdvancedPortDetails */
  public AdvancedPortDetails() {
    // Must run first because it creates textLicensePath, whose action map is changed below.
    initComponents();
           
      // Swing's default caret looks up the "select-word" action on a double-click. Replacing it
      // makes a double-click select the whole license path between File.pathSeparatorChar
      // characters, so spaces, slashes and dots inside a path do not stop the selection.
      textLicensePath.getActionMap().put("select-word", new TextAction("Path Select") {
            public void actionPerformed(ActionEvent e) {
              JTextComponent target = getTextComponent(e);
              if (target != null) {
                int offs = target.getCaretPosition();
                String text = target.getText();
                // find start
                int begin;
                // Walks left until the character before begin is a separator or the start of the
                // text is reached, so begin ends just after a separator. With ':' as separator,
                // text "a.lic:b.lic" and the caret at 7, begin stops at 6, because the character
                // at 5 is ':'.
                for (begin = offs; begin > 0; begin--) {
                  if (text.charAt(begin - 1) == File.pathSeparatorChar) {
                    break;
                  }
                }
                // find end
                int end = offs;
                int max = text.length();
                // Walks right until a separator or the end of the text, and end is exclusive. In
                // the same example end reaches 11, so "b.lic" is selected. With the caret at 5, on
                // the ':' itself, begin goes back to 0 and end stays at 5, which selects "a.lic".
                for (; end < max; end++) {
                  if (text.charAt(end) == File.pathSeparatorChar) {
                    break;
                  }
                }
                // setCaretPosition places the mark at begin and moveCaretPosition then moves only
                // the dot, which creates the selection. Reversing the two calls would leave an
                // empty selection.
                target.setCaretPosition(begin);
                target.moveCaretPosition(end);
              }
            }
          });

  }

  /**
   * @param assetOrder the assetOrder to set
   */
  public void setAssetOrder(List<String> assetOrder) {
    this.assetOrder = assetOrder;
  }

  /**
   * Creates and lays out the form controls.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    lblLicPath1 = new JLabel();
    buttonBrowseLicense = new JButton();
    checkWatchLic = new JCheckBox();
    lblSecLic1 = new JLabel();
    spinnerWatchLicInterval = new JSpinner();
    lblLicInfoHeader1 = new JLabel();
    lblWatchLic1 = new JLabel();
    lblWatchInterval2 = new JLabel();
    lblIsCluster = new JLabel();
    chkIsCluster = new JCheckBox();
    lblClusterName = new JLabel();
    txtClusterName = new JTextField();
    checkManualPath = new JCheckBox();
    lblSetPathMan = new JLabel();
    textDefaultPath = new JTextField();
    licensePathScroll = new JScrollPane();
    textLicensePath = new JTextArea();
    btnShowLicense = new JButton();
    btnSortLicense = new JButton();
    lblAllowSorting = new JLabel();
    checkAllowToSort = new JCheckBox();
    filler1 = new JPanel();
    pnlDSLSSettings = new DSLSDateFormatSettings();
    lblMonitorIP = new JLabel();
    chkMonitorIP = new JCheckBox();
    lblFilterReservations = new JLabel();
    chkFilterReservations = new JCheckBox();
    lblFailoverInstance = new JLabel();
    chkIsFailoverInstance = new JCheckBox();

    setEnabled(false);
    // Caps the width at 600 pixels and leaves the height unbounded.
    setMaximumSize(new Dimension(600, Integer.MAX_VALUE));
    setPaintBorderInsets(false);
   

    // Rows by gridy: 1 holds cluster and failover, 2 the cluster name, 3 reservation filtering and
    // IP monitoring, 4 the license header, 5 the default path, 6 the manual checkbox with Show and
    // Sort, 7 the manual path area with Add, 9 and 10 the watch and sort options, 11 the date
    // format panel, and 12 the filler. Rows 0 and 8 stay empty.
    setLayout(new GridBagLayout());

    lblLicPath1.setText("License File Path");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(12, 25, 10, 10);
    add(lblLicPath1, gridBagConstraints);

    buttonBrowseLicense.setText("Add");
    buttonBrowseLicense.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        buttonBrowseLicenseActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    add(buttonBrowseLicense, gridBagConstraints);

    checkWatchLic.setBackground(Color.WHITE);
    checkWatchLic.setName("checkWatchLic"); // NOI18N
    checkWatchLic.setOpaque(false);
    checkWatchLic.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        checkWatchLicActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(7, 10, 10, 10);
    add(checkWatchLic, gridBagConstraints);

    lblSecLic1.setHorizontalAlignment(
        SwingConstants.LEFT);
    lblSecLic1.setText("(sec)");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    // Only this cell has a vertical weight, so row 10 takes all extra height and the rows above
    // stay packed at the top.
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(10, 5, 10, 10);
    add(lblSecLic1, gridBagConstraints);

    // A JSpinner built with no model uses an unbounded integer number model that starts at 0, so
    // any integer, including a negative one, can be entered.
    spinnerWatchLicInterval.setMinimumSize(new Dimension(200, 20));
    spinnerWatchLicInterval.setName("spinnerWatchLicInterval"); // NOI18N
    spinnerWatchLicInterval.setPreferredSize(new Dimension(200, 20));
    // The listener calls a handler whose body is empty, so changing the value starts no action
    // here.
    spinnerWatchLicInterval.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
        spinnerWatchLicIntervalStateChanged(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(7, 10, 10, 0);
    add(spinnerWatchLicInterval, gridBagConstraints);

    lblLicInfoHeader1.setForeground(new Color(0, 51, 153));
    lblLicInfoHeader1.setText("License Information");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    add(lblLicInfoHeader1, gridBagConstraints);

    lblWatchLic1.setText("Watch License File");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 25, 10, 10);
    add(lblWatchLic1, gridBagConstraints);

    lblWatchInterval2.setText("Watch Interval");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 25, 10, 10);
    add(lblWatchInterval2, gridBagConstraints);

    lblIsCluster.setText("Is Cluster");
    lblIsCluster.setName("lblPortActive"); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    add(lblIsCluster, gridBagConstraints);

    chkIsCluster.setOpaque(false);
    chkIsCluster.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        chkIsClusterActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(7, 10, 10, 10);
    add(chkIsCluster, gridBagConstraints);

    lblClusterName.setText("Cluster Name");
    lblClusterName.setName("lblClusterName"); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    add(lblClusterName, gridBagConstraints);

    txtClusterName.setMinimumSize(new Dimension(200, 20));
    txtClusterName.setName("txtClusterName"); // NOI18N
    txtClusterName.setPreferredSize(new Dimension(200, 20));
    txtClusterName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        txtClusterNameActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(7, 10, 10, 10);
    add(txtClusterName, gridBagConstraints);

    checkManualPath.setName("setPathManually"); // NOI18N
    checkManualPath.setOpaque(false);
    checkManualPath.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        checkManualPathActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 6;
    add(checkManualPath, gridBagConstraints);

    lblSetPathMan.setText("Set Path Manually");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.insets = new Insets(10, 25, 10, 10);
    add(lblSetPathMan, gridBagConstraints);

    textDefaultPath.setEditable(
        false);
    // Forty columns fix the preferred width of the default path field, and the HORIZONTAL fill
    // below stretches it across three columns.
    textDefaultPath.setColumns(40);
    textDefaultPath.setHorizontalAlignment(
        JTextField.LEFT);
    textDefaultPath.setToolTipText(textDefaultPath.getText());
    textDefaultPath.setMaximumSize(new Dimension(70, Integer.MAX_VALUE));
    textDefaultPath.setName("defaultLicensePath"); // NOI18N
    textDefaultPath.setOpaque(
        false);
    textDefaultPath.setRequestFocusEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    add(textDefaultPath, gridBagConstraints);

    // Horizontal scrolling is disabled and the area below wraps lines, so a long path list wraps
    // instead of widening the form.
    licensePathScroll.setHorizontalScrollBarPolicy(
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    licensePathScroll.setMinimumSize(new Dimension(320, 100));
    licensePathScroll.setPreferredSize(new Dimension(100, 100));

    textLicensePath.setColumns(20);
    textLicensePath.setFont(new Font("Monospaced", Font.PLAIN, 12)); // NOI18N
    textLicensePath.setLineWrap(true);
    textLicensePath.setRows(5);
    textLicensePath.setName("textLicensePath"); // NOI18N
    licensePathScroll.setViewportView(textLicensePath);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 25, 10, 10);
    add(licensePathScroll, gridBagConstraints);

    btnShowLicense.setText("Show");
    btnShowLicense.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btnShowLicenseActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    add(btnShowLicense, gridBagConstraints);

    btnSortLicense.setText("Sort");
    btnSortLicense.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btnSortLicenseActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 10, 0, 0);
    add(btnSortLicense, gridBagConstraints);

    lblAllowSorting.setText("Allow to Sort License File");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    add(lblAllowSorting, gridBagConstraints);
    lblAllowSorting.getAccessibleContext().setAccessibleName("");

    checkAllowToSort.setBackground(Color.WHITE);
    checkAllowToSort.setName("checkAllowToSort"); // NOI18N
    checkAllowToSort.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(7, 10, 10, 10);
    add(checkAllowToSort, gridBagConstraints);
    
    // The filler sits in column 4 with the only horizontal weight, so it takes all extra width and
    // columns 0 to 3 keep their preferred widths on the left.
    filler1.setOpaque(false);
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 4;
    gridBagConstraints1.gridy = 12;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx = 1;
    add(filler1, gridBagConstraints1);

    pnlDSLSSettings.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 11;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    add(pnlDSLSSettings, gridBagConstraints);

    lblMonitorIP.setText("Monitor Connection IP");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    add(lblMonitorIP, gridBagConstraints);

    // Monitor IP and Filter Reservations both start selected, which is their value unless other
    // code clears them.
    chkMonitorIP.setSelected(true);
    chkMonitorIP.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    add(chkMonitorIP, gridBagConstraints);

    lblFilterReservations.setText("Filter Reservations");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    add(lblFilterReservations, gridBagConstraints);

    chkFilterReservations.setSelected(true);
    chkFilterReservations.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    add(chkFilterReservations, gridBagConstraints);

    lblFailoverInstance.setText("Failover Instance");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    add(lblFailoverInstance, gridBagConstraints);

    chkIsFailoverInstance.setOpaque(false);
    chkIsFailoverInstance.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        chkIsFailoverInstanceActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(7, 10, 10, 10);
    add(chkIsFailoverInstance, gridBagConstraints);
  }

  /**
   * Lets the user pick a file or a directory. The single filter accepts everything and only gives
   * the list its "License File" label, and the accept-all filter is removed so that label is the
   * only entry.
   */
  private void buttonBrowseLicenseActionPerformed(ActionEvent evt) {
    JFileChooser fchooserLic = new JFileChooser();
    fchooserLic.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    fchooserLic.addChoosableFileFilter(new FileFilter() {
      public boolean accept(File f) {
        return true;
      }

      @Override
      public String getDescription() {
        return "License File";
      }
    });
    fchooserLic.setAcceptAllFileFilterUsed(false);
    if (fchooserLic.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      File file = fchooserLic.getSelectedFile();
      if (file != null) {
        // append to the existing paths, separated by the path separator
        String path = file.getAbsolutePath();
        // Whitespace around the old text is trimmed, so old text made only of whitespace counts as
        // empty and is replaced. With ':' as separator, old "/a.lic" and a chosen "/b.lic" give
        // "/a.lic:/b.lic", and an old text that already ends in ':' gets no second separator.
        String old = textLicensePath.getText().trim();
        if (!old.isEmpty()) {
          if (!old.endsWith(File.pathSeparator)) {
            old += File.pathSeparator;
          }
          path = old + file.getAbsolutePath();
        }
        textLicensePath.setText(path);
      }
    }
  }

  private void checkWatchLicActionPerformed(ActionEvent evt) {
    // The interval spinner can be edited only while watching is checked.
    spinnerWatchLicInterval.setEnabled(checkWatchLic.isSelected());    
  }

  private void spinnerWatchLicIntervalStateChanged(ChangeEvent evt) {
  }

  private void chkIsClusterActionPerformed(ActionEvent evt) {
    showClusterInfo();
  }

  /**
   * Shows the cluster name and failover controls only while Is Cluster is checked. Hidden controls
   * keep their values, and they stay visible until this runs, because clicking the checkbox is the
   * only thing that calls it.
   */
  void showClusterInfo() {
    setVisible(
        chkIsCluster.isSelected(), 
        txtClusterName, lblClusterName,
        chkIsFailoverInstance, lblFailoverInstance);
  }

  /**
   * Sets visibility of the license related controls
   * @param licenseFileSupported True, if program currently is able to parse license file
   */
  public void setLicenseControlsVisible(boolean licenseFileSupported) {
    // The header label itself is never hidden; only its text changes. The cluster controls and the
    // date format panel are not affected.
    lblLicInfoHeader1.setText(licenseFileSupported ? "License Information" : "License Information not supported");
    // The varargs overload below is called here, not Component.setVisible, because an extra
    // argument follows the boolean.
    setVisible(
      licenseFileSupported,
      btnShowLicense, btnSortLicense, buttonBrowseLicense, 
      checkAllowToSort, checkManualPath, checkWatchLic, spinnerWatchLicInterval,
      textDefaultPath, textLicensePath,
      lblAllowSorting, lblLicPath1, lblSecLic1, lblSetPathMan, lblWatchInterval2, lblWatchLic1,
      licensePathScroll
    );
  }

  /**
   * A private overload of the inherited setVisible(boolean). A call with only a boolean resolves
   * to the inherited method and shows or hides the whole pane, and a call with an empty control
   * list does nothing.
   */
  private void setVisible(boolean visible, JComponent... controls) {
    for (JComponent control: controls) {
      control.setVisible(visible);
    }
  }

  private void txtClusterNameActionPerformed(ActionEvent evt) {
    
  }

  /**
   * Public way to reapply manual-mode state after checkManualPath is set in code. It passes a null
   * event, which the handler never reads.
   */
  public void manualPathChecked() {
    checkManualPathActionPerformed(null);
  }
  
  /**
   * In manual mode the path area becomes editable and Add is enabled. The default path gets a
   * strikethrough to show that getLicensePath no longer reads it.
   */
  private void checkManualPathActionPerformed(ActionEvent evt) {
    boolean manual = checkManualPath.isSelected();
    textLicensePath.setEditable(manual);
    buttonBrowseLicense.setEnabled(manual);
    // strike the font
    Font font = textDefaultPath.getFont();
    Map attr = font.getAttributes();
    // Stores the Boolean itself, so false turns the strikethrough off again when manual mode is
    // cleared. Building a new Font from the changed map keeps the family, style and size.
    attr.put(TextAttribute.STRIKETHROUGH, manual);
    font = new Font(attr);
    textDefaultPath.setFont(font);    
  }

  /**
   * Shows a message instead of opening viewers when the split path list is null or empty.
   * Otherwise it opens one LicenseViewer per path, using the window ancestor as owner.
   */
  private void btnShowLicenseActionPerformed(ActionEvent evt) {
    Window frame = SwingUtilities.getWindowAncestor(this);
    List<String> paths = getLicensePath();
    if (paths == null || paths.isEmpty()) {
      JOptionPane.showMessageDialog(frame, "No license path configured");
      return;
    }
    int i = 0;
    for (String path: paths) {
      LicenseViewer licenseViewer = new LicenseViewer(frame, path);
      licenseViewer.setVisible(true);
      // Each viewer is offset by its position in the path list, so several viewers do not stack
      // exactly on top of each other.
      shiftWindowPositionByIndex(licenseViewer, i++);
    }
  }

  /**
   * Moves popup window position by index to have windows shifted right and down on a screen
   * @param window to move
   * @param index to use
   */
  private void shiftWindowPositionByIndex(Window window, int index) {
    Point location = window.getLocation();
    // Offsets by 27 pixels per index on both axes, so index 0 stays in place and index 2 moves 54
    // pixels right and 54 down from where the window was placed.
    location.translate(index * 27, index * 27);
    window.setLocation(location);
  }

  private void btnSortLicenseActionPerformed(ActionEvent evt) {
    // Opens one sort dialog per path in list order, and the index sets each dialog's cascade
    // offset.
    List<String> paths = getLicensePath();
    int i = 0;
    for (String path: paths) {
      showSortDialog(path, i++);
    }
  }

  private void chkIsFailoverInstanceActionPerformed(ActionEvent evt) {
  }

  private void showSortDialog(String path, int i) {
    // Sort license
    try {
      // Reads the asset names from the license file. A read or parse failure jumps to the handler
      // below, so no dialog opens for this path.
      List<String> assets = LicenseProcessor.extractAssets(path);
      if (assetOrder != null && !assets.isEmpty()) {
        // Orders assets by their position in the stored order. List.sort is stable, so assets
        // missing from that order go last and keep their file order. For example, an order of [B,
        // A] and file assets [A, C, B] give the indices 1, MAX and 0, which sorts them to [B, A,
        // C].
        assets.sort(Comparator.comparingInt(this::assetIndex));
      }
      Window frame = SwingUtilities.getWindowAncestor(this);
      // The dialog is application-modal and uses the window ancestor as owner and centring
      // reference.
      JDialog popup = new JDialog(frame, "Asset Info Order", JDialog.ModalityType.APPLICATION_MODAL);
      popup.setModal(true);
      popup.setSize(new Dimension(400, 300));
      popup.setLocationRelativeTo(frame);
      popup.add(
          new AssetInfoSorter(assets) {
            @Override
            public void close() {
              popup.dispose();
            }

            @Override
            public boolean apply(List<String> order) {
              try {
                boolean valid = validateOrder(order, path);
                if (!valid) {
                  int answer = JOptionPane.showConfirmDialog(this,
                      "The order of assets violates the 'Named before Floating' recommendation. Are you sure to apply it?",
                      "Named before Floating violated",
                      JOptionPane.YES_NO_OPTION);
                  if (answer != JOptionPane.YES_OPTION) {
                    return false;
                  }
                }
                // The stored order is shared by every path, so applying it in one path's dialog
                // changes how assets are sorted in later dialogs for all paths.
                AdvancedPortDetails.this.assetOrder = order;
              } catch (IOException | ParseException e) {
                JOptionPane.showMessageDialog(this, "Error: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return false;
              }
              return true;
            }
          },
          BorderLayout.CENTER);
      shiftWindowPositionByIndex(popup, i);
      popup.setVisible(true);
    } catch (IOException | ParseException e) {
      // The user gets a short message while the logger records the full exception. The Sort loop
      // still moves on to the next path.
      JOptionPane.showMessageDialog(this, "Failed to read license file", "Error", JOptionPane.ERROR_MESSAGE);
      logger.error("Failed to read license file", e);
    }
  }

  private int assetIndex(String asset) {
    // Gives the asset's position in the stored order. An unknown asset gets Integer.MAX_VALUE,
    // which sorts it last, and comparingInt compares the values without subtracting them, so this
    // extreme value cannot overflow. The caller checks that assetOrder is non-null before using
    // this.
    int i = assetOrder.indexOf(asset);
    if (i < 0) {
      i = Integer.MAX_VALUE;
    }
    return i;
  }
  
  /**
   * Splits the manual or the default license path text into paths.
   *
   * @return list of license paths
   */
  public List<String> getLicensePath() {
    // The manual checkbox picks which text is split, so the default field's text is ignored in
    // manual mode even when the manual area is empty.
    return Port.splitLicensePath(
        (checkManualPath.isSelected() ? textLicensePath : textDefaultPath).getText()
      );
  }

  /**
   * Processes the license file in the given order and sends the output to a NullWriter, which
   * throws it away. Only the processor's named-before-floating result is returned.
   */
  private boolean validateOrder(List<String> order, String path) throws IOException, ParseException {
    LicenseProcessor sorter = new LicenseProcessor();
    sorter.process(new FileReader(path), new NullWriter(), order);
    return sorter.isNamedBeforeFloating();
  }

  /**
   * These controls have package access; the last five fields below are private.
   */
  JButton buttonBrowseLicense;
  JCheckBox checkAllowToSort;
  JCheckBox checkManualPath;
  JCheckBox checkWatchLic;
  JCheckBox chkFilterReservations;
  JCheckBox chkIsCluster;
  JCheckBox chkIsFailoverInstance;
  JCheckBox chkMonitorIP;
  JPanel filler1;
  JLabel lblAllowSorting;
  JLabel lblClusterName;
  JLabel lblFilterReservations;
  JLabel lblIsCluster;
  JLabel lblLicInfoHeader1;
  JLabel lblLicPath1;
  JLabel lblMonitorIP;
  JLabel lblSecLic1;
  JLabel lblSetPathMan;
  JLabel lblWatchInterval2;
  JLabel lblWatchLic1;
  DSLSDateFormatSettings pnlDSLSSettings;
  JSpinner spinnerWatchLicInterval;
  JTextField textDefaultPath;
  JTextArea textLicensePath;
  JTextField txtClusterName;
  private JButton btnShowLicense;
  private JButton btnSortLicense;
  /**
   * Null until it is set or a Sort dialog applies an order. When it is non-null, it orders the
   * assets shown in each new sort dialog.
   */
  private List<String> assetOrder;
  private JScrollPane licensePathScroll;
  private JLabel lblFailoverInstance;
}
