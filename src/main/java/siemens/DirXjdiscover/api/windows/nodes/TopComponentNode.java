package siemens.DirXjdiscover.api.windows.nodes;

import java.beans.IntrospectionException;

import siemens.DirXjdiscover.api.nodes.AbstractNode;

/**
 * Configuration node of a panel ({@code TopComponent}): names the panel class and holds the settings the framework
 * reads, {@code recordInHistory} and {@code listento}.
 */
public class TopComponentNode extends AbstractNode {

    private static final String PROP_RECORD_IN_HISTORY = "recordInHistory"; //NOI18N
    private static final String PROP_LISTENTO = "listento"; //NOI18N

    private final String topComponentClassName;
    private boolean recordInHistory;
    private String listento;

    /**
     * Creates the node.
     *
     * @param topComponentClassName fully qualified class name of the panel built from this node
     */
    public TopComponentNode(String topComponentClassName) {
        this.topComponentClassName = topComponentClassName;
    }

    /**
     * Returns the class name of the panel built from this node.
     *
     * @return the fully qualified class name
     */
    public String getTopComponentClassName() {
        return topComponentClassName;
    }

    /**
     * Tells whether the activated nodes of the panel are recorded in the view's history (Go Back / Go Forward).
     *
     * @return true if recorded; false by default
     */
    public boolean getRecordInHistory() {
        return recordInHistory;
    }

    /**
     * Sets whether the activated nodes of the panel are recorded in the view's history.
     *
     * @param recordInHistory true to record
     */
    public void setRecordInHistory(boolean recordInHistory) {
        var old = this.recordInHistory;
        this.recordInHistory = recordInHistory;
        firePropertyChange(PROP_RECORD_IN_HISTORY, old, recordInHistory);
    }

    /**
     * Returns the name of the panel node, in the same view, whose activated nodes this panel follows.
     *
     * @return the node name, or null
     */
    public String getListento() {
        return listento;
    }

    /**
     * Sets the name of the panel node, in the same view, whose activated nodes this panel follows.
     *
     * @param listento the node name, or null
     */
    public void setListento(String listento) {
        var old = this.listento;
        this.listento = listento;
        firePropertyChange(PROP_LISTENTO, old, listento);
    }

    /**
     * Adds the {@code recordInHistory} and {@code listento} properties.
     */
    @Override
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
        super.initStaticPropertyDescriptors();
        addNewStaticPropertyDescriptor(PROP_RECORD_IN_HISTORY);
        addNewStaticPropertyDescriptor(PROP_LISTENTO);
    }
}
