/*
 * A panel where the user puts a license file's assets in order by dragging them within a list.
 * Apply hands the order to apply and closes when apply accepts it; Cancel just closes. The
 * subclass decides what applying and closing mean (the port form stores the order and disposes
 * its dialog).
 */
package broker.configtool.tabs.dnd;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

public abstract class AssetInfoSorter extends JPanel {
    private final DefaultListModel<String> model = new DefaultListModel<>();
    private final JList<String> list = new JList<>(model);

    public AssetInfoSorter(List<String> assets) {
        model.addAll(assets);
        list.setName("assetList"); // NOI18N
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setDragEnabled(true);
        list.setDropMode(DropMode.INSERT);
        list.setTransferHandler(new MoveHandler());

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 10, 5, 10);
        add(new JLabel("Drag the assets into the order the license file should have"), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(0, 10, 5, 10);
        add(new JScrollPane(list), gbc);

        JButton apply = new JButton("Apply");
        // A copy, so later drags in this list do not change an order already handed out.
        apply.addActionListener(e -> {
            if (apply(Collections.list(model.elements()))) {
                close();
            }
        });
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(5, 10, 10, 5);
        add(apply, gbc);

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> close());
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.insets = new Insets(5, 5, 10, 10);
        add(cancel, gbc);
    }

    /**
     * @param order the assets in the order the user chose
     * @return true when the order is accepted and the sorter may close
     */
    public abstract boolean apply(List<String> order);

    public abstract void close();

    /** Moves the dragged item to the drop point; only drags that start in this list are taken. */
    private class MoveHandler extends TransferHandler {
        private int from = -1;

        @Override
        public int getSourceActions(JComponent c) {
            return MOVE;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            from = list.getSelectedIndex();
            return from < 0 ? null : new StringSelection(list.getSelectedValue());
        }

        @Override
        public boolean canImport(TransferSupport support) {
            return support.isDrop() && from >= 0 && support.isDataFlavorSupported(DataFlavor.stringFlavor);
        }

        @Override
        public boolean importData(TransferSupport support) {
            if (!canImport(support)) {
                return false;
            }
            int to = ((JList.DropLocation) support.getDropLocation()).getIndex();
            // Removing the item first shifts every later index down by one.
            if (to > from) {
                to--;
            }
            model.add(to, model.remove(from));
            list.setSelectedIndex(to);
            return true;
        }

        @Override
        protected void exportDone(JComponent source, Transferable data, int action) {
            from = -1;
        }
    }
}
