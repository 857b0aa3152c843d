/*
 * Static helpers shared across the app: a login flag and registration id in the "prefs"
 * preferences file, the signed-in user's profile in "user_info", a relative-time formatter, and
 * one shared progress dialog. The setters use commit, so each write reaches storage before the
 * method returns. loading must run before hide, since hide works on the dialog that loading
 * stored.
 */
package com.alvenor.swa3da.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.alvenor.swa3da.R;
import com.alvenor.swa3da.models.User;

public class U {

    /**
     * Holds only the most recently created dialog; a second loading call replaces it, and hide
     * then dismisses only the new one.
     */
    public static ProgressDialog progress ;

	public static void setLoggedIn(Context c, boolean flag) {
		c.getSharedPreferences("prefs", 0).edit()
				.putBoolean("login", flag).commit();
	}

	public static boolean isLoggedIn(Context c) {
		return c.getSharedPreferences("prefs", 0).getBoolean("login", false);
	}

	public static void setRegId(Context c, String regId) {
		c.getSharedPreferences("prefs", 0).edit()
				.putString("regId", regId).commit();
	}

	public static String getRegId(Context c) {
		return c.getSharedPreferences("prefs", 0).getString("regId", "");
	}

	public static void setUserInfo(Context c, User u) {
		c.getSharedPreferences("user_info", 0).edit()
				.putString("first_name", u.getFirstName())
				.putString("last_name", u.getLastName())
				.putString("email", u.getEmail())
				.putString("avatar", u.getProfilePic())
				.putLong("userId", u.getUserId())
				.commit();
	}

	public static long getUserId(Context c) {
		// Returns -1 when setUserInfo has not saved a profile.
		return c.getSharedPreferences("user_info", 0).getLong("userId", -1);
	}

	public static String getDisplayName(Context c) {
		return c.getSharedPreferences("user_info", 0).getString("first_name",
				"");
	}

	public static String getUserEmail(Context c) {
		return c.getSharedPreferences("user_info", 0).getString("email", "");
	}

	public static void setUserAvatar(Context c, String img) {
		c.getSharedPreferences("user_info", 0).edit()
				.putString("avatar", img).commit();
	}

	public static String getUserAvatar(Context c) {
		return c.getSharedPreferences("user_info", 0).getString("avatar", "");
	}

	/**
	 * Reads the same first_name key as getDisplayName and setUserName, so both getters always
	 * return the same value.
	 */
	public static String getUserName(Context c) {
		return c.getSharedPreferences("user_info", 0).getString("first_name",
				"");
	}

	public static void setUserName(Context c, String name) {
		c.getSharedPreferences("user_info", 0).edit()
				.putString("first_name", name).commit();
	}

	public static String getBio(Context c) {
		return c.getSharedPreferences("user_info", 0).getString("bio", "");
	}

	public static void setBio(Context c, String name) {
		c.getSharedPreferences("user_info", 0).edit().putString("bio", name)
				.commit();
	}

	/**
	 * Picks the largest whole unit among days, hours, minutes and seconds. For example, a since of
	 * 90,000 ms ago gives sec 90 with zero days and zero hours, so the result is 1 minute. A since
	 * in the future makes sec negative and falls through to the final wording.
	 */
	public static String getTimeSince(long since) {
		long diff = System.currentTimeMillis() - since;
		String str = "";
		int time;
		int sec;
		sec = (int) (diff / 1000);
		time = sec / 60 / 60 / 24;
		if (time > 0) {
			str = time + " يوم";
		} else {
			time = sec / 60 / 60;
			if (time > 0) {
				str = time + " ساعة";

			} else {
				time = sec / 60;
				if (time > 0) {
					str = time + " دقيقه";

				} else {
					time = sec;

					if (time > 0) {
						str = time + " ثانية";

					} else {

						// Reached when less than one second has passed or since lies in the
						// future.
						str = " لحظات";

					}
				}

			}

		}
		return str;
	}
	public static void loading(Context context){
		progress  = new ProgressDialog(context);
		progress.setMessage(context.getResources().getString(R.string.loading));
		progress.setCancelable(false);
		progress.show();
	}
	public static void hide(){
		if(progress.isShowing())
		progress.dismiss();
	}
}
