/*
 * Plain stand-in for Google Play Games services (com.google.android.gms.games), written from this
 * project's callers (GoogleGameController), not the real SDK.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The achievements and leaderboards screen: a title and one line per entry.
 */
public class GamesActivity extends Activity {

    static final String EXTRA_TITLE = "title";
    public static final String EXTRA_LINES = "lines";

    static Intent intent(Context context, String title, ArrayList<String> lines) {
        return new Intent(context, GamesActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putStringArrayListExtra(EXTRA_LINES, lines);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        TextView text = new TextView(this);
        text.setText(TextUtils.join("\n", getIntent().getStringArrayListExtra(EXTRA_LINES)));
        setContentView(text);
    }
}
