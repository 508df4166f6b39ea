package siemens.DirXjdiscover.api.actions;

import siemens.DirXjdiscover.api.util.actions.CallbackSystemAction;

/**
 * Steps forward to the next activated nodes of the view.
 * A callback action: the component that can do it sets itself as the performer.
 */
public class GoForwardAction extends CallbackSystemAction {

    /**
     * Creates the action (use {@code SystemAction.getSingleton}).
     */
    public GoForwardAction() {
        initFromBundle("GoForward"); //NOI18N
    }
}
