package siemens.DirXjdiscover.core;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeNamePath;
import siemens.DirXjdiscover.api.nodes.NodeOp;
import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * Back/forward list of recorded selections for one view, capped at m_hiwater entries; m_idx points
 * at the current entry or is -1 when empty.
 */
public class History {

    private Vector<Item> m_ids;  
    private int m_idx;
    private int m_hiwater;
    private int m_lowwater;

    public History() {
        m_ids = new Vector<Item>();
        m_idx = -1;
        // With 20 and 19, a full list drops 20 - 19 = 1 oldest entry per add; the gap between the
        // two marks is how many are dropped at once.
        m_hiwater = 20;
        m_lowwater = m_hiwater - 1;
    }

    public void add(TopComponent tc, Node[] nodes) {
        if(nodes.length == 0)
            return;
        Item newItem = new Item(tc, nodes);
        Item current = getCurrent();
        // Re-selecting the current entry records nothing, so repeated events for the same
        // selection do not fill the list.
        if(current != null && newItem.equals(current))
            return;
        // Adding after going back discards every entry ahead of the current one, as a browser
        // does.
        while(m_idx+1 < m_ids.size())
            removeAt(m_idx+1);
        // Runs when the new entry would be the 21st. The oldest entries are removed and m_idx is
        // shifted down by the same count, so it still points at the last kept entry.
        if(m_idx+1 >= m_hiwater) {
            int n = m_hiwater - m_lowwater;
            for(int i = 0; i < n; i++)
                removeAt(0);
            m_idx -= n;
        }
        m_ids.addElement(newItem);
        m_idx++;
    }

    public int getCount() {
        return m_ids.size();
    }

    public Item getCurrent() {
        Item id = null;
        if(m_idx >= 0 && m_idx < getCount())
            id = m_ids.elementAt(m_idx);
        return id;
    }

    public Item getPrevious() {
        return allowBack() ? m_ids.elementAt(m_idx - 1) : null;
    }

    public Item getNext() {
        return allowForward() ? m_ids.elementAt(m_idx + 1) : null;
    }

    public boolean allowBack() {
        return m_idx > 0;
    }

    public boolean allowForward() {
        return m_idx + 1 < getCount();
    }

    /**
     * A step that would pass the first entry returns null and leaves m_idx where it was.
     */
    public Item back(int step) {
        if(m_idx - step < 0)
            return null;
        m_idx -= step;
        return m_ids.elementAt(m_idx);
    }

    public Item forward(int step) {
        if(step + m_idx >= getCount())
            return null;
        m_idx += step;
        return m_ids.elementAt(m_idx);
    }

    /**
     * Items are destroyed before removal, so their references are dropped even if a caller still
     * holds the Item.
     */
    private void removeAt(int index) {
        m_ids.elementAt(index).destroy();
        m_ids.removeElementAt(index);
    }

    /**
     * Holds the component and nodes only weakly, so history never keeps them alive. The name
     * paths, taken relative to the component's root, let the nodes be found again once the
     * originals are gone.
     */
    public class Item {
        private WeakReference<TopComponent> tcRef;
        private WeakReference<Node>[] nodesRef;
        private NodeNamePath nodeNamePaths[];
        private long time;

        public Item(TopComponent tc, Node[] nodes) {
            tcRef = new WeakReference<TopComponent>(tc);
            nodesRef = new WeakReference[nodes.length];
            nodeNamePaths = new NodeNamePath[nodes.length];
            Node root = tc.getRoot();
            for(int i = 0; i < nodes.length; i++) {
                nodesRef[i] = new WeakReference<Node>(nodes[i]);
                nodeNamePaths[i] = new NodeNamePath(nodes[i], root);
            }
            time = System.currentTimeMillis();
        }

        public void destroy() {
            tcRef = null;
            nodesRef = null;
            nodeNamePaths = null;
        }

        public TopComponent getTopComponent() {
            return tcRef.get();
        }

        public NodeNamePath[] getNodeNamePaths() {
            return nodeNamePaths;
        }

        public Node[] getNodes() {
            TopComponent tc = getTopComponent();
            if(tc == null) {
                return Node.EMPTY_ARRAY;
            }
            Node root = tc.getRoot();
            ArrayList<Node> nodes = new ArrayList<Node>(nodesRef.length);
            for(int i = 0; i < nodesRef.length; i++) {
                Node n = null;
                WeakReference<Node> nRef = nodesRef[i];
                if(nRef != null) {
                    n = nRef.get();
                    // A node with no parent counts as removed from the tree. Its reference is
                    // cleared so later calls go straight to the path lookup.
                    if(n == null || n.getParent() == null) {
                        nodesRef[i] = null;
                        n = null;
                    }
                }
                if(n == null) {
                    n = NodeOp.path2node(nodeNamePaths[i], root);
                }
                if(n != null) {
                    nodes.add(n);
                }
            }
            // Nodes that cannot be found by path are left out, so the result can be shorter than
            // the recorded selection.
            return nodes.toArray(new Node[nodes.size()]);
        }

        /**
         * The callback runs once: at once if every node is still live, otherwise when the last
         * pending lookup reports back. Nodes found asynchronously are appended after the live
         * ones.
         */
        public void getNodesAsync(final NodeOp.NodesRunnable runnable) {
            TopComponent tc = getTopComponent();
            if(tc == null) {
                runnable.run(Node.EMPTY_ARRAY);
                return;
            }
            Node root = tc.getRoot();
            final ArrayList<Node> nodes = new ArrayList<Node>(nodesRef.length);
            final int[] asyncCount = new int[1];
            for(int i = 0; i < nodesRef.length; i++) {
                Node n = null;
                WeakReference<Node> nRef = nodesRef[i];
                if(nRef != null) {
                    n = nRef.get();
                    if(n == null || n.getParent() == null) {
                        nodesRef[i] = null;
                        n = null;
                    }
                }
                if(n != null) {
                    nodes.add(n);
                } else {
                    asyncCount[0]++;
                    NodeOp.path2nodeAsync(nodeNamePaths[i], root,
                                          new NodeOp.NodeRunnable() {
                                              public void run(Node node) {
                                                  if(node != null) {
                                                      nodes.add(node);
                                                  }
                                                  asyncCount[0]--;
                                                  if(asyncCount[0] == 0) {
                                                      runnable.run(nodes.toArray(new Node[nodes.size()]));
                                                  }
                                              }
                                          });
                }
            }
            if(asyncCount[0] == 0) {
                runnable.run(nodes.toArray(new Node[nodes.size()]));
            }
        }

        public long getTime() {
            return time;
        }

        /**
         * Overload, not Object.equals. Nodes are compared by identity where both are still live,
         * otherwise by name path; the component must be the same instance.
         */
        public boolean equals(Item item) {
            if(getTopComponent() == item.getTopComponent() &&
               nodesRef.length ==  item.nodesRef.length) {
                for(int i = 0; i < nodeNamePaths.length; i++) {
                    Node n1 = (nodesRef[i] != null) ? nodesRef[i].get() : null;
                    Node n2 = (item.nodesRef[i] != null) ? item.nodesRef[i].get() : null;
                    if(n1 != null && n2 != null) {
                        if(n1 != n2) {
                            return false;
                        }
                    } else if(!(nodeNamePaths[i].equals(item.nodeNamePaths[i]))) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }
}
