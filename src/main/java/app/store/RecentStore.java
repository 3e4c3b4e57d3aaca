/*
 * Declares the operations of a store of recent entries: adding and renaming entries, recording
 * game results, reloading or clearing stored state, and setting per-entry rank, count and saved
 * flags.
 */
package app.store;

import model.l.UserRecentInfo;

public interface RecentStore {
	void addRecent(UserRecentInfo userRecentInfo);

	void recordResult(int result, int reason, boolean wasWhite, String opponentName);

	void renameEntry(String oldName, String newName);

	void reload();

	void close();

	String[] getEntries(String s);

	void setRank(String s, int i);

	void setCount(String s, int i);

	String getLastId();

	void setSaved(String id, boolean saved);

	void refresh();

	boolean isLoading();

	void replaceEntry(String oldName, String newName);

	boolean hasPending();

	void clearAll();
}
