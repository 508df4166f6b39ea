package siemens.DirXjdiscover.api.swing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A list model that keeps its elements sorted by a comparator.
 */
public class SortedListModel extends AbstractListModel<Object> {

    private final List<Object> elements = new ArrayList<>();
    private final Comparator<Object> comparator;

    /**
     * Creates an empty model.
     *
     * @param comparator the sort order
     */
    public SortedListModel(Comparator<Object> comparator) {
        this.comparator = comparator;
    }

    /**
     * Inserts an element at its sorted position, after equal elements.
     *
     * @param element the element
     */
    public void addElement(Object element) {
        int index = Collections.binarySearch(elements, element, comparator);
        if (index < 0) {
            index = -index - 1;
        }
        while (index < elements.size() && comparator.compare(elements.get(index), element) == 0) {
            index++;
        }
        elements.add(index, element);
        fireIntervalAdded(this, index, index);
    }

    /**
     * Removes all elements.
     */
    public void removeAllElements() {
        int size = elements.size();
        if (size > 0) {
            elements.clear();
            fireIntervalRemoved(this, 0, size - 1);
        }
    }

    /**
     * Returns the number of elements.
     *
     * @return the size
     */
    public int size() {
        return elements.size();
    }

    /**
     * Returns an element.
     *
     * @param index the index
     * @return the element
     */
    public Object get(int index) {
        return elements.get(index);
    }

    @Override
    public int getSize() {
        return elements.size();
    }

    @Override
    public Object getElementAt(int index) {
        return elements.get(index);
    }
}
