/*
 * Plain stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin),
 * written from this project's callers (GoogleGameController, GoogleLoginActivity), not the real SDK.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

/**
 * The sign-in screen the sign-in intent opens. Its result Intent carries the account in the
 * EXTRA_ extras below (whoever finishes it decides them: the person through the form, or a test
 * through the result it delivers). Leaving without signing in (back) is a cancelled result with
 * no Intent. A failed sign-in may carry EXTRA_STATUS_MESSAGE and no account id.
 */
public class SignInActivity extends Activity {

    public static final String EXTRA_ACCOUNT_ID = "account_id";
    /** The account's Play Games player id; without it the player lookup fails. */
    public static final String EXTRA_PLAYER_ID = "player_id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_SERVER_AUTH_CODE = "server_auth_code";
    public static final String EXTRA_PHOTO_URL = "photo_url";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";
    /** On the sign-in intent: the server client id the options asked an auth code for. */
    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Google sign-in (stand-in)");

        final EditText name = new EditText(this);
        name.setHint("Name");
        final EditText email = new EditText(this);
        email.setHint("Email");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = email.getText().toString().trim();
                if (mail.isEmpty()) {
                    return;
                }
                // The same email is the same account.
                String id = UUID.nameUUIDFromBytes(mail.getBytes()).toString();
                Intent result = new Intent()
                        .putExtra(EXTRA_ACCOUNT_ID, id)
                        .putExtra(EXTRA_PLAYER_ID, "player-" + id)
                        .putExtra(EXTRA_DISPLAY_NAME, name.getText().toString().trim())
                        .putExtra(EXTRA_EMAIL, mail);
                if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID))) {
                    result.putExtra(EXTRA_SERVER_AUTH_CODE, UUID.randomUUID().toString());
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(email);
        layout.addView(signIn);
        setContentView(layout);
    }
}
