/*
 * Helpers for the Object-based Result encoding: createFailure wraps a throwable in Result.Failure,
 * and throwOnFailure rethrows that throwable unchanged and lets any other value pass.
 */
package app.functional;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultKt {
  public static final Object createFailure(final Throwable exception) {
    Intrinsics.checkNotNullParameter(exception, "exception");
    return new Result.Failure(exception);
  }

  public static final void throwOnFailure(final Object result) {
    if (result instanceof Result.Failure) {
      // sneakyThrow never returns; its RuntimeException return type only lets this line be written
      // as a throw.
      throw sneakyThrow(((Result.Failure) result).exception);
    }
  }

  // rethrows a checked throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
    throw (T) t;
  }
}
