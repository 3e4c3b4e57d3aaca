/*
 * Closeable contract that stores events per TransportContext: persist returns a StoredEvent,
 * loadBatch reads events back, and delete or markFailed act on such batches, alongside counting,
 * context listing and next-call recording.
 */
package app.storage;

import j4.TransportContext;
import j4.i_2;

import java.io.Closeable;

public interface EventStore extends Closeable {
    long insert(TransportContext transportContext);

    Iterable<TransportContext> getTransportContexts();

    boolean hasPending(TransportContext transportContext);

    void markFailed(Iterable<StoredEvent> iterable);

    StoredEvent persist(TransportContext transportContext, i_2 event);

    int getEventCount();

    void delete(Iterable<StoredEvent> iterable);

    void recordNextCallTime(TransportContext transportContext, long l);

    Iterable<StoredEvent> loadBatch(TransportContext transportContext);
}
