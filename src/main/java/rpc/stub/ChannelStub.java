package rpc.stub;

import base.Preconditions;

import java.util.concurrent.Executor;

import rpc.CallCredentials;
import rpc.CallOptions;
import rpc.Channel;

/** Base class for stubs bound to a channel and call options. */
public abstract class ChannelStub<S extends ChannelStub<S>> {
    /**
     * Both fields are final. The with* methods never change this stub; they build a new one
     * through create.
     */
    private final Channel channel;
    private final CallOptions callOptions;

    /** Override this factory method to construct new instances for new channels/call-options. */
    protected abstract S create(Channel channel, CallOptions callOptions);

    protected ChannelStub(Channel
                                                 channel, CallOptions callOptions) {
        // A null channel or null options fails here, naming the offending argument.
        this.channel = Preconditions.checkNotNull(channel, "channel");
        this.callOptions = Preconditions.checkNotNull(callOptions, "callOptions");
    }

    /**
     * Returns the {@link CallOptions}
     * used by this stub.
     */
    public final CallOptions getCallOptions() {
        return callOptions;
    }

    /**
     * Returns a new stub whose call options carry the given credentials.
     */
    public final S withCallOption(CallCredentials option) {
        // Keeps the same channel and changes only the credentials in a copy of the options.
        return create(channel, callOptions.withCallCredentials(option));
    }

    /**
     * Returns a new stub whose call options use the given executor.
     */
    public final S withExecutor(Executor executor) {
        // Keeps the same channel and changes only the executor in a copy of the options.
        return create(channel, callOptions.withExecutor(executor));
    }

    /** Factory that creates stubs for a channel and call options. */
    public interface StubFactory<T extends ChannelStub<T>> {
        T create(Channel channel, CallOptions callOptions);
    }
}
