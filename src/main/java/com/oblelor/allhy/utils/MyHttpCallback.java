package com.oblelor.allhy.utils;

import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.kymjs.rxvolley.client.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the reply envelope {"code", "msg", "data"} and routes it by code:
 * 200 -> ResponseSuccess(whole body), 204 -> noData(msg), 401 -> notLogin(msg), other -> otherError(msg).
 * A network or HTTP failure goes to otherError as well.
 */
public class MyHttpCallback extends HttpCallback {
    private static final String TAG = "MyHttpCallback";

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NO_DATA = 204;
    public static final int CODE_NOT_LOGIN = 401;

    @Override
    public void onSuccess(String t) {
        super.onSuccess(t);
        int code;
        String msg;
        try {
            JSONObject json = new JSONObject(t);
            // A missing or non-numeric code gives -1 and goes to otherError; a numeric string such
            // as "200" counts as 200.
            code = json.optInt("code", -1);
            msg = json.optString("msg", "");
        } catch (JSONException | NullPointerException e) {
            // A null body, or one that is not a JSON object (an array, say), ends here.
            otherError("数据解析失败");
            return;
        }
        // ResponseSuccess is called outside the try, so its own exceptions are not turned into otherError.
        if (code == CODE_SUCCESS) {
            // The whole raw body goes on; subclasses read data out of it themselves.
            ResponseSuccess(t);
        } else if (code == CODE_NO_DATA) {
            noData(msg);
        } else if (code == CODE_NOT_LOGIN) {
            notLogin(msg);
        } else {
            otherError(msg);
        }
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        super.onFailure(errorNo, strMsg);
        // A null or empty message is replaced by a fixed fallback text.
        otherError(strMsg != null && !strMsg.isEmpty() ? strMsg : "网络请求失败");
    }

    public void ResponseSuccess(String t) {
        Log.d(TAG, "success: " + t);
    }

    public void noData(String t) {
        Log.d(TAG, "no data: " + t);
    }

    /**
     * Default not-logged-in handling: tells the user with a short Toast.
     */
    public void notLogin(String t) {
        Log.d(TAG, "not logged in: " + t);
        // Uses the application context, so it works with no visible activity.
        Toast.makeText(Utils.getApp(), t, Toast.LENGTH_SHORT).show();
    }

    public void otherError(String msg) {
        Log.d(TAG, "error: " + msg);
    }
}
