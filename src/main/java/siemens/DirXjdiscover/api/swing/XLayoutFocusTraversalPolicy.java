package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Window;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * The default focus order of the application: the layout order, skipping components inside a disabled container
 * (for instance the parts of the window locked while a panel is being edited).
 */
public class XLayoutFocusTraversalPolicy extends LayoutFocusTraversalPolicy {

    /**
     * Creates the policy.
     */
    public XLayoutFocusTraversalPolicy() {
    }

    @Override
    protected boolean accept(Component c) {
        if (!super.accept(c)) {
            return false;
        }
        for (Component p = c.getParent(); p != null && !(p instanceof Window); p = p.getParent()) {
            if (!p.isEnabled()) {
                return false;
            }
        }
        return true;
    }
}
