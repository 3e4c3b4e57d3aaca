/*
 * Holds four values set by the full constructor; afterwards only the token can be read, and only
 * updatedToServer and serverToken can be changed.
 */
package model.l;

/**
 * The FCM token, when it was received, and whether it has reached the server.
 */
public class FirebaseTokenDetails {
    private String token;
    private long time;
    private boolean updatedToServer;
    private String serverToken;

    /**
     * Leaves the strings null, time 0 and updatedToServer false.
     */
    public FirebaseTokenDetails() {
    }

    public FirebaseTokenDetails(String token, long time, boolean updatedToServer, String serverToken) {
        this.token = token;
        this.time = time;
        this.updatedToServer = updatedToServer;
        this.serverToken = serverToken;
    }

    public String getToken() { return token; }
    public void setUpdatedToServer(boolean updatedToServer) { this.updatedToServer = updatedToServer; }
    public void setServerToken(String serverToken) { this.serverToken = serverToken; }
}
