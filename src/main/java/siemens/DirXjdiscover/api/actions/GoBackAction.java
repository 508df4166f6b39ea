package siemens.DirXjdiscover.api.actions;

import siemens.DirXjdiscover.api.util.actions.CallbackSystemAction;

/**
 * Steps back to the previously activated nodes of the view.
 * A callback action: the component that can do it sets itself as the performer.
 */
public class GoBackAction extends CallbackSystemAction {

    /**
     * Creates the action (use {@code SystemAction.getSingleton}).
     */
    public GoBackAction() {
        initFromBundle("GoBack"); //NOI18N
    }
}
