// Stand-in for androidx.collection's SimpleArrayMap, with the members that ArrayMap and
// java.util.Map need: keys and values interleaved in one array, found by linear search;
// equals, hashCode and toString follow the Map contract.
package app.collections;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

public class SimpleArrayMap {
    Object[] array;
    int size;

    public SimpleArrayMap() {
        this(0);
    }

    public SimpleArrayMap(int capacity) {
        array = new Object[capacity << 1];
    }

    public SimpleArrayMap(SimpleArrayMap map) {
        array = Arrays.copyOf(map.array, map.array.length);
        size = map.size;
    }

    public void ensureCapacity(int minimumCapacity) {
        if (array.length < (minimumCapacity << 1)) {
            array = Arrays.copyOf(array, minimumCapacity << 1);
        }
    }

    public int indexOfKey(Object key) {
        for (int i = 0; i < size; i++) {
            if (Objects.equals(array[i << 1], key)) return i;
        }
        return -1;
    }

    public int indexOfValue(Object value) {
        for (int i = 0; i < size; i++) {
            if (Objects.equals(array[(i << 1) + 1], value)) return i;
        }
        return -1;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    public Object get(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? array[(index << 1) + 1] : null;
    }

    /**
     * New keys are appended, so index order here is insertion order. androidx keeps its keys
     * ordered by hash code and finds them by binary search.
     */
    public Object put(Object key, Object value) {
        int index = indexOfKey(key);
        if (index >= 0) return setValueAt(index, value);
        ensureCapacity(Math.max(size + 1, size * 2));
        array[size << 1] = key;
        array[(size << 1) + 1] = value;
        size++;
        return null;
    }

    public Object setValueAt(int index, Object value) {
        Object old = array[(index << 1) + 1];
        array[(index << 1) + 1] = value;
        return old;
    }

    public Object remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    public Object removeAt(int index) {
        Object old = array[(index << 1) + 1];
        System.arraycopy(array, (index + 1) << 1, array, index << 1, (size - index - 1) << 1);
        size--;
        array[size << 1] = null;
        array[(size << 1) + 1] = null;
        return old;
    }

    public void clear() {
        Arrays.fill(array, null);
        size = 0;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /** Equal to any Map that holds the same keys with the same values. */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Only a java.util.Map can be equal here, so two plain SimpleArrayMaps with the same
        // entries are not equal. androidx's SimpleArrayMap also compares equal with another
        // SimpleArrayMap.
        if (!(object instanceof Map) || ((Map) object).size() != size) return false;
        Map map = (Map) object;
        for (int i = 0; i < size; i++) {
            Object key = array[i << 1];
            Object value = array[(i << 1) + 1];
            if (!Objects.equals(value, map.get(key)) || (value == null && !map.containsKey(key))) return false;
        }
        return true;
    }

    /** The sum of the entries' key ^ value hashes, as java.util.Map asks. */
    @Override
    public int hashCode() {
        int hash = 0;
        for (int i = 0; i < size; i++) {
            hash += Objects.hashCode(array[i << 1]) ^ Objects.hashCode(array[(i << 1) + 1]);
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (int i = 0; i < size; i++) {
            if (i > 0) text.append(", ");
            text.append(array[i << 1]).append('=').append(array[(i << 1) + 1]);
        }
        return text.append('}').toString();
    }
}
