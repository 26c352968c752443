/*
 * Builds a two-level settings list in which group rows show status and child rows show settings
 * taken from the values list, with dialogs that send changes through SMSSender. getGroupView and
 * getChildView each pick a layout from the row position: group 0 gets a large header, and child
 * rows of groups 0 to 3 get one of four layouts. For two of those child types the layout also
 * depends on the setREG value loaded from GlobalSettings. initViews and showFirstChildGroup then
 * fill in the texts and attach click handlers that open picker, radio or confirmation dialogs.
 * Each dialog's confirm action sends an SMS only while the static allowSending flag, set through
 * allowSending(boolean), is true; otherwise it shows a toast.
 */
package com.qualevo.teplocomgsm10.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qualevo.teplocomgsm10.Activities.GlobalSettings;
import com.qualevo.teplocomgsm10.Activities.StorageManager;
import com.qualevo.teplocomgsm10.Models.ExpandListChild;
import com.qualevo.teplocomgsm10.Models.ExpandListGroup;
import com.qualevo.teplocomgsm10.Models.SMSSender;
import com.qualevo.teplocomgsm10.R;

import java.util.ArrayList;

import static android.content.ContentValues.TAG;

public class ExpandListAdapter extends BaseExpandableListAdapter {

    /**
     * Static, so one value is shared by every adapter instance. The dialog callbacks read it at
     * the moment the user confirms, not when the row is bound, so changing it takes effect on
     * dialogs that are already open.
     */
    private static boolean allowSending;
    /**
     * Read only by fixed index. 0 is the picker variant 1 threshold (default 10), 1 is the
     * thermostat type code, 2 is the variant 2 threshold (default 58), 3 is the boiler switch
     * state and 4 is the notification switch state. 5 is the servo code, and 6, 7 and 8 are the
     * variant 3, 4 and 5 thresholds. An index beyond the list's size throws when the row using it
     * is bound.
     */
    ArrayList<String> values;


    //types of group and child views
    private static final int GROUP_TYPE_1 = 0;
    /**
     * getGroupType returns GROUP_TYPE_1 only for position 0; every other position gets this type,
     * and getGroupTypeCount reports both.
     */
    private static final int GROUP_TYPE_2 = 1;

    /**
     * Values returned by getChildType. getChildView passes initViews a different set of numbers
     * (1, 3, 4, 5), not these constants.
     */
    private static final int CHILD_TYPE_1 = 0;
    private static final int CHILD_TYPE_2 = 1;
    private static final int CHILD_TYPE_3 = 2;
    private static final int CHILD_TYPE_4 = 3;
    private static final int CHILD_TYPE_5 = 4;
    /**
     * Returned for group positions above 4 and for child positions above 2. For this type
     * getChildView inflates nothing and calls no initViews case, so it returns convertView exactly
     * as it received it.
     */
    private static final int CHILD_TYPE_UNDEFINED = 7;

    private Context context;
    private ArrayList<ExpandListGroup> groups;
    /**
     * Emptied each time getGroupView binds a group; no other method of this class adds to it.
     */
    public ArrayList<String> selectedStrings = new ArrayList<>();


    /**
     * Stores the caller's list references themselves, so later changes the caller makes to groups
     * or values show up in the next bind.
     */
    public ExpandListAdapter(Context context, ArrayList<ExpandListGroup> groups, ArrayList<String> values) {
        this.context = context;
        this.groups = groups;
        this.values = values;
    }

