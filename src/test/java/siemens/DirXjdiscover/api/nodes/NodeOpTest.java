/*
 * Tests NodeOp lookups by NodeNamePath. A path is built from a node up to a root and then resolved
 * against that root, or against another tree with the same names. A missing step or a null root
 * gives null. The asynchronous lookup hands its result to a callback on the event thread, and only
 * after the call has returned. The node helper builds each tree by naming a node and adding it
 * under its parent.
 */
package siemens.DirXjdiscover.api.nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class NodeOpTest {

    /**
     * Creates a named node and adds it as the last child of parent; a null parent leaves the node
     * as a root.
     */
    private static Node node(Node parent, String name) {
        Node node = new Node();
        node.setName(name);
        if (parent != null) {
            parent.addChild(node);
        }
        return node;
    }

    @Test
    void namePathLeadsBackToTheNode() {
        Node root = node(null, "root");
        Node a = node(root, "a");
        // The name holds slashes and a colon, so the round trip shows that such characters stay
        // inside one step of the path.
        Node url = node(a, "http://host/page.html");
        // A sibling next to the target means the lookup has to pick a child by name, not by
        // position.
        node(a, "other");

        NodeNamePath path = new NodeNamePath(url, root);
        assertSame(url, NodeOp.path2node(path, root));
        // A path from the root to itself resolves to the root.
        assertSame(root, NodeOp.path2node(new NodeNamePath(root, root), root));

        // another tree with the same names gives an equal path and its own node
        Node root2 = node(null, "x");
        // The second root is named "x", not "root", so the equal paths checked next show that the
        // root's own name is not compared.
        Node url2 = node(node(root2, "a"), "http://host/page.html");
        assertEquals(path, new NodeNamePath(url2, root2));
        assertEquals(path.hashCode(), new NodeNamePath(url2, root2).hashCode());
        assertSame(url2, NodeOp.path2node(path, root2));
        // The path of a has one step fewer, so it differs from the path of url.
        assertNotEquals(path, new NodeNamePath(a, root));
    }

    @Test
    void missingStepOrRootGivesNull() {
        Node root = node(null, "root");
        Node b = node(node(root, "a"), "b");
        NodeNamePath path = new NodeNamePath(b, root);
        // With a null root there is nothing to resolve against, and the lookup returns null.
        assertNull(NodeOp.path2node(path, null));
        // Removing "a" breaks the first step of the path, so the lookup of b fails.
        root.removeChild(root.getChild("a"));
        assertNull(NodeOp.path2node(path, root));
    }

    @Test
    void asyncLookupCallsBackLaterOnTheEventThread() throws Exception {
        Node root = node(null, "root");
        Node a = node(root, "a");
        AtomicReference<Node> found = new AtomicReference<>();
        AtomicBoolean onEdt = new AtomicBoolean();
        // The lookup is started on the event thread, and found is checked before that task ends;
        // null there shows the callback is queued rather than run inside path2nodeAsync.
        EventQueue.invokeAndWait(() -> {
            NodeOp.path2nodeAsync(new NodeNamePath(a, root), root, n -> {
                found.set(n);
                onEdt.set(EventQueue.isDispatchThread());
            });
            assertNull(found.get(), "called back synchronously");
        });
        // An empty task waits for the event thread to work through what was queued before it,
        // which gives the callback its turn.
        EventQueue.invokeAndWait(() -> { });
        assertSame(a, found.get());
        assertTrue(onEdt.get());
        // The test thread is not the event thread, so the true in onEdt can only have come from
        // the callback.
        assertFalse(EventQueue.isDispatchThread());
    }
}
