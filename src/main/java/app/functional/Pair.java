/*
 * Immutable two-value holder with value equality. equals compares both parts with null-safe
 * equality, and hashCode combines them as 31 * hash(first) + hash(second), counting null as 0, so
 * Pair(null, "a") hashes to "a".hashCode(). component1 and component2 mirror the getters for
 * Kotlin destructuring.
 */
package app.functional;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair<A, B> implements Serializable {
  private final A first;
  private final B second;

  public Pair(final A first, final B second) {
    this.first = first;
    this.second = second;
  }

  public final A getFirst() {
    return this.first;
  }

  public final B getSecond() {
    return this.second;
  }

  public final A component1() {
    return this.first;
  }

  public final B component2() {
    return this.second;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof Pair)) return false;
    final Pair<?, ?> pair = (Pair<?, ?>) o;
    if (!Intrinsics.areEqual(this.first, pair.first)) return false;
    if (!Intrinsics.areEqual(this.second, pair.second)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return ((this.first == null ? 0 : this.first.hashCode()) * 31) + (this.second != null ? this.second.hashCode() : 0);
  }

  @Override
  public String toString() {
    return "(" + this.first + ", " + this.second + ')';
  }
}