    /**
     * Appends a child to the matching group, adding the group at the end first if contains() finds
     * no equal group.
     */
    public void addItem(ExpandListChild child, ExpandListGroup group) {

        if (!groups.contains(group)) {
            groups.add(group);
        }

        // indexOf finds the first equal group, so when two equal groups are present the child
        // always lands in the earlier one.
        int index = groups.indexOf(group);
        ArrayList<ExpandListChild> items = groups.get(index).getItems();

        items.add(child);
        // Writes back the same list object that was just appended to, through the group's setter.
        groups.get(index).setItems(items);
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Throws IndexOutOfBoundsException for a position outside the group's item list.
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just the positions, which is what hasStableIds() reports as stable.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Decides both which layout to inflate and which initViews case fills it.
        int childType = getChildType(groupPosition, childPosition);

        // A recycled convertView is reused without reinflating; only the texts and listeners below
        // are set again on it.
        if (convertView == null && childType != CHILD_TYPE_UNDEFINED) {


            switch (childType) {

                case CHILD_TYPE_1:

                    // Loaded on every inflate so the layout follows the stored mode: "2" gives
                    // child_view_1_type3, "1" gives child_view_1_type2, and anything else gives
                    // child_view_1. showFirstChildGroup branches on the same values, and it looks
                    // up view ids that exist only in the matching layout.
                    GlobalSettings globalSettings = new GlobalSettings(context);
                    globalSettings.loadData();

                    switch (globalSettings.setREG) {

                        case "2":

                            convertView = inflater.inflate(R.layout.child_view_1_type3, null);
                            // Tags the view with its child type; nothing in this class reads the
                            // tag back.
                            convertView.setTag(childType);

                            break;

                        case "1":

                            convertView = inflater.inflate(R.layout.child_view_1_type2, null);
                            convertView.setTag(childType);

                            break;

                        default:

                            convertView = inflater.inflate(R.layout.child_view_1, null);
                            convertView.setTag(childType);

                            break;

                    }

                    break;

                case CHILD_TYPE_2:


                    GlobalSettings gs = new GlobalSettings(context);
                    gs.loadData();

                    // Mode "0" gets the layout whose boiler switch initViews case 3 wires to send
                    // commands; any other mode gets child_view_3_2, which that case wires to show
                    // only a toast.
                    switch (gs.setREG) {

                        case "0":
                            convertView = inflater.inflate(R.layout.child_view_3, null);
                            convertView.setTag(childType);

                            break;

                        default:
                            convertView = inflater.inflate(R.layout.child_view_3_2, null);
                            convertView.setTag(childType);
                            break;
                    }

                    break;

                case CHILD_TYPE_3:

                    convertView = inflater.inflate(R.layout.child_view_4, null);
                    convertView.setTag(childType);

                    break;

                case CHILD_TYPE_4:

                    convertView = inflater.inflate(R.layout.child_view_5, null);
                    convertView.setTag(childType);

                    break;
            }
        }

        // Runs for both new and recycled views, and maps child type to initViews case: type 1 to
        // 1, type 2 to 3, type 3 to 4 and type 4 to 5. Types 5 and undefined fall through with no
        // binding.
        switch (childType) {

            case CHILD_TYPE_1:

                initViews(1, convertView);
                break;

            case CHILD_TYPE_2:

                initViews(3, convertView);
                break;

            case CHILD_TYPE_3:
                initViews(4, convertView);

                break;
            case CHILD_TYPE_4:
                initViews(5, convertView);

                break;

        }


        return convertView;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {


        // Each inner switch has no break or return after its cases, so a child position above 2
        // falls into the next group's cases. For example, group 0 at position 3 matches nothing in
        // groups 0, 1, 2, 3 or 4 and reaches default, returning CHILD_TYPE_UNDEFINED.
        switch (groupPosition) {

            case 0:

                switch (childPosition) {

                    case 0:
                        return CHILD_TYPE_1;

                    case 1:
                        return CHILD_TYPE_1;

                    case 2:
                        return CHILD_TYPE_1;

                }

            case 1:

                switch (childPosition) {

                    case 0:
                        return CHILD_TYPE_2;

                    case 1:
                        return CHILD_TYPE_2;

                    case 2:
                        return CHILD_TYPE_2;

                }

            case 2:

                switch (childPosition) {

                    case 0:
                        return CHILD_TYPE_3;

                    case 1:
                        return CHILD_TYPE_3;

                    case 2:
                        return CHILD_TYPE_3;

                }

            case 3:

                switch (childPosition) {

                    case 0:
                        return CHILD_TYPE_4;

                    case 1:
                        return CHILD_TYPE_4;

                    case 2:
                        return CHILD_TYPE_4;

                }

            case 4:

                switch (childPosition) {

                    case 0:
                        return CHILD_TYPE_5;

                    case 1:
                        return CHILD_TYPE_5;

                    case 2:
                        return CHILD_TYPE_5;

                }

            default:
                return CHILD_TYPE_UNDEFINED;

        }
    }

    @Override
    public int getChildTypeCount() {

        //return number of different types of views of children in list
        return 5;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts all items of the group, while getChildType gives a defined type only to positions
        // 0 to 2.
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Fetched before the type check, but only the GROUP_TYPE_2 branch uses it; the header
        // branch reads groups.get(0) directly.
        ExpandListGroup group = (ExpandListGroup) getGroup(groupPosition);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int groupType = getGroupType(groupPosition);

        // Because getGroupTypeCount reports two types, the list hands back only a convertView of
        // the same group type, so the ids looked up below exist in it.
        if (convertView == null) {

            switch (groupType) {

                case GROUP_TYPE_1:
                    convertView = inflater.inflate(R.layout.group_view_big, null);
                    break;
                case GROUP_TYPE_2:
                    convertView = inflater.inflate(R.layout.group_view, null);
                    break;
            }

        }

        switch (groupType) {

            case GROUP_TYPE_1:
                TextView groupValueTv1 = convertView.findViewById(R.id.group_value_tv_1);
                TextView groupValueTv2 = convertView.findViewById(R.id.group_value_tv_2);

                // Header row. The first value comes from the first group's value and the second
                // from the stored T1 value; an empty string in either shows "Н/Д" instead.
                String t2 = groups.get(0).getValue();

                groupValueTv1.setText(t2.equals("") ? "Н/Д" : t2);

                // Reloaded from storage on every header bind rather than kept in a field.
                StorageManager storageManager = new StorageManager(context);
                storageManager.loadData();

                String t1 = storageManager.getT1_Value();

                groupValueTv2.setText(t1.equals("") ? "Н/Д" : t1);

                break;
            case GROUP_TYPE_2:

                //get title
                final TextView groupTitleTv = convertView.findViewById(R.id.group_title_tv);
                //get icon
                ImageView groupIcon = convertView.findViewById(R.id.group_icon_iv);
                //get ending state
                ImageView groupValue = convertView.findViewById(R.id.group_value_iv);

                //set label
                groupTitleTv.setText(group.getName());
                //set icon
                groupIcon.setImageDrawable(convertView.getResources().getDrawable(group.getIcon()));

                // The group's value string chooses the right-hand icon. A value matching no case
                // leaves the image as it was inflated or last set on a recycled row.
                switch (group.getValue()) {

                    case "Вкл":
                        //set right drawable
                        groupValue.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_power_on));

                        break;

                    case "Выкл":
                        groupValue.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_power_off));

