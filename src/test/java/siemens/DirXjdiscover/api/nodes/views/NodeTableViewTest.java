/*
 * Tests that NodeTableView follows its root's children. The node count tracks children being added
 * and removed, and removing the selected child clears the selection and fires one selection event
 * with no nodes. The whole test runs on the event thread, since it builds Swing components.
 */
package siemens.DirXjdiscover.api.nodes.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.nodes.Node;

class NodeTableViewTest {

    @Test
    void countsFollowTheChildrenOfTheRoot() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Node root = new Node();
            Node a = new Node();
            root.addChild(a);
            root.addChild(new Node());
            NodeTableView view = new NodeTableView();
            List<Node[]> events = new ArrayList<>();
            view.addNodeSelectionListener(e -> events.add(e.getNodes()));
            view.setRoot(root);
            view.setSelectedNodes(new Node[] {a});
            assertEquals(2, view.getNodeCount());
            assertEquals(1, view.getSelectedNodeCount());

            // Adding an unselected child leaves the selection alone.
            root.addChild(new Node());
            assertEquals(3, view.getNodeCount());
            assertEquals(1, view.getSelectedNodeCount());

            root.removeChild(a);
            assertEquals(2, view.getNodeCount());
            assertEquals(0, view.getSelectedNodeCount());
            // Only the removal is recorded; the earlier setSelectedNodes call fired no event to
            // the listener.
            assertEquals(1, events.size());
            assertEquals(0, events.get(0).length);
        });
    }
}
