package siemens.DirXjdiscover.api.swing;

import java.text.Collator;
import java.util.Comparator;

import siemens.DirXjdiscover.api.nodes.Node;

/**
 * Compares objects by their display names, in the order of the default locale; null names come first.
 */
public class DisplayNameComparator implements Comparator<Object> {

    private final Collator collator = Collator.getInstance();

    /**
     * Creates the comparator.
     */
    public DisplayNameComparator() {
    }

    /**
     * Returns the display name of an object: the node's display name, else {@code toString()}.
     *
     * @param obj the object; may be null
     * @return the display name, or null
     */
    public String getDisplayName(Object obj) {
        if (obj instanceof Node node) {
            return node.getDisplayName();
        }
        return obj != null ? obj.toString() : null;
    }

    @Override
    public int compare(Object o1, Object o2) {
        String name1 = getDisplayName(o1);
        String name2 = getDisplayName(o2);
        if (name1 == null || name2 == null) {
            return name1 == null ? (name2 == null ? 0 : -1) : 1;
        }
        return collator.compare(name1, name2);
    }
}
