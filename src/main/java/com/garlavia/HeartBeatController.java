/*
 * Sends a periodic "heartbeat_beat" request carrying the current session id. init creates the
 * Handler on the calling thread's Looper, so it must be called from a thread that has one, and it
 * starts beating at once. onResume and onPause restart and stop the loop. Each beat sends the
 * request and reposts itself after beatIntervalMillis. A non-empty session_id in a successful
 * reply replaces the stored id for the next beat.
 */
package com.garlavia;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatController {

    private static boolean isInit = false;
    private static boolean isBeating = false;
    private static String sessionID = "";
    /**
     * 1 * 60 * 1000 = 60000 ms, so beats are one minute apart.
     */
    private static int beatIntervalMillis = 1 * 60 * 1000;
    private static Handler handler;
    private static Runnable heartBeatRunnable;


    //----------------------------------------
    // Heartbeat Controller
    //----------------------------------------

    public static void init() {
        if(!isInit) {
            isInit = true;
            // new Handler() binds to the current thread's Looper. Every beat and repost runs on
            // that thread.
            handler = new Handler();
            heartBeatRunnable = new Runnable() {
                @Override
                public void run() {
                    beat();
                }
            };
            startHeartBeat();
        }
    }

    public static void startHeartBeat(){
        if(isInit) {
            // This check stops a second chain of posted runnables starting when onResume fires
            // while beating is already on.
            if (!isBeating) {
                Log.v("Heartbeat start");
                isBeating = true;
                beat();
            }
        }
    }

    public static void stopHeartBeat(){
        if(isInit) {
            Log.v("Heartbeat stop");
            isBeating = false;
            // Removing the pending post ends the chain, because each beat schedules the next one
            // itself.
            handler.removeCallbacks(heartBeatRunnable);
        }
    }

    public static void onResume(Activity activity){
        if(isInit) {
            startHeartBeat();
        }
    }

    public static void onPause(Activity activity){
        if(isInit) {
            stopHeartBeat();
        }
    }

    //----------------------------------------
    // Private function
    //----------------------------------------

    private static void beat(){
        if(isInit) {
            // After stopHeartBeat, a beat that still runs sends nothing and schedules nothing.
            if (isBeating) {
                Log.v("Heartbeat beat");

                try{
                    JSONObject jo = new JSONObject();
                    // The first beat sends the initial empty sessionID. Later beats send the last
                    // id the server returned.
                    jo.put("session_id", sessionID);
                    API api = new API();
                    api.request("heartbeat_beat", jo, new APICallback() {
                        @Override
                        public void onFinished(Object... objects) {
                            JSONObject object = (JSONObject) objects[0];
                            try {
                                boolean result = object.getBoolean("result");
                                String resultCode = object.getString("resultCode");
                                JSONObject data = object.getJSONObject("data");

                                if (result) {
                                    String newSessionID = data.getString("session_id");
                                    // An empty or missing-value id keeps the previous session. A
                                    // missing key throws JSONException and is ignored.
                                    if(newSessionID != null && !newSessionID.equals("")){
                                        sessionID = newSessionID;
                                    }
                                }
                            } catch (JSONException e) {

                            }
                        }
                    });
                }
                catch (Exception e){

                }


                // The next beat is posted even when building or sending the request threw, because
                // both exceptions are caught above.
                handler.postDelayed(heartBeatRunnable, beatIntervalMillis);
            }
        }
    }
}
