/*
 * Forwards lifecycle events to AppOpenManager, calling its onStart only for ON_START and ignoring
 * every other event, including the any-event pass.
 */
package ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Adapter for safely calling annotated lifecycle methods on {@link AppOpenManager}
 */
public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager target;

    AppOpenManager_LifecycleAdapter(AppOpenManager target) {
        this.target = target;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
                            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger, onStart runs only if the logger approves a call under this name with
            // call type 1; without a logger it always runs.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                target.onStart();
                return;
            }
        }
    }
}
