/*
 * Builds the application's help set and help broker at construction. If the home property is set,
 * the help jar in its help subdirectory is loaded through a URLClassLoader whose parent is the
 * TopManager system class loader. Otherwise that loader is used directly. The help set is looked
 * up by name, with an empty help set as a fallback. A JavaHelpBroker then receives the set, and
 * every button already listed in cshButton gets context-sensitive help tracking.
 */
package siemens.DirXjdiscover.core;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractButton;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;

public class JavaHelpImpl extends JavaHelp {

    private static final String SYSTEM_HELP = "DirXjdiscoverHelp.jar";
    private static final String SYSTEM_HELP_SET_NAME = "DirXjdiscoverHelp";

    public JavaHelpImpl() {
        super();
        ClassLoader cl = null;
        StringBuffer strURL = new StringBuffer();
        // For example, a home of /opt/app gives /opt/app/help/DirXjdiscoverHelp.jar on a system
        // that uses a slash separator.
        String homeDir = System.getProperty("dirxjdiscover.home");
        if (null != homeDir) {
            strURL.append(homeDir);
            strURL.append(File.separator);
            strURL.append("help");
            File systemHelp = new File(strURL.toString(), SYSTEM_HELP);
            try {
                URL [] urls = new URL[1];
                urls[0] = systemHelp.toURL();
                cl = new URLClassLoader(urls, TopManager.getDefault().systemClassLoader());
            }
            catch (MalformedURLException ex) {
                System.err.println("initialization error:");
                ex.printStackTrace();
            }
		} else {
			cl = TopManager.getDefault().systemClassLoader();
        }
        try {
            URL url = HelpSet.findHelpSet(cl, SYSTEM_HELP_SET_NAME);
            mainHS = new HelpSet(cl, url);
        } catch (Exception ee) {
            System.out.println("Help Set " + SYSTEM_HELP_SET_NAME + " not found");
            mainHS = new HelpSet(cl);
        } catch (ExceptionInInitializerError ex) {
            System.err.println("initialization error:");
            ex.getException().printStackTrace();
        }
        mainHB = new JavaHelpBroker();
		mainHB.setHelpSet(mainHS);

        // attach context-sensitive help tracking to the registered buttons
		if (cshButton.size() > 0) {
			for (int i = 0; i < cshButton.size(); i++) {
				AbstractButton abstractButton = cshButton.get(i);
				abstractButton.addActionListener(new CSH.DisplayHelpAfterTracking(mainHB));
            }
		}
    }

    class JavaHelpInit implements Runnable  {
        public HelpBroker hb;

        public void run() {
        hb.initPresentation();
    }
}
}
