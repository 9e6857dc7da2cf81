// Plain stand-in for the Facebook SDK (FacebookException), written from this project's callers, not the real SDK.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
