package com.google.firebase.auth;

/* Stand-in for Firebase Authentication (a sign-in service, not served here); see PhoneAuthProvider. */
public interface AuthResult {
    FirebaseUser getUser();
}
