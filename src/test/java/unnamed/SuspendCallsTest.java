/*
 * Checks that suspendCall suspends its caller and that resuming the handed CallState delivers an
 * answer, or a failure value, to the caller's continuation. The test plays that continuation
 * itself and records the value in completed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Test;

// The caller's continuation.
public class SuspendCallsTest implements Continuation<Object> {
    private Object completed;
    private CallState waiting;

    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    public void resumeWith(Object result) {
        completed = result;
    }

    private void suspendAndResume(Object result) {
        // The receiver only keeps the CallState, so suspendCall must report COROUTINE_SUSPENDED;
        // the resume afterwards completes the caller.
        assertEquals(IntrinsicsKt.getCOROUTINE_SUSPENDED(), SuspendCalls.suspendCall(call -> waiting = call, this));
        waiting.resume(result);
        assertEquals(result, completed);
    }

    @Test
    public void resumesTheCallerWithTheAnswer() {
        suspendAndResume("answer");
    }

    @Test
    public void resumesTheCallerWithTheFailure() {
        suspendAndResume(ResultKt.createFailure(new IOException("lost")));
    }
}
