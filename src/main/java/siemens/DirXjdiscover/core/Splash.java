/*
 * Shows a splash window holding an image centered on the screen, optionally with a text label
 * placed over the image that callers can change through the returned SplashOutput handle.
 * showSplash builds, shows and raises the window. hideSplash later casts that handle back to a
 * window and, on the Swing event thread, hides it and disposes both it and the hidden owner frame
 * made for it. center packs any JWindow and moves it to the middle of the default screen.
 */
package siemens.DirXjdiscover.core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.swing.IconCache;

public final class Splash {

    interface SplashOutput {
        void print(String text);
    }

    static class SplashWindow extends JWindow implements SplashOutput {
        private JLabel textViewer;

        public SplashWindow(String imgName, int textX, int textY, String text) {
            // The owner frame is never shown; hideSplash reaches it through getOwner and disposes
            // it too.
            super(new JFrame());
            setBackground(UIManager.getColor("background"));

            //viewing image
            final JLabel imageViewer = new JLabel(IconCache.getUncachedIcon(imgName));
            add(imageViewer, BorderLayout.CENTER);

            //viewing text message 
            if (textX >= 0 && textY >= 0) {
                textViewer = new JLabel(text);
                textViewer.setBackground(UIManager.getColor("background"));
                textViewer.setForeground(UIManager.getColor("foreground"));
                textViewer.setFont(UIManager.getFont("defaultFont"));
                // A JLabel has no layout manager by default, so this location and the size below
                // are exact pixel positions inside the image.
                textViewer.setLocation(textX, textY);
                //use wider size
                Dimension dim = textViewer.getPreferredSize();
                // A fixed width of 300 pixels keeps longer texts passed to print later from being
                // cut to the first text's preferred width; the height stays as preferred.
                dim.width = 300;
                textViewer.setSize(dim);
                imageViewer.add(textViewer);
            }

            center(this);
        }


        public void print(String text) {
            if (textViewer != null) {
                textViewer.setText(text);
            }
        }
    }

    static public SplashOutput showSplash(String imgName, int textX, int textY, String msg) {
        SplashWindow splashWindow = new SplashWindow(imgName, textX, textY, msg);
        splashWindow.setVisible(true);
        splashWindow.toFront();
        return splashWindow;
    }

    static public void hideSplash(SplashOutput splashOutput) {
        // The handle must come from showSplash; any other SplashOutput implementation makes this
        // cast throw ClassCastException.
        final JWindow splashWindow = (JWindow) splashOutput;
        SwingUtilities.invokeLater(() -> {
            splashWindow.setVisible(false);
            splashWindow.dispose();
            splashWindow.getOwner().dispose();
        });
    }

    static public void center(JWindow window) {
        window.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = window.getSize();
        // Example: a 1920x1080 screen and a 400x300 window give the location (760, 390).
        window.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    }
}
