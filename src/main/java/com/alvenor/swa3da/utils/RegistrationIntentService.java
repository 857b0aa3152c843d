/*
 * Gets a GCM registration token and logs in to the users backend with it. onHandleIntent fetches
 * the token for C.SENDER_ID, then sendRegistrationToServer posts it to the LOGIN action through
 * API.usersCall. A reply with status 200 stores the returned user through U and marks the user
 * logged in.
 */
package com.alvenor.swa3da.utils;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.alvenor.swa3da.interfaces.OnAPIResponse;
import com.alvenor.swa3da.models.User;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";
	public static final String GCM_TOKEN = "gcmToken";
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

	public RegistrationIntentService() {
		super(TAG);

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		InstanceID instanceID = InstanceID.getInstance(this);
		try {
			// getToken blocks on the network, which is allowed here because onHandleIntent runs on
			// the IntentService worker thread; an IOException is printed and nothing is sent.
			String token = instanceID.getToken(C.SENDER_ID,
					GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.d(TAG, "GCM Registration Token received");

			sendRegistrationToServer(token);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the GCM registration token to the users API and stores the
	 * returned user as the logged-in user.
	 */
	private void sendRegistrationToServer(String token) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token_id", "123456");
		params.put("regID", token);
		params.put("email", "");
		params.put("password", "");
		params.put("device_type", "0");
		params.put("appID", C.APPID);
		API.usersCall(getApplicationContext(), params, C.LOGIN, new OnAPIResponse() {
			// A failed login request is ignored: nothing is stored and nothing is retried.
			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onRes(Object res, String call) {
				try {
					JSONObject jo = new JSONObject(res.toString());
					if (jo.getString("status").equals("200")) {
						JSONObject js = jo.getJSONObject("dataObject");
						User user = new User(Long.parseLong(js.getString("user_id")), js.getString("display_name"), js.getString("display_name"), js.getString("email"), js.getString("img"));
						U.setUserInfo(getApplicationContext(), user);
						U.setLoggedIn(getApplicationContext(), true);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		// The flag is written as soon as the request is queued, before any reply, so it is true
		// even when the login fails or returns another status.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
	}

}
