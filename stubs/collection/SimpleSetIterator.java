/* Stand-in (not the library's own code): a small replacement for a library-internal piece that the decompiled
 * locale sync names: iterates a collection. */
package collection;

import java.util.Collection;
import java.util.Iterator;

public final class SimpleSetIterator implements Iterator<Object> {
    private final Iterator<?> iterator;

    public SimpleSetIterator(Collection<?> items) {
        this.iterator = items.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return iterator.next();
    }
}
