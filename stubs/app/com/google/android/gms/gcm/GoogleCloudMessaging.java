/*
 * Stand-in for Play services' GoogleCloudMessaging, which no registry serves: the token scope only.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";
}
