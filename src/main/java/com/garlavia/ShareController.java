/*
 * Runs a single share at a time, using static state that lasts across an activity launch.
 * shareMessage marks a share as in progress, stores the caller's callback and opens ShareActivity
 * with the subject, message and image path as extras. onCreate reads them back, copies the image
 * into the cache as a content URI, and then either opens the system chooser at once or shows a
 * picker with a row for each of Facebook, Twitter and Google+ that can take the share. A Facebook
 * share finishes through FacebookController's callback; the other targets return through
 * onActivityResult under SHARE_RC. When a share finishes or is cancelled, the callback gets the
 * result, a success is logged to the API, and callback, isSharing and sharingPlatform are cleared
 * so the next share can start.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ShareController {

    /**
     * Only init reads or sets this flag, and init does nothing else.
     */
    private static boolean isInit = false;
    /**
     * Set by shareMessage and cleared by a finished share, a background tap or onBackPressed;
     * while it is set, every new shareMessage call fails at once.
     */
    private static boolean isSharing = false;
    /**
     * One of "", "facebook", "twitter", "google" or "other"; onActivityResult uses it to decide
     * whether to pass the result on to FacebookController.
     */
    private static String sharingPlatform = "";

    private static String FACEBOOK_PACKAGENAME = "com.facebook.katana";
    private static String TWITTER_PACKAGENAME = "com.twitter.android";
    private static String GOOGLE_PLUS_PACKAGENAME = "com.google.android.apps.plus";

    /**
     * Kept static so that the listeners in onCreate and onActivityResult, which receive only an
     * Activity, can reach the caller's callback.
     */
    private static ShareCallback callback;

    public static void init() {
        if(isInit) {
            return;
        }

        isInit = true;
    }

    /**
     * Copies the image at a file path into cacheDir/share and returns a FileProvider URI for the
     * copy, so other apps can read it; a null or empty path, or any exception, gives null.
     */
    public static Uri toContentUri(Context context, String imageUrl) {
        Uri uri = null;

        if(imageUrl != null && !imageUrl.isEmpty()) {
            try {
                String extension = MimeTypeMap.getFileExtensionFromUrl(imageUrl.toLowerCase());
                // Guards a missing extension so that the name built below has no trailing dot.
                if (extension == null) extension = "";

                File sourceFile = new File(imageUrl);
                File folder = new File(context.getCacheDir(), "share");
                folder.mkdirs();

                // The name is fixed, so each share overwrites the previous copy; for example
                // "/sdcard/Pic.PNG" is lowercased for the lookup and becomes "shareImage.png".
                File shareFile = new File(folder, "shareImage" + (extension.isEmpty()?"":("." + extension)));

                Util.fileCopy(sourceFile, shareFile, true);

                // The authority must match a provider declared as the package name plus
                // ".fileprovider"; if it does not, getUriForFile throws and the catch leaves uri
                // null.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", shareFile);
            }
            catch (Exception e) {

            }
        }

        return uri;
    }

    private static String extractUrl(String text) {
        String url = null;

        Pattern urlPattern = Pattern.compile("(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)" + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*" + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        Matcher matcher = urlPattern.matcher(text);
        if(matcher.find())
        {
            // Starts at group 1 rather than at the whole match, because the pattern may also
            // consume the one non-word character before the address.
            int matchStart = matcher.start(1);
            int matchEnd = matcher.end();
            url = text.substring(matchStart, matchEnd);
        }

        Log.v("Extract url: " + text);
        Log.v("Url: " + url);

        return url;
    }

    /**
     * Starts the share flow without blocking; the result reaches the callback later with true or
     * false.
     */
    public static void shareMessage(Activity activity, final String subject, final String message, final String imageUrl, ShareCallback callback) {
        // A second request during a share is refused with false on the new callback, and the
        // stored callback is left untouched.
        if(isSharing) {
            if(callback != null) {
                callback.onFinished(false);
            }
            return;
        }

        sharingPlatform = "";
        isSharing = true;
        ShareController.callback = callback;

        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("message", message);
        intent.putExtra("imageUrl", imageUrl);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    static void onCreate(final Activity activity) {
        Bundle bundle = activity.getIntent().getExtras();
        final String subject = bundle.getString("subject");
        final String message = bundle.getString("message");
        final String imageUrl = bundle.getString("imageUrl");

        // With no image the URI is null, so every intent built below falls back to text/plain.
        final Uri uri = toContentUri(activity, imageUrl);
        final Intent twitterIntent = getTwitterShareIntent(subject, message, uri);
        final Intent googlePlusIntent = getGooglePlusShareIntent(subject, message, uri);
        final Intent otherIntent = getOtherShareIntent(subject, message, uri);

        // Facebook needs both the controller and the installed package; Twitter and Google+ count
        // as available when their package-bound intent resolves.
        boolean isFacebookAvailable = FacebookController.isAvailable() && Util.isAppInstalled(activity, FACEBOOK_PACKAGENAME);
        boolean isTwitterAvailable = Util.isIntentAvailable(activity, twitterIntent);
        boolean isGooglePlusAvailable = Util.isIntentAvailable(activity, googlePlusIntent);
        // With none of the three available, the picker is skipped and the system chooser opens
        // straight away.
        if(!isFacebookAvailable && !isTwitterAvailable && !isGooglePlusAvailable) {
            sharingPlatform = "other";
            activity.startActivityForResult(Intent.createChooser(otherIntent, "Share.."), GarlaviaSdk.SHARE_RC);
            return;
        }

        activity.setContentView(R.layout.share);

        LinearLayout backgroundLayout = (LinearLayout) activity.findViewById(R.id.ShareBackground);
        final LinearLayout facebookLayout = (LinearLayout) activity.findViewById(R.id.ShareFacebookLayout);
        final LinearLayout twitterLayout = (LinearLayout) activity.findViewById(R.id.ShareTwitterLayout);
        final LinearLayout googlePlusLayout = (LinearLayout) activity.findViewById(R.id.ShareGooglePlusLayout);
        ImageView facebookIV = (ImageView) activity.findViewById(R.id.ShareFacebookImage);
        ImageView twitterIV = (ImageView) activity.findViewById(R.id.ShareTwitterImage);
        ImageView googlePlusIV = (ImageView) activity.findViewById(R.id.ShareGooglePlusImage);
        TextView facebookTV = (TextView) activity.findViewById(R.id.ShareFacebookText);
        TextView twitterTV = (TextView) activity.findViewById(R.id.ShareTwitterText);
        TextView googlePlusTV = (TextView) activity.findViewById(R.id.ShareGooglePlusText);
        Button shareButton = (Button) activity.findViewById(R.id.ShareButton);

        if(isFacebookAvailable) {
            try {
                Drawable icon = activity.getPackageManager().getApplicationIcon(FACEBOOK_PACKAGENAME);
                facebookIV.setImageDrawable(icon);
                // The icon and label come from the installed package; if the package is not found,
                // the catch hides the row instead of showing an empty one.
                String name = (String) activity.getPackageManager().getApplicationLabel(activity.getPackageManager().getApplicationInfo(FACEBOOK_PACKAGENAME, 0));
                facebookTV.setText(name);
                facebookLayout.setVisibility(View.VISIBLE);
                facebookLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        sharingPlatform = "facebook";
                        // Facebook gets the raw image path rather than the content URI, plus the
                        // first address extracted from the message, which may be null.
                        FacebookController.share(activity, subject, message, extractUrl(message), imageUrl, new Callback() {
                            @Override
                            public void onFinished(Object... objects) {
                                // The first argument of FacebookController's callback is taken to
                                // be the success flag.
                                boolean success = (boolean) objects[0];
                                if (success) {
                                    new API().request("share_log", new JSONObject(), new APICallback() {
                                        @Override
                                        public void onFinished(Object... objects) {
                                        }
                                    });

                                    if (callback != null) {
                                        callback.onFinished(true);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFinished(false);
                                    }
                                }

                                // This reset, and the identical ones below, must run before finish
                                // so that a later shareMessage is not refused as still sharing.
                                callback = null;
                                isSharing = false;
                                sharingPlatform = "";
                                activity.finish();
                            }
                        });
                    }
                });
            }
            catch (PackageManager.NameNotFoundException e) {
                facebookLayout.setVisibility(View.GONE);
            }
        }
        else {
            facebookLayout.setVisibility(View.GONE);
        }

        if(isTwitterAvailable) {
            try {
                Drawable icon = activity.getPackageManager().getApplicationIcon(TWITTER_PACKAGENAME);
                twitterIV.setImageDrawable(icon);
                String name = (String) activity.getPackageManager().getApplicationLabel(activity.getPackageManager().getApplicationInfo(TWITTER_PACKAGENAME, 0));
                twitterTV.setText(name);
                twitterLayout.setVisibility(View.VISIBLE);
                twitterLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        sharingPlatform = "twitter";
                        // The result arrives through onActivityResult under SHARE_RC.
                        activity.startActivityForResult(twitterIntent, GarlaviaSdk.SHARE_RC);
                    }
                });
            }
            catch (PackageManager.NameNotFoundException e) {
                twitterLayout.setVisibility(View.GONE);
            }
        }
        else {
            twitterLayout.setVisibility(View.GONE);
        }

        if(isGooglePlusAvailable) {
            try {
                Drawable icon = activity.getPackageManager().getApplicationIcon(GOOGLE_PLUS_PACKAGENAME);
                googlePlusIV.setImageDrawable(icon);
                String name = (String) activity.getPackageManager().getApplicationLabel(activity.getPackageManager().getApplicationInfo(GOOGLE_PLUS_PACKAGENAME, 0));
                googlePlusTV.setText(name);
                googlePlusLayout.setVisibility(View.VISIBLE);
                googlePlusLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        sharingPlatform = "google";
                        activity.startActivityForResult(googlePlusIntent, GarlaviaSdk.SHARE_RC);
                    }
                });
            }
            catch (PackageManager.NameNotFoundException e) {
                googlePlusLayout.setVisibility(View.GONE);
            }
        }
        else {
            googlePlusLayout.setVisibility(View.GONE);
        }

        shareButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                sharingPlatform = "other";
                activity.startActivityForResult(Intent.createChooser(otherIntent, "Share.."), GarlaviaSdk.SHARE_RC);
            }
        });

        // A tap on the background outside the rows counts as a cancel.
        backgroundLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(callback != null) {
                    callback.onFinished(false);
                }

                callback = null;
                isSharing = false;
                sharingPlatform = "";
                activity.finish();
            }
        });
    }

    /**
     * Ends a Twitter, Google+ or chooser share based on the result code and passes a Facebook
     * result on.
     */
    static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        Log.v("ShareController onActivityResult");

        // No reset happens here for Facebook; the share callback in onCreate does it.
        if(sharingPlatform.equals("facebook")) {
            FacebookController.onActivityResult(requestCode, resultCode, data);
        }
        else {
            // Other request codes are ignored, and the share stays in progress.
            if (requestCode == GarlaviaSdk.SHARE_RC) {
                if (resultCode == Activity.RESULT_OK) {
                    new API().request("share_log", new JSONObject(), new APICallback() {
                        @Override
                        public void onFinished(Object... objects) {
                        }
                    });

                    if (callback != null) {
                        callback.onFinished(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onFinished(false);
                    }
                }

                callback = null;
                isSharing = false;
                sharingPlatform = "";
                activity.finish();
            }
        }
    }

    /**
     * Reports a cancel and clears the state but does not finish the activity.
     */
    static void onBackPressed(Activity activity) {
        if (callback != null) {
            callback.onFinished(false);
        }

        callback = null;
        isSharing = false;
        sharingPlatform = "";
    }

    private static Intent getTwitterShareIntent(String subject, String message, Uri uri) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setPackage(TWITTER_PACKAGENAME);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, message);
        if(uri != null) {
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.setType("image/*");
        }
        else {
            i.setType("text/plain");
        }

        return i;
    }

    private static Intent getGooglePlusShareIntent(String subject, String message, Uri uri) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setPackage(GOOGLE_PLUS_PACKAGENAME);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, message);
        if(uri != null) {
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.setType("image/*");
        }
        else {
            i.setType("text/plain");
        }

        return i;
    }

    /**
     * With no package set, the chooser lists every app that accepts ACTION_SEND for that type.
     */
    private static Intent getOtherShareIntent(String subject, String message, Uri uri) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, message);
        if(uri != null) {
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.setType("image/*");
        }
        else {
            i.setType("text/plain");
        }
        return i;
    }
}
