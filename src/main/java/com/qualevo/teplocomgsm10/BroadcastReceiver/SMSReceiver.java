/*
 * Receives incoming SMS broadcasts, drops any text not sent from the SIM number held in
 * GlobalSettings, and hands the rest to ResponseParser to parse and store. Registered
 * ResultReceiver listeners are signalled only after parseAndSave returns. After that, particular
 * keywords in short texts raise system notifications or toasts, and balance replies are stored
 * through StorageManager. The listener list is shared between the add/remove methods and
 * onReceive, and every access goes through the same lock object.
 */
package com.qualevo.teplocomgsm10.BroadcastReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.qualevo.teplocomgsm10.Activities.GlobalSettings;
import com.qualevo.teplocomgsm10.Activities.MainActivity;
import com.qualevo.teplocomgsm10.Activities.StorageManager;
import com.qualevo.teplocomgsm10.Models.ResponseParser;
import com.qualevo.teplocomgsm10.R;

import java.util.ArrayList;

/**
 * A single instance keeps its own listener list, so listeners only hear about messages handled by
 * the same object they were added to.
 */
public class SMSReceiver extends BroadcastReceiver {

    /**
     * Log tag used for the debug and warning lines written while handling a broadcast.
     */
    private static final String TAG = "SMSReceiver";

    /**
     * Only broadcasts whose action equals this string, ignoring case, are handled; any other
     * action leaves onReceive doing nothing.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Notification slot shared by the leak alarm, the leak-cleared message and the battery alert;
     * posting with the same id replaces whatever is shown in that slot, so only the latest of
     * these stays visible.
     */
    private static final int NOTIFY_ID = 101;
    /**
     * Second slot, shared by the 220V mains alerts and the boiler on/off alerts, so a boiler alert
     * replaces a mains alert and the other way round.
     */
    private static final int NOTIFY_ID2 = 102;

    /**
     * Listeners signalled with send(0, null) after each parsed message; they carry no data, so a
     * listener must read the stored results itself.
     */
    private ArrayList<ResultReceiver> notifiers = new ArrayList<ResultReceiver>();
    /**
     * Guards every read and write of notifiers, so adding or removing from another thread cannot
     * change the list while onReceive loops over it.
     */
    private Object lock = new Object();

    /**
     * Adds a listener at most once; contains relies on equals, so a second add of an equal
     * receiver is ignored.
     */
    public void addNotifier (ResultReceiver receiver){
        synchronized (lock){
            if (!notifiers.contains(receiver))
                notifiers.add(receiver);
        }
    }

    /**
     * Removing a receiver that was never added leaves the list unchanged.
     */
    public void removeNotifier (ResultReceiver receiver){
        synchronized (lock){
            notifiers.remove(receiver);
        }
    }

    /**
     * Drops every listener; later messages are still parsed and saved, but nobody is signalled.
     */
    public void removeAllNotifiers (){
        synchronized (lock){
            notifiers.clear();
        }
    }

