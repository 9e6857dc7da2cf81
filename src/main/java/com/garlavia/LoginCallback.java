package com.garlavia;

/**
 * Expects obj as [Boolean success, String id, String name, String avatarUrl, String token]. On
 * failure the four strings are null.
 */
public abstract class LoginCallback implements Callback {
    public abstract void onLogin(Boolean success, String id, String name, String avatarUrl, String token);

    @Override
    public void onFinished(Object... obj) {
        Boolean success = (Boolean) obj[0];
        String id = (String) obj[1];
        String name = (String) obj[2];
        String avatarUrl = (String) obj[3];
        String token = (String) obj[4];

        onLogin(success, id, name, avatarUrl, token);
    }
}
