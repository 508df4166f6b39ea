/*
 * Tests TopComponent's editing protocol through the shared registry, and the listento link between
 * panels built from config nodes. While one panel edits, the others are disabled. Another panel
 * may start editing only if the current editor agrees to stop. Stopping enables the others again
 * and fires "editing" with null. A panel whose node names another panel through listento hears
 * that panel's activated nodes, first as an empty array when the panels are built.
 */
package siemens.DirXjdiscover.api.windows;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

/**
 * The editing protocol and the listen-to links of {@link TopComponent}.
 */
class TopComponentTest {

    /** A panel that records setDisabledForEditing and whose editing can be vetoed. */
    static class EditingPanel extends TopComponent {
        /**
         * Records the last value passed to setDisabledForEditing.
         */
        boolean disabled;
        /**
         * Set to false to veto stopping, and with it any other panel's start.
         */
        boolean mayStop = true;

        @Override
        protected void setDisabledForEditing(boolean disabled) {
            this.disabled = disabled;
        }

        @Override
        public boolean canStopEditing() {
            return mayStop;
        }
    }

    /** A container that builds its children from the child nodes. */
    public static class ContainerPanel extends TopComponent {
        @Override
        public void setConfigNode(Node configNode) {
            // Calls super first, then builds one child panel per child node in order, so content
            // pane indexes match the order of the children.
            super.setConfigNode(configNode);
            for (var child : configNode.getChildren()) {
                getContentPane().add(createFromNode(child));
            }
        }
    }

    /** A panel that records what it hears through listentoChanged. */
    public static class ListenerPanel extends TopComponent {
        /**
         * Grows by one entry for each notification.
         */
        final List<Node[]> heard = new ArrayList<>();
        TopComponent heardFrom;

        @Override
        protected void listentoChanged(TopComponent tc, Node[] nodes) {
            heardFrom = tc;
            heard.add(nodes);
        }
    }

    @Test
    void editingStartsIsVetoedAndStops() {
        // The registry is obtained statically, so both panels report to the same one.
        var registry = TopComponent.getRegistry();
        var editor = new EditingPanel();
        var other = new EditingPanel();
        var events = new ArrayList<Object>();
        // Records each new value of "editing": the editing panel, or "stopped" for null.
        registry.addPropertyChangeListener(e -> {
            if ("editing".equals(e.getPropertyName())) {
                events.add(e.getNewValue() == null ? "stopped" : e.getNewValue());
            }
        });

        assertTrue(editor.canStartEditing());
        editor.editingStarted();
        // The second editingStarted adds no second event, as the final event list shows.
        editor.editingStarted();
        assertTrue(editor.isEditing());
        assertSame(editor, registry.getEditingTopComponent());
        // The other panel is disabled while editor edits; the editor itself is not.
        assertTrue(other.disabled);
        assertFalse(editor.disabled);

        editor.mayStop = false;
        // other may start only if the current editor can stop; the veto makes this false.
        assertFalse(other.canStartEditing());
        editor.mayStop = true;
        assertTrue(other.canStartEditing());

        editor.editingStopped();
        assertFalse(editor.isEditing());
        assertNull(registry.getEditingTopComponent());
        assertFalse(other.disabled);
        // Exactly two events: the start, then the stop.
        assertEquals(List.of(editor, "stopped"), events);
    }

    @Test
    void listenerFollowsTheActivatedNodesOfItsSource() {
        var view = new Node();
        view.setName("view");
        // Config tree: a view holding a container with a "tree" source and a "list" listener whose
        // listento names "tree".
        var container = new TopComponentNode(ContainerPanel.class.getName());
        container.setName("split");
        var source = new TopComponentNode(TopComponent.class.getName());
        source.setName("tree");
        var listener = new TopComponentNode(ListenerPanel.class.getName());
        listener.setName("list");
        listener.setListento("tree");
        view.addChild(container);
        container.addChild(source);
        container.addChild(listener);

        var root = TopComponent.createFromNodeAndInit(container);
        // Children are found in the order they were added to the container.
        var sourceTC = (TopComponent) root.getContentPane().getComponent(0);
        var listenerTC = (ListenerPanel) root.getContentPane().getComponent(1);

        // Right after init the listener has heard once, with an empty array, before anything was
        // selected.
        assertEquals(1, listenerTC.heard.size());
        assertEquals(0, listenerTC.heard.get(0).length);

        var selected = new Node[]{new Node()};
        sourceTC.setActivatedNodes(selected);
        assertSame(sourceTC, listenerTC.heardFrom);
        assertArrayEquals(selected, listenerTC.heard.get(1));

        // Clearing with null reaches the listener as an empty array, not as null.
        sourceTC.setActivatedNodes(null);
        assertEquals(3, listenerTC.heard.size());
        assertEquals(0, listenerTC.heard.get(2).length);
    }
}
