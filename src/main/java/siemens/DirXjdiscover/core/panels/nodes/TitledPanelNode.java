/*
 * Describes the titled panel as a node with no settings of its own. The constructor passes one
 * fixed panel identifier to the superclass and switches on no history recording. getHelpCtx builds
 * a new help context keyed on this class.
 */
package siemens.DirXjdiscover.core.panels.nodes;

import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

public class TitledPanelNode extends TopComponentNode {

    ////////////////////////////////////////////////////////////////////////////////
    ///// CONSTRUCTION
    ////////////////////////////////////////////////////////////////////////////////

    
    public TitledPanelNode() {
        super("siemens.DirXjdiscover.core.panels.TitlePanel");
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// Interface: Node
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(TitledPanelNode.class);
    }

}
