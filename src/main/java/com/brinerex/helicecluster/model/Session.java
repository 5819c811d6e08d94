package com.brinerex.helicecluster.model;

/**
 * The user's session with the portal: the credentials typed at login, the session id, name and CSRF
 * token the portal gave, the user's uid, and the device's push token.
 */
public class Session {

    private String email;
    private String password;
    private String id;
    private String name;
    private String token;
    private String userId;
    private String pushDeviceToken;
    private boolean loggedIn;
    private int statusCode;

    /**
     * Forgets everything the portal gave and the user typed. The push token belongs to the device
     * and stays.
     */
    public void logout() {
        loggedIn = false;
        email = "";
        password = null;
        id = "";
        name = "";
        token = "";
        userId = "";
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPushDeviceToken() {
        return pushDeviceToken;
    }

    public void setPushDeviceToken(String pushDeviceToken) {
        this.pushDeviceToken = pushDeviceToken;
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Session{email=" + email + ", userId=" + userId + ", loggedIn=" + loggedIn + "}";
    }
}
