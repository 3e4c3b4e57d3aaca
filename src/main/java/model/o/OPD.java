/*
 * Match-setup data with nicknames, photos, an opponent id and rating, a wait time, a board number,
 * a match key and several flags. These are exposed through short getter and setter names that set
 * the stored property keys. By default the board number is "1", the match key is null and mt is
 * -1. cn is a public field, and tId, fr and mt are package-private.
 */
package model.o;

public class OPD {
  private boolean isCheckpoint1;
  private boolean isCheckpoint2;
  private long elo;
  public String cn;
  private float opponentRating;
  private long waitTime;
  private String nickname1;
  private String nickname2;
  private String photoKey;
  private String photo2;
  private String photo1;
  private String opid;
  /**
   * The board number is a String, so its default is "1" rather than 1.
   */
  private String boardNumber = "1";
	/**
	 * Stays null until setMk is called.
	 */
	private String matchKey = null;
	String tId;
	boolean fr;
	int mt = -1;


  public String getBn() {
    return boardNumber;
  }


  /**
   * elo is held as a long, while opponentRating is a float.
   */
  public long getE() {
    return elo;
  }

	public String getMk() {
		return matchKey;
	}

	public int getMt() {
		return mt;
	}

	public String getN1() {
    return nickname1;
  }

  public String getN2() {
    return nickname2;
  }


  public String getOpid() {
    return opid;
  }


  public float getOpr() {
    return opponentRating;
  }

  public String getPk() {
    return photoKey;
  }

  public String getPp1() {
    return photo1;
  }

  public String getPp2() {
    return photo2;
  }



  /**
   * Returns waitTime as a long under the short name w.
   */
  public long getW() {
    return waitTime;
  }

  /**
   * The lowercase letter after "get", matched by settId, keeps the derived property name starting
   * with tId.
   */
  public String gettId() {
    return tId;
  }

  /**
   * Boolean flags use is-prefixed getters named cp1, cp2 and fr instead of the field names.
   */
  public boolean isCp1() {
    return isCheckpoint1;
  }

  public boolean isCp2() {
    return isCheckpoint2;
  }

	public boolean isFr() {
		return fr;
	}

	public void setBn(String boardNumber) {
    this.boardNumber = boardNumber;
  }

  public void setCp1(boolean checkpoint1) {
    isCheckpoint1 = checkpoint1;
  }

  public void setCp2(boolean checkpoint2) {
    isCheckpoint2 = checkpoint2;
  }

  public void setE(long elo) {
    this.elo = elo;
  }

	public void setFr(boolean fr) {
		this.fr = fr;
	}

	public void setMk(String matchKey) {
		this.matchKey = matchKey;
	}

	public void setMt(int mt) {
		this.mt = mt;
	}

	public void setN1(String nickname1) {
    this.nickname1 = nickname1;
  }

  public void setN2(String nickname2) {
    this.nickname2 = nickname2;
  }

  public void setOpid(String opid) {
    this.opid = opid;
  }

  public void setOpr(float opponentRating) {
    this.opponentRating = opponentRating;
  }

  public void setPk(String photoKey) {
    this.photoKey = photoKey;
  }

  public void setPp1(String photo1) {
    this.photo1 = photo1;
  }

  public void setPp2(String photo2) {
    this.photo2 = photo2;
  }

  public void setW(long waitTime) {
    this.waitTime = waitTime;
  }
  public void settId(String tId) {
    this.tId = tId;
  }
}
