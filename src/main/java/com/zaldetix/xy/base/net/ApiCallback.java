/*
 * Base callback for JSON API calls. RequestManager and JsonTask post start, success, error and
 * finish events to a main-looper handler through the dispatch methods, and each of these catches
 * and drops any throwable from the overridable hooks. Before success is dispatched, parseHeader
 * copies the status and paging fields from the response JSON into this object and parseData lets
 * subclasses read the body, so onSuccess can inspect errNo. A callback whose getData() is not null
 * is refused a second submission while its request is running.
 */
package com.zaldetix.xy.base.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.user.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCallback extends BaseCallback {

    /**
     * Set by parseHeader from "errNo"; it stays 0 when the key is absent, which onSuccess treats
     * as no error.
     */
    public int errNo;

    protected String errMsg = "";

    /**
     * Paging fields filled by parseHeader; hasMore defaults to true and pageNumber and preTime to
     * 0 when "hasMore", "pn" or "preTime" are missing.
     */
    protected boolean hasMore = true;

    protected int pageNumber = 0;

    protected long preTime = 0;

    /**
     * True with the no-argument constructor; it lets codes 100 and 99 start the default login flow
     * in onSuccess.
     */
    private final boolean logoutOnAuthError;

    public ApiCallback() {
        this.logoutOnAuthError = true;
    }

    public ApiCallback(boolean logoutOnAuthError) {
        this.logoutOnAuthError = logoutOnAuthError;
    }

    /**
     * return the key of this request
     * if the data is not null and the request is submitted to the server and not finished yet then
     * the same data can`t be submitted to the server again
     */
    public Object getData() {
        return null;
    }

    /**
     * Shows one fixed toast per Volley error type and nothing for other types. Branches are
     * checked in order, so Volley's NoConnectionError, a NetworkError subclass, gets the network
     * toast.
     */
    public void onError(VolleyError error) {
        if (error instanceof TimeoutError) {
            ToastHelper.getInstance().setText("连接超时，您的网络较差").show();
        } else if (error instanceof ParseError) {
            ToastHelper.getInstance().setText("数据异常").show();
        } else if (error instanceof ServerError) {
            ToastHelper.getInstance().setText("服务端异常").show();
        } else if (error instanceof NetworkError) {
            ToastHelper.getInstance().setText("网络异常").show();
        } else if (error instanceof AuthFailureError) {
            ToastHelper.getInstance().setText("网络权限错误").show();
        }
    }

    /**
     * onError runs through the handler, and a throwable from an overriding onError is caught there
     * so it never reaches the looper.
     */
    void dispatchError(final VolleyError error, ApiClient handler) {
        postToHandler(handler, new Runnable() {
            @Override
            public void run() {
                try {
                    onError(error);
                } catch (Throwable e) {

                }
            }
        });
    }

    void dispatchFinish(ApiClient handler) {
        postToHandler(handler, new Runnable() {
            @Override
            public void run() {
                try {
                    onFinish();
                } catch (Throwable e) {

                }

            }
        });
    }

    void dispatchSuccess(final String result, ApiClient handler, final boolean fromCache) {
        postToHandler(handler, new Runnable() {
            @Override
            public void run() {
                try {
                    onSuccess(result, fromCache);
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * For any errNo other than 0 and -99999, shows errMsg as a short toast. Example: errNo 100
     * with the default constructor toasts errMsg and then calls startLoginDefault. Overrides skip
     * this unless they call super.
     */
    public void onSuccess(String result, boolean fromCache) {
        if (errNo != 0 && errNo != -99999) {
            ToastHelper.getInstance().setText(errMsg).setShortDuration().show();
            if (errNo == 100 || errNo == 99) {
                if (logoutOnAuthError) {
                    UserManager.getInstance().startLoginDefault();
                }
            }
        }
    }

    /**
     * Must run before onSuccess is dispatched, since onSuccess reads errNo and errMsg. optString
     * gives an empty string when "errmsg" is missing.
     */
    void parseHeader(JSONObject json) {
        errNo = json.optInt("errNo", 0);
        errMsg = json.optString("errmsg");
        hasMore = json.optBoolean("hasMore", true);
        pageNumber = json.optInt("pn", 0);
        preTime = json.optLong("preTime", 0);
    }

    /**
     * Runs wherever handleResponse runs: in the cache read's doInBackground, or in
     * parseNetworkResponse on Volley's network thread, not on the handler.
     */
    public void parseData(JSONObject json, boolean fromCache) throws JSONException {

    }

    public void onFinish() {

    }

    void dispatchStart(ApiClient handler) {
        postToHandler(handler, new Runnable() {
            @Override
            public void run() {
                try {
                    onStart();
                } catch (Throwable e) {

                }
            }
        });
    }


    public void onStart() {

    }

}
