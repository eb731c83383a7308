/*
 * Tells a tab's listeners that its data is being edited or that an edit was applied.
 */
package broker.configtool.event;

import java.util.EventObject;

public class DataChangeEvent extends EventObject {

    public DataChangeEvent(Object source) {
        super(source);
    }
}
