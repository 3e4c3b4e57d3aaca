/*
 * Starts a coroutine by resuming it once with Unit through DispatchedContinuationKt; if starting
 * throws, the throwable is reported to a completion continuation and then rethrown. startCoroutine
 * resumes a continuation it is given, while startCoroutineCancellable first builds one from
 * function2, r and completion. Both fall back on resumeWithException, which relies on sneakyThrow
 * so any throwable can leave undeclared.
 */
package app.coroutines;

import gb.Result;
import gb.ResultKt;
import gb.Unit;

import ic.DispatchedContinuationKt;

import kb.Continuation;

import lb.IntrinsicsKt;

import sb.Function1;
import sb.Function2;

public final class CoroutineStartKt {
    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Hands the failure to completion first, then throws the same exception so the caller sees it
     * too; the catch only routes that throw through sneakyThrow.
     */
    private static final void resumeWithException(Continuation<?> completion, Throwable exception) {
        try {
            Result.Companion companion = Result.Companion;
            completion.resumeWith(Result.constructorImpl(ResultKt.createFailure(exception)));
            throw exception;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * A throwable from intercepting or resuming continuation is reported to receiver, not to
     * continuation itself.
     */
    public static final void startCoroutine(Continuation<? super Unit> continuation, Continuation<?> receiver) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith$default(intercepted, Result.constructorImpl(Unit.INSTANCE), null, 2, null);
        } catch (Throwable th) {
            Throwable throwable = th;
            resumeWithException(receiver, throwable);
        }
    }

    public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> function2, R r, Continuation<? super T> completion, Function1<? super Throwable, Unit> function1) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function2, r, completion));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Result.constructorImpl(Unit.INSTANCE), function1);
        } catch (Throwable th) {
            Throwable throwable = th;
            resumeWithException(completion, throwable);
        }
    }

    public static void startCoroutineCancellable$default(Function2 function2, Object obj, Continuation continuation, Function1 function1, int i, Object obj2) {
        Function1 function12;
        Function2 function22 = function2;
        Object r = obj;
        Continuation continuation2 = continuation;
        // If bit 4 of i is set, function1 is replaced by null: i=4 starts with no handler, and i=0
        // passes function1 as given.
        if ((i & 4) != 0) {
            function12 = null;
        } else {
            function12 = function1;
        }
        startCoroutineCancellable(function22, r, continuation2, function12);
    }
}
