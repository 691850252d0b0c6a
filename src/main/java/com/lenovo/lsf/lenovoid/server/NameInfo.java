/*
 * Mutable bean for an account's name data, with no logic. Every field is a String that starts
 * null, including sex, which has no fixed set of values in this code.
 */
package com.lenovo.lsf.lenovoid.server;

/**
 * Personal names of an account (real name, sex, nick name); errorCode is set instead when the
 * request failed.
 */
public class NameInfo {
    /**
     * A non-null value marks a failed request, and the name fields then carry nothing meaningful.
     */
    private String errorCode;
    private String lastName;
    private String firstName;
    private String sex;
    private String nickName;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
