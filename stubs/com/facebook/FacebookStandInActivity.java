// Plain stand-in for the Facebook SDK's login and app-invite screens, written from this project's callers, not the real SDK.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The screen LoginManager and AppInviteDialog start for result. What it returns is what reaches
 * CallbackManager.onActivityResult; a test hands that result Intent in itself.
 * Login result (RESULT_OK): EXTRA_USER_ID (required), EXTRA_NAME, EXTRA_EMAIL, EXTRA_GENDER
 * ("male"/"female"), EXTRA_PERMISSIONS (ArrayList of granted permissions; none when absent).
 * Invite result (RESULT_OK): EXTRA_DID_COMPLETE (int, 1 = sent). EXTRA_ERROR on either reports an
 * error; any other result code is a cancel. Started with EXTRA_MODE and the requested
 * EXTRA_PERMISSIONS (login) or EXTRA_APPLINK_URL (invite).
 */
public class FacebookStandInActivity extends Activity {
    public static final int LOGIN_RC = 7001, INVITE_RC = 7002;
    public static final String EXTRA_MODE = "mode", MODE_LOGIN = "login", MODE_INVITE = "invite",
            EXTRA_USER_ID = "user_id", EXTRA_NAME = "name", EXTRA_EMAIL = "email", EXTRA_GENDER = "gender",
            EXTRA_PERMISSIONS = "permissions", EXTRA_ERROR = "error", EXTRA_DID_COMPLETE = "didComplete",
            EXTRA_APPLINK_URL = "applink_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent request = getIntent();
        final boolean login = MODE_LOGIN.equals(request.getStringExtra(EXTRA_MODE));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(login ? "Facebook login " + request.getStringArrayListExtra(EXTRA_PERMISSIONS)
                : "Invite friends to " + request.getStringExtra(EXTRA_APPLINK_URL));
        layout.addView(title);
        final String[] keys = {EXTRA_USER_ID, EXTRA_NAME, EXTRA_EMAIL, EXTRA_GENDER};
        final EditText[] fields = new EditText[keys.length];
        for (int i = 0; login && i < keys.length; i++) {
            fields[i] = new EditText(this);
            fields[i].setHint(keys[i]);
            layout.addView(fields[i]);
        }
        Button ok = new Button(this), cancel = new Button(this);
        ok.setText("OK");
        cancel.setText("Cancel");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                if (login) {
                    for (int i = 0; i < keys.length; i++) {
                        result.putExtra(keys[i], fields[i].getText().toString());
                    }
                    ArrayList<String> asked = request.getStringArrayListExtra(EXTRA_PERMISSIONS);
                    result.putStringArrayListExtra(EXTRA_PERMISSIONS, asked);
                }
                else {
                    result.putExtra(EXTRA_DID_COMPLETE, 1);
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(ok);
        layout.addView(cancel);
        setContentView(layout);
    }
}
