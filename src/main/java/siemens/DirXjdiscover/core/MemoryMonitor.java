package siemens.DirXjdiscover.core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.JavaVersion;
import siemens.DirXjdiscover.api.windows.StatusBar;

import solutions.dirx.common.ui.color.DefaultColor;

/**
 * A visual memory monitor. It displays the currently used memory and the total memory of the JVM in a progress bar.
 * Has the ability to free memory by forcing the garbage collector to do an new loop.
 */
@SuppressWarnings ({"squid:S2187", "squid:S2135"})
class MemoryMonitor extends JPanel {

    /**
     * default refresh delay, in milliseconds
     */
    private static final int DEFAULT_DELAY = 500;

    private final JProgressBar memoryBar;
    private final Timer timer;
    private final String format;

    private long lastFreeMemory;
    private long lastTotalMemory;

    public static void install() {
        StatusBar statusBar = TopManager.getDefault().getWindowManager().getStatusBar();
        statusBar.addPart(new MemoryMonitor(), 2000);
    }

    /**
     * Constructor. Sets the layout, adds all necessary parts and sets them up.
     */
    public MemoryMonitor() {
        super(new BorderLayout(), false);

        var bundle = BundleUtil.getBundle(MemoryMonitor.class);
        format = bundle.getString("MemoryMonitor.memoryBar.format");

        // create gui components
        memoryBar = new JProgressBar();
        memoryBar.setPreferredSize(new Dimension(150, 16));
        memoryBar.setMinimumSize(new Dimension(150, 16));
        memoryBar.setStringPainted(true);
        memoryBar.setForeground(DefaultColor.GRAY);

        memoryBar.setToolTipText(bundle.getString("MemoryMonitor.memoryBar.toolTipText"));

        // use a smaller font for Java versions < 1.4
        if (JavaVersion.getVersion() < JavaVersion.JAVA_1_4) {
            memoryBar.setFont(new Font("Dialog", Font.PLAIN, 10));
        }

        updateMemoryBar();

        var forceGCButton = new ForceGCButton();
        forceGCButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/core/resources/trashf.gif"));
        forceGCButton.setPressedIcon(IconCache.getIcon("siemens/DirXjdiscover/core/resources/trashe.gif"));
        forceGCButton.setToolTipText(bundle.getString("MemoryMonitor.forceGCButton.toolTipText"));
        forceGCButton.addActionListener(e -> {
            System.gc();
            System.runFinalization();
        });

        add(memoryBar, BorderLayout.CENTER);
        add(forceGCButton, BorderLayout.EAST);

        // a timer that refreshes the memory bar
        timer = new javax.swing.Timer(DEFAULT_DELAY, e -> updateMemoryBar());
    }

    /**
     * Updates the memory bar to the current values in the Runtime-object. Does nothing if the values have not changed
     * since the last refresh.
     */
    private void updateMemoryBar() {
        var runtime = Runtime.getRuntime();
        var freeMemory = runtime.freeMemory() / 100000;
        var totalMemory = runtime.totalMemory() / 100000;

        if (freeMemory == lastFreeMemory && totalMemory == lastTotalMemory) {
            return;
        }

        lastFreeMemory = freeMemory;
        lastTotalMemory = totalMemory;

        memoryBar.setMaximum((int) totalMemory);
        memoryBar.setValue((int) (totalMemory - freeMemory));

        var value = MessageFormat.format(format, (float) (totalMemory - freeMemory) / 10.0, (float) totalMemory / 10.0);
        memoryBar.setString(value);
    }


    /**
     * Starts the memory bar timer when this panel is added to a container.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    /**
     * Stops the memory bar timer when this panel is removed from a container.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        timer.stop();
    }

    /**
     * JButton with predefined properties.
     */
    private static class ForceGCButton extends JButton {

        /**
         * Constructs a JButton with standard properties.
         */
        public ForceGCButton() {
            var dim = new Dimension(16, 16);

            setPreferredSize(dim);
            setMaximumSize(dim);
            setMinimumSize(dim);
            setRequestFocusEnabled(false);
            setDefaultCapable(false);
            setBorderPainted(false);
        }

        @Override
        public boolean isFocusTraversable() {
            return false;
        }
    }
}
