/*
 * Holds a split panel's settings as a node with two bean properties, orientation and divider
 * location. Each is kept in a field and changed through a setter that fires a property change
 * carrying the old and new value. initStaticPropertyDescriptors registers both after the
 * superclass's own descriptors. It gives orientation OrientationPropertyEditor, which edits it
 * through orientationMap's names instead of raw JSplitPane ints. No history recording is switched
 * on here.
 */
package siemens.DirXjdiscover.core.panels.nodes;

import java.beans.IntrospectionException;

import javax.swing.JSplitPane;

import siemens.DirXjdiscover.api.editors.EnumPropertyEditor;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.windows.nodes.TopComponentNode;

public class SplitPanelNode extends TopComponentNode {

    ////////////////////////////////////////////////////////////////////////////////
    ///// ATTRIBUTES & CONSTANTS: PROPERTIES
    ////////////////////////////////////////////////////////////////////////////////

    public static final String PROP_ORIENTATION = "orientation";
    /**
     * Matches getDividerLocation and setDividerLocation by bean naming, as PROP_ORIENTATION
     * matches the orientation accessors.
     */
    public static final String PROP_DIVIDER_LOCATION = "dividerLocation";

    /**
     * These alias JSplitPane's constants: VERTICAL_SPLIT is 0 and HORIZONTAL_SPLIT is 1, so the
     * stored orientation is a JSplitPane value.
     */
    public final static int VERTICAL_SPLIT = JSplitPane.VERTICAL_SPLIT;
    public final static int HORIZONTAL_SPLIT = JSplitPane.HORIZONTAL_SPLIT;

    /**
     * Maps a display name to a value, e.g. "horizontal" to 1; OrientationPropertyEditor is built
     * from this same array.
     */
    public final static Object[][] orientationMap = {
        { "vertical", VERTICAL_SPLIT },
        { "horizontal", HORIZONTAL_SPLIT }
    };

    /**
     * Defaults to horizontal (1).
     */
    private int orientation = HORIZONTAL_SPLIT;
    /**
     * A double rather than an int; it starts at -1.0, and the setter stores any double as given.
     */
    private double dividerLocation = -1.0;

    ////////////////////////////////////////////////////////////////////////////////
    ///// CONSTRUCTION
    ////////////////////////////////////////////////////////////////////////////////

    public SplitPanelNode() {
        super("siemens.DirXjdiscover.core.panels.SplitPanel");
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// Interface: Node
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(SplitPanelNode.class);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// PUBLIC ACCESSORS
    ////////////////////////////////////////////////////////////////////////////////

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        // The old orientation is read before the assignment so the event carries both values. The
        // int is stored without a check against orientationMap.
        int oldOrientation = this.orientation;
        this.orientation = orientation;
        firePropertyChange(PROP_ORIENTATION, oldOrientation, orientation);
    }

    public double getDividerLocation() {
        return dividerLocation;
    }

    public void setDividerLocation(double dividerLocation) {
        // Captured before the field changes; otherwise the event would report the new location as
        // both the old and the new value.
        double oldDividerLocation = this.dividerLocation;
        this.dividerLocation = dividerLocation;
        firePropertyChange(PROP_DIVIDER_LOCATION, oldDividerLocation, dividerLocation);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// ELEMENT PROPERTIES
        ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
        // The superclass descriptors come first; only orientation gets an editor class, and the
        // double divider location gets none.
        super.initStaticPropertyDescriptors();
        addNewStaticPropertyDescriptor(PROP_ORIENTATION).setPropertyEditorClass(OrientationPropertyEditor.class);
        addNewStaticPropertyDescriptor(PROP_DIVIDER_LOCATION);
    }

    ////////////////////////////////////////////////////////////////////////////////
    ///// HELPER STRUCTS
    ////////////////////////////////////////////////////////////////////////////////

    public static final class OrientationPropertyEditor extends EnumPropertyEditor {

        /**
         * Hands the shared orientationMap to the enum editor, keeping its choices in step with the
         * node's constants.
         */
        public OrientationPropertyEditor() {
            super(orientationMap);
        }

    } // End of OrientationPropertyEditor.
}
