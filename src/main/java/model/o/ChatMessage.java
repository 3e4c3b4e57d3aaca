/*
 * Represents a chat message with a name, text and uid, stored in the Firebase Realtime Database
 * and used through the accessors it overrides from ChatMessage2. equals and hashCode compare all
 * three fields with null-safe checks, so two messages with the same name, text and uid are equal.
 */
package model.o;

import com.google.firebase.database.IgnoreExtraProperties;

import chat.ChatMessage2;

/**
 * The database mapper skips stored fields that have no matching property instead of warning about
 * them.
 */
@IgnoreExtraProperties
public class ChatMessage extends ChatMessage2 {
	private String mName;
	private String mMessage;
	private String mUid;

	public ChatMessage() {
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Because getClass is compared, an instance of a subclass never equals a plain
		// ChatMessage.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		ChatMessage that = (ChatMessage) obj;

		// A null uid is treated like the other fields, so equals and hashCode accept messages without
		// a uid.
		if (mUid != null ? !mUid.equals(that.mUid) : that.mUid != null) {
			return false;
		}
		if (mName != null ? !mName.equals(that.mName) : that.mName != null) {
			return false;
		}
		return mMessage != null ? mMessage.equals(that.mMessage) : that.mMessage == null;

	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal messages get equal hashes; a null field
		// contributes 0.
		int result = mName != null ? mName.hashCode() : 0;
		result = 31 * result + (mMessage != null ? mMessage.hashCode() : 0);
		result = 31 * result + (mUid != null ? mUid.hashCode() : 0);
		return result;
	}

	public ChatMessage(
			String name,
			String message,
			String uid) {
		mName = name;
		mMessage = message;
		mUid = uid;
	}

	@Override
	public String getMessage() {
		return mMessage;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getUid() {
		return mUid;
	}

	@Override
	public void setMessage(String message) {
		this.mMessage = message;
	}

	@Override
	public void setName(String name) {
		this.mName = name;
	}

	@Override
	public void setUid(String uid) {
		this.mUid = uid;
	}

	@Override
	public String toString() {
		return "Chat{" +
				"mName='" + mName + '\'' +
				", mMessage='" + mMessage + '\'' +
				", mUid='" + mUid + '\'' +
				'}';
	}

}
