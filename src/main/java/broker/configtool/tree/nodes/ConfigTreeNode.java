/*
 * A node of the configuration tree holding one object of the configuration (a server, a port, a
 * command...) or a group label. The tree shows data.toString() as the node's label.
 */
package broker.configtool.tree.nodes;

import javax.swing.tree.DefaultMutableTreeNode;

public class ConfigTreeNode<D> extends DefaultMutableTreeNode {

    public ConfigTreeNode(D data) {
        super(data);
    }

    @SuppressWarnings("unchecked")
    public D getData() {
        return (D) getUserObject();
    }

    // Every node of the tree is a ConfigTreeNode, so tabs can reach the parent's data directly
    @Override
    public ConfigTreeNode getParent() {
        return (ConfigTreeNode) super.getParent();
    }

    @Override
    public ConfigTreeNode getChildAt(int index) {
        return (ConfigTreeNode) super.getChildAt(index);
    }
}
