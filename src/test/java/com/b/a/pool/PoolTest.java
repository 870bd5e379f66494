/*
 * Tests the pool helpers. CachedHashMap's cached hash must follow every mutator. Pools from
 * PoolFactory create objects only when empty, mark them through their StateHolder as recycled on
 * release and not recycled on acquire, and refuse a second release of the same object. List pools
 * clear the lists they take back and refuse lists beyond their size.
 */
package com.b.a.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.util.Pools;

import com.b.a.pool.factory.PoolFactory;
import com.b.a.pool.factory.StateHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoolTest {

    /**
     * Item copies each recycled flag that the pool sets into a field the test can read. The field
     * starts null.
     */
    static class Item implements PoolFactory.Poolable {
        Boolean recycled;
        final StateHolder state = new StateHolder() {
            @Override
            public void setRecycled(boolean value) {
                super.setRecycled(value);
                recycled = value;
            }
        };

        @Override
        public StateHolder getStateHolder() {
            return state;
        }
    }

    private static CachedHashMap<String, String> mapOf(String... keysAndValues) {
        CachedHashMap<String, String> map = new CachedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @Test
    public void cachedHashMapRecomputesItsHashAfterEachMutator() {
        CachedHashMap<String, String> map = mapOf("a", "1");
        // This hash is computed first so a cached value exists. Each later assert shows it was
        // recomputed after the mutation instead of reused.
        map.hashCode();
        map.put("b", "2");
        assertEquals(mapOf("a", "1", "b", "2").hashCode(), map.hashCode());
        map.setValueAt(0, "9");
        assertEquals(mapOf("a", "9", "b", "2").hashCode(), map.hashCode());
        map.removeAt(1);
        assertEquals(mapOf("a", "9").hashCode(), map.hashCode());
        map.putAll(mapOf("c", "3"));
        assertEquals(mapOf("a", "9", "c", "3").hashCode(), map.hashCode());
        map.clear();
        assertEquals(0, map.hashCode());
    }

    @Test
    public void poolCreatesWhenEmptyAndMarksRecycledOnRelease() {
        // The counter is held in an array so the factory lambda can increment it.
        int[] created = {0};
        Pools.Pool<Item> pool = PoolFactory.createPool(1, () -> {
            created[0]++;
            return new Item();
        });
        Item first = pool.acquire();
        assertEquals(1, created[0]);
        // recycled is null until the pool sets it, and assertFalse unboxes it, so this passes only
        // if acquire set it to false.
        assertFalse(first.recycled);
        assertTrue(pool.release(first));
        assertTrue(first.recycled);
        assertSame(first, pool.acquire());
        assertFalse(first.recycled);
        // The pool, of size 1, is empty again, so the factory runs a second time and the count
        // reaches 2.
        assertNotSame(first, pool.acquire());
        assertEquals(2, created[0]);
    }

    @Test
    public void releasingTheSameInstanceTwiceIsRefused() {
        Pools.Pool<Item> pool = PoolFactory.createPool(2, Item::new);
        Item item = pool.acquire();
        pool.release(item);
        try {
            pool.release(item);
            fail("released twice");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void listPoolHandsBackClearedListsAndDropsThoseOverItsSize() {
        Pools.Pool<List<String>> pool = PoolFactory.createListPool(1);
        List<String> list = pool.acquire();
        list.add("x");
        assertTrue(pool.release(list));
        assertTrue(list.isEmpty());
        // The pool already holds one list at its size of 1, so a second list is refused and
        // release returns false.
        assertFalse(pool.release(PoolFactory.<String>createDefaultListPool().acquire()));
        assertSame(list, pool.acquire());
    }
}
