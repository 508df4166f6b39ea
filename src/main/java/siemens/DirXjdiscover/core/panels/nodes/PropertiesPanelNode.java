/*
 * Describes the properties panel as a node with no settings of its own. The constructor only
 * passes a fixed panel identifier to the superclass, without the history recording the list, icon
 * and tree nodes switch on. getHelpCtx keys a new help context on this class.
 */
package siemens.DirXjdiscover.core.panels.nodes;

import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

public class PropertiesPanelNode extends TopComponentNode {

    ////////////////////////////////////////////////////////////////////////////////
    ///// CONSTRUCTION
    ////////////////////////////////////////////////////////////////////////////////

    public PropertiesPanelNode() {
        super("siemens.DirXjdiscover.core.panels.PropertiesPanel");
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// Interface: Node
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(PropertiesPanelNode.class);
    }
}
