package unnamed;

import kotlin.coroutines.Continuation;

public final class ResumableCall extends ContinuationBase { public ResumableCall(Continuation continuation) {
        super(continuation);} public Object result; public int label; public CallState savedState; public CallReceiver savedReceiver;

    // Stores the result, flags the continuation as resumed and re-enters the suspending call.
    @Override public final Object invokeSuspend(Object result) { this.result = result;
        // Sets the sign bit as a resume flag while the lower bits keep the step to continue from.
        label |= Integer.MIN_VALUE;
        return SuspendCalls.suspendCall(null, this);}}
