/*
 * VpnService that runs in the foreground on Android O and later and counts connection time with a
 * one-day CountDownTimer ticking every second. Its receiver starts the timer when an update
 * broadcast carries connect type 0 or none, and cancels and clears it on the stop action. Each
 * tick writes short and full elapsed-time strings and the raw duration into static AdConfig
 * fields, then broadcasts "free_connect_time_broadcast". Once the duration reaches the
 * auto-disconnect minutes stored in the "vpn_settings" MMKV store, it alerts the home screen and,
 * for some launch counts, stops OpenVPN and marks the app disconnected. onDestroy cancels the
 * timer and unregisters the receiver.
 */
package com.drasano.marsproxy.app.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.drasano.marsproxy.MarsApp;
import com.drasano.marsproxy.R;
import com.drasano.marsproxy.app.main.HomeActivity;
import com.tencent.mmkv.MMKV;

import de.blinkt.openvpn.core.OpenVPNService;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.AdConfig;
import unnamed.ConnectState;
import unnamed.NotificationHelper;

public class ProxyConnectService extends VpnService {

    /**
     * Broadcast action that cancels the timer, zeroes the count and drops the timer reference.
     */
    public static final String CONNECT_STOP = "connect_stop";

    /**
     * Int extra name: a value of 0, or a missing extra, starts the timer, and any other value is
     * ignored.
     */
    public static final String UPDATE_CONNECT_TYPE = "connect_type";
    public static final String UPDATE_CONNECT_INFO_BROADCAST = "update_connect_info_broadcast";

    /**
     * Whether this is null decides, in startTimer and the receiver, if a timer already exists.
     */
    CountDownTimer connectionTimer;
    /**
     * Advanced by exactly 1000 per tick instead of being read from a clock, and shared with the
     * stop and destroy paths that reset it.
     */
    long elapsedMillis = 0;
    private MsgReceiver msgReceiver;

