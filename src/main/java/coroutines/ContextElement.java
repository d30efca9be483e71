/*
 * Gives a coroutine context element a key fixed at construction and returned by getKey, and passes
 * every other context operation to the Kotlin library's default element behaviour with this
 * element as the receiver.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/** Context single element.
  *
  * Base class used to implement `CoroutineContext.Element`. */
public abstract class ContextElement implements CoroutineContext.Element
{
	/**
	 * The library defaults in get and minusKey compare against this key through getKey to decide
	 * whether a lookup refers to this element.
	 */
	private final CoroutineContext.Key k;

	public ContextElement(final CoroutineContext.Key  k)
	{
		this.k = k;
	}

	@Override
	public CoroutineContext minusKey(final CoroutineContext.Key  k)
	{
		return CoroutineContext.Element.DefaultImpls.minusKey(this, k);
	}

	@Override
	public <T> T fold(final T t,Function2<? super T, ? super CoroutineContext.Element, ? extends T> f)
	{
		return CoroutineContext.Element.DefaultImpls.fold(this, t, f);
	}

	@Override
	public CoroutineContext.Element get(final CoroutineContext.Key  k)
	{
		return CoroutineContext.Element.DefaultImpls.get(this, k);
	}

	@Override
	public CoroutineContext.Key getKey()
	{
		return k;
	}

	@Override
	public CoroutineContext plus( final CoroutineContext  context )
	{
		return CoroutineContext.Element.DefaultImpls.plus(this, context);
	}
}
