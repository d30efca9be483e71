// Stand-in for androidx.collection's MapCollections: entry, key and value views that read and
// write through the col* callbacks of the map they serve.
package app.collections;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

abstract class MapCollections {
    private static final int ENTRY = -1;

    protected abstract int colGetSize();

    protected abstract Object colGetEntry(int index, int offset);

    protected abstract int colIndexOfKey(Object key);

    protected abstract int colIndexOfValue(Object value);

    protected abstract Map colGetMap();

    protected abstract void colPut(Object key, Object value);

    protected abstract Object colSetValue(int index, Object value);

    protected abstract void colRemoveAt(int index);

    protected abstract void colClear();

    public static boolean removeAllKeys(Map map, Collection collection) {
        int oldSize = map.size();
        for (Object key : collection) {
            map.remove(key);
        }
        return oldSize != map.size();
    }

    /** Walks the map by index; offset 0 gives keys, 1 values, ENTRY write-through entries. */
    private final class IndexIterator implements Iterator {
        private final int offset;
        private int index = -1;
        private boolean canRemove;

        IndexIterator(int offset) {
            this.offset = offset;
        }

        @Override
        public boolean hasNext() {
            return index + 1 < colGetSize();
        }

        @Override
        public Object next() {
            if (!hasNext()) throw new NoSuchElementException();
            index++;
            canRemove = true;
            return offset == ENTRY ? new IndexEntry(index) : colGetEntry(index, offset);
        }

        @Override
        public void remove() {
            if (!canRemove) throw new IllegalStateException();
            colRemoveAt(index--);
            canRemove = false;
        }
    }

    /**
     * These entries have no equals or hashCode of their own, so they compare by identity. In
     * androidx, the entry-set entries compare by key and value.
     */
    private final class IndexEntry implements Map.Entry {
        private final int index;

        IndexEntry(int index) {
            this.index = index;
        }

        @Override
        public Object getKey() {
            return colGetEntry(index, 0);
        }

        @Override
        public Object getValue() {
            return colGetEntry(index, 1);
        }

        @Override
        public Object setValue(Object value) {
            return colSetValue(index, value);
        }
    }

    public Set getEntrySet() {
        return new View(ENTRY);
    }

    public Set getKeySet() {
        return new View(0);
    }

    public Collection getValues() {
        return new View(1);
    }

    /** A view of one part of the map; removal through its iterator removes from the map. */
    private final class View extends AbstractSet {
        private final int offset;

        View(int offset) {
            this.offset = offset;
        }

        @Override
        public Iterator iterator() {
            return new IndexIterator(offset);
        }

        @Override
        public int size() {
            return colGetSize();
        }
    }
}
