/*
 * A plain record of six fields with a getter and setter for each, and a toString that prints every
 * field.
 */
package model.l;

/**
 * A row of the recent and favourite player lists, stored as JSON by PrefsManager.
 */
public class UserRecentInfo {
    /**
     * A numeric id separate from uId, the string id; it defaults to 0.
     */
    private long id;
    private String uId;
    private String name;
    private String photoUrl;
    private int status;
    private int type;

    /**
     * Leaves every string null and every number 0.
     */
    public UserRecentInfo() {
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getuId() { return uId; }
    public void setuId(String uId) { this.uId = uId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhotoUrl() { return photoUrl; }
    public void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, so a null field prints as 'null', the same as the
        // text null.
        return "UserRecentInfo{id=" + id + ", uId='" + uId + "', name='" + name + "', photoUrl='" + photoUrl
                + "', status=" + status + ", type=" + type + '}';
    }
}
