/*
 * Tests XmlNodeReader. Registered element names become nodes of their classes, nested in document
 * order. Attributes reach properties through their property editors, and attributes with no
 * descriptor are stored as string properties. An unknown enum tag or an unregistered element makes
 * readNodes throw IOException. Each test writes its XML to a temporary file and reads it back
 * through the file's URL.
 */
package siemens.DirXjdiscover.api.nodes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import siemens.DirXjdiscover.api.editors.EnumPropertyEditor;

class XmlNodeReaderTest {

    /** A node with an enum, an int, a boolean and a String[] property. */
    public static class TestNode extends AbstractNode {
        /**
         * Holds the int values of OrientationEditor: 0 for vertical, 1 for horizontal.
         */
        private int orientation;
        private int count;
        private boolean visible;
        private String[] items;

        public int getOrientation() {
            return orientation;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public String[] getItems() {
            return items;
        }

        public void setItems(String[] items) {
            this.items = items;
        }

        @Override
        protected void initStaticPropertyDescriptors() throws IntrospectionException {
            super.initStaticPropertyDescriptors();
            addNewStaticPropertyDescriptor("orientation").setPropertyEditorClass(OrientationEditor.class);
            addNewStaticPropertyDescriptor("count");
            addNewStaticPropertyDescriptor("visible");
            addNewStaticPropertyDescriptor("items");
        }
    }

    /** Enum editor of TestNode.orientation. */
    public static final class OrientationEditor extends EnumPropertyEditor {
        public OrientationEditor() {
            // Each row pairs a tag with its value, so "horizontal" reads as 1, and a tag missing
            // from the table fails.
            super(new Object[][] {{"vertical", 0}, {"horizontal", 1}});
        }
    }

    @TempDir
    Path dir;

    /**
     * Writes xml to test.xml in the temporary directory and maps "root" to AbstractNode and "test"
     * to TestNode. The returned node is the document element.
     */
    private Node read(String xml) throws IOException {
        Path file = dir.resolve("test.xml");
        Files.writeString(file, xml);
        XmlNodeReader reader = new XmlNodeReader();
        reader.registerXmlElementNames(new String[][] {
            {"root", AbstractNode.class.getName()}, {"test", TestNode.class.getName()}});
        return reader.readNodes(file.toUri().toURL().toString());
    }

    @Test
    void elementsBecomeRegisteredClassesInDocumentOrder() throws IOException {
        // The inner root element b gets its own child c, which checks nesting below the first
        // level.
        Node root = read("<root name='r'><test name='a'/><root name='b'><test name='c'/></root></root>");
        assertEquals(AbstractNode.class, root.getClass());
        assertEquals(2, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof TestNode);
        assertEquals("a", root.getChildAt(0).getName());
        assertEquals("b", root.getChildAt(1).getName());
        assertEquals("c", root.getChild("b").getChildAt(0).getName());
        // Children are linked back to the node built from their parent element.
        assertEquals(root, root.getChildAt(0).getParent());
    }

    @Test
    void attributesGoThroughPropertyEditors() throws IOException {
        // displayName is set like any other attribute. In 'x, y,z' the space after the first comma
        // is dropped when the text is split into the array.
        TestNode node = (TestNode) read("<test name='n' displayName='N' orientation='horizontal' count='7'"
                + " visible='true' items='x, y,z'/>");
        assertEquals("N", node.getDisplayName());
        assertEquals(1, node.getOrientation());
        assertEquals(7, node.getCount());
        assertTrue(node.isVisible());
        assertArrayEquals(new String[] {"x", "y", "z"}, node.getItems());
    }

    @Test
    void unknownEnumTagIsAnError() {
        // "diagonal" is not among the editor's tags, so reading fails as a whole.
        assertThrows(IOException.class, () -> read("<test orientation='diagonal'/>"));
    }

    @Test
    void unregisteredAttributesAreKeptAsStrings() throws IOException {
        // TestNode has no descriptor for layoutConstraints, so the value is kept as a string
        // property. name, a real property, goes to the node itself, and its string lookup stays
        // null.
        Node node = read("<test name='n' layoutConstraints='north'/>");
        assertEquals("north", node.getPropertyString("layoutConstraints"));
        assertNull(node.getPropertyString("name"));
    }

    @Test
    void unregisteredElementIsAnError() {
        // "unknown" has no registered class.
        assertThrows(IOException.class, () -> read("<root><unknown/></root>"));
    }
}
