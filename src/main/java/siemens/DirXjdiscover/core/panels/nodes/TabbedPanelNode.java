/*
 * Holds a tabbed panel's setting as a node with one bean property, tab placement, stored as a
 * JTabbedPane int. The setter fires a property change. initStaticPropertyDescriptors adds that
 * property after the superclass's descriptors and attaches TabPlacementPropertyEditor, which
 * offers the four sides by name from tabPlacementMap. The constructor passes a fixed panel
 * identifier and does not switch on history recording.
 */
package siemens.DirXjdiscover.core.panels.nodes;

import java.beans.IntrospectionException;

import javax.swing.JTabbedPane;

import siemens.DirXjdiscover.api.editors.EnumPropertyEditor;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

public class TabbedPanelNode extends TopComponentNode {

    ////////////////////////////////////////////////////////////////////////////////
    ///// ATTRIBUTES & CONSTANTS: PROPERTIES
    ////////////////////////////////////////////////////////////////////////////////

    public static final String PROP_TAB_PLACEMENT = "tabPlacement";

    /**
     * These alias the JTabbedPane side constants: TOP is 1, LEFT 2, BOTTOM 3 and RIGHT 4, so the
     * values are not in the order the names appear here.
     */
    public final static int TOP = JTabbedPane.TOP;
    public final static int BOTTOM = JTabbedPane.BOTTOM;
    public final static int LEFT = JTabbedPane.LEFT;
    public final static int RIGHT = JTabbedPane.RIGHT;

    /**
     * Rows run in the order top, bottom, left, right, so e.g. "bottom" maps to 3, not 2.
     */
    public final static Object[][] tabPlacementMap = {
        { "top", TOP },
        { "bottom", BOTTOM },
        { "left", LEFT },
        { "right", RIGHT }
    };

    /**
     * Defaults to tabs on top (1).
     */
    private int tabPlacement = TOP;

    ////////////////////////////////////////////////////////////////////////////////
    ///// CONSTRUCTION
    ////////////////////////////////////////////////////////////////////////////////

    public TabbedPanelNode() {
        super("siemens.DirXjdiscover.core.panels.TabbedPanel");
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// Interface: Node
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(TabbedPanelNode.class);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// PUBLIC ACCESSORS
    ////////////////////////////////////////////////////////////////////////////////

    public int getTabPlacement() {
        return tabPlacement;
    }

    public void setTabPlacement(int tabPlacement) {
        // The old placement is read before the assignment so the change event carries both sides.
        // The int is stored without a check against tabPlacementMap.
        int oldTabPlacement = this.tabPlacement;
        this.tabPlacement = tabPlacement;
        firePropertyChange(PROP_TAB_PLACEMENT, oldTabPlacement, tabPlacement);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// ELEMENT PROPERTIES
        ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
        // The superclass descriptors are registered first, then the single placement property with
        // its enum editor.
        super.initStaticPropertyDescriptors();
        addNewStaticPropertyDescriptor(PROP_TAB_PLACEMENT).setPropertyEditorClass(TabPlacementPropertyEditor.class);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// HELPER STRUCTS
    ////////////////////////////////////////////////////////////////////////////////

    public static final class TabPlacementPropertyEditor extends EnumPropertyEditor {

        /**
         * Passes tabPlacementMap, so the editor is built from all four rows.
         */
        public TabPlacementPropertyEditor() {
            super(tabPlacementMap);
        }

    } // End of TabPlacementPropertyEditor.
}
