/*
 * Collects eight registration strings through plain getters and setters, with no checks or
 * defaults, so any field that is not set stays null. The holder only carries values: one side
 * fills the fields, the other reads them, and nothing here ties one field to another.
 */
package com.brinerex.helicecluster.model;

/**
 * The fields of a new user's registration, as the register form fills them and the portal's user
 * creation reads them.
 */
public class NewUserHolder {

    /**
     * name and mail are kept apart from firstName and lastName. Nothing here derives one from the
     * other, so each must be set on its own.
     */
    private String name;
    private String mail;
    /**
     * pass is a plain String and stays in memory for as long as the holder is referenced.
     */
    private String pass;
    private String company;
    private String firstName;
    private String lastName;
    private String deviceType;
    private String deviceToken;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
