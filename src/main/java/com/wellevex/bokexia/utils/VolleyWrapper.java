/*
 * Sends HTTP requests through the app's shared Volley queue and reports each result to a
 * GetDataListener, either as the raw response text or as a fixed error message. Every request
 * method first checks connectivity with NetWorkUtils; when offline it calls onError at once and
 * queues nothing. Responses from get and the JSON posts are checked for a "state" field, and two
 * specific values send the com.wellevex.bokexia.invalidlogin broadcast instead of calling the
 * listener. The signed variants add a token and an MD5 sign over the JSON body plus the account's
 * private key to the URL, then hand off to postJSON.
 */
package com.wellevex.bokexia.utils;

import android.app.Application;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.wellevex.bokexia.api.GetDataListener;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

/**
 * Volley封装方法,主要是增加处理登陆失败状态
 */
public class VolleyWrapper {

    /**
     * Application used for the connectivity check and as the sender of the invalid-login
     * broadcast.
     */
    private Application context;
    private RequestQueue requestQueue = null;
    private static VolleyWrapper instance = null;

    /**
     * The cast means the Application passed in must be an App, or a ClassCastException is thrown
     * here.
     */
    public VolleyWrapper(Application context) {
        //初始化队列
        requestQueue = ((App) context).getRequestQueue();
        this.context = context;
    }

    /**
     * Only the first call's context is used; every later call returns that same instance and
     * ignores its argument.
     */
    public static VolleyWrapper getInstance(Application context) {
        if (instance == null) {
            instance = new VolleyWrapper(context);
        }
        return instance;
    }

