/*
 * Holds a list panel's settings as a node with two bean properties, selection mode and
 * hide-if-empty. Each is kept in a field with a getter and a setter that fires a property change.
 * The static descriptor step registers both under the names in the PROP_ constants. It attaches
 * SelectionModePropertyEditor to the mode, so the mode is edited through selectionModeMap's names
 * rather than raw ints. Construction passes a fixed panel identifier and turns on history
 * recording, and the help context is keyed on this class.
 */
package siemens.DirXjdiscover.core.panels.nodes;

import java.beans.IntrospectionException;

import javax.swing.ListSelectionModel;

import siemens.DirXjdiscover.api.editors.EnumPropertyEditor;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

public class ListPanelNode extends TopComponentNode {

    ////////////////////////////////////////////////////////////////////////////////
    ///// ATTRIBUTES & CONSTANTS: PROPERTIES
    ////////////////////////////////////////////////////////////////////////////////

    public static final String PROP_SELECTION_MODE = "selectionMode";
    /**
     * Like PROP_SELECTION_MODE, this name matches its accessors by bean naming: "hideIfEmpty" goes
     * with isHideIfEmpty and setHideIfEmpty.
     */
    public static final String PROP_HIDE_IF_EMPTY = "hideIfEmpty";

    /**
     * These alias Swing's list selection constants, so the stored int is a ListSelectionModel
     * value: SINGLE_SELECTION is 0 and MULTIPLE_INTERVAL_SELECTION is 2. The single-interval mode,
     * 1, has no alias here.
     */
    public final static int SINGLE_SELECTION = ListSelectionModel.SINGLE_SELECTION;
    public final static int MULTIPLE_SELECTION = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;

    /**
     * Pairs of display name and int value, e.g. choosing "multiple" stands for 2;
     * SelectionModePropertyEditor is built from this same array.
     */
    public final static Object[][] selectionModeMap = {
        { "single", SINGLE_SELECTION },
        { "multiple", MULTIPLE_SELECTION }
    };

    /**
     * Defaults to multiple selection (2).
     */
    private int selectionMode = MULTIPLE_SELECTION;
    boolean hideIfEmpty = false;

    ////////////////////////////////////////////////////////////////////////////////
    ///// CONSTRUCTION
    ////////////////////////////////////////////////////////////////////////////////

    public ListPanelNode() {
        super("siemens.DirXjdiscover.core.panels.ListPanel");
        setRecordInHistory(true);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// Interface: Node
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(ListPanelNode.class);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// PUBLIC METHODS: ACCESSORS
    ////////////////////////////////////////////////////////////////////////////////

    public int getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(int selectionMode) {
        // The old value is read before the assignment so the event can carry both the previous and
        // the new mode. The value is stored as given, with no check against selectionModeMap.
        int oldSelectionMode = this.selectionMode;
        this.selectionMode = selectionMode;
        firePropertyChange(PROP_SELECTION_MODE, oldSelectionMode, selectionMode);
    }

    public boolean isHideIfEmpty() {
        return hideIfEmpty;
    }

    public void setHideIfEmpty(boolean hideIfEmpty) {
        boolean oldHideIfEmpty = this.hideIfEmpty;
        this.hideIfEmpty = hideIfEmpty;
        firePropertyChange(PROP_HIDE_IF_EMPTY, oldHideIfEmpty, hideIfEmpty);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// ELEMENT PROPERTIES
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
        // The superclass descriptors are registered first, then this class adds its own two. Only
        // the mode gets a custom editor class; hideIfEmpty, a plain boolean, gets none.
        super.initStaticPropertyDescriptors();
        addNewStaticPropertyDescriptor(PROP_SELECTION_MODE).setPropertyEditorClass(SelectionModePropertyEditor.class);
        addNewStaticPropertyDescriptor(PROP_HIDE_IF_EMPTY);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// HELPER STRUCTS
    ////////////////////////////////////////////////////////////////////////////////

    public static final class SelectionModePropertyEditor extends EnumPropertyEditor {

        /**
         * Passes the shared selectionModeMap, so the editor works with the same two name/value
         * pairs as the node's constants.
         */
        public SelectionModePropertyEditor() {
            super(selectionModeMap);
        }

    } // End of SelectionModePropertyEditor.
}
