/*
 * Builds the General options tab, in which each switch is bound to a boolean system action: a
 * tooltip switch always, and a design-mode switch only when that action's class can be loaded. The
 * actions map links each action to its switch; restoreState copies action states into the
 * switches, and saveState calls actionPerformed on every action whose switch differs. initActions
 * runs before init so that designModeAvailable and the map are settled before init() is called,
 * since initComponents reads designModeAvailable.
 */
package siemens.DirXjdiscover.core.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import siemens.DirXjdiscover.api.swing.SwitchWidget;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.actions.BooleanStateAction;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.core.actions.ToolTipsAction;

public class GeneralPanel extends OptionsPanel {

    private static final ResourceBundle BUNDLE = BundleUtil.getBundle(GeneralPanel.class);
    /**
     * HashMap, so restore and save visit the actions in no fixed order.
     */
    private final Map<BooleanStateAction, JCheckBox> actions = new HashMap<>();
    private final GridBagConstraints gbc = new GridBagConstraints();

    private final SwitchWidget tooltipsSwitch = new SwitchWidget();
    private final SwitchWidget designModeSwitch = new SwitchWidget();

    private boolean designModeAvailable = true;

    public GeneralPanel() {
        initActions();
        init();
    }

    @Override
    protected String getTabName() {
        return BUNDLE.getString("OptionsDialog.tab.general");
    }

    @Override
    protected void initComponents() {
        setLayout(new GridBagLayout());
        addTooltipsPanel();
        if (designModeAvailable) {
            addDesignModePanel();
        }
    }

    @Override
    protected void restoreState() {
        for (Map.Entry<BooleanStateAction, JCheckBox> entry : actions.entrySet()) {
            entry.getValue().setSelected(entry.getKey().getBooleanState());
        }
    }

    @Override
    public boolean saveState() {
        for (Map.Entry<BooleanStateAction, JCheckBox> entry : actions.entrySet()) {
            if (entry.getKey().getBooleanState() != entry.getValue().isSelected()) {
                // Called only when the switch and the action state disagree, so an unchanged
                // switch triggers no action.
                entry.getKey().actionPerformed(null);
            }
        }
        return true;
    }

    private void initActions() {
        try {
            // the design mode action is optional and only present when its module is on the classpath
            BooleanStateAction designModeAction = (BooleanStateAction) SystemAction.getSingleton(Class.forName("siemens.dxm.actions.ActionDesignMode"));
            addBSAction(designModeAction, designModeSwitch, BUNDLE.getString("GeneralPanel.designModeSwitch.text"));
        } catch (ClassNotFoundException ignored) {
            // Without the design-mode class, initComponents skips that panel and the tooltip panel
            // takes the remaining vertical space.
            designModeAvailable = false;
        }
        addBSAction(SystemAction.getSingleton(ToolTipsAction.class), tooltipsSwitch, BUNDLE.getString("GeneralPanel.toolTipsSwitch.text"));
    }

    private void addBSAction(BooleanStateAction action, JCheckBox checkBox, String text) {
        checkBox.setText(text);
        actions.put(action, checkBox);
    }

    private void addTooltipsPanel() {
        JPanel tooltipsPanel = createPanel(BUNDLE.getString("GeneralPanel.tooltipsPanel.border.text"));
        gbc.weightx = 1.0d;
        gbc.weighty = 0.d;
        gbc.anchor = GridBagConstraints.WEST;
        tooltipsPanel.add(tooltipsSwitch, gbc);
        // gbc is shared, so this fill and the anchor below also carry over to the switch added in
        // addDesignModePanel.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0d;
        // The last panel gets weighty 10 and is anchored NORTH, which takes up the extra height
        // and keeps the panels at the top: 10 here when no design-mode panel follows, otherwise 0.
        gbc.weighty = designModeAvailable ? 0.d : 10.d;
        add(tooltipsPanel, gbc);
    }

    private void addDesignModePanel() {
        JPanel designModePanel = createPanel(BUNDLE.getString("GeneralPanel.designModePanel.border.text"));
        gbc.weightx = 1.0d;
        gbc.weighty = 0.d;
        gbc.anchor = GridBagConstraints.WEST;
        designModePanel.add(designModeSwitch, gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0d;
        gbc.weighty = 10.d;
        add(designModePanel, gbc);
    }
}
