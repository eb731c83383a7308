/*
 * Edits the host name or IP of a license server inside a titled panel. initGUI builds a single
 * labeled text field, loadDataImpl copies the server's host into it, and saveFields writes the
 * field back to the server. saveData rejects an empty host with an error dialog, copies the field
 * into the inherited data object only when the configuration's server list contains it, then
 * delegates to the superclass save and reports success.
 */
package broker.configtool.tabs;

import broker.configtool.tree.nodes.ConfigTreeNode;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import project.configXml.LicenseServer;

public class LicenseServerDetailsTab extends AbstractTab<LicenseServer> {	

	private static Logger logger=LoggerFactory.getLogger(LicenseServerDetailsTab.class);
        
        private JLabel lblHost;
    	private JTextField textHost;

        @Override
        public void initGUI () {
            initComponents();
        }

	private void initComponents()
	{
		lblHost = new JLabel();
		textHost = new JTextField();

		setBorder(BorderFactory.createTitledBorder("License Manager"));
		setLayout(new GridBagLayout());

		// The doubled backslash is a Java escape, so the label shows a single backslash.
		lblHost.setText("Host Name \\  IP ");
		lblHost.setToolTipText("Use the same as configured in OpenLM Configuration");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		add(lblHost, gridBagConstraints);

		textHost.setToolTipText("");
		// Minimum and preferred sizes match so the field keeps 200 pixels even when the panel is
		// squeezed.
		textHost.setMinimumSize(new Dimension(200, 20));
		textHost.setName("textHost"); // NOI18N
		textHost.setPreferredSize(new Dimension(200, 20));
		textHost.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				textHostKeyReleased(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		// The weights give this cell all spare space; with no fill and a first-line-start anchor,
		// the field keeps its size and both controls sit in the top-left corner.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(7, 10, 10, 10);
		add(textHost, gridBagConstraints);
	}   

    private void textHostKeyReleased(KeyEvent evt)
    {
    }

	@Override
	public void loadDataImpl(LicenseServer data) {	
		textHost.setText(data.getHost());
	}
	
	@Override
	protected void saveFields(LicenseServer data) {
		data.setHost(textHost.getText());
	}   
	
	@Override
	public boolean saveData(ConfigTreeNode node) {
            boolean result = false;
            
            String hostName = textHost.getText();
            // Only an exactly empty string is rejected; a host made only of spaces passes this
            // test.
            if(hostName.equals("")) {
            	JOptionPane.showMessageDialog(this,
		"The field Host\\IP cannot be left blank!",messageBoxTitle,
		JOptionPane.ERROR_MESSAGE);
            	// Focus returns to the field and false is returned before anything is written.
            	textHost.requestFocus();
		return false;
            }

            // Membership uses LicenseServer equality; when data is not found the field is not
            // copied, yet the superclass save below still runs.
            if(configUtility.getServers().contains(data)) {
                    saveFields(data);
            }
            // The success dialog and debug log appear only when the superclass save returns true.
            result = super.saveData();
            if(result)
            {
                    JOptionPane.showMessageDialog(this,"Data saved successfully","Save",JOptionPane.PLAIN_MESSAGE);
                    logger.debug("Updated config data saved successfully");
            }
            logger.info("License Server details saved");
		return result;
	}
}
