package com.melvevia.maximultiservices.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.melvevia.maximultiservices.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Network calls to the DMR server and the values the app stores. Each call runs off the main
 * thread and hands its answer to the main thread, where results go out as FragmentActivityMessage
 * events on GlobalBus.
 */
public enum UtilMethods {
    INSTANCE;

    /** What a call does with an answer that the server did not refuse; runs on the main thread. */
    private interface Answer {
        void received(JSONObject reply) throws JSONException;
    }

    public boolean isNetworkAvialable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void dialogOk(Context context, String title, String message, int type) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    public boolean isValidMobile(String number) {
        return number.matches("[6-9][0-9]{9}");
    }

    public String getRoleId(Context context) {
        return prefs(context).getString(ApplicationConstant.INSTANCE.roleIdPref, "");
    }

    public void setSenderNumber(Context context, String number) {
        prefs(context).edit().putString(ApplicationConstant.INSTANCE.senderNumberPref, number).apply();
    }

    public void setBeneficiaryList(Context context, String list) {
        prefs(context).edit().putString(ApplicationConstant.INSTANCE.beneficiaryListPref, list).apply();
    }

    /**
     * Stores the sender info (JSON) and the sender number; with notify set, then posts event.
     */
    public void setSenderInfo(Context context, String info, String number, boolean notify, FragmentActivityMessage event) {
        prefs(context).edit().putString(ApplicationConstant.INSTANCE.senderInfoPref, info).apply();
        setSenderNumber(context, number);
        if (notify) {
            GlobalBus.getBus().post(event);
        }
    }

    /** Finds the sender: "senderLogin" with the number when found, "senderLoginFail" when not. */
    public void GetSender(final Activity activity, final String number, ProgressDialog progress) {
        call(activity, progress, reply -> {
            if (reply.getString("status").equals("notfound")) {
                GlobalBus.getBus().post(new FragmentActivityMessage("senderLoginFail", number));
            } else {
                setSenderInfo(activity, reply.getJSONObject("data").toString(), number, true,
                        new FragmentActivityMessage("senderLogin", number));
            }
        }, "getSender", "number", number);
    }

    /** Registers the sender; the server sends an OTP, and "createSender" carries "number,name". */
    public void CreateSender(Activity activity, final String number, final String name, ProgressDialog progress) {
        call(activity, progress, reply -> GlobalBus.getBus().post(new FragmentActivityMessage("createSender", number + "," + name)),
                "createSender", "number", number, "name", name);
    }

    public void VerifySender(final Activity activity, final String number, String name, String otp, ProgressDialog progress) {
        call(activity, progress, reply -> setSenderInfo(activity, reply.getJSONObject("data").toString(), number, true,
                new FragmentActivityMessage("verifySender", number)), "verifySender", "number", number, "name", name, "otp", otp);
    }

    /** The bank's account holder name for the account, "" when the bank knows none. */
    public void VerifyBeneficiary(Activity activity, String senderNumber, String account, String ifsc, ProgressDialog progress) {
        call(activity, progress, reply -> GlobalBus.getBus().post(new FragmentActivityMessage("verifyBene", reply.getString("data"))),
                "verifyBeneficiary", "number", senderNumber, "account", account, "ifsc", ifsc);
    }

    public void AddBeneficiary(Activity activity, final String senderNumber, String name, String mobile, String account,
                               String ifsc, String verified, String bankId, ProgressDialog progress) {
        call(activity, progress, reply -> GlobalBus.getBus().post(new FragmentActivityMessage("beneAdded", senderNumber)),
                "addBeneficiary", "number", senderNumber, "name", name, "mobile", mobile, "account", account,
                "ifsc", ifsc, "verified", verified, "bankId", bankId);
    }

    public void GetBeneficiary(final Activity activity, String senderNumber, ProgressDialog progress) {
        call(activity, progress, reply -> setBeneficiaryList(activity, reply.getJSONArray("data").toString()),
                "getBeneficiary", "number", senderNumber);
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(ApplicationConstant.INSTANCE.prefNamePref, Context.MODE_PRIVATE);
    }

    /**
     * Asks the server for path with the given name, value pairs, off the main thread. Back on the
     * main thread it dismisses progress, shows a refusal or an unreachable server with dialogOk,
     * and hands any other answer to answer.
     */
    private void call(final Activity activity, final ProgressDialog progress, final Answer answer, String path, String... params) {
        Uri.Builder uri = Uri.parse(ApplicationConstant.INSTANCE.baseUrl).buildUpon().appendPath(path);
        for (int i = 0; i < params.length; i += 2) {
            uri.appendQueryParameter(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        final String url = uri.build().toString();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String text = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                try (InputStream in = connection.getInputStream()) {
                    text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                } finally {
                    connection.disconnect();
                }
            } catch (IOException | RuntimeException e) {
                // text stays null: the server can't be reached.
            }
            final String body = text;
            main.post(() -> {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                try {
                    JSONObject reply = new JSONObject(body == null ? "" : body);
                    if (reply.optString("status").equals("error")) {
                        dialogOk(activity, activity.getString(R.string.attention_error_title), reply.optString("message"), 2);
                    } else {
                        answer.received(reply);
                    }
                } catch (JSONException e) {
                    dialogOk(activity, activity.getString(R.string.network_error_title), activity.getString(R.string.network_error_message), 2);
                }
            });
        }).start();
    }
}