    public ProxyConnectService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper notificationHelper = NotificationHelper.getInstance();
            Notification notification = notificationHelper.createNotification(this, getString(R.string.ka), "");
            // The foreground notification uses id 100086, and before Android O the service runs
            // without one.
            startForeground(100086, notification);
        }

        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_CONNECT_INFO_BROADCAST);
        intentFilter.addAction(CONNECT_STOP);
        // Registered for the service's whole life and paired with the unregister call in
        // onDestroy.
        registerReceiver(msgReceiver, intentFilter);
    }

    /*
     * = = = = = = = = = = = = = = = = = = = = = = = Timer = = = = = = = = = = = = = = = = = = = = = =
     * */
    private void startTimer() {
        try {
            // With a timer already present, the call cancels it, zeroes the count and returns
            // without starting a new one. The field stays non-null, so later calls take this
            // branch again until CONNECT_STOP or onDestroy sets it to null.
            if (connectionTimer != null) {
                connectionTimer.cancel();
                elapsedMillis = 0;
                return;
            }
            // Clearing the shared stop flag lets the new timer's ticks run, and setting it true
            // elsewhere cancels the timer at its next tick.
            AdConfig.stopped = false;

            /* Set timer */
            connectionTimer = new CountDownTimer(DateUtils.DAY_IN_MILLIS, 1000) {

                public void onTick(long millisUntilFinished) {
                    if (AdConfig.stopped) {
                        this.cancel();
                        return;
                    }
                    // Worked example for the strings below: at 3725000 ms (3725 s), minutes mod 60
                    // is 2, seconds is 3725 - 62*60 = 5 and hours mod 24 is 1. The short form
                    // formats only minutes and seconds, and the full form adds hours.
                    elapsedMillis = elapsedMillis + 1000;

                    // short time
                    AdConfig.connectTime = String.format(Locale.ENGLISH, getString(R.string.kc),
                            TimeUnit.MILLISECONDS.toMinutes(elapsedMillis) % 60)
                            + ":"
                            + String.format(Locale.ENGLISH, getString(R.string.kc),
                            TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) -
                                    TimeUnit.MINUTES.toSeconds(
                                            TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)));

                    // full time
                    AdConfig.connectTimeFull = String.format(Locale.ENGLISH, getString(R.string.kc),
                            (elapsedMillis / DateUtils.HOUR_IN_MILLIS) % 24)
                            + ":"
                            + String.format(Locale.ENGLISH, getString(R.string.kc),
                            TimeUnit.MILLISECONDS.toMinutes(elapsedMillis) % 60)
                            + ":"
                            + String.format(Locale.ENGLISH, getString(R.string.kc),
                            TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) -
                                    TimeUnit.MINUTES.toSeconds(
                                            TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)));

                    // This raw duration, not the strings, is compared against the threshold below.
                    AdConfig.connectDuration = elapsedMillis;

                    // The setting is read again on every tick, so a change applies within a
                    // second, and the default is 5 minutes.
                    int autoDisconnectMinutes = MMKV.mmkvWithID("vpn_settings").decodeInt("auto_disconnect_time", 5);

                    // Logic to limit disconnection
                    try {
                        // Sent once per tick and limited to this app's package by setPackage.
                        Intent intent = new Intent("free_connect_time_broadcast");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This runs even when the broadcast fails. With 5 minutes the threshold is
                        // 300000 ms, or 300 ticks; 0 turns auto-disconnect off.
                        if (autoDisconnectMinutes != 0
                                && AdConfig.connectDuration >= autoDisconnectMinutes * DateUtils.MINUTE_IN_MILLIS) {
                            // notify the home page
                            Intent stopIntent = new Intent("home_broadcast");
                            // The home screen receives broadcast_type 1.
                            stopIntent.putExtra("broadcast_type", 1);
                            stopIntent.setPackage(getPackageName());
                            sendBroadcast(stopIntent);
                            // stop the VPN
                            if (MarsApp.launchCount == 1 || MarsApp.launchCount == 0 || MarsApp.launchCount == 3) {
                                try {
                                    OpenVPNService.stopVPN();
                                    if (HomeActivity.Companion.getConnectTimer() !=
                                            null) {
                                        HomeActivity.Companion.getConnectTimer()
                                                .cancel();
                                    }
                                    if (connectionTimer != null) {
                                        // Cancelling from inside onTick stops later ticks, but the
                                        // field is not nulled and the count is not reset here.
                                        connectionTimer.cancel();
                                    }
                                    // The app state is set to disconnected only after stopVPN
                                    // returns normally, and the catch block below covers the
                                    // throwing case.
                                    MarsApp.connectionState = ConnectState.DISCONNECTED;


                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    // After a failed stop the state is still marked disconnected
                                    // and the home countdown cancelled, while this service's own
                                    // timer is left running.
                                    MarsApp.connectionState = ConnectState.DISCONNECTED;

                                    // Handling countdown
                                    if (HomeActivity.Companion.getConnectTimer() !=
                                            null) {
                                        HomeActivity.Companion.getConnectTimer()
                                                .cancel();
                                    }
                                }
                            }
                        }
                    }


                }

                public void onFinish() {
                }
            }.start();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Nulling and zeroing here leaves the fields in the same state as after a CONNECT_STOP.
        if (connectionTimer != null) {
            connectionTimer.cancel();
            connectionTimer = null;
            elapsedMillis = 0;
        }

        try {
            // Any exception from unregistering is caught and logged so super.onDestroy still runs.
            if (msgReceiver != null) unregisterReceiver(msgReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public class MsgReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Nulling the reference here is what lets the next start request build a fresh timer
            // instead of taking startTimer's cancel branch.
            if (CONNECT_STOP.equals(intent.getAction())) {
                if (connectionTimer != null) {
                    connectionTimer.cancel();
                    elapsedMillis = 0;
                    connectionTimer = null;
                }
                return;
            }

            // Any other action reaching this point is the update broadcast, since the filter
            // registers only these two actions.
            int connectType = intent.getIntExtra(UPDATE_CONNECT_TYPE, 0);
            if (connectType == 0) {
                startTimer();
            }
        }
    }

}
