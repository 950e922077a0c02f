package com.adcolony.sdk;

/** Stand-in for AdColony's user metadata (an ad service; see AdColony). */
public class AdColonyUserMetadata {

    int age;
    String gender;
    String maritalStatus;

    public AdColonyUserMetadata setUserAge(int age) {
        this.age = age;
        return this;
    }

    public AdColonyUserMetadata setUserGender(String gender) {
        this.gender = gender;
        return this;
    }

    public AdColonyUserMetadata setUserMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
        return this;
    }
}
