/*
 * Static helpers for an Android app that open other apps or store pages, read device and app
 * identity values, format and validate numbers and identifier strings, pull UTM parameters from a
 * Uri and copy files. The class keeps no state, so the methods can be called in any order. Only
 * coinAbbreviation calls another helper here, truncateTo. Most methods that read the system catch
 * failures or check permissions and return an empty string, zero or false instead of throwing.
 */
package com.garlavia;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class Util {

    /**
     * Chooses the app deep link when the package lookup succeeds and the web URL when it throws.
     * Any exception from parsing or starting the activity is caught, so the method then opens
     * nothing and throws nothing.
     */
    public static void openFacebookPage(Activity activity, String facebookPageID) {
        final String urlFb = "fb://page/" + facebookPageID;
        final String urlBrowser = "https://www.facebook.com/" + facebookPageID;

        PackageManager packageManager = activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // the catch below then selects the browser URL.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                url = urlFb;
            } else {
                // older versions of fb app
                url = urlFb;
            }
        } catch (PackageManager.NameNotFoundException e) {
            url = urlBrowser;
        }
        try {
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void openAppStore(Activity activity, String appId) {
        openAppStore(activity, appId, null);
    }

    /**
     * A non-null, non-empty referrer is URL-encoded and appended as "&referrer=…", so "a b"
     * becomes "&referrer=a+b". The market: scheme is tried first, and the http store page only
     * after ActivityNotFoundException. If neither resolves, nothing opens.
     */
    public static void openAppStore(Activity activity, String appId, String referrer) {
        String queryString = "";
        if (referrer != null && !referrer.equals("")) {
            try {
                queryString = "&referrer=" + URLEncoder.encode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId + queryString)));
        } catch (ActivityNotFoundException anfe) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId + queryString)));
            } catch (ActivityNotFoundException alone) {
            }
        }
    }

    /**
     * Starts from true and turns false only when the lookup throws NameNotFoundException.
     */
    public static boolean isAppInstalled(Context context, String appId) {
        boolean installedPackage = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appId, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installedPackage = false;
        }
        return installedPackage;
    }

    public static void openApp(Activity activity, String appId) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appId);
        // Null when the package isn't installed or has no launcher activity: nothing opens.
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * trunc 25.3115, 2 -> 25.31 <br/>
     * trunc 25.3145, 2 -> 25.31
     *
     * @param unroundedNumber
     * @param decimalPlaces
     * @return truncatedNumber
     */
    public static double truncateTo(double unroundedNumber, int decimalPlaces) {
        // The cast to int drops the fraction toward zero. For 25.3145 with 2 places, 25.3145 * 100
        // = 2531.45, which becomes 2531, and 2531 / 100 = 25.31. A negative such as -1.239 gives
        // -1.23.
        int truncatedNumberInt = (int) (unroundedNumber * Math.pow(10, decimalPlaces));
        double truncatedNumber = (double) (truncatedNumberInt) / Math.pow(10, decimalPlaces);
        return truncatedNumber;
    }

    /**
     * From 1000 up the value is shown in thousands. 12345 becomes 12.345, truncates to 12.34, and
     * "#.#" formats that to one decimal, giving "12.3K". 1000 gives "1K" because "#" drops a
     * trailing zero. Smaller values, negatives included, are printed as plain digits.
     */
    public static String coinAbbreviation(int coin) {
        String shortCoin;

        if (coin >= 1000) {
            NumberFormat nf = new DecimalFormat("#.#");
            shortCoin = nf.format(truncateTo((coin / 1000.0), 2)) + "K";
        } else {
            shortCoin = Integer.toString(coin);
        }
        return shortCoin;
    }

    public static int randomWithRange(int min, int max) {
        int range = (max - min) + 1;
        // Both ends are inclusive. For min 3 and max 5 the range is 3, Math.random() * 3 truncates
        // to 0..2, and adding min gives 3..5.
        return (int) (Math.random() * range) + min;
    }

    public static int getCurrentTimeStamp() {
        // Whole seconds since the epoch. Integer division drops the milliseconds.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static int getUpTime() {
        // Whole seconds since boot. SystemClock.uptimeMillis does not count time spent in deep
        // sleep.
        return Math.round(SystemClock.uptimeMillis() / 1000L);
    }

    public static String getMacAddress(Activity activity) {
        String macAddress;

        PackageManager packageManager = activity.getPackageManager();
        // Checks the permission through PackageManager against this package. Without it the result
        // is the empty string.
        int wifiStatePermission = packageManager.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, activity.getPackageName());
        if (wifiStatePermission == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiMan = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
            // A null MAC from WifiInfo is turned into "", so callers always get a non-null string.
            if (macAddress == null) {
                macAddress = "";
            }
        } else {
            macAddress = "";
        }
        return macAddress;
    }

    public static String getDeviceModel(Activity activity) {
        return Build.MODEL;
    }

    public static String getDeviceProductName(Activity activity) {
        return Build.PRODUCT;
    }

    public static String getAPILevel(Activity activity) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getAndroidVersion(Activity activity) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Any Error or Exception from the lookup is swallowed, leaving the initial "".
     */
    public static String getVersionName(Activity activity) {
        String versionName = "";
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Error | Exception exception) {
        }
        return versionName;
    }

    /**
     * Any failure leaves the result at 0.
     */
    public static int getVersionCode(Activity activity) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Error | Exception exception) {
        }
        return versionCode;
    }

    public static String getApplicationName(Context context) {
        // Resolves the label through its resource id, so the application label must be declared as
        // a string resource.
        return context.getResources().getString(context.getApplicationInfo().labelRes);
    }

    public static String getIMEI(Activity activity) {
        String imei = "";
        try {
            // Uses the runtime permission check. When the permission is missing, or getDeviceId
            // throws, the result stays "".
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager mTelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                imei = mTelephonyMgr.getDeviceId(); // Requires READ_PHONE_STATE
            } else {
                imei = "";
            }
        } catch (Exception e) {
        }
        return imei;
    }

    public static String getAndroidID(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns true only when at least one activity matches under MATCH_DEFAULT_ONLY, which means
     * activities that accept CATEGORY_DEFAULT as startActivity resolves them. A null intent gives
     * false.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        boolean isIntentSafe = false;
        if (intent != null) {
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY
            );
            if (list != null && list.size() > 0) {
                isIntentSafe = true;
            }
        }
        return isIntentSafe;
    }

    /**
     * A null array returns null and an empty array returns "". Otherwise the elements are joined
     * with the separator between them, so "-" with {"a","b","c"} gives "a-b-c".
     */
    public static String implode(String separator, String[] inputs) {
        String implodedString = "";
        if (inputs != null) {
            for (int i = 0; i < inputs.length; i++) {
                if (i == 0) {
                    implodedString = inputs[i];
                } else {
                    implodedString += separator + inputs[i];
                }
            }
        } else {
            implodedString = null;
        }
        return implodedString;
    }

    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Reports only whether an active network exists. Its connection state is not read.
        return ni != null;
    }

    /**
     * IMEI number verifier algorithm (The Luhn algorithm)
     * valid case: "004999010640000" "358240051111110"
     */
    public static boolean isIMEIValid(String imei) {
        boolean isValid = true;
        // Exactly 15 decimal digits are required, and 15 digits always fit in a long for the parse
        // below.
        String REGEX = "^\\d{15}$";
        if (imei != null && imei.matches(REGEX)) {
            long remainingDigits = Long.parseLong(imei);
            int sum = 0;

            // i is the digit's position counted from the left, starting with the rightmost digit
            // at 15. Digits at even positions are doubled and the digits of each product are
            // added. For "004999010640000", the even positions hold 0,9,9,1,6,0,0, which give
            // 0+9+9+2+3+0+0 = 23. The odd positions add up to 17. The total of 40 is divisible by
            // 10, so the string is valid.
            for (int i = 15; i >= 1; i--) {
                int digit = (int) (remainingDigits % 10);
                int addend = 0;
                int mult = (i % 2 == 0) ? 2 : 1;

                addend = mult * digit;
                while (addend > 0) {
                    sum += addend % 10;
                    addend /= 10;
                }

                remainingDigits /= 10;
            }
            if (sum % 10 != 0) {
                isValid = false;
            }
        } else {
            isValid = false;
        }
        return isValid;
    }

    public static boolean isUUIDValid(String uuid) {
        // Accepts only the hyphenated 8-4-4-4-12 hex form, in either letter case, with no braces.
        // Version and variant digits are not checked.
        String REGEX = "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$";
        return (uuid != null && uuid.matches(REGEX));
    }

    public static boolean isMACValid(String mac) {
        // Six hex pairs, each separator matched on its own as '-' or ':', so a string with mixed
        // separators also passes.
        String REGEX = "^[0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}$";
        return (mac != null && mac.matches(REGEX));
    }

    public static String getUTMQueryString(Uri uri) {
        if (uri == null) {
            return "";
        }
        // Keys are read in this fixed order, and absent keys are skipped. For
        // "?utm_source=a&utm_campaign=b" the result is "utm_campaign=b&utm_source=a". When no key
        // is present the join gives "".
        String[] utmKeys = new String[]{"utm_campaign", "utm_source", "utm_medium", "utm_term", "utm_content"};
        ArrayList<String> utmParams = new ArrayList<>();
        for (String utmKey : utmKeys) {
            // getQueryParameter returns the decoded value, and it is joined below without being
            // encoded again.
            String utmValue = uri.getQueryParameter(utmKey);
            if (utmValue != null) {
                utmParams.add(utmKey + "=" + utmValue);
            }
        }
        String utmQueryString = TextUtils.join("&", utmParams);
        return utmQueryString;
    }


    /**
     * overwrite true overwrites dest. False appends to it.
     */
    public static void fileCopy(File src, File dest, boolean overwrite) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            // The second constructor argument is the append flag, so overwrite false appends. If
            // opening dest throws, the outer finally still closes src.
            OutputStream out = new FileOutputStream(dest, !overwrite);
            try {
                //Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop. Each chunk writes only the
                // len bytes that were read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
