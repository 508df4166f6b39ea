/*
 * Stand-in replacement for the shared UI library solutions.dirx.common.ui, written for this build.
 */
package solutions.dirx.common.ui.themes;

import com.formdev.flatlaf.FlatLightLaf;

/**
 * The DirX light look and feel. FlatLaf loads its defaults from {@code DirXLight.properties} beside this class.
 */
public class DirXLight extends FlatLightLaf {
}
