package siemens.DirXjdiscover.api.editors;

import java.beans.PropertyEditorSupport;
import java.util.Objects;

/**
 * Property editor for an int property with named values: each map row is {String tag, Integer value},
 * e.g. {"single", 0}. Subclasses pass their map and have a public no-arg constructor.
 */
public class EnumPropertyEditor extends PropertyEditorSupport {

    private final Object[][] map;

    /**
     * Creates the editor.
     *
     * @param map rows of {tag, value}
     */
    protected EnumPropertyEditor(Object[][] map) {
        this.map = map;
    }

    /**
     * Returns the tags in map order.
     *
     * @return the tags
     */
    @Override
    public String[] getTags() {
        String[] tags = new String[map.length];
        for (int i = 0; i < map.length; i++) {
            tags[i] = (String) map[i][0];
        }
        return tags;
    }

    /**
     * Returns the tag of the current value.
     *
     * @return the tag, or the value as text when it has no tag
     */
    @Override
    public String getAsText() {
        for (Object[] row : map) {
            if (Objects.equals(row[1], getValue())) {
                return (String) row[0];
            }
        }
        return super.getAsText();
    }

    /**
     * Sets the value of a tag.
     *
     * @param text the tag
     * @throws IllegalArgumentException for an unknown tag
     */
    @Override
    public void setAsText(String text) {
        for (Object[] row : map) {
            if (row[0].equals(text)) {
                setValue(row[1]);
                return;
            }
        }
        throw new IllegalArgumentException("Unknown value \"" + text + "\"; expected one of " //NOI18N
                + String.join(", ", getTags())); //NOI18N
    }
}
