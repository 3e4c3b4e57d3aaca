/*
 * Immutable StoredEvent holding an id, a TransportContext and an event, where both objects are
 * required non-null and equality and hashing cover all three values.
 */
package app.storage;

import j4.TransportContext;
import j4.i_2;

final class PersistedEvent extends StoredEvent {
    private final long id;
    private final TransportContext transportContext;
    private final i_2 event;

    /**
     * The id may be any long, but a null transportContext or event throws NullPointerException,
     * context checked first.
     */
    PersistedEvent(long id, TransportContext transportContext, i_2 event) {
        this.id = id;
        if (transportContext != null) {
            this.transportContext = transportContext;
            if (event != null) {
                this.event = event;
                return;
            }
            throw new NullPointerException("Null event");
        }
        throw new NullPointerException("Null transportContext");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Matches any StoredEvent through its getters, not only PersistedEvent, so equal values
        // compare equal across implementations.
        if (!(obj instanceof StoredEvent)) {
            return false;
        }
        StoredEvent storedEvent = (StoredEvent) obj;
        return this.id == storedEvent.getId() && this.transportContext.equals(storedEvent.getTransportContext()) && this.event.equals(storedEvent.getEvent());
    }

    @Override
    public int hashCode() {
        long id = this.id;
        // Folds the long id to an int by xoring its halves, then mixes in each field with
        // multiplier 1000003; for id 1 the first step gives 1 ^ 1000003 = 1000002.
        return ((((((int) (id ^ (id >>> 32))) ^ 1000003) * 1000003) ^ this.transportContext.hashCode()) * 1000003) ^ this.event.hashCode();
    }

    @Override
    public i_2 getEvent() {
        return this.event;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public TransportContext getTransportContext() {
        return this.transportContext;
    }

    @Override
    public String toString() {
        return "PersistedEvent{id=" + this.id + ", transportContext=" + this.transportContext + ", event=" + this.event + "}";
    }
}
