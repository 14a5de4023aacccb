/*
 * Wraps the app's server API in static calls that build each URL from AppConfig.apiHost, an
 * endpoint path, query text, the shared queryExtra and AppConfig.userId, and pass only non-empty
 * response bodies to a ResponseCallback. Most calls go through the shared Volley queue and show a
 * short toast on failure. fetchCategories instead uses the shared xUtils HttpUtils, with a loading
 * dialog and a Snackbar that offers a retry through RetryCallback. The same HttpUtils creates file
 * downloads for DownloadManager, while uploadPlayRecord posts with its own short-timeout client
 * and reports through TextCallback.
 */
package com.pellaria.xhb.phone.util;

import android.app.ProgressDialog;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.base.BaseActivity;
import com.pellaria.xhb.phone.app.XHBApp;
import com.pellaria.xhb.phone.bean.DownloadInfo;
import com.pellaria.xhb.phone.config.AppConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApiClient {
    /**
     * One loading dialog is shared by all sendGetRequest calls. onStart creates it only when this
     * is null, and dismissProgress hides it and resets it to null so the next request can show a
     * new one.
     */
    private static ProgressDialog progressDialog;
    /**
     * Shared by sendGetRequest and createDownloadHandler. uploadPlayRecord builds its own
     * instance, so its timeout setting applies to that instance only.
     */
    private static HttpUtils httpUtils = new HttpUtils();
    /**
     * Created once at class load from the application instance, so every request built here, and
     * any caller of getRequestQueue, uses this one queue.
     */
    private static RequestQueue requestQueue = Volley.newRequestQueue(XHBApp.getInstance());

    /**
     * Inserted verbatim after the query text and before AppConfig.userId in every URL built by
     * buildStringRequest and sendGetRequest, so any value a caller assigns changes all later
     * requests. With the default empty string, the user id follows the query text directly.
     */
    public static String queryExtra = "";

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Called only with a non-empty body. Failures never reach it, so a caller waiting on it gets
     * no call at all when a request fails.
     */
    public interface ResponseCallback {
        void onResult(String json);
    }

    /**
     * Invoked from the Snackbar's refresh action with the same query text, callback, view and
     * activity as the failed request, so the caller can issue the request again.
     */
    public interface RetryCallback {
        void retry(String queryParams, ResponseCallback detailCallBack, View view, BaseActivity activity);
    }

    /**
     * Builds a GET to apiHost + "user/info/" + queryParams + "?" + queryExtra + userId. For
     * queryParams "42" and an empty queryExtra, the path is "user/info/42?" followed directly by
     * the user id.
     */
    public static void fetchUserInfo(String queryParams, ResponseCallback callBack, BaseActivity activity) {
        requestQueue.add(buildStringRequest("user/info/", queryParams + "?", callBack, activity));
    }

    public static void fetchTops(ResponseCallback callBack, BaseActivity activity) {
        requestQueue.add(buildStringRequest("home/tops?", "", callBack, activity));
    }

    public static void fetchVideos(ResponseCallback callBack, BaseActivity activity) {
        requestQueue.add(buildStringRequest("home/videos?", "", callBack, activity));
    }

    /**
     * Unlike the other fetches, this goes through xUtils with shown set to true. It therefore
     * shows the loading dialog and, on failure, a Snackbar on view whose refresh action calls
     * repeatCallBack.
     */
    public static void fetchCategories(ResponseCallback detailCallBack, View view, BaseActivity activity, RetryCallback repeatCallBack) {
        sendGetRequest("content/videos?", "", detailCallBack, true, view, activity, repeatCallBack);
    }

    public static void fetchVideoDetail(String queryParams, ResponseCallback callBack, BaseActivity activity) {
        requestQueue.add(buildStringRequest("content/videos/", queryParams + "?", callBack, activity));
    }

    /**
     * Sends email and password as form fields. Passing a non-null map to buildStringRequest
     * switches the method from GET to POST, and the URL still carries queryExtra and the user id.
     */
    public static void register(String email, String password, ResponseCallback callBack, BaseActivity activity) {
        requestQueue.add(buildStringRequest("user/register?", "", credentials(email, password), callBack, activity));
    }

    public static void login(String email, String password, ResponseCallback callBack, BaseActivity activity) {
        requestQueue.add(buildStringRequest("user/login?", "", credentials(email, password), callBack, activity));
    }

    public static void fetchProducts(ResponseCallback callBack, BaseActivity activity) {
        requestQueue.add(buildStringRequest("account/products?", "", callBack, activity));
    }

    /**
     * The transaction id is formatted into the query text as given, without URL encoding, and is
     * followed directly by queryExtra and the user id.
     */
    public static void validatePayment(String transactionId, ResponseCallback callBack, BaseActivity activity) {
        requestQueue.add(buildStringRequest("pay/valid?", String.format("innerTransactionId=%s&status=1&type=0",
                transactionId), callBack, activity));
    }

    public static void restorePurchases(ResponseCallback callBack, BaseActivity activity) {
        requestQueue.add(buildStringRequest("pay/restore?", "", callBack, activity));
    }

    public static void fetchEpisode(String queryParams, ResponseCallback callBack, BaseActivity activity) {
        requestQueue.add(buildStringRequest("content/episode/", queryParams + "?", callBack, activity));
    }

    /**
     * A null body map makes this a GET with no form parameters.
     */
    private static StringRequest buildStringRequest(String interfaceName, final String queryParams,
                                                    final ResponseCallback detailCallBack, final BaseActivity activity) {
        return buildStringRequest(interfaceName, queryParams, null, detailCallBack, activity);
    }

    //带表单参数时以POST发送,参数不进入URL
    private static StringRequest buildStringRequest(String interfaceName, final String queryParams,
                                                    final Map<String, String> bodyParams,
                                                    final ResponseCallback detailCallBack, final BaseActivity activity) {
        // The five URL parts are joined with no separators. That is why each endpoint string
        // already ends in "?" or "/", and why the id-based calls add the "?" after the id
        // themselves.
        return new StringRequest(bodyParams == null ? Request.Method.GET : Request.Method.POST,
                String.format("%s%s%s%s%s", AppConfig.apiHost, interfaceName, queryParams,
                queryExtra, AppConfig.userId),
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // TextUtils.isEmpty treats null and "" alike, so empty bodies are dropped
                    // silently and the callback never receives them.
                    if(TextUtils.isEmpty(response) == false)
                        detailCallBack.onResult(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley failure, whether a network or an HTTP error, gets the same
                    // short toast, and the callback is not told.
                    Toast.makeText(activity, R.string.app_failure, Toast.LENGTH_SHORT).show();
                }
            }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads this map as the form fields. It is null only for the GET variant.
                return bodyParams;
            }
        };
    }

    /**
     * Builds the two form fields shared by register and login.
     */
    private static Map<String, String> credentials(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        return params;
    }

    /**
     * The shown flag chooses the failure UI: true gives a Snackbar with a retry action on view,
     * false gives a toast. view and repeatCallBack are used only when shown is true.
     */
    private static void sendGetRequest(String interfaceName, final String queryParams, final ResponseCallback detailCallBack,
                                       final boolean shown, final View view, final BaseActivity activity,
                                       final RetryCallback repeatCallBack) {
        httpUtils.send(HttpRequest.HttpMethod.GET, String.format("%s%s%s%s%s", AppConfig.apiHost, interfaceName, queryParams,
                queryExtra, AppConfig.userId),    new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // If a dialog from another request is still up, no second one is created. The
                // dialog is indeterminate and can be cancelled by the user.
                if (progressDialog == null)
                    progressDialog = ProgressDialog.show(activity, null, ResourceUtils.getString(R.string.app_loading), true, true);

            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String returnData = response.result;
                // The dialog is dismissed before the empty check, so it goes away even when the
                // body is empty and the callback is skipped.
                dismissProgress();
                if(TextUtils.isEmpty(returnData) == false) {
                    detailCallBack.onResult(returnData);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                dismissProgress();

                if(shown) {
                    // The Snackbar must be a final local so the click listener below can dismiss
                    // this same instance.
                    final Snackbar mSnackbar = Snackbar.make(view, R.string.main_failure, Snackbar.LENGTH_LONG);
                    mSnackbar.setAction(R.string.main_refresh, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mSnackbar.dismiss();
                                    // Retries with the original queryParams, not a rebuilt URL, so
                                    // any change to queryExtra since then also applies to the
                                    // retry.
                                    repeatCallBack.retry(queryParams, detailCallBack, view, activity);
                                }
                            })
                            .show();
                } else
                    Toast.makeText(activity, R.string.app_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void dismissProgress() {
        // Does nothing when no dialog exists.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Reset even when the dialog was already hidden, for example after the user cancelled
            // it, so the next onStart creates a new one.
            progressDialog = null;
        }
    }

    /**
     * Downloads the record's download URL into the local file path held in its playUrl field,
     * which DownloadManager sets under the cache directory. DownloadManager stores the returned
     * handler to cancel the task and read its state.
     */
    public static HttpHandler<File> createDownloadHandler(DownloadInfo info, RequestCallBack<File> callBack) {
        return httpUtils.download(info.getDownloadUrl(), info.getPlayUrl(), true, false, callBack);
    }



    /**
     * Posts one playback record. Device id and platform go in the query string, and the five
     * record fields go in the form body; the user id comes from AppConfig, not from the caller.
     */
    public static void uploadPlayRecord(String episodeId, String spend, String endTime, String language,
                                        final TextCallback callBack) {

        //用于保存请求参数
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("userId", AppConfig.userId);
        bodyParams.put("episodeId", episodeId);
        bodyParams.put("spend", spend);
        bodyParams.put("endTime", endTime);
        bodyParams.put("language", language);

        // This path is fixed, and unlike the other calls it gets neither queryExtra nor the user
        // id appended.
        String url = AppConfig.apiHost + "api/v2/content/play/record/save";

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("mac", AppConfig.deviceId);
        params.addQueryStringParameter("platform", AppConfig.platformType);

        //Map to body
        if (bodyParams != null && !bodyParams.isEmpty()) {
            for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
                params.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }

        // A new client with a 5-second timeout (5 * 1000 ms), so the shared httpUtils keeps its
        // own settings.
        HttpUtils utils = new HttpUtils();
        utils.configTimeout(5 * 1000);

        utils.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {

                        Log.i("TAG", "sdsds--->" + response.result.toString());
                        // The callback gets a fixed message rather than the server response.
                        callBack.onSuccess("上传记录成功");
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.i("TAG", s);
                        callBack.onFailure("上传记录失败");
                    }
                });
    }

    /**
     * Receives the fixed result messages from uploadPlayRecord instead of response bodies.
     */
    public interface TextCallback {
        //请求成功
        void onSuccess(String message);

        //请求失败
        void onFailure(String msg);
    }
}
