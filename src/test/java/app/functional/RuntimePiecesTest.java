/*
 * Plain JUnit tests, with no Android runner, of small runtime helpers: Pair equality, Result
 * failure boxing, SynchronizedLazy, coroutine context elements and keys, and startCoroutine. Each
 * test builds its own objects. The only shared values are the two static context keys, which are
 * distinct instances so that lookups by identity can tell them apart.
 */
package app.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import coroutines.ContextElement;
import coroutines.ContextKey;
import coroutines.CoroutineStartKt;
import coroutines.EmptyContext;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public class RuntimePiecesTest {
    @Test
    public void pairsCompareByBothPartsNullsIncluded() {
        // Equality and hashCode include null parts, and toString writes the pair as "(a, 1)".
        assertEquals(new Pair<>("a", null), new Pair<>("a", null));
        assertEquals(new Pair<>("a", null).hashCode(), new Pair<>("a", null).hashCode());
        assertNotEquals(new Pair<>("a", 1), new Pair<>("a", 2));
        assertEquals("(a, 1)", new Pair<>("a", 1).toString());
    }

    @Test
    public void aFailureIsToldApartAndRethrownAsItWas() {
        IOException error = new IOException("disk");
        // createFailure boxes the throwable so that a failure can be told apart from any plain
        // value. For a plain value such as "value", exceptionOrNull gives null and throwOnFailure
        // returns normally.
        Object failure = ResultKt.createFailure(error);
        assertTrue(Result.isFailure(failure));
        assertSame(error, Result.exceptionOrNull(failure));
        assertFalse(Result.isFailure("value"));
        assertNull(Result.exceptionOrNull("value"));
        ResultKt.throwOnFailure("value");
        try {
            // The original instance is rethrown, not a wrapper, as assertSame checks.
            ResultKt.throwOnFailure(failure);
            fail();
        } catch (Throwable thrown) {
            assertSame(error, thrown);
        }
    }

    @Test
    public void aLazyValueIsMadeOnceAcrossThreadsAndRetriedAfterAFailure() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The first call throws, and that failure is not cached: isInitialized stays false, so the
        // next getValue runs the initializer again.
        SynchronizedLazy lazy = new SynchronizedLazy(() -> {
            if (calls.incrementAndGet() == 1) throw new IllegalStateException("first");
            return "made";
        }, null);
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        try {
            lazy.getValue();
            fail();
        } catch (IllegalStateException expected) {
            assertFalse(lazy.isInitialized());
        }
        // The latch releases all eight threads at once. A total of 2 calls, one failed and one
        // successful, shows the initializer ran exactly once across the racing threads.
        CountDownLatch go = new CountDownLatch(1);
        ArrayList<Thread> threads = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            Thread thread = new Thread(() -> {
                try {
                    go.await();
                } catch (InterruptedException e) {
                    return;
                }
                lazy.getValue();
            });
            thread.start();
            threads.add(thread);
        }
        go.countDown();
        for (Thread thread : threads) thread.join();
        assertEquals(2, calls.get());
        assertEquals("made", lazy.toString());
    }

    private static final CoroutineContext.Key<ContextElement> NAME = new CoroutineContext.Key<ContextElement>() {
    };
    private static final CoroutineContext.Key<ContextElement> JOB = new CoroutineContext.Key<ContextElement>() {
    };

    @Test
    public void contextElementsAreFoundFoldedRemovedAndCombinedByKey() {
        ContextElement name = new ContextElement(NAME) {
        };
        ContextElement job = new ContextElement(JOB) {
        };
        // Adding an element to the empty context returns the element itself, which acts as a
        // context holding one entry.
        assertSame(name, EmptyContext.INSTANCE.plus(name));
        assertNull(EmptyContext.INSTANCE.get(NAME));
        assertSame(name, name.get(NAME));
        assertNull(name.get(JOB));
        // minusKey of the element's own key removes it, while minusKey of a key it lacks returns
        // the same element.
        assertNull(name.minusKey(NAME).get(NAME));
        assertSame(name, name.minusKey(JOB));
        // Combining two elements keeps both: dropping JOB leaves exactly name, and fold visits
        // each element once, counting 2.
        CoroutineContext both = name.plus(job);
        assertSame(job, both.get(JOB));
        assertSame(name, both.minusKey(JOB));
        Function2<Integer, CoroutineContext.Element, Integer> count = (n, element) -> n + 1;
        assertEquals(Integer.valueOf(2), both.fold(0, count));
    }

    @Test
    public void aContextKeyMatchesItselfAndItsBaseKeyAndCastsSafely() {
        // A ContextKey matches itself and its base key. grandChild matches NAME through child's
        // base, while JOB matches neither.
        ContextKey child = new ContextKey(NAME, element -> element.getKey() == NAME ? element : null) {
        };
        ContextKey grandChild = new ContextKey(child, element -> null) {
        };
        assertTrue(child.matches(child));
        assertTrue(child.matches(NAME));
        assertTrue(grandChild.matches(NAME));
        assertFalse(child.matches(JOB));
        ContextElement name = new ContextElement(NAME) {
        };
        // tryCast applies the given function, so a NAME element comes back and a JOB element gives
        // null.
        assertSame(name, child.tryCast(name));
        assertNull(child.tryCast(new ContextElement(JOB) {
        }));
    }

    @Test
    public void startCoroutineRunsTheBlockWithItsReceiverAndReportsTheResult() {
        ArrayList<Object> results = new ArrayList<>();
        Continuation<Object> completion = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                results.add(result);
            }
        };
        // The block returns at once without suspending. startCoroutine passes "hello" as the
        // receiver and hands the return value to resumeWith exactly once.
        Function2<Object, Object, Object> block = (receiver, continuation) -> receiver + "!";
        CoroutineStartKt.startCoroutine(block, "hello", completion);
        assertEquals("[hello!]", results.toString());
    }
}
