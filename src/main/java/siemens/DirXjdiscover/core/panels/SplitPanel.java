/*
 * Lays out up to two child components in a split pane configured by a SplitPanelNode, creating the
 * children from the first two child nodes of the configuration. The divider location from the
 * configuration is either an absolute pixel value or a proportion that the overridden layout
 * applies once. The location is saved to and restored from settings. HideMeListener reacts to
 * hideMe events from either child by hiding that child and collapsing the divider, and it restores
 * both when the child asks to be shown again. There is no selected child.
 */
package siemens.DirXjdiscover.core.panels;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.swing.JSplitPaneWithZeroSizeDivider;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.windows.TopComponent;
import siemens.DirXjdiscover.api.windows.TopComponentContainer;
import siemens.DirXjdiscover.core.panels.nodes.SplitPanelNode;

public class SplitPanel extends TopComponent implements TopComponentContainer {
    /**
     * The same property name that SimpleListPanel fires when it wants to be hidden or shown.
     */
    public static final String PROP_HIDE_ME = "hideMe";
    private final JSplitPane splitPane;
    private final HideMeListener hideMeListener = new HideMeListener();
    /**
     * A negative value means no proportion is pending; setConfigNode sets it, and the first layout
     * with an unset divider uses it up.
     */
    private double initialDividerLocation = -1.0d;

    public SplitPanel() {
        super(4, false);
        this.splitPane = new JSplitPaneWithZeroSizeDivider() {
            @Override
            public void layout() {
                // a proportional location can only be applied once the pane has a size
                int dividerLocation = super.getDividerLocation();
                // Cleared after use, so later layouts keep whatever location the user has dragged
                // to.
                if (dividerLocation < 0 && SplitPanel.this.initialDividerLocation >= 0.0d) {
                    super.setDividerLocation(SplitPanel.this.initialDividerLocation);
                    SplitPanel.this.initialDividerLocation = -1.0d;
                }
                super.layout();
            }
        };
        this.splitPane.setBorder(null);
        getContentPane().add(this.splitPane);
    }

    /**
     * Casts the pane's UI to BasicSplitPaneUI to reach the divider component.
     */
    private BasicSplitPaneDivider getDivider() {
        return ((BasicSplitPaneUI) this.splitPane.getUI()).getDivider();
    }

    /**
     * Child nodes beyond the second are ignored. For example, 250.0 puts the divider at pixel 250,
     * and 0.4 leaves 40% pending for the first layout. A negative value gives 0.3 on a vertical
     * split, while on a horizontal split it stays negative and nothing is applied.
     */
    @Override
    public void setConfigNode(Node configNode) {
        super.setConfigNode(configNode);
        SplitPanelNode splitPanelNode = (SplitPanelNode) configNode;
        this.splitPane.setOrientation(splitPanelNode.getOrientation());
        if (configNode.getChildCount() >= 1) {
            TopComponent left = TopComponent.createFromNode(configNode.getChildAt(0));
            addTopComponent(left, null);
            if (configNode.getChildCount() >= 2) {
                TopComponent right = TopComponent.createFromNode(configNode.getChildAt(1));
                addTopComponent(right, null);
            }
        }
        // values above 1 are absolute pixels, otherwise a proportion
        double dividerLocation = splitPanelNode.getDividerLocation();
        if (dividerLocation > 1.0d) {
            this.splitPane.setDividerLocation((int) dividerLocation);
        } else {
            this.initialDividerLocation = Math.min(dividerLocation, 1.0d);
            if (this.initialDividerLocation < 0.0d && this.splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
                this.initialDividerLocation = 0.3d;
            }
        }
        // Draws lines on both long sides of the divider, left and right for a horizontal split and
        // top and bottom for a vertical one.
        Color controlShadow = UIManager.getColor("controlShadow");
        BasicSplitPaneDivider divider = getDivider();
        divider.setBorder(this.splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT ? new MatteBorder(0, 1, 0, 1, controlShadow) : new MatteBorder(1, 0, 1, 0, controlShadow));
    }

    /**
     * Only positive stored locations are applied; a missing entry reads as -1, which keeps the
     * location from the configuration.
     */
    protected void restoreState(Settings settings) {
        int dividerLocation = settings.getInt("dividerLocation", -1);
        if (dividerLocation > 0) {
            this.splitPane.setDividerLocation(dividerLocation);
        }
    }

    /**
     * While a child is hidden the divider sits at its collapsed position, so the location from
     * before hiding is stored instead.
     */
    protected void saveState(Settings settings) {
        int dividerLocation = this.splitPane.getDividerLocation();
        if (this.hideMeListener.hiddenComponent != null) {
            dividerLocation = this.hideMeListener.oldDividerLocation;
        }
        settings.setInt("dividerLocation", dividerLocation);
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(SplitPanel.class);
    }

