package model.l;

/**
 * A Firestore "FriendRelation" document: reqId asked uId; s is 5 for friends, 8 for requested. id
 * is the document id.
 */
public class UserFriendRelationInfo {
    private String id;
    private String uId;
    private String reqId;
    private int s;

    public UserFriendRelationInfo() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getuId() { return uId; }
    public void setuId(String uId) { this.uId = uId; }
    public String getReqId() { return reqId; }
    public void setReqId(String reqId) { this.reqId = reqId; }
    public int getS() { return s; }
    public void setS(int s) { this.s = s; }
}
