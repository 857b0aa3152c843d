/*
 * Wraps the form POST endpoints of four backends: users, images, post feed and other apps. Most
 * methods add fixed ids to the caller's map, then append the action name to a base URL from C.
 * Each builds a StringRequest whose callbacks forward to an OnAPIResponse or an
 * UploadImageCoordinator, gives it a single-attempt 20-second policy and adds it to the queue from
 * queue(). That static queue is the only shared state, and APICallHelper uses it too, so requests
 * from both classes go through one queue.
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
import com.android.volley.toolbox.Volley;
import com.alvenor.swa3da.app.App;
import com.alvenor.swa3da.interfaces.OnAPIResponse;
import com.alvenor.swa3da.interfaces.UploadImageCoordinator;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Every method sends params as a form-encoded POST through one Volley RequestQueue, made on first
 * use. Replies reach the listener on the main thread.
 */
public class API {

    /**
     * Built lazily by queue() and kept for the life of the process; it stays null until the first
     * request.
     */
    private static RequestQueue requestQueue;

    /**
     * Synchronized so that two threads asking at the same time cannot each build a queue. It keeps
     * only the application context, so the queue holds no reference to the Activity or Service
     * that called first.
     */
    static synchronized RequestQueue queue(Context c) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(c.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Ignores c and gets the queue through App.instance.context. appID is written into the
     * caller's map, replacing any appID already there, and getParams hands that same map to Volley
     * when it builds the body, so the caller should not change or reuse the map after this call.
     * For example, url C.LOGIN becomes the action value after BASE_URL_USERS, and listener.onRes
     * later receives the raw reply string together with that same url.
     */
    public static void usersCall(Context c, final HashMap<String, String> params, final String url, final OnAPIResponse listener) {
        params.put("appID", C.APPID);
        RequestQueue queue = queue(App.instance.context);
        StringRequest postRequest = new StringRequest(Request.Method.POST, C.BASE_URL_USERS + url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An exception thrown by the listener is caught and printed here, so it
                        // never reaches Volley's delivery code, and onErrorResponse is not called
                        // in that case.
                        try {
                            listener.onRes(response, url);
                        } catch (Exception e) {
                            // Something went wrong!
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // A 20000 ms timeout with 0 retries means a single attempt, so a silent server reaches
        // onErrorResponse after about 20 seconds. The backoff multiplier has no effect when there
        // are no retries.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);


    }

    /**
     * Same flow as usersCall against the image backend, but it adds cat_id from C.IMG_CAT_ID
     * instead of appID.
     */
    public static void call(Context c, final HashMap<String, String> params, final String url, final OnAPIResponse listener) {
        params.put("cat_id", C.IMG_CAT_ID);
        RequestQueue queue = queue(App.instance.context);
        StringRequest postRequest = new StringRequest(Request.Method.POST, C.BASE_URL + url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            listener.onRes(response, url);
                        } catch (Exception e) {
                            // Something went wrong!
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);


    }
    /**
     * Post-feed variant: cat_id comes from C.POST_CAT_ID and the URL from C.POSTS_BASE_URL.
     */
    public static void callPosts(Context c, final HashMap<String, String> params, final String url, final OnAPIResponse listener) {
        params.put("cat_id", C.POST_CAT_ID);
        RequestQueue queue = queue(App.instance.context);
        StringRequest postRequest = new StringRequest(Request.Method.POST, C.POSTS_BASE_URL + url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            listener.onRes(response, url);
                        } catch (Exception e) {
                            // Something went wrong!
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);


    }

    /**
     * Builds exactly the same request as callPosts, with the same id, base URL and callbacks; only
     * the method name differs.
     */
    public static void uploadPost(Context c, final HashMap<String, String> params, final String url, final OnAPIResponse listener) {
        params.put("cat_id", C.POST_CAT_ID);
        RequestQueue queue = queue(App.instance.context);
        StringRequest postRequest = new StringRequest(Request.Method.POST, C.POSTS_BASE_URL + url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            listener.onRes(response, url);
                        } catch (Exception e) {
                            // Something went wrong!
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);


    }

    /**
     * Unlike the others, this reaches the queue through the passed Context and adds both appID and
     * cat_id. The image goes under the key avatar.
     */
    public static void uploadImageFile(final Context c, final Bitmap image, final HashMap<String, String> params, String name, final UploadImageCoordinator coordinator) {

        // This method uses the passed Context, so c must be non-null here, unlike the other
        // methods, which ignore it.
        RequestQueue queue = queue(c);
        params.put("appID", C.APPID);
        params.put("cat_id", C.IMG_CAT_ID);
        StringRequest postRequest = new StringRequest(Request.Method.POST, C.BASE_URL + name,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The coordinator gets the raw reply string, and unlike the OnAPIResponse
                        // paths, nothing catches an exception it throws.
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

            // This runs when Volley builds the body, not when uploadImageFile is called, so the
            // bitmap must stay usable until then. The image becomes a quality-90 JPEG and then
            // Base64 with the DEFAULT flag, which wraps lines; 3000 JPEG bytes give 4000
            // characters plus line breaks.
            @Override
            protected Map<String, String> getParams() {
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    params.put("avatar", encodedImage);

                } catch (Exception e) {
                    // On any failure getParams returns null, and Volley then sends the request
                    // with no body rather than failing it, so the coordinator sees whatever the
                    // server replies.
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
    /**
     * Adds no ids of its own, so params are sent exactly as the caller filled them.
     */
    public static void otherAppsCall(Context c, final HashMap<String, String> params, final String url, final OnAPIResponse listener) {
        RequestQueue queue = queue(App.instance.context);
        StringRequest postRequest = new StringRequest(Request.Method.POST, C.BASE_URL_OTHER_APPS + url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            listener.onRes(response, url);
                        } catch (Exception e) {
                            // Something went wrong!
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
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
