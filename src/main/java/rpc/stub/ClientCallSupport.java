/*
 * Holds shared client-call settings. STUB_TYPE_OPTION is the CallOptions key that
 * AsyncStub.createAsync sets to ASYNC, and rejectRunnable is true only when
 * GRPC_CLIENT_CALL_REJECT_RUNNABLE is set and parses as true.
 */
package rpc.stub;

import base.Strings;

import java.util.logging.Logger;

import rpc.CallOptions;

public final class ClientCallSupport {
    private static final Logger logger = Logger.getLogger(ClientCallSupport.class.getName());

    enum StubKind {
        BLOCKING, FUTURE, ASYNC
    }

    static boolean rejectRunnable =
            !Strings.isNullOrEmpty(System.getenv("GRPC_CLIENT_CALL_REJECT_RUNNABLE"))
                    && Boolean.parseBoolean(System.getenv("GRPC_CLIENT_CALL_REJECT_RUNNABLE"));
    static final CallOptions.Key<StubKind> STUB_TYPE_OPTION =
            CallOptions.Key.create("internal-stub-type");

    private ClientCallSupport() {
        // Prevents instantiation
    }
}
