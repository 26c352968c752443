/*
 * ArrayAdapter inflates inbox_row and puts each address into row_address_tv. getView then fills
 * the other four text views from the parallel arrays at the same position.
 */
package com.qualevo.teplocomgsm10.Models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.qualevo.teplocomgsm10.R;

import java.util.Arrays;

/**
 * Rows of the message log: contact, address, date, time and text of one SMS each. The arrays are
 * filled from index 0; the rows end at the first null address.
 */
public class InboxArrayAdapter extends ArrayAdapter<String> {
    /**
     * Kept by reference and indexed by row position, so each array must be at least as long as the
     * filled part of the address array.
     */
    private final String[] contacts, dates, times, texts;

    public InboxArrayAdapter(Context context, String[] contacts, String[] addresses, String[] dates,
                             String[] times, String[] texts) {
        // subList caps the rows at the filled count: addresses {"+79001", "+79002", null} give two
        // rows.
        super(context, R.layout.inbox_row, R.id.row_address_tv,
                Arrays.asList(addresses).subList(0, filledCount(addresses)));
        this.contacts = contacts;
        this.dates = dates;
        this.times = times;
        this.texts = texts;
    }

    private static int filledCount(String[] addresses) {
        int count = 0;
        // Also stops at the array's end, so an array with no null gives one row per entry.
        while (count < addresses.length && addresses[count] != null) {
            count++;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given and sets the address text; the other fields are set
        // on top of it.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.row_contact_tv)).setText(contacts[position]);
        ((TextView) row.findViewById(R.id.row_date_tv)).setText(dates[position]);
        ((TextView) row.findViewById(R.id.row_time_tv)).setText(times[position]);
        ((TextView) row.findViewById(R.id.row_body_tv)).setText(texts[position]);
        return row;
    }
}
