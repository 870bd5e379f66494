/*
 * Keeps an ArrayMap's hash code cached until the map changes. Each overridden mutator clears the
 * cache, and hashCode recomputes it from the entries on the next call.
 */
package com.b.a.pool;

import android.support.v4.util.SimpleArrayMap;

public final class CachedHashMap<K, V> extends android.support.v4.util.ArrayMap<K, V> {
  private int hashCode;

  @Override
  public void clear() {
    hashCode = 0;
    super.clear();
  }

  @Override
  public V put(K key, V value) {
    hashCode = 0;
    return super.put(key, value);
  }

  @Override
  public void putAll(SimpleArrayMap<? extends K, ? extends V> map) {
    hashCode = 0;
    super.putAll(map);
  }

  @Override
  public V removeAt(int index) {
    hashCode = 0;
    return super.removeAt(index);
  }

  @Override
  public V setValueAt(int index, V value) {
    hashCode = 0;
    return super.setValueAt(index, value);
  }

  @Override
  public int hashCode() {
    // Zero means "not computed", so a map whose real hash is zero is recomputed on every call.
    if (hashCode == 0) {
      hashCode = super.hashCode();
    }
    return hashCode;
  }
}