    public void get(String url, final GetDataListener listener) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            listener.onError("请检查网络连接是否正常！");
        } else {
            try {
                StringRequest stringReq = new StringRequest(url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String jsonstr) {
                                // A body that is not valid JSON goes to onError.
                                try {
                                    JSONObject object = new JSONObject(jsonstr);
                                    // optInt gives 0 when "state" is missing or not a number, so
                                    // such bodies reach onSuccess. On either listed code only the
                                    // broadcast goes out and the listener gets no callback.
                                    if (object.optInt("state") == -1102001 || object.optInt("state") == -1001007) {
                                        context.sendBroadcast(new Intent("com.wellevex.bokexia.invalidlogin"));
                                    } else
                                        listener.onSuccess(jsonstr);
                                } catch (Exception e) {
                                    // This also catches anything thrown inside listener.onSuccess,
                                    // in which case onError runs after onSuccess.
                                    listener.onError("网络异常，请稍后再试！");
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The error may carry no message; it is only logged, and the
                                // listener always receives the same generic text.
                                if (error != null) {
                                    AppLog.e(error.getMessage());
                                }
                                listener.onError("网络异常，请稍后再试！");
                            }
                        }
                );

                // The 20 s timeout with zero retries gives exactly one attempt before
                // onErrorResponse.
                stringReq.setRetryPolicy(new DefaultRetryPolicy(
                        20000,//请求timeout
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                ));

                //加入队列
                requestQueue.add(stringReq);
            } catch (Exception e) {
                // A failure while building or queuing is only logged, and the listener is not
                // called.
                AppLog.e(e.getMessage());
            }
        }

    }

    /**
     * Form POST with no "state" check, so an invalid-login response reaches onSuccess like any
     * other body.
     */
    public void post(String url, final GetDataListener listener, final Map<String, String> params) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            listener.onError("请检查网络连接是否正常！");
        } else {
            // The parameter is appended unconditionally, so a URL that already has a query, such
            // as /a?x=1, becomes /a?x=1?client=2.
            url = url + "?client=2";
            StringRequest stringReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String jsonstr) {
                            listener.onSuccess(jsonstr);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error != null) {
                                AppLog.e(error.getMessage());
                            }
                            listener.onError("网络异常，请稍后再试！");
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley form-encodes this map as the request body.
                    return params;
                }
            };

            //加入队列
            requestQueue.add(stringReq);
        }

    }

    public void postJSON(String url, final GetDataListener listener, final JSONObject params) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            listener.onError("请检查网络连接是否正常！");
        } else {
            // Adds client=2 unless the substring "client" already appears, joining with & when a
            // query exists. For example, /api/x becomes /api/x?client=2, and /api/x?a=1 becomes
            // /api/x?a=1&client=2; the signed URLs already carry client=2 and pass through
            // unchanged.
            if (!url.contains("client")) {
                url += (url.contains("?") ? "&" : "?") + "client=2";
            }
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The listener gets the parsed object re-serialized by toString, not
                            // the raw bytes; a body that is not a JSON object reaches the error
                            // listener through Volley.
                            if (response.optInt("state") == -1102001 || response.optInt("state") == -1001007) {
                                context.sendBroadcast(new Intent("com.wellevex.bokexia.invalidlogin"));
                            } else
                                listener.onSuccess(response.toString());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error != null) {
                                AppLog.e(error.getMessage());
                            }
                            listener.onError("网络异常，请稍后再试！");
                        }
                    });

            requestQueue.add(request);
        }
    }

    //增加Sign认证
    public void postJSONWithSign(String url, GetDataListener listener) {
        // With no body the signature covers the text {} followed by the private key.
        postJSONWithSign(url, listener, new JSONObject());
    }

    //增加Sign认证
    public void postJSONWithSign(String url, final GetDataListener listener, final JSONObject params) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            listener.onError("请检查网络连接是否正常！");
        } else {
            try {
                // A null body falls back to a form post with no token or sign.
                if (params == null) {
                    post(url, listener,null);
                } else {
                    Account account = App.getInstance().getAccount();
                    String pramsStr = params.toString();
                    // The sign is the lowercase MD5 of the JSON text immediately followed by the
                    // private key, e.g. {"id":1}k for key k. The body is later serialized from
                    // this same object, so it matches the signed text.
                    String signStr = String.format("%s%s", pramsStr, account.getPrivatekey());
                    String sign = MD5Helper.stringToMD5(signStr).toLowerCase();
                    String jsonUrl = String.format("%s?token=%s&sign=%s&client=2", url, account.getToken(), sign);
                    postJSON(jsonUrl, listener, params);
                }
            }
            catch (Exception e){
            }
        }
    }

    //增加Sign认证
    public void postJSONWithSignAndLoc(String url, final GetDataListener listener, final JSONObject params) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            listener.onError("请检查网络连接是否正常！");
        } else {
            try {
                if (params == null) {
                    post(url, listener,null);
                } else {
                    Account account = App.getInstance().getAccount();
                    // remove changes the caller's object and returns null for a missing key;
                    // toString then throws into the empty handler, so no callback runs. lat and
                    // lng travel only in the query and are left out of the sign.
                    String lat = params.remove("lat").toString();
                    String lng = params.remove("lng").toString();
                    String pramsStr = params.toString();
                    String signStr = String.format("%s%s", pramsStr, account.getPrivatekey());
                    String sign = MD5Helper.stringToMD5(signStr).toLowerCase();
                    String jsonUrl = String.format("%s?token=%s&sign=%s&client=2&lat=%s&lng=%s", url, account.getToken(), sign,lat,lng);
                    postJSON(jsonUrl, listener, params);
                }
            }
            catch (Exception e){
            }
        }
    }

    public void postJSON(String url, final GetDataListener listener, final Map<String, String> params) {
        try {
            Gson gson = new Gson();
            // Gson turns the map into JSON text, which is reparsed into a JSONObject; any failure
            // is swallowed without a callback.
            String json = gson.toJson(params);
            JSONObject jsonObject = new JSONObject(json);
            postJSON(url, listener, jsonObject);
        }catch (Exception e){

        }
    }
}
