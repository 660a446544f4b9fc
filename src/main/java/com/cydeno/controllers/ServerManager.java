package com.cydeno.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.models.data.Response;
import com.cydeno.models.data.Stock;
import com.cydeno.models.data.StockResponse;
import com.cydeno.models.data.Transaction;
import com.cydeno.models.data.UserHistory;
import com.cydeno.models.data.UserResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: ServerManager class to manage the requests to the server and parse their responses.
 */
public class ServerManager {

    /**
     * Only one instance ever exists, created by getInstance. The collaborators below are built
     * once and reused for every request.
     */
    private static ServerManager mInstance = null;
    VolleyRequest volleyRequest = null;
    ParserManager parserManager = null;
    /**
     * Every callback that wraps its result writes into this one shared Response, so a listener
     * always receives the same object. A field set by an earlier call, such as the status, dataObj
     * or arrayList, stays set until some later call overwrites it.
     */
    Response responseModel = null;
    Context context = null;


    /**
     * Private so callers must go through getInstance. The context given here is kept for the
     * instance's whole lifetime and is handed to VolleyRequest.
     */
    private ServerManager(Context context) {
        this.context = context;
        responseModel = new Response();
        volleyRequest = new VolleyRequest(context);
        parserManager = new ParserManager();
    }


    /**
     * Function name: getInstance
     * <p/>
     * Parameters: Context context
     * Return Value: ServerManager model object
     * <p/>
     * Description: This function returns the shared ServerManager, creating it on first use.
     */
    public static synchronized ServerManager getInstance(Context context) {
        // Only the context from the first call is used. Contexts passed on later calls are
        // ignored. The synchronized method keeps two threads from creating two instances.
        if (mInstance == null) mInstance = new ServerManager(context);
        return mInstance;
    }

    /**
     * Function name: login
     * <p/>
     * Parameters: String url, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: This function is to get a request to the server for login.
     */
    public void login(String url, OnResponseListener onResponseListener) {

        // All request methods below share one shape. The call returns at once, and the listener is
        // called back later through VolleyRequest, never from inside this method.
        volleyRequest.getRequest(url, "login", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {

                UserResponse userResponse = new UserResponse();
                try {
                    // The cast assumes the payload is a JSONObject. Any other type throws
                    // ClassCastException, which this catch does not handle.
                    JSONObject userObj = ((JSONObject)response.getDataObj()).getJSONObject("user");
                    // "userProfile" is read before either parse runs. If it or "user" is missing,
                    // the reply fails (onMissingData) and neither is set.
                    JSONObject userProfileObject = userObj.getJSONObject("userProfile");
                    userResponse.setUserProfile(parserManager.parseUserProfile(userProfileObject));
                    userResponse.setUser(parserManager.parseUserInfo(userObj));

                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }

                responseModel.setDataObj(userResponse);
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                Log.d("serverRequest 2", response.toString());
                // Only the status is copied onto the shared model. The caller never sees the raw
                // failure Response.
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });

    }


