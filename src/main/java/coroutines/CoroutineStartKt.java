package coroutines;

import app.functional.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/** Creates a coroutine from the block with the given receiver and starts it
  * by resuming it with Unit. */
public abstract class CoroutineStartKt
{
	public static final void startCoroutine( Function2 block,  Object receiver,  Continuation  completion)
	{
		// The coroutine is created uninterceptable, then wrapped by intercepted, and only then
		// resumed with Unit to start it.
		final Continuation coroutine = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
		coroutine.resumeWith(Result.boxValue(Unit.INSTANCE));
	}
}
