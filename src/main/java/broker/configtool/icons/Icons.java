/*
 * Loads the tool's icons from the resources beside this class (broker/configtool/icons).
 */
package broker.configtool.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons {

    public static Icon get(String fileName) {
        return new ImageIcon(Icons.class.getResource("/broker/configtool/icons/" + fileName));
    }
}
