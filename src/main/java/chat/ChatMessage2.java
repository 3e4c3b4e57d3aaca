/*
 * Abstract chat message that exposes the sender's name, the message text and the sender's uid with
 * setters, and makes subclasses define their own hashCode and equals.
 */
package chat;

public abstract class ChatMessage2 {
    public abstract String getName();
    public abstract String getMessage();
    public abstract String getUid();

    public abstract void setName(String n);
    public abstract void setMessage(String m);
    public abstract void setUid(String uid);

    @Override
    public abstract int hashCode();
    @Override
    public abstract boolean equals(Object o);
}
