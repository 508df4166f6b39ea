package siemens.DirXjdiscover.api.nodes.views;

import java.util.EventListener;

/**
 * Listens to selection changes of a node view.
 */
@FunctionalInterface
public interface NodeSelectionListener extends EventListener {

    /**
     * Called after the user changed the selection of the view.
     *
     * @param e the event with the full new selection
     */
    void valueChanged(NodeSelectionEvent e);
}
