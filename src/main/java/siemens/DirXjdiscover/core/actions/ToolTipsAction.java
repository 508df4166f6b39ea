/*
 * Check-box style action that turns Swing tool tips on or off for the whole application and keeps
 * the choice in the user's general settings under "showToolTips", which defaults to on.
 */
package siemens.DirXjdiscover.core.actions;

import java.awt.event.ActionEvent;

import javax.swing.ToolTipManager;

import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.BooleanStateAction;

/**
 * Turns the tool tips on/off.
 *
 */
public class ToolTipsAction extends BooleanStateAction {

    /**
     * Constructor.
     */
    public ToolTipsAction() {
        initFromBundle("ToolTips");

        // Restoring through the overridden setter applies the saved value to the shared tool tip
        // manager at startup, not only to the check state.
        setBooleanState(SettingsManager.getUserGeneralSettings().getBoolean(KEY_SHOW_TOOL_TIPS, true));
    }


    public void actionPerformed(ActionEvent e) {
        // The value saved below is read after the base handling, so it is whatever state that
        // handling left.
        super.actionPerformed(e);

        //save in general settings, delayed
        SettingsManager.getUserGeneralSettings().setBoolean(KEY_SHOW_TOOL_TIPS, getBooleanState(), true);
    }


    public void setBooleanState(boolean state) {
        super.setBooleanState(state);
        //change status
        ToolTipManager.sharedInstance().setEnabled(state);
    }


    public HelpCtx getHelpCtx() {
        return new HelpCtx(ToolTipsAction.class);
    }


    static private final String KEY_SHOW_TOOL_TIPS = "showToolTips";
}
