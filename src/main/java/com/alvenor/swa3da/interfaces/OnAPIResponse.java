/*
 * Volley error listener that also takes the raw reply and its action name.
 */
package com.alvenor.swa3da.interfaces;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public interface OnAPIResponse extends Response.ErrorListener {

    public void onErrorResponse(VolleyError error);
    public void onRes(Object res, String call);
}
