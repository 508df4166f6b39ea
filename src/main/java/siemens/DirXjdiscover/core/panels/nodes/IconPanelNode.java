/*
 * Describes the icon panel as a node. Its constructor passes one fixed panel identifier to the
 * superclass and switches history recording on. getHelpCtx builds a new help context keyed on this
 * node's own class each time it is called.
 */
package siemens.DirXjdiscover.core.panels.nodes;

import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

public class IconPanelNode extends TopComponentNode {

    ////////////////////////////////////////////////////////////////////////////////
    ///// CONSTRUCTION
    ////////////////////////////////////////////////////////////////////////////////

    public IconPanelNode() {
        super("siemens.DirXjdiscover.core.panels.IconPanel");
        setRecordInHistory(true);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// Interface: Node
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(IconPanelNode.class);
    }
}
