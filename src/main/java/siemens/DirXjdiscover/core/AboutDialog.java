/*
 * Builds a modal tabbed About dialog with a modules page and a system-information page, leaving
 * only the OK button in the button panel. Once both tabs are added, the tab pane is passed to
 * TopManagerImpl so other code can react to the dialog's creation.
 */
package siemens.DirXjdiscover.core;

import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.swing.JTabbedBaseDialog;

@SuppressWarnings("serial")
public class AboutDialog extends JTabbedBaseDialog {

	public AboutDialog(Frame parent) {
		super(parent, true);
		String appName = TopManager.getDefault().getAppName();
		// The current title serves as a MessageFormat pattern, and the application name fills
		// argument {0}.
		setTitle(MessageFormat.format(getTitle(), appName));
	}

	@Override
	protected void focusDefaultComponent() {
	}

	@Override
	protected void initComponents() {
		ResourceBundle bundle = ResourceBundle.getBundle("siemens/DirXjdiscover/core/Bundle"); // NOI18N
		setTitle(bundle.getString("AboutDialog.Form.title")); // NOI18N

		tabbedPane.addTab(bundle.getString("AboutDialog.tab.modules"), new AboutModulesPage());
		tabbedPane.addTab(bundle.getString("AboutDialog.tab.info"), new AboutInfoPage());
		// keep only the OK button
		buttonPanel.removeAll();
		buttonPanel.add(okButton);

		((TopManagerImpl) TopManager.getDefault()).fireAboutDialogCreated(tabbedPane);
	}

}
