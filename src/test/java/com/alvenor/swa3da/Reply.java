/*
 * Collects the single result of an API call or an image upload for a test to read. Every callback
 * only stores its argument. data waits until something arrives, parses it as JSON, requires status
 * "200" and returns the "dataObject" value.
 */
package com.alvenor.swa3da;

import static org.junit.Assert.assertEquals;

import com.alvenor.swa3da.interfaces.OnAPIResponse;
import com.alvenor.swa3da.interfaces.UploadImageCoordinator;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.HashMap;

/** Takes what a call hands its listener; a failure fails the test. */
class Reply implements OnAPIResponse, UploadImageCoordinator {

    /**
     * Volatile so that a write from a callback thread is seen by the polling in data.
     */
    private volatile Object body;

    @Override
    public void onRes(Object res, String call) {
        body = res;
    }

    @Override
    public void uploadImageSuccessfully(Object response) {
        body = response;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        body = error;
    }

    @Override
    public void uploadImageFailed(VolleyError error) {
        body = error;
    }

    Object data() throws Exception {
        Wait.until(() -> body != null);
        JSONObject json = new JSONObject(body.toString());
        assertEquals("200", json.getString("status"));
        return json.get("dataObject");
    }

    static HashMap<String, String> params(String... kv) {
        HashMap<String, String> params = new HashMap<>();
        // Arguments are read as key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        return params;
    }
}
