/*
 * Wraps the Facebook SDK in static methods for login, app invites, sharing and purchase logging,
 * and every one of them is gated on a one-time init. init stores the app id, starts the SDK and
 * the event logger, forwards any deferred app-link UTM query to this app as an install-referrer
 * broadcast, and creates the shared CallbackManager. Invite and share chain through login: share
 * calls loginWithPublishPermissions, which first calls loginWithReadPermissions, and each step
 * passes a single Boolean in object[0] to the caller's Callback. The hosting activity must forward
 * onActivityResult here, because the login and invite results registered on the shared
 * CallbackManager arrive only through that call.
 */
package com.garlavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

public class FacebookController {
    /**
     * Set at the end of init; when it is false, the public methods report false to their callback
     * or do nothing.
     */
    private static boolean isInit = false;
    /**
     * One manager shared by the login and invite callbacks; it is created in init and fed by
     * onActivityResult.
     */
    private static CallbackManager callbackManager;
    /**
     * hasReadPermissions needs both of these, and the read login flow requests both.
     */
    private static List<String> readPermissions = Arrays.asList("public_profile", "email");
    private static List<String> publishPermissions = Arrays.asList("publish_actions");
    /**
     * Picasso holds a Target only weakly, so this static field keeps it reachable until the bitmap
     * loads or fails; both callbacks clear it.
     */
    private static Target picassoTarget;
    private static ProgressDialog progressDialog;
    private static String appId = "";
    private static AppEventsLogger logger = null;

    /**
     * Once isInit is set, later calls are ignored, so the first facebookAppId stays in use.
     */
    public static void init(final Activity activity, String facebookAppId) {
        if (!isInit) {
            appId = facebookAppId;
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.sdkInitialize(activity);
            // Activation uses GarlaviaSdk.rootActivity rather than the activity argument; the
            // logger and the app-link fetch use the argument.
            AppEventsLogger.activateApp(GarlaviaSdk.rootActivity, appId);
            logger = AppEventsLogger.newLogger(activity);
            // The fetch is asynchronous, so the handler can run after init returns; it receives
            // null when there is no deferred link.
            AppLinkData.fetchDeferredAppLinkData(activity, appId, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    if (appLinkData != null) {
                        Uri uri = appLinkData.getTargetUri();
                        // Only a non-empty UTM query taken from the link's target URI is
                        // forwarded. It is sent as an install-referrer broadcast limited to this
                        // app's package, so the app's own referrer receiver handles it like a Play
                        // Store referrer.
                        String referrer = Util.getUTMQueryString(uri);

                        if (!referrer.equals("")) {
                            android.util.Log.v("LSDevSDK", "FB Referrer: " + referrer);
                            Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
                            intent.setPackage(activity.getPackageName());
                            intent.putExtra("referrer", referrer);
                            activity.sendBroadcast(intent);
                        }
                    }
                }
            });
            // Created before isInit is set, so any method that passes the isInit check finds a
            // manager ready.
            callbackManager = CallbackManager.Factory.create();

