/*
 * Computes a value on the first getValue() call and caches it, guarding the computation with
 * double-checked locking on lock, which is the instance itself when none is given. The volatile
 * cachedValue holds the UninitializedValue.INSTANCE marker until the initializer has run, so a
 * null result is cached like any other value.
 */
package app.functional;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

final class SynchronizedLazy implements Lazy, Serializable {
  private Function0 initializer;
  private volatile Object cachedValue;

  private final Object lock;

  public SynchronizedLazy(final Function0 initializer, final Object lock) {
    Intrinsics.checkNotNullParameter(initializer, "initializer");
    this.initializer = initializer;
    this.cachedValue = UninitializedValue.INSTANCE;
    this.lock = lock == null ? this : lock;
  }

  public boolean isInitialized() {
    return this.cachedValue != UninitializedValue.INSTANCE;
  }

  @Override
  public Object getValue() {
    // First read is done without the lock; once the value is set, later calls return here and
    // never synchronize.
    Object _v1 = this.cachedValue;
    if (_v1 != UninitializedValue.INSTANCE) {
      return _v1;
    } else {
      synchronized (lock) {
        // Re-read under the lock because another thread may have finished initializing while this
        // one waited.
        final Object _v2 = this.cachedValue;
        if (_v2 != UninitializedValue.INSTANCE) {
          return _v2;
        } else {
          //noinspection ConstantConditions
          final Object typedValue = this.initializer.invoke();
          // If the initializer throws, nothing is stored and a later call retries.
          this.cachedValue = typedValue;
          // Dropping the initializer after success releases whatever it captured.
          this.initializer = null;
          return typedValue;
        }
      }
    }
  }

  @Override
  public String toString() {
    // Does not trigger initialization; getValue() is called only when the value is already cached.
    return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
  }

  // bit 2 of mask means the lock was left out and defaults to null
  public SynchronizedLazy(final Function0 initializer, final Object lock, final int mask, final DefaultConstructorMarker marker) {
    this(initializer, (mask & 2) != 0 ? null : lock);
  }
}
