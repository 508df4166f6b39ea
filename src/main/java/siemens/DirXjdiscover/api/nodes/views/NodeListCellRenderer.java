package siemens.DirXjdiscover.api.nodes.views;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.BeanInfo;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.nodes.Node;

/**
 * Renders nodes in a list: the display name with the node's icon, the short description as tool tip.
 * Other values show their {@code toString()}. Small icons (16x16) sit left of the text; large icons
 * (32x32) sit above the centred text. The label is opaque only while selected, so subclasses may paint
 * their own selection.
 */
@SuppressWarnings("rawtypes")
public class NodeListCellRenderer extends JLabel implements ListCellRenderer {

    private static final long serialVersionUID = 1L;

    private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

    private final boolean smallIcons;

    /**
     * Creates a renderer with small (16x16) icons.
     */
    public NodeListCellRenderer() {
        this(true);
    }

    /**
     * Creates a renderer.
     *
     * @param smallIcons true for 16x16 icons left of the text, false for 32x32 icons above the text
     */
    public NodeListCellRenderer(boolean smallIcons) {
        this.smallIcons = smallIcons;
        if (!smallIcons) {
            setHorizontalAlignment(SwingConstants.CENTER);
            setHorizontalTextPosition(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.BOTTOM);
        }
    }

    /**
     * Sets up this label for one list cell.
     *
     * @param list the list
     * @param value the cell value, usually a Node
     * @param index the cell index
     * @param isSelected whether the cell is selected
     * @param cellHasFocus whether the cell has the focus
     * @return this label
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        Icon icon = null;
        if (value instanceof Node node) {
            setText(node.getDisplayName());
            setToolTipText(node.getShortDescription());
            icon = node.getIcon(smallIcons ? BeanInfo.ICON_COLOR_16x16 : BeanInfo.ICON_COLOR_32x32);
        } else {
            setText(value == null ? "" : value.toString());
            setToolTipText(null);
        }
        setFont(list.getFont());
        setEnabled(list.isEnabled());
        setSelectionEffect(list, isSelected);
        setIcon(getSelectionIcon(isSelected, icon));
        Border focusBorder = UIManager.getBorder("List.focusCellHighlightBorder"); //NOI18N
        setBorder(cellHasFocus && focusBorder != null ? focusBorder : NO_FOCUS_BORDER);
        return this;
    }

    /**
     * Applies the list's selection or normal colours to this label.
     *
     * @param list the list
     * @param isSelected whether the cell is selected
     */
    protected void setSelectionEffect(JList list, boolean isSelected) {
        setOpaque(isSelected);
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
    }

    /**
     * Returns the colour that selected icons are tinted with; null (the default) keeps the icons as they are.
     *
     * @return the tint colour, or null
     */
    protected Color getIconSelectionColor() {
        return null;
    }

    /**
     * Returns the icon to show: for a selected cell the icon tinted with {@link #getIconSelectionColor()}
     * (its shape filled with that colour), else the icon itself.
     *
     * @param isSelected whether the cell is selected
     * @param icon the icon, may be null
     * @return the icon to show, may be null
     */
    protected Icon getSelectionIcon(boolean isSelected, Icon icon) {
        Color color = getIconSelectionColor();
        if (!isSelected || icon == null || color == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
            return icon;
        }
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            icon.paintIcon(this, g, 0, 0);
            g.setComposite(AlphaComposite.SrcIn);
            g.setColor(color);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
        } finally {
            g.dispose();
        }
        return new ImageIcon(image);
    }
}