    /**
     * Handles one SMS broadcast: checks the action, splits the extras into PDUs, and runs the
     * sender check, parsing, listener signalling and keyword alerts once per PDU, in that order.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: srabotal");
        // ---get the SMS message passed in---
        Bundle bundle = intent.getExtras();
        // Holds one parsed message per PDU; it stays null when the action check fails.
        SmsMessage[] msgs = null;
        // address - собеседник, date - время
        String address = "", date = "";


        // Without extras there are no PDUs to read, and the null test on the action comes first so
        // compareToIgnoreCase is never handed null.
        if (null != bundle && intent.getAction() != null && ACTION.compareToIgnoreCase(intent.getAction()) == 0) {
            // получим объекты сообщений из "pdus" (формат данных в которых
            // передается)
            Object[] pdus = (Object[]) bundle.get("pdus");
            // создаем массив СМС для количества пришедших сообщений
            msgs = new SmsMessage[pdus.length];
            // если объекты msgs определены, то проходим циклом по ним
            // и определяем адрес, тело и время отправки полученных сообщений
            for (int i = 0; i < msgs.length; i++) {
                // Each PDU is decoded on its own, so a long text that arrives split over several
                // PDUs is parsed and keyword-checked piece by piece, and the length limits below
                // apply to each piece separately.
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

                // The body is what all later keyword tests and the parser work on.
                String message = msgs[i].getMessageBody();
                // The sender is read per PDU and compared with the configured number below.
                address = msgs[i].getOriginatingAddress();
                date = String.valueOf(msgs[i].getTimestampMillis());

                StorageManager manager = null;

                // A fresh settings object is built and loadData is called for every PDU before the
                // stored SIM number is read.
                GlobalSettings tempSettings = new GlobalSettings(context.getApplicationContext());
                tempSettings.loadData();

                // Если сообщение пришло от чужого номера - не обрабатываем
                if (!address.equals(tempSettings.strSIMCard_Number)) {
                    // This leaves onReceive entirely, not just this pass, so any PDUs after a
                    // foreign sender in the same broadcast are skipped too.
                    return;
                }

                // Logged only for texts that passed the sender check.
                Log.w(TAG, "Тело сообщения - " + message + "; Отправитель - " + address);

                // Reaching this point means address equals the stored number, so the first test
                // already holds and the block runs for every remaining message whatever the
                // keywords.
                if (address.contains(tempSettings.strSIMCard_Number) || message.contains("PROG") || message.contains("REG")
                        || message.contains("N2=") || message.contains("N3=")) {

                    // The manager is created only inside this block; the balance and toast code
                    // further down uses it and its context.
                    manager = new StorageManager(context.getApplicationContext());
                    // Парсинг и сохранение ответа
                    ResponseParser tempParser = new ResponseParser(manager,message,tempSettings);
                    // Parsing and saving run before listeners are signalled, so a listener
                    // reacting to send sees this message already stored.
                    tempParser.parseAndSave();

                    // The whole loop runs under the lock, so listeners cannot be added or removed
                    // while it is underway.
                    synchronized (lock){
                        if (notifiers.size() > 0)
                            for (int j = 0; j < notifiers.size(); j++){
                                // Each send has its own try, so one failing listener does not stop
                                // the others from being signalled.
                                try {
                                    if (notifiers.get(j) != null)
                                        notifiers.get(j).send(0,null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                    }


                        //////// ТЕПЛОТРЕЙС P6 - Авария протечки //////

                        // The alert fires only for texts under 20 characters, so a longer message
                        // with the same token raises nothing here. For example, ":VHOD=AVARIA;" is
                        // 13 characters, which leaves room for 6 more.
                        if (address.contains(tempSettings.strSIMCard_Number) && (message.contains(":VHOD=AVARIA;")) && (message.length() < 20)) {

                            // Tapping the notification opens MainActivity; the same pattern
                            // repeats in every alert below.
                            Intent intentIntent = new Intent(context, MainActivity.class);
                            PendingIntent activity = PendingIntent
                                    .getActivity(context, 0, intentIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

                            Resources res = context.getResources();
                            // Builder chain sets icons, ticker, title and text; setAutoCancel
                            // removes the notification once tapped.
                            Notification.Builder builder = new Notification.Builder(context);

                            builder.setContentIntent(activity)
                                    .setSmallIcon(R.drawable.app_icon_6_1_128) // маленькая иконка
                                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.app_icon_6_1_128)) // большая
                                    // картинка
                                    .setTicker("ВНИМАНИЕ ПРОИЗОШЛА ПРОТЕЧКА!! Предупреждение!") // текст в строке
                                            // состояния
                                    .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                    .setContentTitle("Оповещение") // Заголовок уведомления
                                    .setContentText("ПРОТЕЧКА! АВАРИЯ!"); // Текст уведомления

                            // Sound defaults and LED fields are set on the built object after
                            // build, not through the builder.
                            Notification notification = builder.build();
                            notification.defaults = Notification.DEFAULT_SOUND; // звук
                            NotificationManager notificationManager = (NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            // With a red colour, one millisecond on and zero off, the LED stays
                            // lit rather than blinking, and FLAG_SHOW_LIGHTS below switches it on.
                            notification.ledARGB = Color.RED;// Цвет красный
                            notification.ledOnMS = 1; // На сколько миллисекунд нужно зажечь индикатор
                            notification.ledOffMS = 0; // Как часто индикатор будет мигать (сколько времени будет
                            // заслоняться)
                            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                            // The explicit default notification ringtone is set on top of
                            // DEFAULT_SOUND for this leak alarm only.
                            notification.sound = RingtoneManager
                                    .getDefaultUri((RingtoneManager.TYPE_NOTIFICATION));
                            // Posted in the first slot, so a later leak-cleared or battery alert
                            // replaces this one.
                            notificationManager.notify(NOTIFY_ID, notification);
                        } else if (address.contains(tempSettings.strSIMCard_Number) && (message.contains("NORMA")) && (message.length() < 20)) {

                            // Leak-cleared branch: runs only when the alarm token was absent, the
                            // text contains NORMA and is under 20 characters, and it shows a
                            // different icon in the same slot.
                            Intent intentIntent = new Intent(context, MainActivity.class);

                            PendingIntent activity = PendingIntent
                                    .getActivity(context, 0, intentIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

                            Resources res = context.getResources();
                            Notification.Builder builder = new Notification.Builder(context);

                            builder.setContentIntent(activity)
                                    .setSmallIcon(R.drawable.app_icon_6_1_1282) // маленькая иконка
                                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.app_icon_6_1_1282)) // большая
                                    // картинка
                                    .setTicker("Протечка устранена! Внимание!") // текст в строке
                                            // состояния
                                    .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                    .setContentTitle("Оповещение датчик протечки") // Заголовок
                                            // уведомления
                                    .setContentText("Датчик протечки! Норма!"); // Текст уведомления

                            Notification notification = builder.build();
                            notification.defaults = Notification.DEFAULT_SOUND; // звук
                            NotificationManager notificationManager = (NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            // Same id as the leak alarm, so a NORMA text replaces a visible alarm
                            // notification.
                            notificationManager.notify(NOTIFY_ID, notification);
                        }


                        // The 20-character limit also applies here. "U220=NO" is 7 characters, so
                        // a message of up to 19 characters in total still qualifies.
                        //////// Сеть 220В отcутствует ////////

                        if (address.contains(tempSettings.strSIMCard_Number) && (message.contains("U220=NO")) && (message.length() < 20)) {

                            // Mains-lost alert, using the second notification slot.
                            Intent intentIntent = new Intent(context, MainActivity.class);

                            PendingIntent activity = PendingIntent
                                    .getActivity(context, 0, intentIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

                            Resources res = context.getResources();
                            Notification.Builder builder = new Notification.Builder(context);

                            builder.setContentIntent(activity)
                                    .setSmallIcon(R.drawable.fluorescent64) // маленькая иконка
                                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.fluorescent64)) // большая
                                    // картинка
                                    .setTicker("ВНИМАНИЕ СЕТЬ 220В ОТСУТСТВУЕТ!! Предупреждение!") // текст в
                                            // строке
                                            // состояния
                                    .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                    .setContentTitle("Оповещение теплоинформатора") // Заголовок
                                            // уведомления
                                    .setContentText("СЕТЬ 220В! ОТСУТСТВУЕТ!"); // Текст уведомления

                            Notification notification = builder.build();
                            notification.defaults = Notification.DEFAULT_SOUND; // звук
                            NotificationManager notificationManager = (NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            // A later U220=OK text or a boiler alert replaces this notification.
                            notificationManager.notify(NOTIFY_ID2, notification);

                        } else if (address.contains(tempSettings.strSIMCard_Number) && (message.contains("U220=OK")) && (message.length() < 20)) {

                            // Mains-restored branch, tried only when U220=NO was absent; same
                            // 20-character limit.
                            Intent intentIntent = new Intent(context, MainActivity.class);

                            PendingIntent activity = PendingIntent
                                    .getActivity(context, 0, intentIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

                            Resources res = context.getResources();
                            Notification.Builder builder = new Notification.Builder(context);

                            builder.setContentIntent(activity)
                                    .setSmallIcon(R.drawable.lamp22) // маленькая иконка
                                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.lamp22)) // большая
                                    // картинка
                                    .setTicker("Сеть 220В Подключена! Внимание!") // текст в строке
                                            // состояния
                                    .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                    .setContentTitle("Оповещение теплоинформатора") // Заголовок
                                            // уведомления
                                    .setContentText("Сеть 220В! Норма!"); // Текст уведомления

                            Notification notification = builder.build();
                            notification.defaults = Notification.DEFAULT_SOUND; // звук
                            NotificationManager notificationManager = (NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            // Replaces the mains-lost notification if it is still shown.
                            notificationManager.notify(NOTIFY_ID2, notification);
                        }

                        //////// AKB_OTKLUCHEN ////////
                        if (address.contains(tempSettings.strSIMCard_Number) && (message.contains("AKB=0 INFORMATOR OTKL;")) && (message.length() < 35)) {

                            // Battery alert: "AKB=0 INFORMATOR OTKL;" is 22 characters and the
                            // limit is under 35, so up to 12 more characters are allowed around
                            // it.
                            Intent intentIntent = new Intent(context, MainActivity.class);

                            PendingIntent activity = PendingIntent
                                    .getActivity(context, 0, intentIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

                            Resources res = context.getResources();
                            Notification.Builder builder = new Notification.Builder(context);

                            builder.setContentIntent(activity)
                                    .setSmallIcon(R.drawable.app_icon_5_3_128) // маленькая иконка
                                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.app_icon_5_3_128)) // большая
                                    // картинка
                                    .setTicker("ВНИМАНИЕ ОТКЛЮЧЕНИЕ АКБ! Предупреждение!") // текст в строке
                                            // состояния
                                    .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                    .setContentTitle("Оповещение теплоинформатора") // Заголовок
                                            // уведомления
                                    .setContentText("Внимание отключение АКБ!"); // Текст уведомления

                            Notification notification = builder.build();
                            notification.defaults = Notification.DEFAULT_SOUND; // звук
                            NotificationManager notificationManager = (NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            // Shares the first slot, so it replaces any leak notification still on
                            // screen.
                            notificationManager.notify(NOTIFY_ID, notification);

                        }

                        // Read once here and reused by the balance and boiler checks below.
                        String myNumber = tempSettings.strSIMCard_Number;
                        //////// ОТВЕТ О БАЛАНСЕ ////////
                        if (address.contentEquals(myNumber) && address != "") {
                                // Any text containing one of these spellings is treated as a
                                // balance reply; the else-if branches that follow add "Balans",
                                // "Balance" and "баланс" and do the same three steps.
                                if (message.contains("balans") || message.contains("БАЛАНС") || message.contains("остаток")
                                        || message.contains("Баланс") || message.contains("Остаток"))
                                {
                                    // The whole text is stored as the balance, not just the
                                    // amount.
                                    manager.setBalance(message);// Сохранение баланса, для вывода на экран при открытии приложения

                                    // The toast uses the application context held by the manager,
                                    // since this receiver has no window of its own.
                                    Toast.makeText(manager.m_context, "Баланс:" + message, Toast.LENGTH_LONG).show();
                                    // Saved after setBalance so the stored value includes this
                                    // text.
                                    manager.saveData();

                                }else if (message.contains("Остаток"))
                                {
                                    manager.setBalance(message);// Сохранение баланса, для вывода на экран при открытии приложения

                                    Toast.makeText(manager.m_context, "Баланс:" + message, Toast.LENGTH_LONG).show();
                                    manager.saveData();

                                }else if (message.contains("Balans"))
                                {
                                    manager.setBalance(message);// Сохранение баланса, для вывода на экран при открытии приложения

                                    Toast.makeText(manager.m_context, "Баланс:" + message, Toast.LENGTH_LONG).show();
                                    manager.saveData();

                                }else if (message.contains("balans"))
                                {
                                    manager.setBalance(message);// Сохранение баланса, для вывода на экран при открытии приложения

                                    Toast.makeText(manager.m_context, "Баланс:" + message, Toast.LENGTH_LONG).show();
                                    manager.saveData();

                                }else if (message.contains("Остаток"))
                                {
                                    manager.setBalance(message);// Сохранение баланса, для вывода на экран при открытии приложения

                                    Toast.makeText(manager.m_context, "Баланс:" + message, Toast.LENGTH_LONG).show();
                                    manager.saveData();

                                }else if (message.contains("баланс"))
                                {
                                    manager.setBalance(message);// Сохранение баланса, для вывода на экран при открытии приложения

                                    Toast.makeText(manager.m_context, "Баланс:" + message, Toast.LENGTH_LONG).show();
                                    manager.saveData();

                                }else if (message.contains("остаток"))
                                {
                                    manager.setBalance(message);// Сохранение баланса, для вывода на экран при открытии приложения

                                    Toast.makeText(manager.m_context, "Баланс:" + message, Toast.LENGTH_LONG).show();
                                    manager.saveData();

                                }else if (message.contains("Balance"))
                                {
                                    manager.setBalance(message);// Сохранение баланса, для вывода на экран при открытии приложения

                                    Toast.makeText(manager.m_context, "Баланс:" + message, Toast.LENGTH_LONG).show();
                                    manager.saveData();

                                }
                        }

                        // These two toasts need fewer than 30 characters; "U220=1" is 6, which
                        // leaves room for up to 23 more. No notification is posted here.
                        if (address.contains(myNumber) && (message.contains("U220=1")) && (message.length() < 30)) {

                            // The U220=1 test comes first, so a text holding both tokens shows
                            // only this toast.
                            Toast.makeText(manager.m_context, "Оповещение Сети 220V - Вкл.", Toast.LENGTH_LONG).show();
                        } else if (address.contains(myNumber) && (message.contains("U220=0")) && (message.length() < 30)) {

                            Toast.makeText(manager.m_context, "Оповещение Сети 220V - Откл.", Toast.LENGTH_LONG).show();
                        }

                            // Boiler alerts: ":UPR=OK;" is 8 characters, so with the under-30
                            // limit up to 21 more characters may surround it.
                            if (address.contains(myNumber) && (message.contains(":UPR=OK;")) && (message.length() < 30)) {

                                // A toast and a notification are both shown for the same event.
                                Toast.makeText(manager.m_context, "Котёл- Вкл.", Toast.LENGTH_LONG).show();

                                Intent intentIntent = new Intent(context, MainActivity.class);

                                PendingIntent activity = PendingIntent
                                        .getActivity(context, 0, intentIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

                                Resources res = context.getResources();
                                Notification.Builder builder = new Notification.Builder(context);

                                builder.setContentIntent(activity)
                                        .setSmallIcon(R.drawable.flame) // маленькая иконка
                                        .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.flame)) // большая
                                        // картинка
                                        .setTicker("Котёл Включен! Внимание!") // текст в строке
                                                // состояния
                                        .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                        .setContentTitle("Оповещение теплоинформатора") // Заголовок
                                                // уведомления
                                        .setContentText("Котёл Включен! Норма!"); // Текст уведомления

                                Notification notification = builder.build();
                                notification.defaults = Notification.DEFAULT_SOUND; // звук
                                NotificationManager notificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                // Posted in the second slot, replacing any mains or earlier boiler
                                // notification.
                                notificationManager.notify(NOTIFY_ID2, notification);

                            } else if (address.contains(myNumber) && (message.contains(":UPR=NO;")) && (message.length() < 30)) {

                                // Boiler-off branch, tried only when ":UPR=OK;" was absent.
                                Toast.makeText(manager.m_context, "Котёл - Откл.", Toast.LENGTH_LONG).show();

                                Intent intentIntent = new Intent(context, MainActivity.class);

                                PendingIntent activity = PendingIntent
                                        .getActivity(context, 0, intentIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

                                Resources res = context.getResources();
                                Notification.Builder builder = new Notification.Builder(context);

                                builder.setContentIntent(activity)
                                        .setSmallIcon(R.drawable.flame2) // маленькая иконка
                                        .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.flame2)) // большая
                                        // картинка
                                        .setTicker("Котёл Отключен! Внимание!") // текст в строке
                                                // состояния
                                        .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                                        .setContentTitle("Оповещение теплоинформатора") // Заголовок
                                                // уведомления
                                        .setContentText("Котёл Отключен! Норма!"); // Текст уведомления

                                Notification notification = builder.build();
                                notification.defaults = Notification.DEFAULT_SOUND; // звук
                                NotificationManager notificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                // Same slot as the boiler-on alert, so the newer state always
                                // replaces the older one.
                                notificationManager.notify(NOTIFY_ID2, notification);

                            }
                }
            }
        }

    }
    }
