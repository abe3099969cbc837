/*
 * Suspends a Kotlin caller until a receiver resumes the CallState it was handed. Label 0 saves the
 * receiver and state, moves to label 1 and returns COROUTINE_SUSPENDED; label 1 returns the
 * resumed result or throws its failure.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SuspendCalls {
    public static Object suspendCall(CallReceiver receiver, Continuation completion) {
        ResumableCall call;
        // A ResumableCall with the sign bit of label set is a re-entry, reused with the bit
        // cleared; anything else starts afresh.
        if (completion instanceof ResumableCall && (((ResumableCall) completion).label & Integer.MIN_VALUE) != 0) {
            call = (ResumableCall) completion;
            call.label -= Integer.MIN_VALUE;
        } else {
            call = new ResumableCall(completion);
        }
        switch (call.label) {
            case 0:
                ResultKt.throwOnFailure(call.result);
                call.savedReceiver = receiver;
                call.savedState = new CallState(call);
                call.label = 1;
                receiver.receive(call.savedState);
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            case 1:
                ResultKt.throwOnFailure(call.result);
                return call.result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
