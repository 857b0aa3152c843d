/*
 * Uploads a bitmap as a Base64 JPEG form field named img, reusing API's shared queue.
 * uploadImageFile targets the image backend and adds appID and cat_id. uploadImageFileUsers
 * targets the users backend and adds only appID. Both make one 20-second attempt and report the
 * raw reply or the Volley error to an UploadImageCoordinator.
 */
package com.alvenor.swa3da.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvenor.swa3da.interfaces.UploadImageCoordinator;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class APICallHelper {


    /**
     * Matches API.uploadImageFile except that the image goes under img instead of avatar, and an
     * encoding failure is printed before the request goes out with no body. The caller's map gains
     * appID, cat_id and later img, so reusing it sends the old image along.
     */
    public static void uploadImageFile(final Context c, final Bitmap image, final HashMap<String, String> params, String name, final UploadImageCoordinator coordinator) {

        RequestQueue queue = API.queue(c);
        params.put("appID", C.APPID);
        params.put("cat_id", C.IMG_CAT_ID);
        StringRequest postRequest = new StringRequest(Request.Method.POST, C.BASE_URL + name,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        coordinator.uploadImageSuccessfully(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        coordinator.uploadImageFailed(error);
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Encoding happens only when Volley builds the body; returning null makes Volley
                // send no body at all.
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    params.put("img", encodedImage);

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;

                }
                return params;
            }
        };
        // One attempt with a 20000 ms timeout; no retry follows a failure.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);


    }
    /**
     * Users-backend upload: cat_id is not added, so only appID, the caller's own entries and img
     * are sent.
     */
    public static void uploadImageFileUsers(final Context c, final Bitmap image, final HashMap<String, String> params, String name, final UploadImageCoordinator coordinator) {

        RequestQueue queue = API.queue(c);
        params.put("appID", C.APPID);
        StringRequest postRequest = new StringRequest(Request.Method.POST, C.BASE_URL_USERS + name,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        coordinator.uploadImageSuccessfully(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        coordinator.uploadImageFailed(error);
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality-90 JPEG; the Base64 DEFAULT flag then breaks the encoded text into
                    // lines.
                    image.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    params.put("img", encodedImage);

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;

                }
                return params;
            }
        };
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);


    }
}
