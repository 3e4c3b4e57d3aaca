package listeners;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.function.Consumer;

/**
 * Hands each value of a watched node to the consumer, read as the given class (null when the node
 * is gone).
 */
public class ObjectChangeListener<T> implements ValueEventListener {
    private final Consumer<T> consumer;
    private final Class<T> type;

    public ObjectChangeListener(Consumer<T> consumer, Class<T> type) {
        this.consumer = consumer;
        this.type = type;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        consumer.accept(snapshot.getValue(type));
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
