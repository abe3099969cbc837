package unnamed;

import kotlin.coroutines.Continuation;

public final class CallState {
    private final Continuation continuation;

    public CallState(Continuation continuation) {
        this.continuation = continuation;
    }

    // A Kotlin result value: the answer, or ResultKt.createFailure(throwable).
    public void resume(Object result) {
        continuation.resumeWith(result);
    }
}
