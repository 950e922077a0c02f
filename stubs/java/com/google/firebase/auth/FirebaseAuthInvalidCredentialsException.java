package com.google.firebase.auth;

/* Stand-in for Firebase Authentication (a sign-in service, not served here); see PhoneAuthProvider. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
