/*
 * Holds a tree panel's settings as a node with five bean properties: selection mode, auto-expand,
 * large model, root visible and hide-if-empty. Each lives in a field with a getter and a setter
 * that reads the old value, assigns, then fires a property change under its PROP_ name.
 * initStaticPropertyDescriptors registers all five after the superclass's own descriptors. Only
 * selection mode gets an enum editor, built from selectionModeMap. The constructor passes a fixed
 * panel identifier and turns on history recording.
 */
package siemens.DirXjdiscover.core.panels.nodes;

import java.beans.IntrospectionException;

import javax.swing.tree.TreeSelectionModel;

import siemens.DirXjdiscover.api.editors.EnumPropertyEditor;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

public class TreePanelNode extends TopComponentNode {

    ////////////////////////////////////////////////////////////////////////////////
    ///// ATTRIBUTES & CONSTANTS: PROPERTIES
    ////////////////////////////////////////////////////////////////////////////////

    public static final String PROP_SELECTION_MODE = "selectionMode";
    /**
     * Each name matches its accessors by bean naming, e.g. "rootVisible" with isRootVisible and
     * setRootVisible, and "autoExpand" with isAutoExpand and setAutoExpand.
     */
    public static final String PROP_AUTO_EXPAND = "autoExpand";
    public static final String PROP_LARGE_MODEL = "largeModel";
    public static final String PROP_ROOT_VISIBLE = "rootVisible";
    public static final String PROP_HIDE_IF_EMPTY = "hideIfEmpty";

    /**
     * These alias TreeSelectionModel constants, whose values differ from ListPanelNode's aliases
     * of the same names. Single is 1 and multiple (discontiguous) is 4, while contiguous, 2, has
     * no alias.
     */
    public final static int SINGLE_SELECTION = TreeSelectionModel.SINGLE_TREE_SELECTION;
    public final static int MULTIPLE_SELECTION = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;

    /**
     * Name/value pairs for the editor, e.g. "multiple" stands for 4. SelectionModePropertyEditor
     * below receives this same array, which is distinct from ListPanelNode's despite the equal
     * field name.
     */
    public final static Object[][] selectionModeMap = {
        { "single", SINGLE_SELECTION },
        { "multiple", MULTIPLE_SELECTION }
    };

    /**
     * Defaults are multiple selection (4), with auto-expand, large model and visible root on and
     * hide-if-empty off.
     */
    private int selectionMode = MULTIPLE_SELECTION;
    private boolean autoExpand = true;
    private boolean largeModel = true;
    private boolean rootVisible = true;
    boolean hideIfEmpty = false;

    ////////////////////////////////////////////////////////////////////////////////
    ///// CONSTRUCTION
    ////////////////////////////////////////////////////////////////////////////////

    public TreePanelNode() {
        super("siemens.DirXjdiscover.core.panels.TreePanel");
        setRecordInHistory(true);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// Interface: Node
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(TreePanelNode.class);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// PUBLIC METHODS: ACCESSORS
    ////////////////////////////////////////////////////////////////////////////////

    public int getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(int selectionMode) {
        // The old value is read before the assignment so the event carries both. As in the other
        // setters here, the int is stored without a check against selectionModeMap.
        int oldSelectionMode = this.selectionMode;
        this.selectionMode = selectionMode;
        firePropertyChange(PROP_SELECTION_MODE, oldSelectionMode, selectionMode);
    }

    public boolean isAutoExpand() {
        return autoExpand;
    }

    public void setAutoExpand(boolean autoExpand) {
        // Same pattern for each boolean below: capture, assign, then fire, so listeners reading
        // the getter during the event see the new value.
        boolean oldAutoExpand = this.autoExpand;
        this.autoExpand = autoExpand;
        firePropertyChange(PROP_AUTO_EXPAND, oldAutoExpand, autoExpand);
    }

    public boolean isLargeModel() {
        return largeModel;
    }

    public void setLargeModel(boolean largeModel) {
        boolean oldLargeModel = this.largeModel;
        this.largeModel = largeModel;
        firePropertyChange(PROP_LARGE_MODEL, oldLargeModel, largeModel);
    }

    public boolean isRootVisible() {
        return rootVisible;
    }

    public void setRootVisible(boolean rootVisible) {
        boolean oldRootVisible = this.rootVisible;
        this.rootVisible = rootVisible;
        firePropertyChange(PROP_ROOT_VISIBLE, oldRootVisible, rootVisible);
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
        // Superclass descriptors go first, then all five properties here. Only the selection mode
        // gets an editor class; the four booleans get none.
        super.initStaticPropertyDescriptors();
        addNewStaticPropertyDescriptor(PROP_SELECTION_MODE).setPropertyEditorClass(SelectionModePropertyEditor.class);
        addNewStaticPropertyDescriptor(PROP_AUTO_EXPAND);
        addNewStaticPropertyDescriptor(PROP_LARGE_MODEL);
        addNewStaticPropertyDescriptor(PROP_ROOT_VISIBLE);
        addNewStaticPropertyDescriptor(PROP_HIDE_IF_EMPTY);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// HELPER STRUCTS
    ////////////////////////////////////////////////////////////////////////////////

    public static final class SelectionModePropertyEditor extends EnumPropertyEditor {

        /**
         * Passes the tree's own selectionModeMap, so "single" and "multiple" map to the tree
         * values 1 and 4 rather than the list values 0 and 2.
         */
        public SelectionModePropertyEditor() {
            super(selectionModeMap);
        }

    } // End of SelectionModePropertyEditor.
}