            isInit = true;
        }
    }

    /**
     * Callers can check this before offering Facebook actions; it is false until init has run.
     */
    public static boolean isAvailable() {
        return isInit;
    }

    /**
     * Both a token and a cached profile are needed; a token alone counts as logged out.
     */
    private static boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null;
    }

    /**
     * Called only after isLoggedIn has returned true, so the current token is never null here.
     */
    private static boolean hasReadPermissions() {
        return AccessToken.getCurrentAccessToken().getPermissions().containsAll(readPermissions);
    }

    private static boolean hasPublishPermissions() {
        return  AccessToken.getCurrentAccessToken().getPermissions().containsAll(publishPermissions);
    }

    /**
     * Reports true at once when the user is already logged in with both read permissions.
     * Otherwise it registers a login callback on the shared manager and starts the login flow, and
     * the result arrives later through onActivityResult.
     */
    public static void loginWithReadPermissions(final Activity activity, final Callback callback) {
        if (isInit) {
            if (isLoggedIn() && hasReadPermissions()) {
                if (callback != null) {
                    callback.onFinished(true);
                }
            }
            else {
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.v("FacebookController loginWithReadPermissions onSuccess");

                        // The callback reports true right after this request is queued, so the
                        // caller can go on before the profile fields below are stored and synced.
                        GraphRequest request = GraphRequest.newMeRequest(
                                AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        Log.v("Me JSONObject: " + object);

                                        // optString turns missing fields into empty strings;
                                        // gender is set only for male or female, so any other
                                        // value leaves the earlier gender in place.
                                        if (object != null) {
                                            // Get information
                                            GarlaviaSdk.deviceUser.setFacebookEmail(object.optString("email"));
                                            GarlaviaSdk.deviceUser.setFacebookName(object.optString("name"));
                                            GarlaviaSdk.deviceUser.setFacebookID(object.optString("id"));

                                            if (object.optString("gender").equals("male")) {
                                                GarlaviaSdk.deviceUser.setFacebookGender(DeviceUser.Gender.MALE);
                                            }

                                            if (object.optString("gender").equals("female")) {
                                                GarlaviaSdk.deviceUser.setFacebookGender(DeviceUser.Gender.FEMALE);
                                            }

                                            GarlaviaSdk.deviceUser.sync();
                                        }
                                    }
                                });
                        request.executeAsync();

                        if (callback != null) {
                            callback.onFinished(true);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.v("FacebookController loginWithReadPermissions onCancel");
                        if (callback != null) {
                            callback.onFinished(false);
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.v("FacebookController loginWithReadPermissions onError");
                        if (callback != null) {
                            callback.onFinished(false);
                        }
                    }
                });

                // Starts the flow that the callback registered just above will answer.
                LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
            }
        }
        else {
            if (callback != null) {
                callback.onFinished(false);
            }
        }
    }

    /**
     * Read permissions come first; only when that step succeeds does it check publish permission,
     * and if the permission is missing it starts a second login flow for publish_actions. A
     * failure at any step reports false.
     */
    public static void loginWithPublishPermissions(final Activity activity, final Callback callback) {
        if (isInit) {
            loginWithReadPermissions(activity, new Callback() {
                public void onFinished(Object... object) {
                    // object[0] is the Boolean that loginWithReadPermissions reported.
                    boolean callbackState = (Boolean)object[0];

                    if (callbackState) {
                        if (isLoggedIn() && hasPublishPermissions()) {
                            if (callback != null) {
                                callback.onFinished(true);
                            }
                        }
                        else {
                            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    Log.v("FacebookController loginWithPublishPermissions onSuccess");
                                    if (callback != null) {
                                        callback.onFinished(true);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    Log.v("FacebookController loginWithPublishPermissions onCancel");
                                    if (callback != null) {
                                        callback.onFinished(false);
                                    }
                                }

                                @Override
                                public void onError(FacebookException exception) {
                                    Log.v("FacebookController loginWithPublishPermissions onError");
                                    exception.printStackTrace();
                                    if (callback != null) {
                                        callback.onFinished(false);
                                    }
                                }
                            });

                            // This result also comes back through onActivityResult and the shared
                            // callbackManager.
                            LoginManager.getInstance().logInWithPublishPermissions(activity, publishPermissions);
                        }
                    }
                    else {
                        if (callback != null) {
                            callback.onFinished(false);
                        }
                    }
                }
            });
        }
        else {
            if (callback != null) {
                callback.onFinished(false);
            }
        }
    }

    /**
     * The invite runs after the read-login step finishes, whatever that step reported. When the
     * invite dialog cannot be shown on this device, it reports false.
     */
    public static void invite(final Activity activity, final String appLinkUrl, final String previewImageUrl, final Callback callback) {
        if (isInit) {
            final Runnable inviteRunnable = new Runnable() {
                @Override
                public void run() {
                    if (AppInviteDialog.canShow()) {
                        AppInviteContent content = new AppInviteContent.Builder()
                                .setApplinkUrl(appLinkUrl)
                                .setPreviewImageUrl(previewImageUrl)
                                .build();

                        AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
                        appInviteDialog.registerCallback(callbackManager,
                                new FacebookCallback<AppInviteDialog.Result>() {
                                    @Override
                                    public void onSuccess(AppInviteDialog.Result result) {
                                        // A didComplete above zero reports true; zero, which
                                        // Bundle.getInt also returns when the key is missing,
                                        // reports false.
                                        int didComplete = result.getData().getInt("didComplete");
                                        if (callback != null) {
                                            if (didComplete > 0) {
                                                callback.onFinished(true);
                                            }
                                            else {
                                                callback.onFinished(false);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        Log.v("FacebookController invite onCancel");
                                        if (callback != null) {
                                            callback.onFinished(false);
                                        }
                                    }

                                    @Override
                                    public void onError(FacebookException e) {
                                        Log.v("FacebookController invite onError");
                                        if (callback != null) {
                                            callback.onFinished(false);
                                        }
                                    }
                                });

                        AppInviteDialog.show(activity, content);
                    }
                    else {
                        if (callback != null) {
                            callback.onFinished(false);
                        }
                    }
                }
            };

            loginWithReadPermissions(activity, new Callback() {
                public void onFinished(Object... object) {
                    inviteRunnable.run();
                }
            });
        }
        else {
            if (callback != null) {
                callback.onFinished(false);
            }
        }
    }

    /**
     * Always logged in HKD, and skipped before init. BigDecimal.valueOf goes through the double's
     * shortest string form, so 9.99 is logged as 9.99 and not as its long binary expansion.
     */
    public static void logPurchase(double price) {
        if (isInit) {
            logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance("HKD"));
        }
    }

    /**
     * Makes sure publish permission is held, shows the loading dialog, then posts a photo when
     * imageUrl is non-empty and a link otherwise. Each outcome, including a failed login, reports
     * through callback.
     */
    public static void share(final Activity activity, final String subject, final String message, final String link, final String imageUrl, final Callback callback) {
        Log.v("Facebook Share");

        if (isInit) {
            final Runnable shareRunnable = new Runnable() {
                @Override
                public void run() {
                    // One result handler, used by both the photo and the link paths, so each share
                    // outcome dismisses the dialog in the same way.
                    final FacebookCallback<Sharer.Result> sharerResult = new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            Log.v("FacebookController share success, PostID: " + result.getPostId());
                            progressDialog.dismiss();
                            if (callback != null) {
                                callback.onFinished(true);
                            }
                        }

                        @Override
                        public void onCancel() {
                            Log.v("FacebookController share onCancel");
                            progressDialog.dismiss();
                            if (callback != null) {
                                callback.onFinished(false);
                            }
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Log.v("FacebookController share onError");
                            progressDialog.dismiss();
                            if (callback != null) {
                                callback.onFinished(false);
                            }
                        }
                    };

                    // A null or empty imageUrl falls through to a plain link share.
                    if (imageUrl != null && !imageUrl.equals("")) {
                        Log.v("Run Picasso");

                        picassoTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                Log.v("FacebookController onBitmapLoaded");
                                picassoTarget = null;

                                try {
                                    // Writes the bitmap to a fixed file in the app's files
                                    // directory at JPEG quality 100, overwriting the image from
                                    // any earlier share, then shares it through the content URI
                                    // from ShareController.toContentUri.
                                    File shareImageFile = new File(activity.getFilesDir() + "/facebook_share.jpg");
                                    OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(shareImageFile)) ;
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                    outputStream.close();

                                    Uri bitmapUri = ShareController.toContentUri(activity, shareImageFile.getCanonicalPath());

                                    // The caption joins subject and message with a newline, e.g.
                                    // "Win" and "Play now" become "Win\nPlay now"; a null link
                                    // leaves the content URL unset.
                                    SharePhotoContent photoContent = new SharePhotoContent.Builder()
                                            .addPhoto(
                                                    new SharePhoto.Builder()
                                                            .setCaption(subject + "\n" + message)
                                                            .setImageUrl(bitmapUri)
                                                            .setUserGenerated(true)
                                                            .build()
                                            )
                                            .setContentUrl(link != null ? Uri.parse(link) : null)
                                            .build();

                                    ShareApi.share(photoContent, sharerResult);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    if (callback != null) {
                                        callback.onFinished(false);
                                    }
                                }
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                Log.v("FacebookController onBitmapFailed");
                                picassoTarget = null;
                                progressDialog.dismiss();
                                if (callback != null) {
                                    callback.onFinished(false);
                                }
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        };

                        // The load is asynchronous; Picasso calls the Target methods later on the
                        // main thread.
                        Picasso.with(activity).load(imageUrl).into(picassoTarget);
                    }
                    else {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle(subject)
                                .setContentDescription(message)
                                .setContentUrl(link != null ? Uri.parse(link) : null)
                                .build();

                        try {
                            ShareApi.share(linkContent, sharerResult);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            if (callback != null) {
                                callback.onFinished(false);
                            }
                        }
                    }
                }
            };

            loginWithPublishPermissions(activity, new Callback() {
                public void onFinished(Object... object) {
                    // object[0] is the Boolean that loginWithPublishPermissions reported.
                    boolean callbackState = (Boolean)object[0];
                    if (callbackState) {
                        // Non-cancelable loading dialog, shown only after publish permission is
                        // granted. Each outcome of the share dismisses it.
                        progressDialog = ProgressDialog.show(activity, "", Language.show(R.string.dialog_message_loading), true, false);
                        shareRunnable.run();
                    }
                    else {
                        if (callback != null) {
                            callback.onFinished(false);
                        }
                    }
                }
            });
        }
        else {
            if (callback != null) {
                callback.onFinished(false);
            }
        }
    }

    /**
     * Must be called from the hosting activity's onActivityResult, otherwise the login and invite
     * callbacks never fire; before init it does nothing, because callbackManager does not exist
     * yet.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isInit) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
