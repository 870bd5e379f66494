package com.b.a.pool.factory;

/**
 * Recycled state of a pooled object, kept by PoolFactory's pools on acquire and release.
 */
public class StateHolder {
  /**
   * True while the object sits in a pool: the pool sets it on release and clears it on acquire.
   */
  private boolean recycled;

  public void setRecycled(boolean recycled) {
    this.recycled = recycled;
  }
}
