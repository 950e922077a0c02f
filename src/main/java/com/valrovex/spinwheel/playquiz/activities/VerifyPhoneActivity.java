/*
 * Verifies the phone number passed in the "mobile" extra through Firebase phone auth and signs the
 * user in. onCreate starts verification at once. Firebase then either completes it through
 * verificationCallbacks or sends an SMS, and onCodeSent stores the verification id that the
 * sign-in button pairs with the typed code. Both paths end in signInWithCredential, which on
 * success stores the user's phone number in Constant.PHONE_NUMBER and finishes.
 */
package com.valrovex.spinwheel.playquiz.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.valrovex.spinwheel.playquiz.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

public class VerifyPhoneActivity extends Activity {
    /**
     * Holds the verification id handed to onCodeSent, not a phone number; it is null until that
     * callback runs.
     */
    public String phoneNumber;
    public FirebaseAuth firebaseAuth;
    public EditText codeInput;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // getSmsCode is null when Firebase verifies instantly without an SMS. In that case
            // the completed credential itself signs in.
            String smsCode = phoneAuthCredential.getSmsCode();
            if (smsCode != null) {
                codeInput.setText(smsCode);
                signInWithCode(smsCode);
            } else {
                signInWithCredential(phoneAuthCredential);
            }
        }

        // Failure only shows Firebase's message in a toast; the screen stays open.
        public void onVerificationFailed(FirebaseException firebaseException) {
            Toast.makeText(VerifyPhoneActivity.this, firebaseException.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            phoneNumber = s;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        firebaseAuth = FirebaseAuth.getInstance();
        codeInput = findViewById(R.id.editTextCode);

        String mobile = getIntent().getStringExtra("mobile");
        sendVerificationCode(mobile);
        findViewById(R.id.buttonSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                //verifying the code entered manually
                if (code.isEmpty() || code.length() < 6) {

                    codeInput.setError("Enter valid code");
                    codeInput.requestFocus();
                    return;
                }
                // Until onCodeSent has given the verification id, there is nothing to check the
                // code against.
                if (phoneNumber == null) {
                    Toast.makeText(VerifyPhoneActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
                    return;
                }

                signInWithCode(code);
            }
        });

    }

    public final void signInWithCode(String code) {
        // Pairs the verification id stored by onCodeSent with the code.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(phoneNumber, code);
        signInWithCredential(credential);
    }

    public final void sendVerificationCode(String str) {
        // Verification times out after 60 seconds, and the callbacks run on the main thread.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                str,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                verificationCallbacks
        );

    }

    public final void signInWithCredential(PhoneAuthCredential phoneAuthCredential) {
        firebaseAuth.signInWithCredential(phoneAuthCredential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            //verification successful: store the verified number and close
                            Constant.PHONE_NUMBER = task.getResult().getUser().getPhoneNumber();
                            finish();
                        } else {
                            Toast.makeText(VerifyPhoneActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
                            //verification unsuccessful.. display an error message

                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                Toast.makeText(VerifyPhoneActivity.this, "Invalid Code", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }
}
