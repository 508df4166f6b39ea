/*
 * Builds two header panels for a side bar, a wide one for the expanded state and a narrow one for
 * the collapsed state, each holding a logo button and a toggle button placed by hand. The
 * constructor's order matters: the action must exist before the toggle buttons register it as
 * their listener, and the large panel must exist before the small one copies its height. Both
 * toggle buttons fire the same action instance. Widths, colours and the logo path come from
 * UIManager keys.
 */
package siemens.DirXjdiscover.core.panels;

import java.awt.Component;
import java.awt.Dimension;
import java.nio.file.Path;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.swing.icons.ExpandButtonIcon;
import siemens.DirXjdiscover.api.swing.icons.LogoIcon;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.core.actions.ViewsBarAction;

public class LogoPanel {
    /**
     * Its preferred height is the height of its logo button, and the small panel reuses that
     * height.
     */
    private JPanel largePanel;
    private JPanel smallPanel;

    /**
     * The listener shared by the collapse and expand buttons, set once by initAction.
     */
    private Action action;

    public LogoPanel(){
        initAction();
        initLargePanel();
        initSmallPanel();
    }

    public Component getLargePanel() {
        return largePanel;
    }

    public Component getSmallPanel() {
        return smallPanel;
    }

    private void initLargePanel(){
        largePanel = createEmptyPanel();
        Component logo = createLogo(true);
        JButton expandButton = createExpandButton("siemens/DirXjdiscover/api/resources/icons/collapse");
        expandButton.setToolTipText("Collapse");

        // UIManager.getInt gives 0 if the key holds no Integer, which would collapse the panel's
        // width.
        int size = UIManager.getInt("outlookBar.expanded.size");

        largePanel.setPreferredSize(new Dimension(size,
                logo.getPreferredSize().height));

        // Centers the logo horizontally, e.g. size 200 and logo width 120 give x = 40.
        logo.setBounds((size - logo.getPreferredSize().width) / 2, 0,
                logo.getPreferredSize().width, largePanel.getPreferredSize().height);

        // Pins the button to the bottom-right corner of the panel.
        expandButton.setBounds(
                size - expandButton.getPreferredSize().width,
                largePanel.getPreferredSize().height - expandButton.getPreferredSize().height,
                expandButton.getPreferredSize().width,
                expandButton.getPreferredSize().height);

        largePanel.add(expandButton);
        largePanel.add(logo);
    }

    private void initSmallPanel(){
        smallPanel = createEmptyPanel();
        Component logo = createLogo(false);
        JButton expandButton = createExpandButton("siemens/DirXjdiscover/api/resources/icons/expand");
        expandButton.setToolTipText("Expand");

        int size = UIManager.getInt("outlookBar.collapsed.size");

        // Reads largePanel, so it would throw if called before initLargePanel; both panels end up
        // equally tall.
        smallPanel.setPreferredSize(new Dimension(size,
                largePanel.getPreferredSize().height));

        // Centers the logo on both axes, e.g. size 40 and logo width 30 give x = 5.
        logo.setBounds(
                (size - logo.getPreferredSize().width) / 2,
                (smallPanel.getPreferredSize().height - logo.getPreferredSize().height) / 2,
                 logo.getPreferredSize().width, logo.getPreferredSize().height);

        expandButton.setBounds(
                size - expandButton.getPreferredSize().width,
                smallPanel.getPreferredSize().height - expandButton.getPreferredSize().height,
                expandButton.getPreferredSize().width,
                expandButton.getPreferredSize().height);

        smallPanel.add(expandButton);
        smallPanel.add(logo);
    }

    private void initAction() {
        try {
            String actionString = "siemens.DirXjdiscover.core.actions.ViewsBarAction";
            // Any exception here, such as the class not being found, falls through to a directly
            // built ViewsBarAction.
            Class<?> cls = Class.forName(actionString, true, TopManager.getDefault().systemClassLoader());
            action = SystemAction.getSingleton(cls);
        } catch (Exception e) {
            action = new ViewsBarAction();
        }
    }

    private Component createLogo(boolean isOpen){
        JButton logoButton = new JButton();
        logoButton.setBackground(UIManager.getColor("outlookBar.background"));

        // isOpen selects the logo variant for the expanded or collapsed bar.
        logoButton.setIcon(new LogoIcon((Path) UIManager.get("logo.path"), isOpen).getIcon());
        // The 6-pixel top and 12-pixel bottom border add to the button's preferred height, which
        // sets the panels' height.
        logoButton.setBorder(BorderFactory.createMatteBorder(6, 0, 12, 0,
                UIManager.getColor("outlookBar.background")));
        logoButton.setContentAreaFilled(false);

        return logoButton;
    }

    private JButton createExpandButton(String path){
        JButton expandButton = new JButton();
        expandButton.setFocusable(false);
        expandButton.setIcon(new ExpandButtonIcon(path).getIcon());
        expandButton.setBackground(UIManager.getColor("outlookBar.background"));
        expandButton.setBorder(BorderFactory.createEmptyBorder());
        // An Action is an ActionListener, so a click on either toggle button invokes the shared
        // action.
        expandButton.addActionListener(action);
        return expandButton;
    }

    private JPanel createEmptyPanel(){
        // No layout manager, so only the setBounds calls decide where children appear.
        JPanel panel = new JPanel(null);
        panel.setBackground(UIManager.getColor("outlookBar.background"));
        return panel;
    }
}
