package siemens.DirXjdiscover.core.panels.nodes;

import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

/**
 * Config node of a {@link siemens.DirXjdiscover.core.panels.BorderPanel}: its children are the
 * panels, placed by their <code>layoutConstraints</code> (north, south, east, west, center).
 */
public class BorderPanelNode extends TopComponentNode {

    ////////////////////////////////////////////////////////////////////////////////
    ///// CONSTRUCTION
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates the config node of a border panel.
     */
    public BorderPanelNode() {
        super("siemens.DirXjdiscover.core.panels.BorderPanel"); //NOI18N
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// Interface: Node
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(BorderPanelNode.class);
    }
}
