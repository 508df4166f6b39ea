package siemens.DirXjdiscover.api.nodes;

import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * A node of a tree: name, display name, icon, children and named string properties, with listeners
 * for structural and property events. Events are delivered on the caller's thread to the node's own
 * listeners and to the <code>Children*</code> listeners of all its ancestors. Equality is identity.
 */
public class Node {

    /** An empty node array. */
    public static final Node[] EMPTY_ARRAY = new Node[0];

    private final NodeChildren children;
    private volatile Node parent;
    private String name;
    private String displayName;
    private String shortDescription;
    private String iconBase;
    private final Map<String, String> propertyStrings = new ConcurrentHashMap<>();

    private final List<NodeListener> nodeListeners = new CopyOnWriteArrayList<>();
    private final List<NodeListener> childrenNodeListeners = new CopyOnWriteArrayList<>();
    private final List<PropertyChangeListener> propertyListeners = new CopyOnWriteArrayList<>();
    private final List<PropertyChangeListener> childrenPropertyListeners = new CopyOnWriteArrayList<>();

    /** Creates a node that can hold children. */
    public Node() {
        this.children = NodeChildren.createDefault();
    }

    /**
     * Creates a node with the given children strategy.
     *
     * @param children {@link NodeChildren#LEAF} for a node without children
     */
    public Node(NodeChildren children) {
        this.children = (children == NodeChildren.LEAF) ? children : NodeChildren.createDefault();
    }

    // name, display name, description, icon ----------------------------------------------------

    /**
     * Returns the programmatic name.
     *
     * @return the name, or null
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the programmatic name; fires "name" (and "displayName" while no display name is set).
     *
     * @param name the new name
     */
    public void setName(String name) {
        String old = this.name;
        this.name = name;
        firePropertyChange("name", old, name); //NOI18N
        if (displayName == null) {
            firePropertyChange("displayName", old, name); //NOI18N
        }
    }

    /**
     * Returns the display name; it defaults to the name.
     *
     * @return the display name
     */
    public String getDisplayName() {
        return (displayName != null) ? displayName : name;
    }

    /**
     * Sets the display name; fires "displayName".
     *
     * @param displayName the new display name, null to use the name
     */
    public void setDisplayName(String displayName) {
        String old = getDisplayName();
        this.displayName = displayName;
        firePropertyChange("displayName", old, getDisplayName()); //NOI18N
    }

    /**
     * Returns the short description (tool tip).
     *
     * @return the description, or null
     */
    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * Sets the short description; fires "shortDescription".
     *
     * @param shortDescription the new description
     */
    public void setShortDescription(String shortDescription) {
        String old = this.shortDescription;
        this.shortDescription = shortDescription;
        firePropertyChange("shortDescription", old, shortDescription); //NOI18N
    }

    /**
     * Returns the classpath path of the 16x16 icon image.
     *
     * @return the icon path, or null
     */
    public String getIconBase() {
        return iconBase;
    }

    /**
     * Sets the classpath path of the 16x16 icon image, e.g.
     * "siemens/DirXjdiscover/core/resources/view16.gif"; a "16" just before the extension is replaced
     * by "32" for the 32x32 icon (the 16x16 one serves if that is missing). Fires "icon".
     *
     * @param iconBase the icon path
     */
    public void setIconBase(String iconBase) {
        String old = this.iconBase;
        this.iconBase = iconBase;
        firePropertyChange("icon", old, iconBase); //NOI18N
    }

    /**
     * Returns the icon of the given kind.
     *
     * @param type a <code>java.beans.BeanInfo.ICON_*</code> constant
     * @return the icon, or null when the node has none
     */
    public Icon getIcon(int type) {
        String path = iconBase;
        if (path == null) {
            return null;
        }
        if (type == BeanInfo.ICON_COLOR_32x32 || type == BeanInfo.ICON_MONO_32x32) {
            int dot = path.lastIndexOf('.');
            if (dot >= 2 && path.startsWith("16", dot - 2)) { //NOI18N
                Icon icon = IconCache.getIcon(path.substring(0, dot - 2) + "32" + path.substring(dot)); //NOI18N
                if (icon != null) {
                    return icon;
                }
            }
        }
        return IconCache.getIcon(path);
    }

    /**
     * Returns the help context of this node.
     *
     * @return {@link HelpCtx#DEFAULT_HELP}
     */
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    // properties --------------------------------------------------------------------------------

    /**
     * Returns a named string property, e.g. an XML attribute without a bean property.
     *
     * @param name the property name
     * @return the value, or null
     */
    public String getPropertyString(String name) {
        return propertyStrings.get(name);
    }

    /**
     * Sets a named string property; fires a property change under that name.
     *
     * @param name the property name
     * @param value the value, null removes it
     */
    public void setPropertyString(String name, String value) {
        String old = (value == null) ? propertyStrings.remove(name) : propertyStrings.put(name, value);
        firePropertyChange(name, old, value);
    }

    /**
     * Returns the descriptors of the bean properties that can be shown and edited.
     *
     * @return an empty array; {@link AbstractNode} returns its static descriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return new PropertyDescriptor[0];
    }

    /**
     * Returns the node another panel shows in place of this one.
     *
     * @param kind 0: the root of a list panel, 1: the node of a properties panel
     * @return this node; null means nothing to show
     */
    public Node getRelatedNode(int kind) {
        return this;
    }

    /**
     * Tells whether a panel showing this node may hide itself when the node has no children.
     *
     * @return true
     */
    public boolean getCanHideIfEmpty() {
        return true;
    }

    /** Reloads the node's own data; does nothing by default. */
    public void refresh() {
    }

