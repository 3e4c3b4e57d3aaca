/*
 * Pairs a match id with a delete-requested flag, both mutable after construction. The no-argument
 * constructor sets them to "" and false, so matchId is never null unless a caller passes null.
 */
package model.o;

public class MatchPlayingLocalStatus {
	String matchId;
	boolean deleteRequested;

	public MatchPlayingLocalStatus(String matchId, boolean deleteRequested) {
		this.matchId = matchId;
		this.deleteRequested = deleteRequested;
	}

	public MatchPlayingLocalStatus() {
		matchId = "";
		deleteRequested = false;
	}

	public String getMatchId() {
		return matchId;
	}

	public boolean isDeleteRequested() {
		return deleteRequested;
	}

	public void setDeleteRequested(boolean deleteRequested) {
		this.deleteRequested = deleteRequested;
	}

	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}

}
