package app.functional;

/** Marks a SynchronizedLazy whose initializer has not run yet. */
final class UninitializedValue { static final Object INSTANCE = new Object(); }
