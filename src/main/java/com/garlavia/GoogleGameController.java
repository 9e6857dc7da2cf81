/*
 * Wraps Google Play Games sign-in and the games clients in static state shared across the SDK.
 * init must run first: it reads the games client id from manifest meta-data and builds
 * signInClient, which GoogleLoginActivity uses to show the sign-in screen. login first tries a
 * silent path using the last signed-in account and its server auth code. Otherwise it starts
 * GoogleLoginActivity, whose result returns through onActivityResult to the callback stored in
 * doLoginCallback. A successful login writes email, name and player id to GarlaviaSdk.deviceUser,
 * syncs it and hands a GoogleGameUser to the caller. A failed login hands null instead.
 * Achievement, leaderboard and friend calls act only while GoogleSignIn holds a last signed-in
 * account.
 */
package com.garlavia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class GoogleGameController {

    /**
     * Built once by init. GoogleLoginActivity reads it to get the sign-in Intent, so it stays null
     * until init has run.
     */
    static GoogleSignInClient signInClient;
    /**
     * Set to empty when the manifest lacks the meta-data entry, and still passed to
     * requestServerAuthCode in that case.
     */
    static String clientID = "";

    private static boolean isInit = false;
    /**
     * Guards login against overlapping calls. It is cleared on the silent-success path and in the
     * prompted login's callback, whatever its result.
     */
    private static boolean isLoggingIn = false;
    private static boolean loginFirstTrial = true;

    static boolean isResolvingConnectionFail = false;


    //----------------------------------------
    // Init
    //----------------------------------------

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean init(Activity activity) {
        // Runs only once. Later calls return false and keep the existing client.
        if (!isInit) {
            Log.v("INIT google game service");
            isInit = true;
            //Get client id
            try {
                // Any exception here, including null metaData when the manifest has none, is
                // caught and leaves clientID empty.
                clientID = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.google.android.gms.games.CLIENT_ID");
            } catch (Exception e) {
                clientID = "";
            }

            // Asking for a server auth code makes a signed-in account carry the code that login
            // passes on as the user's token.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestServerAuthCode(clientID)
                    .build();
            signInClient = GoogleSignIn.getClient(activity, gso);

            return true;
        }
        else{
            return false;
        }
    }


    //----------------------------------------
    // Login
    //----------------------------------------

    private static void onLoginSuccessCallback(final Activity activity,
                                               final GoogleGameLoginCallback loginCallback,
                                               final GoogleSignInAccount googleSignInAccount,
                                               final Player player,
                                               final String accessToken){

        // Reads player fields before touching deviceUser, so the values written and the values
        // handed back to the caller are the same.
        final String playerID = player.getPlayerId();
        final String playerName = player.getDisplayName();
        final String playerAvatarURL = player.getIconImageUrl();
        final String email = googleSignInAccount.getEmail();

        Log.v("Google Play playerID: " + playerID);
        Log.v("Email: " + (email == null ? "NULL" : email));

        // Email is stored only when non-empty. Name and id are written every time, then sync runs
        // before the caller is notified.
        if(!TextUtils.isEmpty(email)) {
            GarlaviaSdk.deviceUser.setGoogleEmail(email);
        }
        GarlaviaSdk.deviceUser.setGoogleName(playerName);
        GarlaviaSdk.deviceUser.setGoogleID(playerID);
        GarlaviaSdk.deviceUser.sync();

        //Callback to user
        loginCallback.onFinished(new GoogleGameUser(playerID, playerName, playerAvatarURL, accessToken));
    }

    private static void onLoginFailCallback(final Activity activity, final GoogleGameLoginCallback loginCallback){

        // The cast makes Java build a one-element argument array holding null. That way
        // GoogleGameLoginCallback reads objects[0] as null instead of receiving a null array.
        loginCallback.onFinished((GoogleGameUser)null);
    }

    /**
     * The request code travels as an extra so GoogleLoginActivity starts sign-in with it and
     * routes the result back here. The callback sits in a static field, so only one pending prompt
     * can be served at a time.
     */
    private static void doLogin(final Activity activity, final Callback callback) {

        Intent intent = new Intent(activity, GoogleLoginActivity.class);
        intent.putExtra("RC_SIGN_IN", RC_SIGN_IN);
        doLoginCallback = callback;
        activity.startActivity(intent);
    }

    private static Callback doLoginCallback;

    /**
     * GoogleLoginActivity calls this with itself as activity. Within the RC_SIGN_IN branch, that
     * activity is finished on each outcome before doLoginCallback fires.
     */
    public static void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent intent){

        if(requestCode == RC_SIGN_IN) {
            // Reads the sign-in status and account from the result Intent returned by the sign-in
            // screen.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

            if (result.isSuccess()) {
                final GoogleSignInAccount googleAccount = result.getSignInAccount();
                final String authCode = googleAccount.getServerAuthCode();
                // The player lookup runs while GoogleLoginActivity is still open. It is finished
                // inside the player callback, just before the result is reported.
                getCurrentPlayer(activity, new Callback(){
                    @Override
                    public void onFinished(Object... objects) {
                        Player player = (Player)objects[0];
                        activity.finish();

                        //Fail
                        if(player == null) {
                            doLoginCallback.onFinished(false);
                        }
                        else{
                            // The argument order is Boolean, account, player, auth code. It must
                            // match the unpacking by index in login's callback.
                            doLoginCallback.onFinished(true, googleAccount, player, authCode);
                        }
                    }
                });
            }
            else {
                // A non-empty status message is shown first. The callback then waits until OK is
                // tapped, or the dialog is cancelled with back or a tap outside.
                String message = result.getStatus().getStatusMessage();
                if (!TextUtils.isEmpty(message)) {
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                    doLoginCallback.onFinished(false);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    activity.finish();
                                    doLoginCallback.onFinished(false);
                                }
                            })
                            .show();
                }
                else {
                    activity.finish();
                    doLoginCallback.onFinished(false);
                }
            }
        }
    }

    /**
     * 9001 is the request code sent to GoogleLoginActivity as an extra and matched in
     * onActivityResult.
     */
    private final static int RC_SIGN_IN = 9001; //onActivityResult = 'RC_SIGN_IN'
    /**
     * If init has not run, this returns without ever calling loginCallback.
     */
    public static void login(final Activity activity, final GoogleGameLoginCallback loginCallback){
        if(isInit) {

            if(isLoggingIn){
                // A second login while one is pending throws instead of queuing.
                throw new RuntimeException("Is logging in");
            }
            isLoggingIn = true;

            // Runs the prompted login through GoogleLoginActivity. It is used directly, and also
            // as the fallback when the silent path cannot produce a player.
            final Runnable runnable = new Runnable(){
                @Override
                public void run(){
                    doLogin(activity, new Callback(){
                        @Override
                        public void onFinished(Object... objects) {
                            // objects[0] is the success flag. On success, indexes 1 to 3 hold the
                            // account, the player and the server auth code.
                            boolean result = (Boolean)objects[0];
                            // Cleared before dispatch so the caller's callback may start a new
                            // login.
                            isLoggingIn = false;
                            if(result){
                                GoogleSignInAccount googleAccount = (GoogleSignInAccount)objects[1];
                                Player player = (Player)objects[2];
                                String accessToken = (String)objects[3];
                                onLoginSuccessCallback(activity, loginCallback, googleAccount, player, accessToken);
                            }
                            else{
                                onLoginFailCallback(activity, loginCallback);
                            }
                        }
                    });
                }
            };

            //Try login if isSignedIn
            if (isSignedIn(activity)) {

                //If failed, retry by prompt login
                final GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(activity);
                if (googleAccount != null) {
                    final String authCode = googleAccount.getServerAuthCode();
                    // The silent path needs a non-empty server auth code. Without one, login falls
                    // through to the prompt even when an account is signed in.
                    if (!TextUtils.isEmpty(authCode)) {
                        getCurrentPlayer(activity, new Callback() {
                            @Override
                            public void onFinished(Object... objects) {
                                Player player = (Player) objects[0];
                                if (player != null) {
                                    isLoggingIn = false;
                                    onLoginSuccessCallback(activity, loginCallback, googleAccount, player, authCode);
                                } else {
                                    // The cached account produced no player, so login retries with
                                    // the sign-in prompt. isLoggingIn stays set until that prompt
                                    // reports back.
                                    runnable.run();
                                }
                            }
                        });
                        // Returning here stops the prompt below from also starting while the
                        // silent player lookup is pending.
                        return;
                    }
                }
            }

            //Prompt login
            runnable.run();
        }
    }

    public static void logout(final Activity activity){
        if(isInit) {
            // The completion listener is empty, so callers get no signal when sign-out finishes.
            signInClient.signOut()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                        }
                    });
        }
    }


    //----------------------------------------
    // Achievements
    //----------------------------------------

    public static void unlockAchievements(final Activity activity, final String achievementID){
        if(isSignedIn(activity)) {
            try {
                // Any exception from building the client or calling unlock is caught and dropped,
                // so this call never throws.
                Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity)).unlock(achievementID);
            } catch (Exception e) {

            }
        }
    }

    public static void submitScore(final Activity activity, final String leaderboardID, final double score){
        if(isSignedIn(activity)) {
            try {
                // The cast truncates toward zero. For example, 12.9 is submitted as 12 and -3.7 as
                // -3.
                Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity)).submitScore(leaderboardID, (long) score);
            } catch (Exception e) {

            }
        }
    }

    public static void showAchievement(final Activity activity){
        if(isSignedIn(activity)) {
            Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // The achievements screen's result returns to this activity's
                            // onActivityResult under request code 9003.
                            activity.startActivityForResult(intent, 9003);
                        }
                    });
        }
    }

    public static void showLeaderboard(final Activity activity){
        if(isSignedIn(activity)) {
            Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                    .getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // The leaderboards screen's result returns to this activity's
                            // onActivityResult under request code 9004.
                            activity.startActivityForResult(intent, 9004);
                        }
                    });
        }
    }


    //----------------------------------------
    // Friends Controller
    //----------------------------------------

    public static void getFriendList(final Activity activity, final GetFriendListCallback callback){

        // A signed-in caller receives a list, and one that is not signed in receives null. The
        // null lets the callback tell the two cases apart.
        if(isSignedIn(activity)) {
            ArrayList<GoogleGameUser> resultList = new ArrayList<>();

            callback.onFinished(resultList);
        }
        else{
            // As in onLoginFailCallback, the cast passes null as objects[0] rather than as the
            // whole argument array.
            callback.onFinished((ArrayList<GoogleGameUser>) null);
        }
    }


    //----------------------------------------
    // Player helpers
    //----------------------------------------

    public static void getCurrentPlayer(final Activity activity, final Callback callback){
        // Uses whatever account GoogleSignIn last cached. An exception while building the client
        // or task is reported to the callback with a null Player, the same way a failed task is.
        try {

            Log.v("Google Game getCurrentPlayer");

            //Get player data
            PlayersClient playersClient = Games.getPlayersClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
            Task<Player> taskGetPlayer = playersClient.getCurrentPlayer();
            taskGetPlayer
                    .addOnCompleteListener(activity, new OnCompleteListener<Player>() {
                        // Only logs. The caller receives its result from the success or failure
                        // listener below.
                        @Override
                        public void onComplete(Task<Player> task) {
                            Log.v("onComplete getPlayer");
                        }
                    })
                    .addOnSuccessListener(activity, new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            Log.v("onSuccess getPlayer");
                            callback.onFinished(player);
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.v("onFailure getPlayer");
                            callback.onFinished((Player)null);
                        }
                    });
        } catch (Exception e) {
            Log.v("onException getPlayer");
            callback.onFinished((Player)null);
        }
    }

    public static boolean isSignedIn(final Activity activity){
        // True whenever GoogleSignIn holds a last signed-in account. No request is made to check
        // it.
        if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
            return true;
        }
        return false;
    }
}
