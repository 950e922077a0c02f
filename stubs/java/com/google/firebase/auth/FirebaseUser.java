package com.google.firebase.auth;

/* Stand-in for Firebase Authentication (a sign-in service, not served here); see PhoneAuthProvider. */
public class FirebaseUser {

    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
