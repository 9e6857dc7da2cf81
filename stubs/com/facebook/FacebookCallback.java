// Plain stand-in for the Facebook SDK (FacebookCallback), written from this project's callers, not the real SDK.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
