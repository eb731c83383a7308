/*
 * Builds the configuration tree: root -> "License Servers" -> servers -> ports -> the port's
 * Commands, Vendors and Log Files groups; root -> Advanced Settings.
 */
package broker.configtool.tree;

import broker.configtool.tree.nodes.ConfigTreeNode;

import java.util.List;

import project.configXml.ConfigFile;
import project.configXml.LicenseServer;
import project.configXml.Port;

/**
 * build walks the configuration top down, handing each server to createServerNode and each of its
 * ports to createPortNode, which adds three group nodes that createGroupNode fills through
 * updateTreeNodeChildren. updateTreeNodeChildren can also be called later on an existing group to
 * rebuild its children from the current list.
 */
public class ConfigTreeBuilder {

    public static ConfigTreeNode<Object> build(ConfigFile config) {
        ConfigTreeNode<Object> root = new ConfigTreeNode<>("Broker");
        ConfigTreeNode<String> servers = new ConfigTreeNode<>("License Servers");
        for (LicenseServer server : config.getServers()) {
            servers.add(createServerNode(server));
        }
        root.add(servers);
        // Holds the AdvanceSettings object itself, whose toString gives the label Advanced
        // Settings.
        root.add(new ConfigTreeNode<>(config.getAdvanceSettings()));
        return root;
    }

    public static ConfigTreeNode<LicenseServer> createServerNode(LicenseServer server) {
        ConfigTreeNode<LicenseServer> node = new ConfigTreeNode<>(server);
        for (Port port : server.getPorts()) {
            node.add(createPortNode(port));
        }
        return node;
    }

    /**
     * PortDetailsTab refreshes the groups by position, so the order Commands, Vendors, Log Files
     * must stay.
     */
    public static ConfigTreeNode<Port> createPortNode(Port port) {
        ConfigTreeNode<Port> node = new ConfigTreeNode<>(port);
        node.add(createGroupNode("Commands", port.getCommands()));
        node.add(createGroupNode("Vendors", port.getVendors()));
        node.add(createGroupNode("Log Files", port.getLogFiles()));
        return node;
    }

    public static void updateTreeNodeChildren(List<?> items, ConfigTreeNode node) {
        // Clearing first makes a repeat call replace the children instead of appending to them; an
        // empty list leaves the group with no children.
        node.removeAllChildren();
        for (Object item : items) {
            // Each item becomes the node's user object, so its toString is the label, e.g. a
            // Command shows its name.
            node.add(new ConfigTreeNode<>(item));
        }
    }

    private static ConfigTreeNode<String> createGroupNode(String label, List<?> items) {
        ConfigTreeNode<String> group = new ConfigTreeNode<>(label);
        updateTreeNodeChildren(items, group);
        return group;
    }
}
