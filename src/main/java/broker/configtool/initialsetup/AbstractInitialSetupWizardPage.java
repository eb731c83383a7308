/*
 * A page of the initial setup wizard. The wizard sets itself into the page before showing it and
 * calls init each time the page is shown, so the page can reset what it shows.
 */
package broker.configtool.initialsetup;

import javax.swing.JPanel;

public abstract class AbstractInitialSetupWizardPage extends JPanel {

    /** The wizard showing this page; the page hands its outcome to it. */
    InitialSetupWizard wizard;

    abstract void init();
}
