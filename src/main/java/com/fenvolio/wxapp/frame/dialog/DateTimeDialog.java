/*
 * Builds a dialog that embeds a TimePickerView, shows the chosen date and time as text, and
 * reports the result in epoch milliseconds. The Builder's calendar field is the shared state
 * between the parts. The picker's change listener writes into it, the time label is refreshed from
 * it, and the confirming button reads it when it passes the value to the OnDateSetListener.
 */
package com.fenvolio.wxapp.frame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.view.time.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressWarnings("unused")
public class DateTimeDialog extends Dialog {

    @SuppressWarnings({"SameParameterValue"})
    public DateTimeDialog(Context context, int theme) {
        super(context, theme);
    }

    public interface OnDateSetListener {

        /**
         * Receives the dialog and the builder calendar's value in milliseconds.
         */
        void onDateSet(Dialog dialog, long date);
    }

    /**
     * Builder for the date and time picker dialog.
     */
    public static class Builder {

        private String title;
        private Context context;
        private String message;
        private String positiveLabel;
        private String negativeLabel;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private View contentView;

        private OnDateSetListener listener;
        /**
         * Replaced inside create by the picker's own calendar, so the value set here never reaches
         * the dialog.
         */
        private Calendar calendar = Calendar.getInstance();

        public Builder(Context context) {
            super();
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int msgID) {
            this.message = (String) this.context.getText(msgID);
            return this;
        }

        public Builder setTitle(int titleID) {
            this.title = (String) this.context.getText(titleID);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setPositiveButton(int labelID, DialogInterface.OnClickListener listener) {
            this.positiveLabel = (String) this.context.getText(labelID);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String label, DialogInterface.OnClickListener listener) {
            this.positiveLabel = label;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int label, DialogInterface.OnClickListener listener) {
            this.negativeLabel = (String) this.context.getText(label);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String label, DialogInterface.OnClickListener listener) {
            this.negativeLabel = label;
            this.negativeListener = listener;
            return this;
        }

        /**
         * The confirming button reads this field at click time, so calling this after create still
         * takes effect. It returns void, so it cannot be chained.
         */
        public void setOnDateSetListener(OnDateSetListener listener) {
            this.listener = listener;
        }

        /**
         * Inflates the date-choice layout, replaces the content area with a new TimePickerView,
         * and wires both buttons and the picker listener. Each call makes a new dialog, but every
         * dialog built from one builder shares that builder's calendar and listener fields.
         */
        public DateTimeDialog create(long timeMillis) {
            // get inflater
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            final DateTimeDialog dialog = new DateTimeDialog(context, R.style
                    .frame_dialog_normal_style);
            final View layout = inflater.inflate(R.layout.base_frame_dialog_date_choice, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(this.title);
            final TextView timeView = (TextView) layout.findViewById(R.id.time);

            ((Button) layout.findViewById(R.id.positiveButton))
                    .setText("取消");
            ((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View
                    .OnClickListener() {
                // This button only dismisses the dialog; no date is reported.
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ((Button) layout.findViewById(R.id.negativeButton))
                    .setText("确定");
            ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View
                    .OnClickListener() {
                // Dismisses first, then passes the current calendar value to the listener if one
                // is set.
                public void onClick(View v) {
                    dialog.dismiss();
                    if(listener != null) {
                        listener.onDateSet(dialog,calendar.getTimeInMillis());
                    }
                }
            });

            TimePickerView timePicker = new TimePickerView(context);
            // Keeps focus away from the picker's child views.
            timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
            ((LinearLayout) layout.findViewById(R.id.content))
                    .addView(timePicker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            timePicker.setOnDateTimeChangedListener(new TimePickerView.OnDateTimeChangedListener() {
                @Override
                public void onDateTimeChanged(TimePickerView timePickerView, int year, int month, int dayOfMonth,
                              int hourOfDay, int minute) {
                    // The month goes straight into Calendar.MONTH, which counts from 0, so the
                    // picker has to report months zero-based for the stored date to be right.
                    // Seconds are cleared so the value lands on the minute, but milliseconds are
                    // left unchanged.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DATE, dayOfMonth);
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);

                    updateTimeText(calendar.getTimeInMillis(), timeView);
                }
            });

            dialog.setContentView(layout);
            // Assigned after the listener is attached. The listener and the confirming button read
            // this field when they run, so from here on both use the picker's calendar.
            calendar = timePicker.getmDate();
            // Shows the starting value before the user touches the picker.
            updateTimeText(calendar.getTimeInMillis(), timeView);
            return dialog;
        }

        /**
         * Formats to minute precision in the device's default time zone, building a new formatter
         * on each call.
         */
        private void updateTimeText(long millis, TextView textView) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            textView.setText("" + dateFormat.format(millis));
        }
    }
}
