/*
 * Shows the boiler controller's status as an expandable list and lets the user poll the device by
 * SMS. onCreate builds the list from StorageManager and GlobalSettings through inits, setData and
 * getValues. onStart starts ServiceCommunicator with MyResultReceiver; its callbacks post UpdateUI
 * to the main thread, which rebuilds the list and the adapter from storage. The refresh button
 * opens a confirmation dialog that leads to refreshData, which texts "?" to the stored SIM number.
 * Permission state is shared through ExpAdapter.allowSending and the permWasReq flag, which
 * onResume reads and onRequestPermissionsResult sets.
 */
package com.qualevo.teplocomgsm10.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.qualevo.teplocomgsm10.Adapters.ExpandListAdapter;
import com.qualevo.teplocomgsm10.Models.AppRater;
import com.qualevo.teplocomgsm10.Models.ExpandListChild;
import com.qualevo.teplocomgsm10.Models.ExpandListGroup;
import com.qualevo.teplocomgsm10.R;
import com.qualevo.teplocomgsm10.Service.ServiceCommunicator;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Opened in onCreate from the private "mysettings" file; sp3 below comes from "my_theme".
     */
    public SharedPreferences mSettings;
    public SharedPreferences sp3;
    public static final String APP_PREFERENCES = "mysettings";

    private static final String TAG = "MainActivity";
    private static final String MY_SETTINGS2 = "my_theme";



    /**
     * Static, so it outlives this activity instance; refreshData overwrites it with the stored SIM
     * number on every confirmed send.
     */
    public static String strNumberGSM;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_SMS     = 111;

    private ArrayList<ExpandListGroup> ExpListItems;
    private ExpandableListView ExpandList;
    private ExpandListAdapter ExpAdapter;

    /**
     * -1 means no group has been expanded yet, so the first expansion has nothing to collapse.
     */
    private int lastExpandedPosition = -1;
    /**
     * Set when the user refuses the SMS permissions, so onResume stops asking again on every
     * return to this screen; nothing resets it for this instance.
     */
    private boolean permWasReq = false;


    /**
     * Built with a null Handler, so onReceiveResult runs on whichever thread delivers the result;
     * that is why it hands the UI work to runOnUiThread.
     */
    MyResultReceiver resultReceiver = new MyResultReceiver(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so the layout inflates with it.
        setTheme(R.style.NewCustomTheme);
        setContentView(R.layout.activity_main_layout);

        toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolbar.setTitle("Teplocom GSM");

        sp3 = getSharedPreferences(MY_SETTINGS2, Context.MODE_PRIVATE);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        /**
         * Переопределяем меню на кнопку
         */
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Forcing the private sHasPermanentMenuKey flag to false makes the framework treat the
            // device as having no hardware menu key, so the options menu appears as a toolbar
            // overflow. If the field is missing, the exception is only printed and the default
            // behaviour stays.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // inits must run here, because onResume, which runs after onCreate, calls methods on
        // ExpAdapter.
        inits();
        AppRater.app_launched(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, and each time hands the same receiver to the service with Action
        // "Add"; each result sent back rebuilds the list through UpdateUI.
        Intent intent = new Intent(this, ServiceCommunicator.class);
        intent.putExtra("receiver", resultReceiver);
        intent.putExtra("Action", "Add");
        startService(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        GlobalSettings setting = new GlobalSettings(getBaseContext());
        setting.loadData();
        // An empty SIM number only shows a reminder toast; the permission check below still runs.
        if(setting.strSIMCard_Number.equals("")) {
            Toast.makeText(MainActivity.this,
                    getString(R.string.main_activity_settings_send), Toast.LENGTH_LONG).show();
        }

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            ExpAdapter.allowSending(true);
        } else {
            // When the permission has not been refused yet, the system dialog is requested and
            // sending is disabled until onRequestPermissionsResult answers. After a refusal
            // neither step repeats, so the adapter keeps the state set in that callback.
            if(!permWasReq){
                showSMSPermissions();
                ExpAdapter.allowSending(false);
            }
        }
    }

    private void inits() {
        ExpandList = findViewById(R.id.exListView);
        ExpListItems = setData();
        ExpAdapter = new ExpandListAdapter(MainActivity.this, ExpListItems, getValues());
        ExpandList.setDividerHeight(0);
        ExpandList.setGroupIndicator(null);
        ExpandList.setAdapter(ExpAdapter);
        ExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                // Keeps one group open at a time: with group 1 open, expanding group 3 collapses 1
                // and stores 3; re-expanding the stored group collapses nothing.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    ExpandList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
        ExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups 4–6 never expand; clicking them
                // also closes groups 0–3. Other positions return false and expand or collapse
                // normally.
                if(groupPosition == 5 || groupPosition == 6 || groupPosition == 4) {
                    ExpandList.collapseGroup(0);
                    ExpandList.collapseGroup(1);
                    ExpandList.collapseGroup(2);
                    ExpandList.collapseGroup(3);
                    return true;
                } else {
                    return false;
                }

            }
        });

        final Button refresh_button = findViewById(R.id.refresh_button2);
        refresh_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Nothing is sent directly; the warning dialog must be confirmed first.
                requestInfo();
            }
        });

    }




    private void requestInfo() {
        showSendWarningDialog();

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu222, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_item1:
                startActivity(new Intent(MainActivity.this, Start.class));
                return true;
            case R.id.action_item2:
                // MessageBox queries the SMS provider, so READ_SMS is checked before opening it;
                // without it the permission request is shown instead and the screen does not open.
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED){
                    showSMSPermissions();
                } else {
                    startActivity(new Intent(MainActivity.this, MessageBox.class));
                }
                return true;
            case R.id.action_item3:
                startActivity(new Intent(MainActivity.this, AboutCompanyActivity.class));
                return true;
            case R.id.action_item4:
                startActivity(new Intent(MainActivity.this, InstructionActivity.class));
                return true;
            case R.id.action_item5:
                startActivity(new Intent(MainActivity.this, AdditionalNumbersActivity.class));
                return true;
            case android.R.id.home:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }





    /**
     * Reads GlobalSettings afresh on each call and returns nine strings in a fixed order. The
     * adapter receives the list as is, so inserting or reordering entries changes which value sits
     * at each position.
     */
    private ArrayList<String> getValues() {
        ArrayList<String> values = new ArrayList<>();
        GlobalSettings settings = new GlobalSettings(MainActivity.this);

        settings.loadData();

        values.add(settings.strT2);
        values.add(settings.setREG);
        values.add(settings.strT1);
        values.add(settings.strUPR);
        values.add(settings.strNetwork);
        values.add(settings.strSensor);
        values.add(settings.strTMAX);
        values.add(settings.strTMIN);
        values.add(settings.strTU);

        return values;
    }



    /**
     * Reads the stored status from StorageManager and turns it into four groups: battery value,
     * boiler, mains and leak sensor. Raw codes become the display words "Вкл"/"Выкл" or "ОК"/"НЕ
     * ОК". Each group gets one placeholder child.
     */
    public ArrayList<ExpandListGroup> setData() {
        StorageManager db;
        db = new StorageManager(MainActivity.this);
        db.loadData();

        String T2_Value = db.getT2_Value();

        String UPR_Value = db.getUPR();
        String U220_Value = db.getU220_Value();

        String VHOD_Value = db.VHOD_Value;

        Log.e("LOG_TAG", "датчик протечки "+ VHOD_Value);

        ArrayList<ExpandListGroup> list = new ArrayList<>();
        //БЕРЕМ МАССИВЫ
        String[] headerTitles = {"Состояние",
                "Состояние котла",
                "Состояние сети",
                "Датчик протечки"
        };

        // Six slots are allocated, but only indexes 0–3 are filled and read by the loop below.
        String[] parameterValue = new String[6];
        // The first group shows the raw T2 value without mapping.
        parameterValue[0] = T2_Value;

        /**
         * ТУТ БЕРЕМ ЗНАЧЕНИЯ (ВЫКЛ, ВКЛ, ОК, НЕ ОК)
         */

        if (UPR_Value.equals("NO")|| UPR_Value.equals("0") ) {
            // UPR values "NO" and "0" show as "Выкл"; any other string, including an empty one,
            // shows as "Вкл".
            parameterValue[1] = "Выкл";
        } else {
            parameterValue[1] = "Вкл";
        }

        Log.e(MainActivity.TAG, "boiler_state = "+UPR_Value);

        // The mains value is compared with the Cyrillic word "НОРМА"; any other text gives "НЕ
        // ОК".
        if (U220_Value.equals("НОРМА")) {
            parameterValue[2] = "ОК";
        } else {
            parameterValue[2] = "НЕ ОК";
        }

        // The leak value is compared with the Latin spelling "NORMA"; any other text gives "НЕ
        // ОК".
        if (VHOD_Value.equals("NORMA")) {
            parameterValue[3] = "ОК";
        } else {
            parameterValue[3] = "НЕ ОК";
        }


        // Index i here must match headerTitles[i] and parameterValue[i], because the loop pairs
        // them by position.
        int[] iconsBtn = {
                R.drawable.icon_main_charge,
                R.drawable.icon_main_boiler,
                R.drawable.icon_main_electricity,
                R.drawable.icon_main_leak,
                };

        // The bound 4 equals the lengths of headerTitles and iconsBtn; raising it without
        // extending both arrays would index past them.
        for (int i = 0; i < 4; i++) {
            ExpandListGroup listGroup;
            ArrayList<ExpandListChild> listChildV;
            listChildV = new ArrayList<>();

            ExpandListChild mChild = new ExpandListChild();
            mChild.setName("name 1");
            mChild.setTag("tag 1");
            listChildV.add(mChild);

            listGroup = new ExpandListGroup();
            listGroup.setName(headerTitles[i]);
            listGroup.setValue(parameterValue[i]);
            listGroup.setIcon(iconsBtn[i]);

            listGroup.setItems(listChildV);
            list.add(listGroup);
        }

        for (int i = 0; i < list.size(); i++){
            Log.d("LOG_TAG","Элемент  - " + list.get(i).getValue());
        }

        return list;
    }



    private void refreshData() {
        // Reached only through the confirmed warning dialog. Without SEND_SMS it asks for
        // permissions and sends nothing; the user must confirm again after granting.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED){
            showSMSPermissions();
        } else {
            GlobalSettings db = new GlobalSettings(MainActivity.this);
            db.loadData();

            SmsManager smsManager = SmsManager.getDefault();
            strNumberGSM = db.strSIMCard_Number;

            if (!strNumberGSM.isEmpty()) {
                // The one-character "?" body is sent with no sent or delivery intents, so the
                // toast confirms only that the message was handed to SmsManager.
                smsManager.sendTextMessage(strNumberGSM, null, "?", null, null);
                Toast.makeText(MainActivity.this,
                        getString(R.string.main_activity_toast_mess_send), Toast.LENGTH_LONG).show();
            } else {
                // An empty stored number sends nothing and asks the user to enter the SIM number.
                Toast.makeText(MainActivity.this,
                        getString(R.string.main_activity_toast_put_SIM_number), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showSendWarningDialog(){
        String alertTitle = getString(R.string.main_activity_warning_send_title);
        String alertMess = getString(R.string.main_activity_warning_send_mes);
        new AlertDialog.Builder(this)
                .setTitle(alertTitle)
                .setMessage(alertMess)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        refreshData();
                    }

                })
                .setNegativeButton(android.R.string.no, null)
                .create()
                .show();
    }


    private void showSMSPermissions() {
        // Runtime permissions exist only from API 23; below that the install-time grants apply and
        // this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheckRead = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_SMS);
            int permissionCheckSend = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.SEND_SMS);

            if ((permissionCheckRead != PackageManager.PERMISSION_GRANTED) || (permissionCheckSend != PackageManager.PERMISSION_GRANTED)){
                // All three permissions are requested whenever READ_SMS or SEND_SMS is missing,
                // even though RECEIVE_SMS is not checked first.
                requestPermissions(new String[]{Manifest.permission.READ_SMS,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.RECEIVE_SMS}, REQUEST_PERMISSION_SMS);

            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_SMS:
                // Sending is enabled only when all three requested permissions are granted. The
                // length check guards the indexing: a cancelled request returns an empty array and
                // falls into the else branch, which also sets permWasReq.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    ExpAdapter.allowSending(true);
                } else {
                    permWasReq = true;
                    ExpAdapter.allowSending(false);
                    Toast toast = Toast.makeText(MainActivity.this,
                            getString(R.string.main_activity_toast_give_SMS_perm), Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
        }

    }



    @SuppressLint("ParcelCreator")
    class MyResultReceiver extends ResultReceiver {
        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // View updates must run on the main thread, and this callback may arrive on another
            // thread.
            runOnUiThread(new UpdateUI("Result Received " + resultCode));
        }
    }

    class UpdateUI implements Runnable {
        String updateString;

        public UpdateUI(String updateString) {
            this.updateString = updateString;
        }

        @Override
        public void run() {
            Log.e("LOG_TAG", "1 Сработал метод обновки UI" );
            // Re-reads storage and settings and attaches a new adapter in place of the old one.
            // Later allowSending calls then reach this new adapter, and the expanded-group index
            // may point at a group the new adapter shows collapsed.
            ExpListItems = setData();
            ExpAdapter = new ExpandListAdapter(MainActivity.this, ExpListItems, getValues());
            ExpandList.setAdapter(ExpAdapter);
            ExpandList.invalidateViews();
            ExpAdapter.notifyDataSetChanged();
        }
    }
}
