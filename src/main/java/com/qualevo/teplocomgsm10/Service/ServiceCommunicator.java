package com.qualevo.teplocomgsm10.Service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.qualevo.teplocomgsm10.BroadcastReceiver.SMSReceiver;

/**
 * Owns the app's one SMSReceiver: registered for incoming SMS while the service lives. A start
 * with "Action" = "Add" hands the "receiver" extra to it, so that the sender hears of each device
 * SMS once it is saved.
 */
public class ServiceCommunicator extends Service {
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    private final SMSReceiver smsReceiver = new SMSReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregister in onDestroy, so the one receiver is active exactly while the
        // service exists.
        registerReceiver(smsReceiver, new IntentFilter(ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent. Other starts only keep the service running.
        if (intent != null && "Add".equals(intent.getStringExtra("Action"))) {
            ResultReceiver receiver = intent.getParcelableExtra("receiver");
            smsReceiver.addNotifier(receiver);
        }
        // After the system kills it, the service is recreated and the receiver registered again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
