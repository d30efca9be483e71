/*
 * Acts as the identity context: lookups find nothing, removing a key or folding returns the input
 * unchanged, and adding another context yields that context, so one shared instance can stand for
 * a context with no elements.
 */
package coroutines;

import java.io.Serializable;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/** An empty coroutine context. */
public final class EmptyContext implements CoroutineContext, Serializable
{
	public static final EmptyContext INSTANCE = new EmptyContext();

	private EmptyContext()
	{
	}

	@Override
	public CoroutineContext minusKey(final CoroutineContext.Key  key)
	{
		return this;
	}

	@Override
	public <R> R fold( final R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation)
	{
		return initial;
	}

	@Override
	public CoroutineContext.Element get(final CoroutineContext.Key  key)
	{
		return null;
	}

	@Override
	public CoroutineContext plus(final CoroutineContext  context)
	{
		// Because the argument itself is returned, INSTANCE.plus(c) is c, not a new combined
		// context.
		return context;
	}

	@Override
	public int hashCode()
	{
		return 0;
	}

	@Override
	public String toString() {
		return "EmptyCoroutineContext";
	}
}
