/*
 * Builds object pools that create an instance whenever the backing pool is empty and reset each
 * instance when it is released. Each factory method wraps a support-library SimplePool or
 * SynchronizedPool in a ManagedPool, together with a Creator and a Resetter. Poolable objects also
 * have their recycled flag cleared on acquire and set on release. List pools are always
 * synchronized and clear each list on release.
 */
package com.b.a.pool.factory;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class PoolFactory {
  private static final String TAG = "FactoryPools";

  /**
   * A shared no-op resetter for Poolable pools whose objects need no clearing. It holds no state,
   * so one instance can serve every type.
   */
  private static final Resetter<Object> DEFAULT_RESETTER = new Resetter<Object>() {
    @Override
    public void reset(Object object) {
      // Do nothing.
    }
  };

  public static <T extends Poolable> Pools.Pool<T> createPool(int size, Creator<T> creator) {
    return wrapWithDefaultResetter(new Pools.SimplePool(size), creator);
  }

  public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(int size,
      Creator<T> creator) {
    return wrapWithDefaultResetter(new Pools.SynchronizedPool(size), creator);
  }

  private static <T extends Poolable> Pools.Pool<T> wrapWithDefaultResetter(
      Pools.Pool<T> pool, Creator<T> creator) {
    return wrapPool(pool, creator, PoolFactory.<T>defaultResetter());
  }

  private static <T> Pools.Pool<T> wrapPool(Pools.Pool<T> pool, Creator<T> creator, Resetter<T> resetter) {
    return new ManagedPool<>(pool, creator, resetter);
  }

  public static <T> Pools.Pool<List<T>> createDefaultListPool() {
    // At most twenty lists are kept. Acquiring more still works, because ManagedPool creates extra
    // lists on demand.
    return createListPool(20);
  }

  public static <T> Pools.Pool<List<T>> createListPool(int size) {
    Creator<List<T>> creator = new Creator<List<T>>() {
      @Override
      public List<T> create() {
        return newList();
      }

      public List<T> newList() {
        return new ArrayList<>();
      }
    };
    Resetter<List<T>> resetter = new Resetter<List<T>>() {
      @Override
      public void reset(List<T> object) {
        object.clear();
      }
    };
    return wrapPool(new Pools.SynchronizedPool(size), creator, resetter);
  }

  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> defaultResetter() {
    // The unchecked cast holds because reset never touches its argument.
    return (Resetter<T>) DEFAULT_RESETTER;
  }

  private static final class ManagedPool<T> implements Pools.Pool<T> {
    private final Pools.Pool<T> pool;
    private final Creator<T> creator;
    private final Resetter<T> resetter;

    ManagedPool(Pools.Pool<T> pool, Creator<T> creator, Resetter<T> resetter) {
      this.pool = pool;
      this.creator = creator;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      // An empty backing pool returns null, so a fresh instance is created and callers get a new
      // object instead.
      T result = pool.acquire();
      if (result == null) {
        result = creator.create();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "Created new " + result.getClass());
        }
      }
      if (result instanceof Poolable) {
        ((Poolable) result).getStateHolder().setRecycled(false);
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateHolder().setRecycled(true);
      }
      // Reset runs before the hand-back, so the instance is cleared even when the backing pool is
      // full and release returns false.
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

  public interface Poolable {
    StateHolder getStateHolder();
  }

  public interface Creator<T> {
    T create();
  }

  public interface Resetter<T> {
    void reset(T object);
  }
}
