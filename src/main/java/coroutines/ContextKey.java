package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

/** Context key.
  *
  * Base class used to implement `CoroutineContext.Key`. */
public abstract class ContextKey implements CoroutineContext.Key
{
	private final Function1<? super CoroutineContext.Element, ? extends CoroutineContext.Element> safeCast;
	/**
	 * Always the root key: a chain of derived keys collapses to the first base that is not a
	 * ContextKey. If B is built on A and A on K, B's topKey is K.
	 */
	private final CoroutineContext.Key topKey;

	/** @param baseKey Base class key
	  * @param safeCast Safe cast function */
	public ContextKey(final CoroutineContext.Key  baseKey, Function1<? super CoroutineContext.Element, ? extends CoroutineContext.Element> safeCast)
	{
		this.safeCast = safeCast;
		// a key built on another derived key shares that key's base key
		topKey = (baseKey instanceof ContextKey) ? ((ContextKey) baseKey).topKey : baseKey;
	}

	/**
	 * True for this key itself or for its root base key.
	 */
	public final boolean matches(final CoroutineContext.Key  key)
	{
		return (key == this) || (topKey == key);
	}

	public final CoroutineContext.Element tryCast(final CoroutineContext.Element  element)
	{
		return safeCast.invoke(element);
	}
}
