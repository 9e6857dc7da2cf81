package com.garlavia;

/**
 * Expects obj[0] to be a Boolean. A null there throws on unboxing.
 */
public abstract class ShareCallback implements Callback {

    public abstract void onShare(boolean isEnabled);

    @Override
    public void onFinished(Object... obj)
    {
        Boolean isEnabled = (Boolean) obj[0];

        onShare(isEnabled);
    }
}
