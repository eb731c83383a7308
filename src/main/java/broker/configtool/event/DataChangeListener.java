/*
 * Listener of a tab's data changes; the main window uses applyChanges to refresh the tree.
 */
package broker.configtool.event;

import java.util.EventListener;

public interface DataChangeListener extends EventListener {

    void beginEditing(DataChangeEvent evt);

    void applyChanges(DataChangeEvent evt);
}
