/*
 * Stores Titled elements. Its final Object overloads of contains, indexOf, lastIndexOf and remove
 * answer false or -1 for non-Titled arguments without searching, and otherwise delegate to typed
 * helpers that subclasses may override.
 */
package io.aida.plato.models;

import java.util.ArrayList;

public class ObjectList<T extends Titled> extends ArrayList<Titled> {

    public boolean containsElement(Titled element) {
        return super.contains(element);
    }

    @Override
    public final boolean contains(Object element) {
        return !(element instanceof Titled) ? false : containsElement((Titled) element);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOfElement(Titled element) {
        return super.indexOf(element);
    }

    public int lastIndexOfElement(Titled element) {
        return super.lastIndexOf(element);
    }

    public boolean removeElement(Titled element) {
        return super.remove(element);
    }

    @Override
    public final int indexOf(Object element) {
        return !(element instanceof Titled) ? -1 : indexOfElement((Titled) element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        return !(element instanceof Titled) ? -1 : lastIndexOfElement((Titled) element);
    }

    @Override
    public final boolean remove(Object element) {
        return !(element instanceof Titled) ? false : removeElement((Titled) element);
    }

    /**
     * size is final but reads getSize, so a subclass changes the reported size by overriding
     * getSize.
     */
    @Override
    public final int size() {
        return getSize();
    }
}
