package siemens.DirXjdiscover.api.nodes;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A node with "static" property descriptors: one list per concrete class, built once on first use
 * by {@link #initStaticPropertyDescriptors()}. The descriptors drive {@link XmlNodeReader} (XML
 * attribute = property name) and the property customizer. This class registers
 * <code>name</code>, <code>displayName</code>, <code>shortDescription</code> and <code>icon</code>
 * (the icon path, see {@link #setIconBase(String)}).
 */
public class AbstractNode extends Node {

    private static final Map<Class<?>, PropertyDescriptor[]> STATIC_DESCRIPTORS = new ConcurrentHashMap<>();

    /* the list being built by initStaticPropertyDescriptors, else null */
    private List<PropertyDescriptor> building;

    /** Creates a node that can hold children. */
    public AbstractNode() {
    }

    /**
     * Returns the static property descriptors of this node's class.
     *
     * @return the descriptors, in registration order
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return STATIC_DESCRIPTORS.computeIfAbsent(getClass(), type -> {
            building = new ArrayList<>();
            try {
                initStaticPropertyDescriptors();
                return building.toArray(new PropertyDescriptor[0]);
            } catch (IntrospectionException ex) {
                throw new IllegalStateException("Property descriptors of " + type.getName(), ex); //NOI18N
            } finally {
                building = null;
            }
        }).clone();
    }

    /**
     * Registers the static property descriptors of this class. Overrides call <code>super</code>
     * first, then {@link #addNewStaticPropertyDescriptor(String)} for each own property.
     *
     * @throws IntrospectionException if a property has no matching getter and setter
     */
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
        addNewStaticPropertyDescriptor("name"); //NOI18N
        addNewStaticPropertyDescriptor("displayName"); //NOI18N
        addNewStaticPropertyDescriptor("shortDescription"); //NOI18N
        building.add(new PropertyDescriptor("icon", getClass(), "getIconBase", "setIconBase")); //NOI18N
    }

    /**
     * Creates the descriptor of a bean property of this class and appends it to the static list;
     * only valid inside {@link #initStaticPropertyDescriptors()}.
     *
     * @param propertyName the property name
     * @return the new descriptor, e.g. for <code>setPropertyEditorClass</code>
     * @throws IntrospectionException if the property has no matching getter and setter
     */
    protected PropertyDescriptor addNewStaticPropertyDescriptor(String propertyName) throws IntrospectionException {
        if (building == null) {
            throw new IllegalStateException("Only inside initStaticPropertyDescriptors"); //NOI18N
        }
        PropertyDescriptor descriptor = new PropertyDescriptor(propertyName, getClass());
        building.add(descriptor);
        return descriptor;
    }
}
