/*
 * Holds the data for one alert dialog: a type tag, the message text, the labels for the positive
 * and negative buttons, an optional parameter map and the callback to run. Values are set only in
 * the constructors and read back through getters. The short constructor fills the button labels
 * from the localized confirm and cancel strings and leaves the parameter map null.
 */
package com.garlavia;

import java.util.HashMap;
import java.util.Map;

public class AlertMessage {
    private String type = "", message = "",
        positiveButtonText = "", negativeButtonText = "";
    private Map<String, Object> parameters;
    private AlertMessageCallback callback;

    public AlertMessage(String type, String message,
                        String positiveButtonText, String negativeButtonText,
                        HashMap<String, Object> parameters,
                        AlertMessageCallback callback) {
        this.type = type;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.message = message;
        this.parameters = parameters;
        this.callback = callback;

        // Every construction, the short form included, writes a verbose log line with the alert's
        // type.
        Log.v("New Alert Message: "+type);
    }

    /**
     * Alerts built this way return null from getParameters, so code that reads the map must check
     * for null.
     */
    public AlertMessage(String type, String message, AlertMessageCallback callback) {
        this(type, message,
            Language.show(R.string.btn_confirm), Language.show(R.string.btn_cancel),
            null, callback);
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public AlertMessageCallback getCallback() {
        return callback;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
