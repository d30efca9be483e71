/*
 * Adds the java.util.Map interface on top of SimpleArrayMap's key/value storage. The collection
 * views hold no data of their own: one MapCollections adapter, built on first use and then cached,
 * answers every query by reading this map's size and interleaved array. It makes changes by
 * calling this map's indexOf, put, setValueAt, removeAt and clear methods, so edits made through
 * keySet, values or entrySet change the map itself.
 */
package app.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public class ArrayMap extends SimpleArrayMap implements Map {
  /**
   * Created lazily by getCollections() and reused for all three views.
   */
  MapCollections collections;

  private MapCollections getCollections() {
    if (collections == null) {
      collections = new MapCollections() {
        @Override
        protected int colGetSize() {
          return ArrayMap.this.size;
        }

        @Override
        protected Object colGetEntry(int index, int offset) {
          // Each entry index i occupies the two neighbouring slots 2i and 2i+1, so index 3 with
          // offset 1 reads array[7].
          return ArrayMap.this.array[(index << 1) + offset];
        }

        @Override
        protected int colIndexOfKey(Object key) {
          return ArrayMap.this.indexOfKey(key);
        }

        @Override
        protected int colIndexOfValue(Object value) {
          return ArrayMap.this.indexOfValue(value);
        }

        @Override
        protected Map colGetMap() {
          return ArrayMap.this;
        }

        @Override
        protected void colPut(Object key, Object value) {
          ArrayMap.this.put(key, value);
        }

        @Override
        protected Object colSetValue(int index, Object value) {
          return ArrayMap.this.setValueAt(index, value);
        }

        @Override
        protected void colRemoveAt(int index) {
          ArrayMap.this.removeAt(index);
        }

        @Override
        protected void colClear() {
          ArrayMap.this.clear();
        }
      };
    }
    return collections;
  }

  /**
   * Create a new empty ArrayMap.
   */
  public ArrayMap() {
  }

  /**
   * Create a new ArrayMap with a given initial capacity.
   */
  public ArrayMap(int capacity) { super(capacity); }

  /**
   * Create a new ArrayMap with items from the given map.
   */
  public ArrayMap(SimpleArrayMap map) { super(map);}

  // the default map operations delegate to java.util.Map's own defaults
  @Override
  public Object compute(Object key, BiFunction function) {
    return Map.super.compute(key, function);
  }

  @Override
  public Object computeIfAbsent(Object key, Function function) {
    return Map.super.computeIfAbsent(key, function);
  }

  @Override
  public Object computeIfPresent(Object key, BiFunction function) {
    return Map.super.computeIfPresent(key, function);
  }

  public Set entrySet() {
    return getCollections().getEntrySet();
  }

  @Override
  public void forEach(BiConsumer consumer) {
    Map.super.forEach(consumer);
  }

  public Set keySet() {
    return getCollections().getKeySet();
  }

  @Override
  public Object merge(Object key, Object value, BiFunction function) {
    return Map.super.merge(key, value, function);
  }

  /**
   * Removes each key in collection through the shared MapCollections helper, which also supplies
   * the boolean result.
   */
  public boolean removeKeys(Collection collection) {
    return MapCollections.removeAllKeys(this, collection);
  }

  /**
   * Reserves room for both maps' sizes once, so the loop of put calls does not regrow storage step
   * by step. When incoming keys already exist here, put replaces their values and the reserved
   * room exceeds the final size.
   */
  public void putAll(Map map) {
    ensureCapacity(this.size + map.size());
    for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry entry = (Map.Entry) iterator.next();

      put(entry.getKey(), entry.getValue());
    }
  }

  @Override
  public void replaceAll(BiFunction function) {
    Map.super.replaceAll(function);
  }

  public Collection values() {
    return getCollections().getValues();
  }
}