                        break;


                    case "ОК":
                        groupValue.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_circle_ok));
                        break;


                    case "НЕ ОК":
                        groupValue.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_circle_not_ok));
                        break;


                    // The two charging states also replace the title set just above with the state
                    // text.
                    case "Заряжается":
                        groupTitleTv.setText("Заряжается");
                        groupValue.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_battery_charging));
                        break;

                    case "Не заряжается":
                        groupTitleTv.setText("Не заряжается");
                        groupValue.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_battery_alert));
                        break;
                }

                Log.d(TAG, "value: " + group.getValue());

                break;

        }

        // Runs on every group bind of either type.
        selectedStrings.clear();

        return convertView;
    }

    @Override
    public int getGroupType(int groupPosition) {

        // Cases 1 to 4 and default all give GROUP_TYPE_2, so only position 0 uses the large header
        // layout.
        switch (groupPosition) {
            case 0:
                return GROUP_TYPE_1;

            case 1:
                return GROUP_TYPE_2;

            case 2:
                return GROUP_TYPE_2;

            case 3:
                return GROUP_TYPE_2;

            case 4:
                return GROUP_TYPE_2;

            default:
                return GROUP_TYPE_2;
        }

    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        // Relies on the position-based ids from getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows take no selection; taps reach the frames and views that initViews and
        // showFirstChildGroup give their own click listeners.
        return false;
    }

    public String getGroupText(int groupPosition) {
        return groups.get(groupPosition).getName();
    }

    /**
     * Writes the static field, so the setting applies to every instance at once.
     */
    public void allowSending(boolean allowSend) {

        allowSending = allowSend;
    }

    // 1 - thermostat settings, 2 - sensor threshold, 3 - boiler, 4 - notifications, 5 - servo type
    private void initViews(int childType, View v) {
        // Each case finds its views by id, so it must be called with a view inflated from the
        // layout getChildView chose for the matching child type.
        switch (childType) {

            case 1:

                // Reads the mode again at bind time and passes it on, so showFirstChildGroup takes
                // the same branch as the layout choice made in getChildView.
                GlobalSettings globalSettings = new GlobalSettings(context);
                globalSettings.loadData();

                showFirstChildGroup(globalSettings.setREG, v);

                break;

            case 2:

                // Shows the value at index 2 and opens the picker in variant 2 on tap.
                TextView titleTV = v.findViewById(R.id.threshold_temp_sensor_tv);

                titleTV.setText(values.get(2));

                FrameLayout frameLayout = v.findViewById(R.id.child_view2_fl);

                frameLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showDialogNumber(2);
                    }
                });

                break;

            case 3:

                GlobalSettings globalSettings1 = new GlobalSettings(context);
                globalSettings1.loadData();

                // Mode "0" makes the row send commands; every other mode turns a tap into a toast
                // only.
                switch (globalSettings1.setREG) {

                    case "0":

                        final Switch boiler_switcher = v.findViewById(R.id.boiler_switcher);
                        // Made non-clickable so taps go to the surrounding frame and its
                        // confirmation dialog, never toggling the switch directly.
                        boiler_switcher.setClickable(false);

                        // "0" shows the switch off; any other string, including empty, shows it
                        // on.
                        if (values.get(3).equals("0")) {
                            boiler_switcher.setChecked(false);
                        } else {
                            boiler_switcher.setChecked(true);

                        }

                        FrameLayout frameLayout3 = v.findViewById(R.id.boiler_frame);

                        frameLayout3.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // The switch itself is never changed here; confirming sends a
                                // command and leaves the displayed state until the next bind with
                                // new values.
                                new MaterialDialog.Builder(context)
                                        .backgroundColor(context.getResources().getColor(R.color.alert_background_light))
                                        .customView(R.layout.alert_boiler_custom_view, true)
                                        .positiveText(R.string.accept_answer)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                Log.d(TAG, "allowSending = " + allowSending);

                                                if (allowSending) {

                                                    // Sends the opposite of the shown state. For
                                                    // example, values index 3 = "1" shows the switch on,
                                                    // so confirming sends "0".
                                                    if (boiler_switcher.isChecked()) {
                                                        SMSSender.sendUPR("0", context);

                                                    } else {
                                                        SMSSender.sendUPR("1", context);
                                                    }

                                                    // The confirmation toast appears right after the
                                                    // send call, whatever SMSSender does with the
                                                    // message.
                                                    String message = context.getString(R.string.main_activity_settings_send);

                                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                                                } else {

                                                    String messageError = context.getString(R.string.main_activity_toast_give_SMS_perm);

                                                    Toast.makeText(context, messageError, Toast.LENGTH_LONG).show();
                                                }

                                            }

                                        })
                                        .negativeText(R.string.cancel_answer)
                                        .show();
                            }
                        });

                        break;

                    default:

                        // The switch is still looked up and made non-clickable so taps reach the
                        // frame, whose handler only shows a short toast saying boiler control is
                        // unavailable in thermostat mode.
                        final Switch boiler_switcher3 = v.findViewById(R.id.boiler_switcher);
                        boiler_switcher3.setClickable(false);

                        FrameLayout frameLayout5 = v.findViewById(R.id.boiler_frame);

                        frameLayout5.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                Toast.makeText(context, "В режиме термостатирования управление котлом недоступно!", Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                }
                break;

            case 4:
                // Same pattern as the boiler row, driven by values index 4 and sent through
                // sendU220.
                final Switch notification_switcher = v.findViewById(R.id.notification_switcher);
                notification_switcher.setClickable(false);

                // "0" shows the switch off; any other string shows it on.
                if (values.get(4).equals("0")) {
                    notification_switcher.setChecked(false);

                } else {
                    notification_switcher.setChecked(true);
                }

                FrameLayout frameLayout4 = v.findViewById(R.id.notification_frame);

                frameLayout4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        new MaterialDialog.Builder(context)
                                .titleColor(context.getResources().getColor(R.color.text_light))
                                .backgroundColor(context.getResources().getColor(R.color.alert_background_light))
                                .customView(R.layout.alert_notification_custom_view, true)
                                .positiveText(R.string.accept_answer)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                                        Log.d(TAG, "allowSending = " + allowSending);

                                        if (allowSending) {

                                            // Sends the opposite of the shown state: on sends "0",
                                            // off sends "1".
                                            if (notification_switcher.isChecked()) {
                                                SMSSender.sendU220("0", context);

                                            } else {
                                                SMSSender.sendU220("1", context);
                                            }


                                            String message = context.getString(R.string.main_activity_settings_send);

                                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                                        } else {

                                            String messageError = context.getString(R.string.main_activity_toast_give_SMS_perm);

                                            Toast.makeText(context, messageError, Toast.LENGTH_LONG).show();
                                        }

                                    }
                                })
                                .negativeText(R.string.cancel_answer)
                                .show();
                    }
                });


                break;

            case 5:

                TextView servotype_result_tv = v.findViewById(R.id.servotype_result_tv);

                // "NR" shows "Н/Р"; every other value, including empty, shows "Н/З".
                if (values.get(5).equals("NR")) {
                    servotype_result_tv.setText("Н/Р");
                } else {
                    servotype_result_tv.setText("Н/З");

                }

                FrameLayout frame = v.findViewById(R.id.servotype_frame);

                frame.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // show() returns the dialog and getView() its custom view, so the radio
                        // buttons can be preset after the dialog is already on screen.
                        View view1 = new MaterialDialog.Builder(context)
                                .titleColor(context.getResources().getColor(R.color.text_light))
                                .backgroundColor(context.getResources().getColor(R.color.alert_background_light))
                                .customView(R.layout.alert_servoprivod_custom_view, true)
                                .positiveText(R.string.accept_answer)
                                .negativeText(R.string.cancel_answer)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                        Log.d(TAG, "Allow sending = " + allowSending);

                                        if (allowSending) {

                                            // Looked up on the dialog's custom view each time the
                                            // user confirms, so it reflects the user's final
                                            // choice.
                                            RadioButton nz = dialog.getView().findViewById(R.id.radio_nz);

                                            // NZ checked sends "NZ"; otherwise, with NR chosen,
                                            // "NU" is sent.
                                            if (nz.isChecked()) {

                                                SMSSender.sendVHOD("NZ", context);

                                            } else {
                                                SMSSender.sendVHOD("NU", context);
                                            }


                                            String message = context.getString(R.string.main_activity_settings_send);

                                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                                        } else {

                                            String messageError = context.getString(R.string.main_activity_toast_give_SMS_perm);

                                            Toast.makeText(context, messageError, Toast.LENGTH_LONG).show();
                                        }


                                    }
                                })
                                .show()
                                .getView();

                        RadioButton nz = view1.findViewById(R.id.radio_nz);
                        RadioButton nr = view1.findViewById(R.id.radio_nr);

                        // Presets the same choice the row shows: "NR" checks nr, and anything else
                        // checks nz.
                        String servo = values.get(5);

                        if (servo.equals("NR")) {
                            nr.setChecked(true);
                        } else {
                            nz.setChecked(true);
                        }

                    }
                });

                break;
        }
    }

    /**
     * Maps a thermostat code to display text: "2" gives "по воздуху", "1" gives "по
     * теплоносителю", and any other value, including empty, gives "без термостат.".
     */
    private String getTermoType(String type) {

        String result = "";

        if (type.equals("2")) {

            result = "по воздуху";

        } else if (type.equals("1")) {

            result = "по теплоносителю";

        } else {

            result = "без термостат.";

        }

        return result;
    }

    /**
     * Opens the thermostat-type radio dialog; the thermostating type rows in every
     * showFirstChildGroup branch call it.
     */
    public void showSingleChoice() {

        View view = new MaterialDialog.Builder(context)
                .titleColor(context.getResources().getColor(R.color.text_light))
                .backgroundColor(context.getResources().getColor(R.color.alert_background_light))
                .customView(R.layout.alert_termo_type_custom_view, true)
                .positiveText(R.string.accept_answer)
                .negativeText(R.string.cancel_answer)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        RadioButton radioButton1 = (RadioButton) dialog.findViewById(R.id.termo_type1_rb);
                        RadioButton radioButton2 = (RadioButton) dialog.findViewById(R.id.termo_type2_rb);

                        String str = "";

                        // First radio sends "0", second sends "1", and the third radio, or no
                        // selection at all, sends "2".
                        if (radioButton1.isChecked()) {

                            str = "0";

                        } else if (radioButton2.isChecked()) {

                            str = "1";

                        } else {

                            str = "2";
                        }

                        Log.d(TAG, "Allow sending = " + allowSending);

                        if (allowSending) {

                            SMSSender.sendREG(str, context);

                            String message = context.getString(R.string.main_activity_settings_send);

                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                        } else {

                            String messageError = context.getString(R.string.main_activity_toast_give_SMS_perm);

                            Toast.makeText(context, messageError, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .show()
                .getView();

        // Looked up on the shown dialog's view so the current code can be preselected before the
        // user acts.
        RadioButton radioButton1 = view.findViewById(R.id.termo_type1_rb);
        RadioButton radioButton2 = view.findViewById(R.id.termo_type2_rb);
        RadioButton radioButton3 = view.findViewById(R.id.termo_type3_rb);

        // Preselection follows the send mapping: "2" checks the third radio, "1" the second and
        // anything else the first. Confirming without a change therefore resends the current code,
        // with empty sent as "0".
        String str = values.get(1);

        if (str.equals("2")) {

            radioButton3.setChecked(true);

        } else if (str.equals("1")) {

            radioButton2.setChecked(true);

        } else {

            radioButton1.setChecked(true);
        }


    }

    /**
     * variant decides both the picker's label and starting value and which SMSSender call the OK
     * button makes. The mapping is 1 to TK, 2 to TO, 3 to TMAX, 4 to TMIN and 5 to TU.
     */
    private void showDialogNumber(final int variant) {

        int airThreshold = 0;

        int coolantThreshold = 0;

        Log.e("LOG_TAG", "maxValue " + values.get(0));
        Log.e("LOG_TAG", "minValue " + values.get(2));


        // Empty strings fall back to the same defaults the rows display: 10 for index 0 and 58 for
        // index 2.
        if (values.get(0).equals("")) {
            airThreshold = 10;

        } else {
            // Integer.parseInt throws NumberFormatException for a non-numeric, non-empty value, so
            // the dialog would not open.
            airThreshold = Integer.parseInt(values.get(0));
        }

        if (values.get(2).equals("")) {
            coolantThreshold = 58;

        } else {
            coolantThreshold = Integer.parseInt(values.get(2));

        }

        // Kept as strings and parsed only in the switch case that uses them, so a bad value at
        // index 6, 7 or 8 affects only its own variant.
        String tmin, tmax, tup;

        if (values.get(6).equals("")) {
            tmax = String.valueOf(58);

        } else {
            tmax = values.get(6);
        }

        if (values.get(7).equals("")) {
            tmin = String.valueOf(10);

        } else {
            tmin = values.get(7);

        }

        if (values.get(8).equals("")) {
            tup = String.valueOf(58);

        } else {
            tup = values.get(8);
        }

        Log.d(TAG, "min = " + tmin + "; max = " + tmax + "; tu = " + tup);

        // A plain platform Dialog with its own buttons, unlike the MaterialDialog used elsewhere
        // in this class.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert_number_picker);
        final NumberPicker picker = dialog.findViewById(R.id.dialog_number_picker);
        Button btnSet = dialog.findViewById(R.id.dialog_number_btn_ok);
        Button btnCancel = dialog.findViewById(R.id.dialog_number_btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picked number is sent as its decimal string, for example 25 becomes "25".
                String str = Integer.toString(picker.getValue());

                Log.d(TAG, "Allow sending = " + allowSending);

                if (allowSending) {

                    // A variant outside 1 to 5 sends nothing but still shows the settings-sent
                    // toast.
                    switch (variant) {

                        case 1:
                            SMSSender.sendTK(str, context);
                            break;

                        case 2:
                            SMSSender.sendTO(str, context);
                            break;

                        case 3:
                            SMSSender.sendTMAX(str, context);
                            break;

                        case 4:
                            SMSSender.sendTMIN(str, context);
                            break;

                        case 5:
                            SMSSender.sendTU(str, context);
                            break;

                    }

                    String message = context.getString(R.string.main_activity_settings_send);

                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                } else {

                    String messageError = context.getString(R.string.main_activity_toast_give_SMS_perm);

                    Toast.makeText(context, messageError, Toast.LENGTH_LONG).show();
                }

                // Dismissed after both the send path and the permission-toast path, so OK always
                // closes the dialog.
                dialog.dismiss();
            }
        });

        // The 0 to 70 range is set before any setValue call below, so the starting value is
        // applied against this range rather than the picker's default one.
        picker.setMaxValue(70);
        picker.setMinValue(0);

        TextView informTV = dialog.findViewById(R.id.dialog_inform_tv);

        // Variant 5 uses the same label text as variant 1 but starts from index 8 instead of index
        // 0.
        switch (variant) {

            case 1:
                informTV.setText("Установите порог температуры воздуха:");
                picker.setValue(airThreshold);

                break;

            case 2:
                informTV.setText("Установите порог температуры теплоносителя:");
                picker.setValue(coolantThreshold);

                break;

            case 3:
                informTV.setText("Установите верхний порог температуры теплоносителя:");

                picker.setValue(Integer.parseInt(tmax));
                break;

            case 4:
                informTV.setText("Установите нижний порог температуры теплоносителя:");
                picker.setValue(Integer.parseInt(tmin));
                break;

            case 5:
                informTV.setText("Установите порог температуры воздуха:");
                picker.setValue(Integer.parseInt(tup));
                break;

        }

        dialog.show();
    }

    /**
     * typeReg selects which fields the thermostat row has, and it must match the layout
     * getChildView inflated: "2" adds the index 8 threshold, "1" adds the upper and lower
     * thresholds, and any other value has the base fields only. Every branch shows indices 0, 1
     * and 2 with defaults 10 and 58 and opens picker variants 1 and 2 and the type dialog.
     */
    private void showFirstChildGroup(String typeReg, View view) {

        if (typeReg.equals("2")) {

            final TextView threshold_temp_info_tv = view.findViewById(R.id.threshold_temp_info_tv);
            final TextView thermostating_type_tv = view.findViewById(R.id.thermostating_type_tv);
            final TextView threshold_temp_sensor_tv = view.findViewById(R.id.threshold_temp_sensor_tv);

            // The stored code is turned into readable text; showSingleChoice later presets its
            // radios from the same index.
            String termoTypeString = getTermoType(values.get(1));

            thermostating_type_tv.setText(termoTypeString);


            if (values.get(0).equals("")) {
                threshold_temp_info_tv.setText("10");

            } else {
                threshold_temp_info_tv.setText(values.get(0));
            }

            if (values.get(2).equals("")) {
                threshold_temp_sensor_tv.setText("58");

            } else {
                threshold_temp_sensor_tv.setText(values.get(2));

            }


            View threshold_temp_info_view = view.findViewById(R.id.threshold_temp_info_view);
            View thermostating_type_view = view.findViewById(R.id.thermostating_type_view);

            threshold_temp_info_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showDialogNumber(1);
                }
            });

            // The same frame id as initViews case 2 uses, opening picker variant 2 for the index 2
            // threshold.
            FrameLayout frameLayout1 = view.findViewById(R.id.child_view2_fl);

            frameLayout1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showDialogNumber(2);
                }
            });

            thermostating_type_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showSingleChoice();
                }
            });


            // Only mode "2" shows index 8; its value is shown as is, or as "58" when empty, and a
            // tap opens picker variant 5.
            final TextView informator_inner_threshold_tv = view.findViewById(R.id.informator_inner_threshold_tv);
            final View informator_inner_threshold_view = view.findViewById(R.id.informator_inner_threshold_view);

            if (values.get(8).equals("")) {
                informator_inner_threshold_tv.setText("58");

            } else {
                informator_inner_threshold_tv.setText(values.get(8));
            }

            informator_inner_threshold_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showDialogNumber(5);
                }
            });

        } else if (typeReg.equals("1")) {

            final TextView threshold_temp_info_tv = view.findViewById(R.id.threshold_temp_info_tv);
            final TextView thermostating_type_tv = view.findViewById(R.id.thermostating_type_tv);
            final TextView threshold_temp_sensor_tv = view.findViewById(R.id.threshold_temp_sensor_tv);

            String termoTypeString = getTermoType(values.get(1));

            thermostating_type_tv.setText(termoTypeString);

            if (values.get(0).equals("")) {
                threshold_temp_info_tv.setText("10");

            } else {
                threshold_temp_info_tv.setText(values.get(0));
            }

            if (values.get(2).equals("")) {
                threshold_temp_sensor_tv.setText("58");

            } else {
                threshold_temp_sensor_tv.setText(values.get(2));

            }


            View threshold_temp_info_view = view.findViewById(R.id.threshold_temp_info_view);
            View thermostating_type_view = view.findViewById(R.id.thermostating_type_view);

            threshold_temp_info_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showDialogNumber(1);
                }
            });

            FrameLayout frameLayout1 = view.findViewById(R.id.child_view2_fl);

            frameLayout1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showDialogNumber(2);
                }
            });

            thermostating_type_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showSingleChoice();
                }
            });


            // Only mode "1" has the upper and lower threshold fields, showing indices 6 and 7 with
            // defaults "58" and "10" and opening picker variants 3 and 4.
            TextView upper_threshold_temp_tv = view.findViewById(R.id.upper_threshold_temp_tv);
            TextView bottom_threshold_temp_tv = view.findViewById(R.id.bottom_threshold_temp_tv);

            View upper_threshold_temp_view = view.findViewById(R.id.upper_threshold_temp_view);
            View bottom_threshold_temp_view = view.findViewById(R.id.bottom_threshold_temp_view);

            if (values.get(6).equals("")) {

                upper_threshold_temp_tv.setText("58");

            } else {
                upper_threshold_temp_tv.setText(values.get(6));
            }

            if (values.get(7).equals("")) {

                bottom_threshold_temp_tv.setText("10");

            } else {
                bottom_threshold_temp_tv.setText(values.get(7));
            }

            upper_threshold_temp_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    showDialogNumber(3);
                }
            });

            bottom_threshold_temp_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    showDialogNumber(4);
                }
            });

        } else {


            // Base mode: only the index 0 and index 2 thresholds and the thermostat type, with no
            // extra threshold fields.
            TextView threshold_temp_info_tv = view.findViewById(R.id.threshold_temp_info_tv);

            TextView thermostating_type_tv = view.findViewById(R.id.thermostating_type_tv);

            TextView threshold_temp_sensor_tv = view.findViewById(R.id.threshold_temp_sensor_tv);

            if (values.get(0).equals("")) {
                threshold_temp_info_tv.setText("10");

            } else {
                threshold_temp_info_tv.setText(values.get(0));
            }

            if (values.get(2).equals("")) {
                threshold_temp_sensor_tv.setText("58");

            } else {
                threshold_temp_sensor_tv.setText(values.get(2));

            }

            String termoTypeString = getTermoType(values.get(1));

            thermostating_type_tv.setText(termoTypeString);

            View threshold_temp_info_view = view.findViewById(R.id.threshold_temp_info_view);
            View thermostating_type_view = view.findViewById(R.id.thermostating_type_view);

            threshold_temp_info_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    showDialogNumber(1);
                }
            });

            FrameLayout frameLayout1 = view.findViewById(R.id.child_view2_fl);

            frameLayout1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showDialogNumber(2);
                }
            });

            thermostating_type_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    showSingleChoice();

                }
            });
        }
    }

}
