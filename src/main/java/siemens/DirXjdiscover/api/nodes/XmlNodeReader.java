package siemens.DirXjdiscover.api.nodes;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import siemens.DirXjdiscover.api.TopManager;

/**
 * Reads a tree of nodes from XML. Each element becomes an instance (public no-arg constructor) of the
 * class registered for its name; nested elements are added to their parent in document order.
 * Each attribute is set through the bean property of the same name among the node's
 * {@link Node#getPropertyDescriptors() property descriptors}, converted by the descriptor's property
 * editor or the default editor of the property type; a <code>String[]</code> property takes a comma
 * separated list. Attributes without such a property are kept with
 * {@link Node#setPropertyString(String, String)}. An unregistered element is an error.
 */
public class XmlNodeReader {

    private final Map<String, String> elementClasses = new HashMap<>();

    /** Creates a reader without registered elements. */
    public XmlNodeReader() {
    }

    /**
     * Registers element names.
     *
     * @param elementToClass rows of {element name, fully qualified node class name}
     */
    public void registerXmlElementNames(String[][] elementToClass) {
        for (String[] row : elementToClass) {
            elementClasses.put(row[0], row[1]);
        }
    }

    /**
     * Reads the XML behind a URL.
     *
     * @param url the URL as text (<code>file:</code>, <code>jar:</code>, ...)
     * @return the node of the root element
     * @throws IOException if the URL cannot be read, the XML is invalid, an element is not
     *         registered or an attribute value cannot be set
     */
    public Node readNodes(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            InputSource source = new InputSource(in);
            source.setSystemId(url);
            Handler handler = new Handler();
            SAXParserFactory.newInstance().newSAXParser().parse(source, handler);
            return handler.root;
        } catch (ParserConfigurationException | SAXException ex) {
            throw new IOException("Reading " + url + " failed: " + ex.getMessage(), ex); //NOI18N
        }
    }

    private static ClassLoader classLoader() {
        TopManager topManager = TopManager.getDefault();
        return (topManager != null) ? topManager.systemClassLoader() : XmlNodeReader.class.getClassLoader();
    }

    private static Object convert(Node node, PropertyDescriptor descriptor, String value) {
        Class<?> type = descriptor.getPropertyType();
        if (type == String[].class) {
            return value.isBlank() ? new String[0] : Arrays.stream(value.split(",")).map(String::trim).toArray(String[]::new); //NOI18N
        }
        PropertyEditor editor = descriptor.createPropertyEditor(node);
        if (editor == null) {
            editor = PropertyEditorManager.findEditor(type);
        }
        if (editor == null) {
            throw new IllegalArgumentException("no property editor for " + type.getName()); //NOI18N
        }
        editor.setAsText(value);
        return editor.getValue();
    }

    /* SAX handler building the node tree */
    private final class Handler extends DefaultHandler {

        private final Deque<Node> stack = new ArrayDeque<>();
        private Locator locator;
        private Node root;

        @Override
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            Node node = createNode(qName);
            for (int i = 0; i < attributes.getLength(); i++) {
                setAttribute(node, qName, attributes.getQName(i), attributes.getValue(i));
            }
            if (stack.isEmpty()) {
                root = node;
            } else {
                stack.peek().addChild(node);
            }
            stack.push(node);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            stack.pop();
        }

        private Node createNode(String element) throws SAXException {
            String className = elementClasses.get(element);
            if (className == null) {
                throw new SAXParseException("Unregistered element <" + element + ">", locator); //NOI18N
            }
            try {
                return (Node) Class.forName(className, true, classLoader()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException ex) {
                throw new SAXParseException("Cannot create " + className + " for <" + element + ">: " + ex, locator, ex); //NOI18N
            }
        }

        private void setAttribute(Node node, String element, String name, String value) throws SAXException {
            for (PropertyDescriptor descriptor : node.getPropertyDescriptors()) {
                if (descriptor.getName().equals(name) && descriptor.getWriteMethod() != null) {
                    try {
                        descriptor.getWriteMethod().invoke(node, convert(node, descriptor, value));
                    } catch (ReflectiveOperationException | RuntimeException ex) {
                        Throwable cause = (ex.getCause() != null) ? ex.getCause() : ex;
                        throw new SAXParseException("Attribute " + name + "=\"" + value + "\" of <" + element //NOI18N
                                + ">: " + cause, locator, ex); //NOI18N
                    }
                    return;
                }
            }
            node.setPropertyString(name, value);
        }
    }
}
