/*
 * User profile for the Firebase Realtime Database with id, name, description, photo, provider,
 * fbId and email. Every field except email starts as "", so email is the only one that may be null
 * in toMap output. toMap writes its own set of keys, and some of them differ from the names the
 * mapper derives from the getters.
 */
package model.o;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.database.Exclude;

public class MyUser {
    private String email;
    private String photo = "";
    private String description = "";
    private String userId = "";
    private String name = "";
    private String provider = "";
    private String fbId = "";
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", getiId());
        map.put("n", getN());
        map.put("d", getD());
        map.put("p", getP());
        map.put("pro", getPro());
        map.put("fbi", getFbId());
        map.put("emal", getEmail());
        return map;
    }

    public MyUser() {
    }

    public String getD() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getFbId() {
        return fbId;
    }

    public String getN() {
        return name;
    }

    public String getP() {
        return photo;
    }

    public String getPro() {
        return provider;
    }

    public String getiId() {
        return userId;
    }

    public void setD(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setN(String name) {
        this.name = name;
    }

    public void setP(String photo) {
        this.photo = photo;
    }

    public void setPro(String provider) {
        this.provider = provider;
    }

    public void setiId(String userId) {
        this.userId = userId;
    }
}
