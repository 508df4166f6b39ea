/*
 * Stand-in replacement for the shared UI library solutions.dirx.common.ui, written for this build.
 */
package solutions.dirx.common.ui.themes;

import com.formdev.flatlaf.FlatDarkLaf;

/**
 * The DirX dark look and feel. FlatLaf loads its defaults from {@code DirXDark.properties} beside this class.
 */
public class DirXDark extends FlatDarkLaf {
}
