/*
 * Lists SMS exchanged with the stored controller number, from the inbox, the sent folder or all
 * folders depending on the button pressed. Each show method reads the number from GlobalSettings,
 * queries the SMS content provider with an address LIKE filter, and copies matching rows into five
 * parallel arrays. It then builds an InboxArrayAdapter from those arrays. onCreate opens with the
 * all-messages view.
 */
package com.qualevo.teplocomgsm10.Activities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.qualevo.teplocomgsm10.Models.InboxArrayAdapter;
import com.qualevo.teplocomgsm10.R;

import java.text.DateFormat;
import java.util.Date;

public class MessageBox extends AppCompatActivity implements View.OnClickListener {

    Button btnInbox, btnSent, btnAll;
    ListView lvMsg;

    Toolbar toolbar;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.NewCustomTheme);
        setContentView(R.layout.activity_message_box);
        toolbar = findViewById(R.id.message_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitle("Журнал сообщений");

        btnInbox = findViewById(R.id.btnInbox);
        btnInbox.setOnClickListener(this);

        btnSent = findViewById(R.id.btnSentBox);
        btnSent.setOnClickListener(this);

        btnAll = findViewById(R.id.btnDraft);
        btnAll.setOnClickListener(this);

        lvMsg = findViewById(R.id.lvMsg);

        showAll();
    }

    public void onClick(View v) {
        // Buttons are matched by reference against the fields assigned in onCreate; each click
        // re-runs a full provider query.
        if (v == btnInbox){
            showInbox();
        }
        if (v == btnSent){
            showSent();
        }
        if (v == btnAll){
            // btnAll is the view with id btnDraft; it shows messages from every folder, not only
            // drafts.
            showAll();
        }
    }


        /**
         * Same index count links all five arrays, so row n's sender, contact, date, time and text
         * sit at index n in each.
         */
        void showInbox(){
        GlobalSettings db = new GlobalSettings(MessageBox.this);
        db.loadData();
        // The number comes straight from settings each time, so a change made elsewhere is seen on
        // the next click.
        String number = db.strSIMCard_Number;


        // Arrays of this size are allocated on every call, whatever the number of matches; count
        // is the only index into them.
        final String[] msgSender = new String[100000];
        final String[] msgContact = new String[100000];
        final String[] msgText = new String[100000];
        final String[] msgDate = new String[100000];
        final String[] msgTime = new String[100000];

        // use content resolver
        ContentResolver cr = getContentResolver();

        String selectionMy = "address like ?";
        // Wrapping the number in % matches it anywhere in the address: "79001234567" also matches
        // "+79001234567". An empty number gives "%%", which matches every non-null address.
        String[] selectionArgs = {"%" + number + "%"};
        String URL = "content://sms/inbox/";
        Uri sms = Uri.parse(URL);
        Cursor cur = cr.query(sms, new String[] { "_id", "thread_id", "address",
                "person", "date", "body", "type" }, selectionMy, selectionArgs, null);
        // The activity takes over the cursor's lifecycle, so it is deactivated and closed with the
        // activity rather than here.
        this.startManagingCursor(cur);
        if (cur.getCount() > 0) {
            int count = 0;
            while (cur.moveToNext()) {
                String phNo = cur.getString(cur.getColumnIndex("address"));
                String name = cur.getString(cur.getColumnIndex("person"));
                String date = cur.getString(cur.getColumnIndex("date"));
                String message = cur.getString(cur.getColumnIndex("body"));
                String type = cur.getString(cur.getColumnIndex("type"));

                // "person" can be null for senders without a contact entry, and that null is
                // passed to the adapter as it is.
                msgContact[count] = name;
                msgSender[count] = phNo;

                if(date!=null){
                    // The provider stores "date" as milliseconds since the epoch; it is formatted
                    // as a long date plus the default time in the device locale.
                    long timestamp = Long.parseLong(date);
                    Date finaldate = new Date(timestamp);
                    msgDate[count] = DateFormat.getDateInstance(DateFormat.LONG).format(finaldate);
                    msgTime[count] = DateFormat.getTimeInstance().format(finaldate);

                }
                else {
                    msgDate[count] = date;
                    // With no date, the date slot stays null and the time slot holds the row's
                    // type code instead of a time.
                    msgTime[count] = type;
                }

                msgText[count] = message;
                count++;
            }
        }

        // The adapter is replaced even when nothing matched, which clears the list.
        InboxArrayAdapter adapter = new InboxArrayAdapter(this, msgContact, msgSender, msgDate, msgTime, msgText);
        lvMsg.setAdapter(adapter);

    }

    void showSent(){
        GlobalSettings db = new GlobalSettings(MessageBox.this);
        db.loadData();

        String number = db.strSIMCard_Number;


        final String[] msgSender = new String[100000];
        final String[] msgContact = new String[100000];
        final String[] msgText = new String[100000];
        final String[] msgDate = new String[100000];
        final String[] msgTime = new String[100000];

        // use content resolver
        ContentResolver cr = getContentResolver();

        String selectionMy = "address like ?";
        // The same address filter as the inbox query applies to the sent folder.
        String[] selectionArgs = {"%" + number + "%"};


        // Same as showInbox but reads the sent folder.
        String URL = "content://sms/sent/";
        Uri sms = Uri.parse(URL);
        Cursor cur = cr.query(sms, new String[] { "_id", "thread_id", "address",
                "person", "date", "body", "type" }, selectionMy, selectionArgs, null);

        this.startManagingCursor(cur);
        if (cur.getCount() > 0) {
            int count = 0;
            while (cur.moveToNext()) {
                String phNo = cur.getString(cur.getColumnIndex("address"));
                String name = cur.getString(cur.getColumnIndex("person"));
                String date = cur.getString(cur.getColumnIndex("date"));
                String message = cur.getString(cur.getColumnIndex("body"));
                String type = cur.getString(cur.getColumnIndex("type"));

                msgContact[count] = name;
                msgSender[count] = phNo;

                if(date!=null){
                    long timestamp = Long.parseLong(date);
                    Date finaldate = new Date(timestamp);
                    msgDate[count] = DateFormat.getDateInstance(DateFormat.LONG).format(finaldate);
                    msgTime[count] = DateFormat.getTimeInstance().format(finaldate);

                }
                else {
                    msgDate[count] = date;
                    msgTime[count] = type;
                }

                msgText[count] = message;
                count++;
            }
        }

        // Replaces the list every time, including with an empty result.
        InboxArrayAdapter adapter = new InboxArrayAdapter(this, msgContact, msgSender, msgDate, msgTime, msgText);
        lvMsg.setAdapter(adapter);

    }

    void showAll(){
        GlobalSettings db = new GlobalSettings(MessageBox.this);
        db.loadData();

        String number = db.strSIMCard_Number;


        final String[] msgSender = new String[100000];
        final String[] msgContact = new String[100000];
        final String[] msgText = new String[100000];
        final String[] msgDate = new String[100000];
        final String[] msgTime = new String[100000];

        // use content resolver
        ContentResolver cr = getContentResolver();

        String selectionMy = "address like ?";
        String[] selectionArgs = {"%" + number + "%"};

        // The root SMS URI spans all folders, so received and sent rows appear together; the
        // "type" column is read but only used when "date" is null.
        String URL = "content://sms/";
        Uri sms = Uri.parse(URL);
        Cursor cur = cr.query(sms, new String[] { "_id", "thread_id", "address",
                "person", "date", "body", "type" }, selectionMy, selectionArgs, null);


        this.startManagingCursor(cur);
        // A null date never reaches Long.parseLong because of the check below; a non-numeric date
        // string would make it throw.
        if (cur.getCount() > 0) {
            int count = 0;
            while (cur.moveToNext()) {
                String phNo = cur.getString(cur.getColumnIndex("address"));
                String name = cur.getString(cur.getColumnIndex("person"));
                String date = cur.getString(cur.getColumnIndex("date"));
                String message = cur.getString(cur.getColumnIndex("body"));
                String type = cur.getString(cur.getColumnIndex("type"));

                msgContact[count] = name;
                msgSender[count] = phNo;

                if(date!=null){
                    long timestamp = Long.parseLong(date);
                    Date finaldate = new Date(timestamp);
                    msgDate[count] = DateFormat.getDateInstance(DateFormat.LONG).format(finaldate);
                    msgTime[count] = DateFormat.getTimeInstance().format(finaldate);

                }
                else {
                    msgDate[count] = date;
                    msgTime[count] = type;
                }

                msgText[count] = message;
                count++;
            }

            // Unlike showInbox and showSent, the adapter is set only when something matched, so an
            // empty result leaves the previous list on screen.
            InboxArrayAdapter adapter = new InboxArrayAdapter(this, msgContact, msgSender, msgDate, msgTime, msgText);
            lvMsg.setAdapter(adapter);
        }


    }

}
