package rpc.stub;

import rpc.CallOptions;
import rpc.Channel;

/** Base class for stubs whose calls are marked as asynchronous. */
public abstract class AsyncStub<S extends AsyncStub<S>> extends ChannelStub<S> {
    /**
     * Tags the options with the ASYNC stub kind before calling the factory, so every stub created
     * here carries that marker.
     */
    public static <T extends ChannelStub<T>> T createAsync(
            ChannelStub.StubFactory<T> stubFactory, Channel channel, CallOptions callOptions) {
        callOptions = callOptions.withOption(ClientCallSupport.STUB_TYPE_OPTION, ClientCallSupport.StubKind.ASYNC);
        return stubFactory.create(channel, callOptions);
    }

    protected AsyncStub(Channel channel, CallOptions callOptions) {
        super(channel, callOptions);
    }

    /**
     * Creates a new stub with the given channel for the provided stub factory.
     */
    public static <T extends ChannelStub<T>> T newStub(
            ChannelStub.StubFactory<T> factory, Channel channel) {
        // Starts from CallOptions.DEFAULT, so the stub-kind tag is the only option set.
        return createAsync(factory, channel, CallOptions.DEFAULT);
    }
}
