/*
 * Receives a server request's outcome as a Response on either success or failure.
 */
package com.cydeno.interfaces;

import com.cydeno.models.data.Response;

public interface OnResponseListener {

    void onSuccess(Response response);

    void onFailure(Response response);

}
