/*
 * Keeps a process-wide map from user-task id to the latest progress ratio waiting to be uploaded,
 * filled and cleared by callers through the two static methods. While the service lives, a
 * receiver registered in onCreate and removed in onDestroy hears each connectivity change. When a
 * network is up it PUTs every pending ratio to that task's notification address; otherwise it
 * shows a toast. An entry leaves the map only through removePendingRatio or a reply that reaches
 * the response listener.
 */
package com.ralrano.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.android.volley.Response;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GeneralTools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Watches the network while the main screen runs: tells the user when it is lost, and when it is
 * back sends again the task progress (ratio) whose submit failed before.
 */
public class NetStateService extends Service {

    private static final String TAG = NetStateService.class.getSimpleName();
    /**
     * A concurrent map, so the static put and remove calls and the loop in submitPendingRatios can
     * touch it at once without a ConcurrentModificationException; putting an id again overwrites
     * its older ratio.
     */
    private static final Map<String, Integer> pendingRatios = new ConcurrentHashMap<String, Integer>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (GeneralTools.isNetworkConnected()) {
                submitPendingRatios();
            } else {
                GeneralTools.showToast(context, R.string.found_net_lost);
            }
        }
    };

    public static void putPendingRatio(String userTaskId, int ratio) {
        pendingRatios.put(userTaskId, ratio);
    }

    public static void removePendingRatio(String userTaskId) {
        pendingRatios.remove(userTaskId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void submitPendingRatios() {
        for (final Map.Entry<String, Integer> entry : pendingRatios.entrySet()) {
            Map<String, Object> params = new HashMap<String, Object>();
            // The ratio goes out as text, e.g. 80 becomes "80".
            params.put("ratio", String.valueOf(entry.getValue()));
            // No error listener is given, so a failed request leaves the entry in place for the
            // next connectivity change.
            AppConfig.getRequestHelper(TAG).getJSONObject4Put(
                    AppConfig.getHost() + "notification/user-task/" + entry.getKey() + "/", params, 180000, true,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The two-argument remove drops the entry only if it still holds the
                            // ratio that was sent, so a newer ratio stored while the request was
                            // out stays for the next retry.
                            pendingRatios.remove(entry.getKey(), entry.getValue());
                        }
                    }, null);
        }
    }
}
