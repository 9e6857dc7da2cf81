/*
 * Holds the device user's linked Facebook and Google profile details and keeps them in step with
 * the server through two API calls. load fetches the stored values and fills only the fields that
 * are still null, so values set locally take precedence. sync sends every non-null field. Both
 * retry on GarlaviaSdk.handler after a minute when a reply is false or unreadable, and flags stop
 * each from overlapping itself. A sync requested while one is running is remembered and run once
 * more when it finishes.
 */
package com.garlavia;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUser {
    public enum Gender {
        MALE, FEMALE
    }
    /**
     * isLoading stays true from the start of a load until a successful reply, retries included, so
     * repeated calls do not start parallel loads. isSyncing marks a sync in progress, and
     * hasSyncBlocked records that another sync was requested in the meantime.
     */
    private boolean isLoading  = false,
        isSyncing = false,
        hasSyncBlocked = false;

    /**
     * Null means the value is not known yet. load fills only null fields, and sync sends only
     * non-null ones.
     */
    private String facebookID, facebookName, facebookEmail;
    private Gender facebookGender;

    private String googleID, googleName, googleEmail;

    public DeviceUser() {

    }

    public void load() {
        if(!isLoading) {
            isLoading = true;

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Log.v("Device User Load");

                    // Captures this Runnable so the callback can post the same task again for a
                    // retry.
                    final Runnable loadTask = this;

                    APICallback loadCallback = new APICallback() {
                        @Override
                        public void onFinished(Object... results) {
                            JSONObject json = (JSONObject)results[0];
                            try {
                                boolean result = json.getBoolean("result");
                                // These reads only check that the keys exist. A missing key throws
                                // and takes the same retry path as a false result.
                                json.getString("resultCode");

                                JSONObject data = json.getJSONObject("data");

                                if(result) {
                                    // optString returns "" for a missing key, and the checks below
                                    // treat "" as no value, so it never overwrites or sets a
                                    // field.
                                    String facebookID = data.optString("facebook_id"),
                                        facebookName = data.optString("facebook_name"),
                                        facebookEmail = data.optString("facebook_email"),
                                        facebookGender = data.optString("facebook_gender"),
                                        googleID = data.optString("google_id"),
                                        googleName = data.optString("google_name"),
                                        googleEmail = data.optString("google_email");

                                    // Server values fill only fields that are still null, so a
                                    // value set locally before the reply arrives is kept.
                                    if(!facebookID.equals("") && DeviceUser.this.facebookID == null) {
                                        setFacebookID(facebookID);
                                    }
                                    if(!facebookName.equals("") && DeviceUser.this.facebookName == null) {
                                        setFacebookName(facebookName);
                                    }
                                    if(!facebookEmail.equals("") && DeviceUser.this.facebookEmail == null) {
                                        setFacebookEmail(facebookEmail);
                                    }
                                    if(!facebookGender.equals("") && DeviceUser.this.facebookGender == null) {
                                        // Any non-empty gender other than "male" becomes FEMALE;
                                        // for example, "unknown" maps to FEMALE.
                                        setFacebookGender(facebookGender.equals("male") ? Gender.MALE : Gender.FEMALE);
                                    }
                                    if(!googleID.equals("") && DeviceUser.this.googleID == null) {
                                        setGoogleID(googleID);
                                    }
                                    if(!googleName.equals("") && DeviceUser.this.googleName == null) {
                                        setGoogleName(googleName);
                                    }
                                    if(!googleEmail.equals("") && DeviceUser.this.googleEmail == null) {
                                        setGoogleEmail(googleEmail);
                                    }

                                    // Pushes a newly loaded gender into the ad SDK settings.
                                    AppodealController.updateUserSettings();

                                    // Cleared only on success. While retries are pending, further
                                    // calls to load do nothing.
                                    isLoading = false;
                                }
                                else {
                                    // Posts the same task again after 60*1000 ms (one minute) with
                                    // isLoading still set, so retries go on until a reply
                                    // succeeds.
                                    GarlaviaSdk.handler.postDelayed(loadTask, 60*1000);
                                }
                            } catch (JSONException e) {
                                GarlaviaSdk.handler.postDelayed(loadTask, 60*1000);
                            }

                        }
                    };

                    API api = new API();
                    api.request("device_user_info_get", new JSONObject(), loadCallback);
                }
            };
            // The first attempt runs on the calling thread. Retries run on GarlaviaSdk.handler's
            // thread.
            r.run();
        }
    }

    /**
     * A call made while a sync is in progress only sets hasSyncBlocked. Any number of such calls
     * collapse into one extra run after the current request.
     */
    public void sync() {

        if(isSyncing) {
            hasSyncBlocked = true;
        }
        else {

            isSyncing = true;

            // Updates the ad settings with the current local gender right away, before the server
            // call.
            AppodealController.updateUserSettings();

            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    Log.v("Device User Sync");

                    try {

                        JSONObject json = new JSONObject();

                        // Only non-null fields are put into the request.
                        if(facebookID != null) {
                            json.put("facebook_id", facebookID);
                        }
                        if(facebookName != null) {
                            json.put("facebook_name", facebookName);
                        }
                        if(facebookEmail != null) {
                            json.put("facebook_email", facebookEmail);
                        }
                        if(facebookGender != null) {
                            json.put("facebook_gender", facebookGender == Gender.MALE ? "male" : "female");
                        }
                        if(googleID != null) {
                            json.put("google_id", googleID);
                        }
                        if(googleName != null) {
                            json.put("google_name", googleName);
                        }
                        if(googleEmail != null) {
                            json.put("google_email", googleEmail);
                        }

                        // With nothing to send, no request is made. A pending blocked sync still
                        // reruns the task, which rebuilds the JSON from the current fields.
                        if(json.length() > 0) {

                            // Kept so the callback can rerun or re-post this same task.
                            final Runnable syncTask = this;

                            APICallback updateCallback = new APICallback() {
                                @Override
                                public void onFinished(Object... results) {
                                    JSONObject json = (JSONObject)results[0];
                                    try {
                                        boolean result = json.getBoolean("result");
                                        json.getString("resultCode");

                                        json.getJSONObject("data");

                                        if(result) {
                                            // A sync requested during the request reruns the task
                                            // at once with the fields as they are now. isSyncing
                                            // stays true throughout.
                                            if(hasSyncBlocked) {
                                                hasSyncBlocked = false;
                                                syncTask.run();
                                            }
                                            else {
                                                isSyncing = false;
                                            }
                                        }
                                        else {
                                            // A false result or an unreadable reply posts the task
                                            // again after one minute, with isSyncing still set.
                                            GarlaviaSdk.handler.postDelayed(syncTask, 60*1000);
                                        }
                                    } catch (JSONException e) {
                                        GarlaviaSdk.handler.postDelayed(syncTask, 60*1000);
                                    }

                                }
                            };

                            API api = new API();
                            api.request("device_user_info_update", json, updateCallback);
                        }
                        else {
                            if(hasSyncBlocked) {
                                hasSyncBlocked = false;
                                run();
                            }
                            else {
                                isSyncing = false;
                            }
                        }
                    } catch (JSONException e) {
                        // An error while building the request also retries after one minute.
                        GarlaviaSdk.handler.postDelayed(this, 60*1000);
                    }

                }
            };
            // The first attempt runs on the caller's thread. A rerun after a blocked sync runs on
            // the thread that calls the API callback, and timed retries run on
            // GarlaviaSdk.handler.
            r.run();
        }

    }

    public void setFacebookID(String facebookID) {
        this.facebookID = facebookID;
    }
    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }
    public void setFacebookEmail(String facebookEmail) {
        this.facebookEmail = facebookEmail;
    }
    public Gender getFacebookGender() {
        return facebookGender;
    }
    public void setFacebookGender(Gender facebookGender) {
        this.facebookGender = facebookGender;
    }
    public void setGoogleID(String googleID) {
        this.googleID = googleID;
    }
    public void setGoogleName(String googleName) {
        this.googleName = googleName;
    }
    public void setGoogleEmail(String googleEmail) {
        this.googleEmail = googleEmail;
    }
}
