/*
 * Records whether chat is blocked for one game id; the no-argument constructor starts with gameId
 * "" and isBlocked false.
 */
package model.o;

public class ChatBlockInfo {
	String gameId;
	boolean isBlocked;

	public ChatBlockInfo(String gameId, boolean isBlocked) {
		this.gameId = gameId;
		this.isBlocked = isBlocked;
	}

	public ChatBlockInfo() {
		gameId = "";
	}

	public String getGameId() {
		return gameId;
	}

	public boolean isBlocked() {
		return isBlocked;
	}

	public void setBlocked(boolean blocked) {
		isBlocked = blocked;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
}