    /**
     * Left empty, so the split pane itself is never disabled while editing.
     */
    @Override
    protected void setDisabledForEditing(boolean disabled) {
    }

    /**
     * Left comes before right, and empty sides are skipped; for example, with only a right child
     * the array has length 1.
     */
    public TopComponent[] getTopComponents() {
        TopComponent left = (TopComponent) this.splitPane.getLeftComponent();
        TopComponent right = (TopComponent) this.splitPane.getRightComponent();
        int count = 0;
        if (left != null) {
            count++;
        }
        if (right != null) {
            count++;
        }
        TopComponent[] tcs = new TopComponent[count];
        int i = 0;
        if (left != null) {
            tcs[i++] = left;
        }
        if (right != null) {
            tcs[i] = right;
        }
        return tcs;
    }

    public boolean containsTopComponent(TopComponent tc) {
        return this.splitPane.getLeftComponent() == tc || this.splitPane.getRightComponent() == tc;
    }

    /**
     * The two sides are shown together, so there is never a selected child, and setting one has no
     * effect.
     */
    public TopComponent getSelectedTopComponent() {
        return null;
    }

    public void setSelectedTopComponent(TopComponent tc) {
    }

    /**
     * Fills the left side first and then the right; a third component or a duplicate is refused
     * with false. Each added child gets the hide listener.
     */
    public boolean addTopComponent(TopComponent tc, Object constraints) {
        if (!canAdd(tc, constraints) || containsTopComponent(tc)) {
            return false;
        }
        if (this.splitPane.getLeftComponent() == null) {
            this.splitPane.setLeftComponent(tc);
        } else if (this.splitPane.getRightComponent() == null) {
            this.splitPane.setRightComponent(tc);
        } else {
            return false;
        }
        tc.addPropertyChangeListener(PROP_HIDE_ME, this.hideMeListener);
        return true;
    }

    /**
     * Forgets the hidden child when it is the one removed, so another child can be hidden later.
     */
    public void removeTopComponent(TopComponent tc) {
        tc.removePropertyChangeListener(PROP_HIDE_ME, this.hideMeListener);
        this.splitPane.remove(tc);
        if (tc == this.hideMeListener.hiddenComponent) {
            this.hideMeListener.hiddenComponent = null;
        }
    }

    /**
     * Ignores both arguments and only checks that one side is still free.
     */
    public boolean canAdd(TopComponent tc, Object constraints) {
        return this.splitPane.getLeftComponent() == null || this.splitPane.getRightComponent() == null;
    }

    /**
     * The left child gets focus first, falling back to the right one.
     */
    @Override
    public void requestFocus() {
        Component c = this.splitPane.getLeftComponent();
        if (c == null) {
            c = this.splitPane.getRightComponent();
        }
        if (c != null) {
            c.requestFocus();
        }
    }

    /** Hides a child that asks to be hidden and collapses the divider, restoring both later. */
    private class HideMeListener implements PropertyChangeListener {
        /**
         * At most one child is hidden at a time; the saved size and location stay -1 until the
         * first hide.
         */
        Component hiddenComponent;
        int oldDividerSize;
        int oldDividerLocation;

        private HideMeListener() {
            this.oldDividerSize = -1;
            this.oldDividerLocation = -1;
        }

        /**
         * A hide request is ignored while another child is already hidden, and a show request is
         * acted on only for the hidden child itself.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Component componentToHide = (Component) evt.getSource();
            boolean hideMe = ((Boolean) evt.getNewValue()).booleanValue();
            if (hideMe && this.hiddenComponent == null) {
                hide(componentToHide);
            } else if (!hideMe && componentToHide == this.hiddenComponent) {
                show(componentToHide);
            }
        }

        /**
         * Records the divider size and location before setting the size to 0, so that show can
         * restore them.
         */
        private void hide(Component component) {
            this.hiddenComponent = component;
            this.oldDividerSize = SplitPanel.this.splitPane.getDividerSize();
            this.oldDividerLocation = SplitPanel.this.splitPane.getDividerLocation();
            SplitPanel.this.splitPane.setDividerSize(0);
            SplitPanel.this.getDivider().setBackground(UIManager.getColor("background"));
            component.setVisible(false);
        }

        /**
         * The size is restored only if one greater than 0 was recorded. The location is restored
         * only if it is above 10 pixels, and otherwise falls back to 200; for example, a child
         * hidden with the divider at 5 reappears with it at 200.
         */
        private void show(Component component) {
            this.hiddenComponent = null;
            if (this.oldDividerSize > 0) {
                SplitPanel.this.splitPane.setDividerSize(this.oldDividerSize);
            }
            SplitPanel.this.getDivider().setBackground(UIManager.getColor("controlShadow"));
            component.setVisible(true);
            SplitPanel.this.splitPane.setDividerLocation(this.oldDividerLocation > 10 ? this.oldDividerLocation : 200);
            SplitPanel.this.splitPane.validate();
        }
    }
}
