/*
 * Receives the outcome of an image upload: a Volley error or the raw response.
 */
package com.alvenor.swa3da.interfaces;

import com.android.volley.VolleyError;

public interface UploadImageCoordinator {

   void uploadImageFailed(VolleyError error);
   void uploadImageSuccessfully(Object response);

}