    /** Reloads the children; does nothing by default. */
    public void refreshChildren() {
    }

    // hierarchy ---------------------------------------------------------------------------------

    /**
     * Returns the parent.
     *
     * @return the parent, null for a root or a removed node
     */
    public Node getParent() {
        return parent;
    }

    /**
     * Tells whether this node cannot have children.
     *
     * @return true for {@link NodeChildren#LEAF}
     */
    public boolean isLeaf() {
        return children.list == null;
    }

    /**
     * Returns the children in order.
     *
     * @return the children, never null
     */
    public Node[] getChildren() {
        return isLeaf() ? EMPTY_ARRAY : children.list.toArray(EMPTY_ARRAY);
    }

    /**
     * Returns the children that are instances of the given class, in order.
     *
     * @param <T> the node type
     * @param type the class
     * @return the matching children, never null
     */
    @SuppressWarnings("unchecked")
    public <T extends Node> T[] getChildren(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Node child : getChildren()) {
            if (type.isInstance(child)) {
                result.add((T) child);
            }
        }
        return result.toArray((T[]) Array.newInstance(type, result.size()));
    }

    /**
     * Returns the first child with the given name.
     *
     * @param name the exact name
     * @return the child, or null
     */
    public Node getChild(String name) {
        for (Node child : getChildren()) {
            if (Objects.equals(name, child.getName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the child at an index.
     *
     * @param index the index
     * @return the child, or null when the index is out of range
     */
    public Node getChildAt(int index) {
        Node[] nodes = getChildren();
        return (index >= 0 && index < nodes.length) ? nodes[index] : null;
    }

    /**
     * Returns the number of children.
     *
     * @return the count
     */
    public int getChildCount() {
        return isLeaf() ? 0 : children.list.size();
    }

    /**
     * Returns the index of a child.
     *
     * @param child the child
     * @return the index, or -1
     */
    public int getIndexOfChild(Node child) {
        return isLeaf() ? -1 : children.list.indexOf(child);
    }

    /**
     * Appends a child, sets its parent and fires childrenAdded.
     *
     * @param child the new child
     * @throws IllegalStateException if this node is a leaf
     */
    public void addChild(Node child) {
        if (isLeaf()) {
            throw new IllegalStateException("leaf node"); //NOI18N
        }
        children.list.add(child);
        child.parent = this;
        fireChildrenEvent(new NodeChildrenEvent(this, new Node[] {child}), true);
    }

    /**
     * Removes a child, clears its parent and fires childrenRemoved; does nothing if it is no child.
     *
     * @param child the child
     */
    public void removeChild(Node child) {
        if (isLeaf() || !children.list.remove(child)) {
            return;
        }
        child.parent = null;
        fireChildrenEvent(new NodeChildrenEvent(this, new Node[] {child}), false);
    }

    // listeners ---------------------------------------------------------------------------------

    /**
     * Adds a listener for this node's structural events.
     *
     * @param l the listener
     */
    public void addNodeListener(NodeListener l) {
        nodeListeners.add(l);
    }

    /**
     * Removes a listener added with {@link #addNodeListener(NodeListener)}.
     *
     * @param l the listener
     */
    public void removeNodeListener(NodeListener l) {
        nodeListeners.remove(l);
    }

    /**
     * Adds a listener for the structural events of all descendants, current and future.
     *
     * @param l the listener
     */
    public void addChildrenNodeListener(NodeListener l) {
        childrenNodeListeners.add(l);
    }

    /**
     * Removes a listener added with {@link #addChildrenNodeListener(NodeListener)}.
     *
     * @param l the listener
     */
    public void removeChildrenNodeListener(NodeListener l) {
        childrenNodeListeners.remove(l);
    }

    /**
     * Adds a listener for this node's property changes.
     *
     * @param l the listener
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyListeners.add(l);
    }

    /**
     * Removes a listener added with {@link #addPropertyChangeListener(PropertyChangeListener)}.
     *
     * @param l the listener
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyListeners.remove(l);
    }

    /**
     * Adds a listener for the property changes of all descendants, current and future.
     *
     * @param l the listener
     */
    public void addChildrenPropertyChangeListener(PropertyChangeListener l) {
        childrenPropertyListeners.add(l);
    }

    /**
     * Removes a listener added with {@link #addChildrenPropertyChangeListener(PropertyChangeListener)}.
     *
     * @param l the listener
     */
    public void removeChildrenPropertyChangeListener(PropertyChangeListener l) {
        childrenPropertyListeners.remove(l);
    }

    /**
     * Fires a property change of this node, unless both values are equal and not null.
     *
     * @param name the property name, null for several properties
     * @param oldValue the old value
     * @param newValue the new value
     */
    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        if (oldValue != null && oldValue.equals(newValue)) {
            return;
        }
        PropertyChangeEvent e = new PropertyChangeEvent(this, name, oldValue, newValue);
        for (PropertyChangeListener l : propertyListeners) {
            l.propertyChange(e);
        }
        for (Node n = parent; n != null; n = n.parent) {
            for (PropertyChangeListener l : n.childrenPropertyListeners) {
                l.propertyChange(e);
            }
        }
    }

    private void fireChildrenEvent(NodeChildrenEvent e, boolean added) {
        for (NodeListener l : nodeListeners) {
            notify(l, e, added);
        }
        for (Node n = parent; n != null; n = n.parent) {
            for (NodeListener l : n.childrenNodeListeners) {
                notify(l, e, added);
            }
        }
    }

    private static void notify(NodeListener l, NodeChildrenEvent e, boolean added) {
        if (added) {
            l.childrenAdded(e);
        } else {
            l.childrenRemoved(e);
        }
    }
}
