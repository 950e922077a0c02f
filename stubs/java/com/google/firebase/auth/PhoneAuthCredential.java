package com.google.firebase.auth;

/* Stand-in for Firebase Authentication (a sign-in service, not served here); see PhoneAuthProvider. */
public class PhoneAuthCredential extends AuthCredential {

    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
