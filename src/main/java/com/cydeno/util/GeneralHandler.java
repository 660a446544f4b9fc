/*
 * Wraps calls to the VST web service: most public methods build a URL, and sometimes form
 * parameters, from the user id stored under "vst_user_id" and hand them to the shared
 * ServerManager, passing its success and failure callbacks on to the caller's listener. A single
 * instance is created lazily and keeps the first Context and ServerManager it was built with. The
 * requestParams field is replaced by each credit or watch-list call rather than being local.
 * Registration of a Facebook user chains into downloading the profile picture with Volley and
 * uploading it. checkUserName validates input locally before asking the server about availability.
 */
package com.cydeno.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.cydeno.controllers.ServerManager;
import com.cydeno.controllers.VstApplication;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.models.data.Response;
import com.cydeno.models.data.User;
import com.cydeno.vst.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class GeneralHandler {
    /**
     * The one shared instance, created on the first getInstance call and never replaced
     * afterwards.
     */
    static GeneralHandler mInstance;
    Context context;
    ServerManager serverManager;
    /**
     * Replaced with a new map on each applyCreditTransaction or addRemoveFromWatchList call, so
     * overlapping calls share this field.
     */
    Map<String, String> requestParams;

    private GeneralHandler(Context context) {
        this.context = context;
        serverManager = ServerManager.getInstance(context);
    }

    /**
     * Synchronized so two threads cannot both construct an instance; the Context passed by any
     * later caller is ignored.
     */
    public static synchronized GeneralHandler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GeneralHandler(context);
        }
        return mInstance;
    }

    /**
     * Sends both values in the query string, e.g. user id 42 and credit type 3 give
     * "...checkTransaction?userId=42&creditType=3". The server's Response reaches the caller
     * unchanged.
     */
    public void checkTransaction(final Context context, int creditTypeId, final OnResponseListener onResponseListener) {
        final String url = String.format("http://203.0.113.1:8080/smartTradeWS/resources/VstService/checkTransaction?userId=%s&creditType=%s",
                SharedPreferencesUtil.getIntPreferences(context, "vst_user_id"),
                creditTypeId);

        serverManager.checkTransaction(url, new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                onResponseListener.onSuccess(response);
            }

            @Override
            public void onFailure(Response response) {
                onResponseListener.onFailure(response);
            }
        });
    }

    /**
     * Unlike checkTransaction, the credit type and user id travel as form parameters with a fixed
     * URL rather than in the query string.
     */
    public void applyCreditTransaction(final Context context, int creditTypeId, final OnResponseListener onResponseListener) {
        final String url = "http://203.0.113.1:8080/smartTradeWS/resources/VstService/applyCreditTransaction";
        requestParams = new HashMap<>();
        requestParams.put("creditType", String.valueOf(creditTypeId));
        requestParams.put("userId", "" + SharedPreferencesUtil.getIntPreferences(context, "vst_user_id"));

        serverManager.applyCreditTransaction(url, requestParams, new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                onResponseListener.onSuccess(response);
            }

            @Override
            public void onFailure(Response response) {
                onResponseListener.onFailure(response);
            }
        });
    }

    /**
     * The caller picks the add or remove endpoint through typeUrl; user and stock ids are appended
     * as a query, so the parameter map sent along is empty.
     */
    public void addRemoveFromWatchList( final Context context,String typeUrl,int stockId, final OnResponseListener onResponseListener) {
        String url = typeUrl + "?userId=" + SharedPreferencesUtil.getIntPreferences(context, "vst_user_id")
                +"&stockId="+stockId;
        requestParams =new HashMap<>();
        serverManager.addRemoveFromWatchList(url, requestParams, new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                onResponseListener.onSuccess(response);
            }

            @Override
            public void onFailure(Response response) {
                onResponseListener.onFailure(response);
            }
        });
    }
    /**
     * Both the new and the old image names are "<userId>_<current millis>", e.g. "42_1000"; each
     * comes from its own Calendar call, so the two may differ by a few milliseconds. Success is
     * ignored, and failure shows an error dialog on the passed Context.
     */
    public void uploadUserImage(final Context context, Bitmap bitmap) {

        String url = "http://203.0.113.1:8080/smartTradeWS/resources/VstService/uploadUserProfilePicture"
                + "?userId=" + SharedPreferencesUtil.getIntPreferences(context, "vst_user_id")
                + "&userProfileImageName=" + SharedPreferencesUtil.getIntPreferences(context, "vst_user_id")
                + "_" + Calendar.getInstance().getTimeInMillis()
                + "&oldProfileImageName=" + SharedPreferencesUtil.getIntPreferences(context, "vst_user_id")
                + "_" + Calendar.getInstance().getTimeInMillis();
        serverManager.uploadImage(url, bitmap, new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {

            }

            @Override
            public void onFailure(Response response) {
                AlertDialogUtility.showErrorDialog(context, "Error", context.getString(R.string.try_again));

            }
        });

    }
    /**
     * Checks run in order: an empty name fails with "required", a name rejected by lengthUsername
     * fails with "invalid username", and only then is the server asked. A null username throws on
     * equals before any check.
     */
    public void checkUserName(String username, final Context context, final OnResponseListener onResponseListener) {
        // Used only for the two local validation failures; server failures reuse the Response from
        // checkUserNameAvailability.
        final Response response = new Response();
        GeneralController generalController = new GeneralController();
        if (username.equals("")) {
            response.setMessage(context.getResources().getString(R.string.required));
            onResponseListener.onFailure(response);
        } else if (!generalController.lengthUsername(username)) {
            response.setMessage(context.getResources().getString(R.string.invalid_username));
            onResponseListener.onFailure(response);
        } else {
            checkUserNameAvailability(username, new OnResponseListener() {
                @Override
                public void onSuccess(Response response) {
                    onResponseListener.onSuccess(response);
                }

                @Override
                public void onFailure(Response serverResponse) {
                    // Status "0002" is turned into the "username taken" message; every other
                    // failure status gets the generic "try again" text.
                    if (serverResponse.getStatus().equals("0002")) {
                        serverResponse.setMessage(context.getResources().getString(R.string.username_taken));
                    } else
                        serverResponse.setMessage(context.getResources().getString(R.string.try_again));
                    onResponseListener.onFailure(serverResponse);
                }
            });

        }

    }

    /**
     * The username is URI-encoded so characters such as spaces or "&" cannot break the query
     * string.
     */
    public void checkUserNameAvailability(String username, final OnResponseListener onResponseListener) {
        final Response responseModel = new Response();
        final String url = String.format("http://203.0.113.1:8080/smartTradeWS/resources/VstService/checkUserNameAvailability?username=%s",
                Uri.encode(username));
        serverManager.checkUserNameAvailability(url, new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                // The caller gets the fresh, empty responseModel here, not the server's Response.
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                // Only the status code is copied from the server's failure, which is what
                // checkUserName inspects.
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });
    }

    /**
     * Facebook sign-ups send only the username, Facebook id and type 2. Other users send the
     * encoded password and email, the raw gender and birth date, and type 1.
     */
    public void registration(final Context context, final User user, final boolean facebookUser, final OnResponseListener onResponseListener) {

        String url = "http://203.0.113.1:8080/smartTradeWS/resources/VstService/addUser";

        url += "?username=" +
                Uri.encode(user.getUsername());

        if (facebookUser) {
            url += "&facebookId=" + user.getFacebookId() + "&type=2";
        } else {
            url += "&password=" + Uri.encode(user.getPassword());
            url += "&type=1";
            url += "&email=" + Uri.encode(user.getUserEmail());
            url += "&gender=" + user.getGender();
            url += "&birthDate=" + user.getBirthDate();
        }
        serverManager.signUp(url, new OnResponseListener() {

            @Override
            public void onSuccess(Response serverResponse) {
                // The image download starts before the caller is notified; it runs asynchronously,
                // so success is reported without waiting for the upload.
                if (facebookUser)
                    uploadFacebookImage(context, user.getUserImage());
                onResponseListener.onSuccess(serverResponse);
            }

            @Override
            public void onFailure(Response response) {
                onResponseListener.onFailure(response);
            }
        });
    }

    /**
     * Strips every pair of single quotes from the image URL, then downloads it with Volley. Max
     * width and height of 0 keep the image at full size. A download error is ignored, and a
     * decoded bitmap is passed to uploadUserImage. The request goes on the application-wide queue.
     */
    private void uploadFacebookImage(final Context context, String userImage) {
        userImage = userImage.replaceAll("''", "");
        ImageRequest imageRequest = new ImageRequest(userImage, new com.android.volley.Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                uploadUserImage(context, response);
            }
        }, 0, 0, null, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VstApplication.getInstance().getRequestQueue().add(imageRequest);
    }


}
