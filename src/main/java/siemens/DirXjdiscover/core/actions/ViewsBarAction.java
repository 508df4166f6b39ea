/*
 * Check-box style action that shows or hides the views bar window and keeps the choice in the
 * user's general settings under "viewsBar", which defaults to shown. It also stores a divider size
 * and a divider location through plain getters and setters, which this class does not use itself.
 */
package siemens.DirXjdiscover.core.actions;

import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.BooleanStateAction;

/**
 * Turns views bar window on/off.
 *
 */
public class ViewsBarAction extends BooleanStateAction {

    /**
     * Constructor.
     */
    public ViewsBarAction() {
        initFromBundle("ViewsBar");

        //restore state
        setBooleanState(SettingsManager.getUserGeneralSettings().getBoolean(KEY_VIEWS_BAR, true));
    }


    public int getDividerSize() {
        return dividerSize;
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    public int getDividerLocation() {
        return dividerLocation;
    }

    public void setDividerLocation(int dividerLocation) {
        this.dividerLocation = dividerLocation;

    }


    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        //save in general settings, delayed
        SettingsManager.getUserGeneralSettings().setBoolean(KEY_VIEWS_BAR, getBooleanState(), true);
    }


    public HelpCtx getHelpCtx() {
        return new HelpCtx(ViewsBarAction.class);
    }


    static private final String KEY_VIEWS_BAR = "viewsBar";

    /**
     * Both divider values are zero until their setters are called.
     */
    private int dividerSize;
    private int dividerLocation;
}
