/*
 * Converts the generic Callback into a share result by casting obj[0] to Boolean and passing it to
 * onShare.
 */
package com.garlavia;

public abstract class ShareCallback implements Callback {

    public abstract void onShare(boolean success);

    @Override
    public void onFinished(Object... obj)
    {
        Boolean success = (Boolean) obj[0];

        onShare(success);
    }
}
