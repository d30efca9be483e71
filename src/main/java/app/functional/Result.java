/*
 * Represents an outcome as a plain Object: a success is the value itself, returned unchanged by
 * boxValue, and a failure is a Failure wrapping a non-null Throwable. isFailure and
 * exceptionOrNull tell the two apart only by checking whether the object is a Failure.
 */
package app.functional;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Result implements Serializable {
  public static final Companion companion = new Companion(null);

  public static final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(final Throwable exception) {
      Intrinsics.checkNotNullParameter(exception, "exception");
      this.exception = exception;
    }

    /**
     * Two failures are equal when their exceptions are equal, and hashing follows the wrapped
     * exception the same way.
     */
    @Override
    public boolean equals(final Object o) {
      return (o instanceof Failure) && Intrinsics.areEqual(this.exception, ((Failure) o).exception);
    }

    @Override
    public int hashCode() {
      return this.exception.hashCode();
    }

    @Override
    public String toString() {
      return "Failure(" + this.exception + ')';
    }
  }

  public static final boolean isFailure(final Object value) {
    return value instanceof Failure;
  }

  public static Object boxValue(final Object value) {
    return value;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(final DefaultConstructorMarker ignored) {
      this();
    }
  }

  public static final Throwable exceptionOrNull(final Object value) {
    return value instanceof Failure ? ((Failure) value).exception : null;
  }
}
