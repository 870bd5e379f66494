// Stand-in for the support library's SimpleArrayMap (not served on Maven Central): a small map kept in two parallel lists.
package android.support.v4.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SimpleArrayMap<K, V> {
    private final List<K> keys = new ArrayList<>();
    private final List<V> values = new ArrayList<>();

    public void clear() {
        keys.clear();
        values.clear();
    }

    public V put(K key, V value) {
        int index = keys.indexOf(key);
        if (index >= 0) {
            return values.set(index, value);
        }
        keys.add(key);
        values.add(value);
        return null;
    }

    public void putAll(SimpleArrayMap<? extends K, ? extends V> map) {
        for (int i = 0; i < map.keys.size(); i++) {
            put(map.keys.get(i), map.values.get(i));
        }
    }

    public V removeAt(int index) {
        keys.remove(index);
        return values.remove(index);
    }

    public V setValueAt(int index, V value) {
        return values.set(index, value);
    }

    /**
     * equals is not overridden, so maps with equal contents compare unequal, unlike the library.
     */
    @Override
    public int hashCode() {
        int result = 0;
        for (int i = 0; i < keys.size(); i++) {
            result += Objects.hashCode(keys.get(i)) ^ Objects.hashCode(values.get(i));
        }
        return result;
    }
}