    /**
     * Function name: signUp
     * <p/>
     * Parameters: String url, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: This function is to get a request to the server for sign up.
     */
    public void signUp(String url, OnResponseListener onResponseListener) {

        volleyRequest.getRequest(url, "signUp", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {

                Log.i("signUpM" , response.toString());

                UserResponse userResponse = new UserResponse();
                try {
                    JSONObject userObj = ((JSONObject)response.getDataObj()).getJSONObject("user");
                    JSONObject userProfileObject = userObj.getJSONObject("userProfile");
                    userResponse.setUserProfile(parserManager.parseUserProfile(userProfileObject));
                    userResponse.setUser(parserManager.parseUserInfo(userObj));
                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }

                responseModel.setDataObj(userResponse);
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                Log.i("signUpM" , response.toString());
                // Unlike login, the failure path forwards the raw Response rather than the shared
                // model.
                onResponseListener.onFailure(response);
            }
        });

    }


    /**
     * Function name: forgetPassword
     * <p/>
     * Parameters: String url,Map<String,String> params,OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: This function is to get a request to the server for forget password.
     */
    public void forgetPassword(String url, Map<String, String> params, final OnResponseListener onResponseListener) {

        // Pure pass-through: the listener gets the raw Response on both paths, and nothing is
        // parsed here.
        volleyRequest.postRequest(url, params, "forgetPassword", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                Log.i("forgetPasswordRequest" , "onSuccess");
                onResponseListener.onSuccess(response);
            }

            @Override
            public void onFailure(Response response) {
                onResponseListener.onFailure(response);
            }
        });

    }

    /**
     * Function name: checkUserNameAvailability
     * <p/>
     * Parameters: String url,OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: This function is to get a request to the server for check name available response.
     */

    public void checkUserNameAvailability(String url , final OnResponseListener onResponseListener) {

        // Pure pass-through. Whatever the server reports about the name arrives unparsed in the
        // raw Response.
        volleyRequest.getRequest(url, "checkUserNameAvailability", new OnResponseListener() {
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
     * Function name: getRichList
     * <p/>
     * Parameters: String url, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to get the rich list of users.
     */

    public void getRichList(String url, final OnResponseListener onResponseListener){

        // A new list is allocated for each call, so results from separate requests never mix.
        final ArrayList<UserResponse> list = new ArrayList<>();

        volleyRequest.getRequest(url, "getRichList", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {

                try {
                    // A missing "user" key fails the reply (onMissingData). An array that is
                    // present but empty is reported as a failure with 0008.
                    JSONArray jsonArray = ((JSONObject)response.getDataObj()).getJSONArray("user");

                    if (jsonArray.length() > 0){
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject userObj = jsonArray.getJSONObject(i);
                            // Each entry must carry a "userProfile" object. If one lacks it, the
                            // whole reply fails.
                            JSONObject userProfileObject = userObj.getJSONObject("userProfile");

                            UserResponse userResponse = new UserResponse();
                            userResponse.setUserProfile(parserManager.parseUserProfile(userProfileObject));
                            userResponse.setUser(parserManager.parseUserInfo(userObj));
                            list.add(userResponse);
                        }
                    }
                    else{
                        // an empty list is reported as a failure
                        responseModel.setStatus("0008");
                        onResponseListener.onFailure(responseModel);
                        // Returning here skips setArrayList, so the shared model keeps whatever
                        // list an earlier call stored.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }

                Log.i("getRichList", "success " + response.getStatus());

                // Overwrites the list but not the status, so any status left from an earlier call
                // is still visible on success.
                responseModel.setArrayList(list);

                onResponseListener.onSuccess(responseModel);

            }

            @Override
            public void onFailure(Response response) {
                Log.i("getRichList", "Failure " + response.getStatus());
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);

            }
        });
    }

    /**
     * Function name: getUserHistory
     * <p/>
     * Parameters: String url, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to get a user history trading.
     */

    public void getUserHistory(String url, final OnResponseListener onResponseListener) {

        volleyRequest.getRequest(url, "getUserHistory", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {

                ArrayList<UserHistory> list = new ArrayList<>();

                UserHistory userHistory = new UserHistory();
                try {
                    // Both "history" and "profile" are required. If either is missing, the reply
                    // fails.
                    JSONArray jsonArray = ((JSONObject)response.getDataObj()).getJSONArray("history");
                    JSONObject jsonObject = ((JSONObject)response.getDataObj()).getJSONObject("profile");
                    userHistory.setHistoryList(parserManager.parseUserHistory(jsonArray));
                    userHistory.setUserProfile(parserManager.parseUserProfile(jsonObject));

                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }

                responseModel.setDataObj(userHistory);
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });

    }

    /**
     * Function name: checkFacebookUserAvailability
     * <p/>
     * Parameters: String url,Map<String,String> map, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to check the available of the login to the Facebook Account
     */

    public void checkFacebookUserAvailability(String url,final Map<String, String> map, final OnResponseListener onResponseListener) {

        // The map parameter is not passed on to the request. Only the URL is sent.
        volleyRequest.getRequest(url, "checkFacebookUserAvailability", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                UserResponse userResponse = new UserResponse();
                try {
                    JSONObject userObj = ((JSONObject)response.getDataObj()).getJSONObject("user");
                    // The profile object is fetched before parseUserInfo runs. A missing
                    // "userProfile" therefore fails the reply with neither parsed.
                    JSONObject userProfileObject = userObj.getJSONObject("userProfile");
                    userResponse.setUser(parserManager.parseUserInfo(userObj));
                    userResponse.setUserProfile(parserManager.parseUserProfile(userProfileObject));

                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }

                responseModel.setDataObj(userResponse);

                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });

    }
    /**
     * Function name: getUserStocks
     * <p/>
     * Parameters: String url,OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: This function is to get the stocks of the user.
     */

    public void getUserStocks(String url, final OnResponseListener onResponseListener) {

        final ArrayList<StockResponse> list = new ArrayList<>();

        volleyRequest.getRequest(url, "getUserStocks", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {

                try {
                    // Each stock entry must contain "market" and "price" objects. An entry
                    // without them fails the whole reply.
                    JSONArray jsonArray = ((JSONObject)response.getDataObj()).getJSONArray("stock");
                     Log.i("statusM", "Success");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject stockObj = jsonArray.getJSONObject(i);
                        JSONObject marketObject = stockObj.getJSONObject("market");
                        JSONObject priceObject = stockObj.getJSONObject("price");
                        StockResponse stockResponse = new StockResponse();
                        stockResponse.setStock(parserManager.parseStock(stockObj));
                        stockResponse.setMarket(parserManager.parseMarketInfo(marketObject));
                        stockResponse.setStockPrice(parserManager.parseStockPrice(priceObject));
                        list.add(stockResponse);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }

                // An empty "stock" array is still reported as success with an empty list,
                // unlike getRichList; a missing one fails above.
                responseModel.setArrayList(list);
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });


    }
    /**
     * Function name: addUpdateUserStock
     * <p/>
     * Parameters: String url,Map<String, String> params, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to add trading stock to the user account.
     */

    public void addUpdateUserStock(String url, Map<String, String> params, final OnResponseListener onResponseListener){

        // Only the updated "profile" is parsed from the reply. The user part of the UserResponse
        // stays unset.
        volleyRequest.postRequest(url, params, "addUpdateUserStock", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {

                UserResponse userResponse = new UserResponse();
                try {
                    JSONObject userProfileObject = ((JSONObject)response.getDataObj()).getJSONObject("profile");
                    userResponse.setUserProfile(parserManager.parseUserProfile(userProfileObject));

                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }

                responseModel.setDataObj(userResponse);
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });
    }

    /**
     * Function name: getStockHotList
     * <p/>
     * Parameters: String url, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to get the stocks of hot list.
     */

    public void getStockHotList(String url, final OnResponseListener onResponseListener) {
        final ArrayList<StockResponse> list = new ArrayList<>();

        volleyRequest.getRequest(url, "getStockHotList", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {

                try {
                    // Same per-entry rule as getUserStocks: "market" and "price" are required, and
                    // a bad entry fails the reply.
                    JSONArray jsonArray = ((JSONObject)response.getDataObj()).getJSONArray("stock");
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject stockObj = jsonArray.getJSONObject(i);
                        JSONObject marketObject = stockObj.getJSONObject("market");
                        JSONObject priceObject = stockObj.getJSONObject("price");
                        StockResponse stockResponse = new StockResponse();
                        stockResponse.setStock(parserManager.parseStock(stockObj));
                        stockResponse.setMarket(parserManager.parseMarketInfo(marketObject));
                        stockResponse.setStockPrice(parserManager.parseStockPrice(priceObject));
                        list.add(stockResponse);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }

                responseModel.setArrayList(list);
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });
    }

    /**
     * Function name: getUserWatchList
     * <p/>
     * Parameters: String url, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to get a watch list from the user.
     */

    public void getUserWatchList(String url, final OnResponseListener onResponseListener) {
        final ArrayList<StockResponse> list = new ArrayList<>();
        volleyRequest.getRequest(url, "getUserWatchList", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {

                try {
                    // Same per-entry rule as getUserStocks. A missing "stock" key fails the
                    // reply.
                    JSONArray jsonArray = ((JSONObject)response.getDataObj()).getJSONArray("stock");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject stockObj = jsonArray.getJSONObject(i);
                        JSONObject marketObject = stockObj.getJSONObject("market");
                        JSONObject priceObject = stockObj.getJSONObject("price");
                        StockResponse stockResponse = new StockResponse();
                        stockResponse.setStock(parserManager.parseStock(stockObj));
                        stockResponse.setMarket(parserManager.parseMarketInfo(marketObject));
                        stockResponse.setStockPrice(parserManager.parseStockPrice(priceObject));
                        list.add(stockResponse);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }

                responseModel.setArrayList(list);
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });
    }
    /**
     * Function name: getAllStocks
     * <p/>
     * Parameters: String url, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to get all the stocks.
     */

    public void getAllStocks(String url, final OnResponseListener onResponseListener){
        final ArrayList<StockResponse> list = new ArrayList<>();

        volleyRequest.getRequest(url, "getAllStocks", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {

                try {
                    // Same per-entry rule as getUserStocks. The list is allocated per call, so
                    // repeated calls do not accumulate entries.
                    JSONArray jsonArray = ((JSONObject)response.getDataObj()).getJSONArray("stock");
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject stockObj = jsonArray.getJSONObject(i);
                        JSONObject marketObject = stockObj.getJSONObject("market");
                        JSONObject priceObject = stockObj.getJSONObject("price");
                        StockResponse stockResponse = new StockResponse();
                        stockResponse.setStock(parserManager.parseStock(stockObj));
                        stockResponse.setMarket(parserManager.parseMarketInfo(marketObject));
                        stockResponse.setStockPrice(parserManager.parseStockPrice(priceObject));
                        list.add(stockResponse);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }

                responseModel.setArrayList(list);
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });
    }
    /**
     * Function name: addRemoveFromWatchList
     * <p/>
     * Parameters: String url, Map<String, String> params, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to add/remove a stock to/from the user's watch list.
     */

    public void addRemoveFromWatchList(String url, Map<String, String> params, final OnResponseListener onResponseListener) {
        // Pure pass-through on both paths. The caller reads any result from the raw Response.
        volleyRequest.postRequest(url, params, "addRemoveFromWatchList", new OnResponseListener() {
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
     * Function name: changePassword
     * <p/>
     * Parameters: String url, Map<String, String> params, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to change the user password.
     */
    public void changePassword(String url, Map<String, String> params, final OnResponseListener onResponseListener) {

        // Pure pass-through. The params map is handed to VolleyRequest unchanged.
        volleyRequest.postRequest(url, params, "changePassword", new OnResponseListener() {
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
     * Function name: getUserInfo
     * <p/>
     * Parameters: String url, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to get the user profile .
     */

    public void getUserInfo(String url, final OnResponseListener onResponseListener) {

        volleyRequest.getRequest(url, "getUserInfo", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {

                UserResponse userResponse = new UserResponse();
                try {
                    JSONObject userObj = ((JSONObject)response.getDataObj()).getJSONObject("user");
                    // Same rule as login: "user" and its nested "userProfile" are both required,
                    // or the reply fails.
                    JSONObject userProfileObject = userObj.getJSONObject("userProfile");
                    userResponse.setUserProfile(parserManager.parseUserProfile(userProfileObject));
                    userResponse.setUser(parserManager.parseUserInfo(userObj));

                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }

                responseModel.setDataObj(userResponse);
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });

    }

    /**
     * Function name: editUserInfo
     * <p/>
     * Parameters: String url, Map<String, String> params, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to edit the user information, like user profile.
     */

    public void editUserInfo(String url, Map<String, String> params, final OnResponseListener onResponseListener) {

        // Pure pass-through. Nothing in the reply is parsed, so callers that need the updated
        // profile must read the raw Response.
        volleyRequest.postRequest(url, params, "editUserInfo", new OnResponseListener() {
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
     * Function name: getMembers
     * <p/>
     * Parameters: String url, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to get the list of members.
     */
    public void getMembers(String url, final OnResponseListener onResponseListener) {

        final ArrayList<UserResponse> list = new ArrayList<>();

        volleyRequest.getRequest(url, "getMembers", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {

                try {
                    // Only parseUserInfo runs here, so each UserResponse has no profile, unlike
                    // the rich list entries.
                    JSONArray jsonArray = ((JSONObject)response.getDataObj()).getJSONArray("user");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject userObj = jsonArray.getJSONObject(i);
                        UserResponse user = new UserResponse();
                        user.setUser(parserManager.parseUserInfo(userObj));
                        list.add(user);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }

                responseModel.setArrayList(list);
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });

    }

    /**
     * Function name: applyCreditTransaction
     * <p/>
     * Parameters: String url, Map<String, String> params, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to apply a transaction to the server .
     */

    public void applyCreditTransaction(String url ,Map<String, String> params, final OnResponseListener onResponseListener) {

        // Only the "profile" object is parsed. A missing key fails the reply.
        volleyRequest.postRequest(url, params, "applyCreditTransaction", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                UserResponse user = new UserResponse();
                try {
                    JSONObject userProfileObject = ((JSONObject)response.getDataObj()).getJSONObject("profile");
                    user.setUserProfile(parserManager.parseUserProfile(userProfileObject));

                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }
                responseModel.setDataObj(user);
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });

    }
    /**
     * Function name: getCreditList
     * <p/>
     * Parameters: String url, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is get the credit list of the transaction.
     */

    public void getCreditList(String url, final OnResponseListener onResponseListener) {

        final ArrayList<Transaction> list = new ArrayList<>();

        volleyRequest.getRequest(url, "getCreditList", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                Log.i("creditCard", response.toString());

                try {
                    // Every entry needs all five fields, and the four numeric ones must be
                    // readable as int. A missing or non-numeric field fails the whole reply.
                    JSONArray jsonArray = ((JSONObject)response.getDataObj()).getJSONArray("transactionTypesList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Transaction transaction = new Transaction();
                        JSONObject transactionObj = jsonArray.getJSONObject(i);
                        // getInt also accepts numeric strings and truncates doubles. For example,
                        // a creditPrice of "3" reads as 3, and 2.9 reads as 2.
                        transaction.setCreditTypeId(transactionObj.getInt("creditTypeId"));
                        transaction.setCreditType(transactionObj.getString("creditType"));
                        transaction.setCreditPrice(transactionObj.getInt("creditPrice"));
                        transaction.setCreditValue(transactionObj.getInt("creditValue"));
                        transaction.setCountFree(transactionObj.getInt("countFree"));
                        list.add(transaction);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }

                responseModel.setArrayList(list);
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                // Failure forwards the raw Response, not the shared model, so no status is copied
                // here.
                onResponseListener.onFailure(response);
            }
        });

    }
    /**
     * Function name: uploadImage
     * <p/>
     * Parameters: String url, Bitmap bitmap, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to upload the bitmap to the server as a JPEG image.
     */

    public void uploadImage(String url, Bitmap bitmap, final OnResponseListener onResponseListener) {

        // The bitmap is compressed in memory on the calling thread before the request is queued. A
        // null bitmap throws here, before any network call.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 75 is on the 0–100 JPEG scale. For example, a 1000×1000 bitmap is re-encoded at
        // its full size, since compress does not scale the image.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
        // The byte array is final because the upload captures it. It is the whole request body.
        final byte[] data = bos.toByteArray();

        volleyRequest.postRequestUploadPhoto(url, data, new OnResponseListener() {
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
     * Function name: updateUserCredit
     * <p/>
     * Parameters: String url, Map<String, String> params, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to update the user credit trading.
     */
    public void updateUserCredit(String url, Map<String, String> params, final OnResponseListener onResponseListener) {

        // Like applyCreditTransaction, only "profile" is parsed from the reply.
        volleyRequest.postRequest(url, params, "applyCreditTransaction", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                UserResponse user = new UserResponse();
                try {
                    JSONObject userProfileObject = ((JSONObject)response.getDataObj()).getJSONObject("profile");
                    user.setUserProfile(parserManager.parseUserProfile(userProfileObject));

                } catch (JSONException e) {
                    e.printStackTrace();
                    onMissingData(onResponseListener);
                    return;
                }


                responseModel.setDataObj(user);
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });

    }

    /**
     * Function name: getStockInfo
     * <p/>
     * Parameters: String url, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to get a stock response from the server .
     */

    public void getStockInfo(String url, final OnResponseListener onResponseListener) {
        volleyRequest.getRequest(url, "", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                Stock stock = new Stock();
                // Declared outside the try so it can be delivered after it. If "stock" is missing,
                // the reply fails. If a later field fails, the raw stock object is still
                // delivered.
                JSONObject stockObj = null;
                try {
                    stockObj = ((JSONObject)response.getDataObj()).getJSONObject("stock");
                    // The fields read into the local Stock must all be present with matching
                    // types. "watch" must be a boolean or the string "true" or "false".
                    stock.setStockId(stockObj.getInt("stockId"));
                    stock.setStockName(stockObj.getString("name"));
                    stock.setStockSymbol(stockObj.getString("symbol"));
                    stock.setQuantity(stockObj.getInt("quantity"));
                    stock.setWatch(stockObj.getBoolean("watch"));
                    JSONObject priceObj = stockObj.getJSONObject("price");

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (stockObj == null) {
                        onMissingData(onResponseListener);
                        return;
                    }
                }

                // The listener receives the raw stock JSONObject, not the Stock built above.
                responseModel.setDataObj(stockObj);
                onResponseListener.onSuccess(responseModel);
            }

            @Override
            public void onFailure(Response response) {
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });
    }

    /**
     * Function name: checkTransaction
     * <p/>
     * Parameters: String url, OnResponseListener onResponseListener
     * Return Value: none
     * <p/>
     * Description: this function is to check a transaction with the server.
     */

    public void checkTransaction(String url, final OnResponseListener onResponseListener) {

        // Success forwards the raw Response, but failure copies only the status onto the shared
        // model, so the two paths hand back different objects.
        volleyRequest.getRequest(url, "checkTransaction", new OnResponseListener() {
            @Override
            public void onSuccess(Response response) {
                onResponseListener.onSuccess(response);
            }

            @Override
            public void onFailure(Response response) {
                responseModel.setStatus(response.getStatus());
                onResponseListener.onFailure(responseModel);
            }
        });
    }




    /**
     * A "0000" reply that lacks what the caller reads fails as a reply that is not JSON does, with
     * VolleyRequest.STATUS_CONNECTION_ERROR, a status no screen matches.
     */
    private void onMissingData(OnResponseListener onResponseListener) {
        responseModel.setStatus(VolleyRequest.STATUS_CONNECTION_ERROR);
        onResponseListener.onFailure(responseModel);
    }
}
