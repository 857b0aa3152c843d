/*
 * Handles incoming GCM pushes by matching msg_type against Notifications ordinals and parsing the
 * JSON in the object field. Like and comment pushes raise a notification only when the sender's
 * user_id differs from U.getUserId. A chat message is first written through the database helper,
 * then broadcast, and is notified only when ChatActivity is not running.
 */
package com.alvenor.swa3da.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.alvenor.swa3da.R;
import com.alvenor.swa3da.activities.ChatActivity;
import com.alvenor.swa3da.activities.MainActivity;
import com.alvenor.swa3da.models.ChatModel;
import com.alvenor.swa3da.models.CurrentChatModel;
import com.alvenor.swa3da.models.User;
import com.google.android.gms.gcm.GcmListenerService;
import com.squareup.picasso.Picasso;

import java.sql.Date;

import org.json.JSONObject;

public class GCMListener extends GcmListenerService {
	/**
	 * Serves as both the PendingIntent request code and the notification id, so each new push
	 * replaces the shown notification and updates the one pending intent to MainActivity.
	 */
	public static final int MESSAGE_NOTIFICATION_ID = 435345;

	/**
	 * msg_type must be a numeric string, because it is parsed outside every try block and a
	 * missing or non-numeric value throws before any branch runs. The value 0, NONE, matches no
	 * branch and is dropped.
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {


		// message received from some device.
		if (Integer.parseInt(data.getString("msg_type")) == Notifications.LIKE
				.ordinal()) {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			PendingIntent pi = PendingIntent.getActivity(
					getApplicationContext(), MESSAGE_NOTIFICATION_ID, i,
					PendingIntent.FLAG_UPDATE_CURRENT);

			String msg = data.getString("object");

			try {

				JSONObject ms = new JSONObject(msg);
				// Pushes whose user_id equals U.getUserId are skipped, and a non-numeric user_id
				// falls into the catch, so no notification appears.
				if (U.getUserId(getApplicationContext()) != Long.parseLong(ms
						.getString("user_id"))) {
					createNotification("صوره و تعليق", ms
							.getString("display_name") + " آعجب بصورتك",
							pi);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (Integer.parseInt(data.getString("msg_type")) == Notifications.COMMENT
				.ordinal()) {

			String msg = data.getString("object");
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			PendingIntent pi = PendingIntent.getActivity(
					getApplicationContext(), MESSAGE_NOTIFICATION_ID, i,
					PendingIntent.FLAG_UPDATE_CURRENT);

			try {

				JSONObject ms = new JSONObject(msg);
				if (U.getUserId(getApplicationContext()) != Long.parseLong(ms
						.getString("user_id"))) {
					createNotification("صوره و تعليق", ms
							.getString("display_name") + " علق على صورتك ", pi);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (Integer.parseInt(data.getString("msg_type")) == Notifications.MSG
				.ordinal()) {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			PendingIntent pi = PendingIntent.getActivity(
					getApplicationContext(), MESSAGE_NOTIFICATION_ID, i,
					PendingIntent.FLAG_UPDATE_CURRENT);

			String msg = data.getString("object");

			try {

				JSONObject ms = new JSONObject(msg);
				// save to db
				TiloDatabaseHelper db = new TiloDatabaseHelper(
						getApplicationContext());
				// created_date is read as seconds and multiplied by 1000, so 1500 becomes 1500000
				// ms. java.sql.Date fits ChatModel because it extends java.util.Date.
				db.addNewMessage(new ChatModel(new User(Long.parseLong(ms
						.getString("user_id")), ms.getString("display_name"),
						"", "", ""), Long.parseLong(ms.getString("msg_id")),
						ms.getString("msg"), new Date(Long.parseLong(ms
								.getString("created_date")) * 1000)),
						Long.parseLong(ms.getString("user_id")));
				db.addUser(new CurrentChatModel(Long.parseLong(ms
						.getString("user_id")), ms
						.getString("display_name"), "", (new Date(Long.parseLong(ms
						.getString("created_date")) * 1000)).getTime()));
				db.updateUser(new ChatModel(new User(Long.parseLong(ms
						.getString("user_id")), ms.getString("display_name"),
						"", "", ""), Long.parseLong(ms.getString("msg_id")),
						ms.getString("msg"), new Date(Long.parseLong(ms
								.getString("created_date")) * 1000)), Long
						.parseLong(ms.getString("user_id")));
				// Reaches any receiver registered for ACTION_MAIN, and is sent whether or not a
				// notification follows.
				Intent ii = new Intent(Intent.ACTION_MAIN).putExtra("some_msg",
						"I will be sent!");
				sendBroadcast(ii);
				// While ChatActivity.isRunning is true, the message is stored but no notification
				// is shown.
				if (!ChatActivity.isRunning) {

					createNotification("صوره و تعليق", ms
							.getString("display_name") + " وصلتك رسالة من ", pi);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private void createNotification(String title, String body,
			PendingIntent intent) {
		Context c = getBaseContext();

		try {

			Uri ring = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			// Picasso's get() loads the icon synchronously; a failure there, or while building or
			// posting, is caught below and nothing is shown.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					c).setSmallIcon(R.drawable.icon).setContentTitle(title)
					.setLargeIcon(Picasso.with(c).load(R.drawable.icon).get())
					.setContentText(body).setSound(ring).setAutoCancel(true)
					.setContentIntent(intent);
			// Gets an instance of the NotificationManager service
			NotificationManager mNotificationManager = (NotificationManager) c
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Builds the notification and issues it.
			mNotificationManager.notify(MESSAGE_NOTIFICATION_ID,
					mBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
