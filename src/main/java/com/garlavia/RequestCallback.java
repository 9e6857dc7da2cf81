/*
 * Decodes a raw response string with API.apiPostProcess and passes the resulting JSONObject to the
 * wrapped callback as its only argument.
 */
package com.garlavia;

import org.json.JSONObject;

public class RequestCallback implements Callback {
	Callback callback = null;
	
	public RequestCallback(Callback callback){
		this.callback = callback;
	}

	@Override
	public void onFinished(Object... obj) {
		String responseString = (String)obj[0];
		JSONObject json = API.apiPostProcess(responseString);
		callback.onFinished(json);
	}

}
