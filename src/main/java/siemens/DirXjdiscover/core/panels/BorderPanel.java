/*
 * Builds a container view that places child TopComponents in its content pane under BorderLayout
 * constraints. setConfigNode creates one child for each child of the config node and passes that
 * child's "layoutConstraints" property to addTopComponent. addTopComponent maps the lowercase
 * direction names to BorderLayout constants and draws a one-pixel shadow line on the side of each
 * edge child that faces the center. Selection is not tracked, so getSelectedTopComponent always
 * returns null.
 */
package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.TopComponentContainer;
import siemens.DirXjdiscover.core.panels.nodes.BorderPanelNode;

/**
 * A subclass of TopComponent that can contain a TopComponent at each of the five
 * layout constraints (north, south, east, west, center).
 */
public class BorderPanel extends TopComponent implements TopComponentContainer {
    /**
     * Creates an empty border panel.
     */
    public BorderPanel() {
        super(0, false);
    }

    /**
     * Initializes the BorderPanelView from the config node that contains the
     * subcomponents of this container.
     */
    @Override
    public void setConfigNode(Node configNode) {
        super.setConfigNode(configNode);

        // The cast requires the config node to be a BorderPanelNode and throws ClassCastException
        // for any other node type.
        final BorderPanelNode borderPanelNode = (BorderPanelNode) configNode;
        final Node [] nodes= borderPanelNode.getChildren ();
        for (int i = 0; i < nodes.length; i++) {
            TopComponent tc = createFromNode(nodes[i]);
            // Any value other than "north", "south", "east" or "west" places the child in the
            // center.
            String constraints = nodes[i].getPropertyString("layoutConstraints");
            addTopComponent(tc, constraints);
        }
    }

    @Override
    protected void setDisabledForEditing(boolean disabled) {
        // nothing
    }

    /**
     * Returns the list of contained TopComponents.
     */
    public TopComponent[] getTopComponents() {
        // Relies on every content-pane child being a TopComponent; if one cast fails, an empty
        // array is returned rather than a partly filled one.
        int count= getContentPane().getComponentCount();
        TopComponent[] tcs= new TopComponent[count];
        for (int i = 0; i < count; i++) {
            try {
                tcs[i]= (TopComponent)getContentPane().getComponent(i);
            }
            catch (Exception ex) {
                return new TopComponent[0];
            }
        }
        return tcs;
    }

    public boolean containsTopComponent(TopComponent tc) {
        // Membership is decided by parent identity, so a component held by another container gives
        // false.
        return (tc.getParent() == getContentPane());
    }

    public TopComponent getSelectedTopComponent() {
        return null;
    }

    public void setSelectedTopComponent(TopComponent tc) {
        // no-op
    }

    /**
     * Returns false without changing anything when canAdd refuses or tc is already a child of the
     * content pane.
     */
    public boolean addTopComponent(TopComponent tc, Object constraints) {
        if (!canAdd(tc, constraints)) {
            return false;
        }

        if (containsTopComponent(tc)) {
            return false;
        }

        // Convert constraints
        String cons= convertConstraints(constraints);

        // Comparing with == works because convertConstraints always returns one of the
        // BorderLayout constant references. For example, "north" maps to NORTH, which sets a
        // bottom inset of 1 and draws a line between the north child and the center.
        if (cons!=BorderLayout.CENTER) {
            // Set divider border according to constraints.
            // Note: We manipulate the inside border of the component.
            Insets borderInsets = new Insets(0, 0, 0, 0);
            if (cons == BorderLayout.NORTH) {
                borderInsets.bottom = 1;
            } else if (cons == BorderLayout.SOUTH) {
                borderInsets.top = 1;
            } else if (cons == BorderLayout.WEST) {
                borderInsets.right = 1;
            } else if (cons == BorderLayout.EAST) {
                borderInsets.left = 1;
            }

            // Replaces any border tc already had.
            tc.setBorder(new MatteBorder(borderInsets, UIManager.getColor("controlShadow")));
        }

        // Add to this view.
        getContentPane().add(tc, cons);

        return true;
    }

    public void removeTopComponent(TopComponent tc) {
        getContentPane().remove(tc);
    }


    public boolean canAdd(TopComponent tc, Object constraints) {
        return true;
    }


    @Override
    public void requestFocus() {
        TopComponent [] tcs = getTopComponents ();
        // Focus goes to index 0 of the content pane, which is the first child added; nothing
        // happens when the panel is empty or getTopComponents returned an empty array.
        if (tcs.length > 0)
            // transfer the focus to the first docked component
            tcs [0].requestFocus ();
    }

    /**
     * Matching is case-sensitive, so "North" falls through to CENTER.
     */
    private String convertConstraints(Object constraints) {
        String cons;
        if ("north".equals(constraints)) {
            cons = BorderLayout.NORTH;
        } else if ("south".equals(constraints)) {
            cons = BorderLayout.SOUTH;
        } else if ("east".equals(constraints)) {
            cons = BorderLayout.EAST;
        } else if ("west".equals(constraints)) {
            cons = BorderLayout.WEST;
        } else {
            cons = BorderLayout.CENTER;
        }

        return cons;
    }
}
