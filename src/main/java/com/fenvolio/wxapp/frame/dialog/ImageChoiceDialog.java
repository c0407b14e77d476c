/*
 * Builds a cancelable dialog from a fixed two-button layout, where each button is wired to a
 * DialogInterface listener stored in the Builder. create inflates the layout, attaches the click
 * handlers and returns the dialog; showing it is left to the caller.
 */
package com.fenvolio.wxapp.frame.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolio.wxapp.R;

public class ImageChoiceDialog extends Dialog {

    @SuppressWarnings({"SameParameterValue"})
    public ImageChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Builder for the image source choice dialog.
     */
    public static class Builder {

        private Context context;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            super();
            this.context = context;
        }

        /**
         * create attaches this listener to the positive button. If it stays null, that button has
         * no click handler.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        /**
         * labelID is ignored, and the button keeps the label from the layout.
         */
        public Builder setPositiveButton(int labelID, DialogInterface.OnClickListener listener) {
            return setPositiveButton(listener);
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int labelID, DialogInterface.OnClickListener listener) {
            return setNegativeButton(listener);
        }

        /**
         * Neither button dismisses the dialog by itself; the listener receives the dialog and has
         * to dismiss it if needed. A back press or a touch outside cancels it.
         */
        @SuppressLint("Override")
        public ImageChoiceDialog create() {
            // get inflater
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            final ImageChoiceDialog dialog = new ImageChoiceDialog(context, R.style
                    .frame_dialog_normal_style);
            final View layout = inflater.inflate(R.layout.base_frame_dialog_img_choise2, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the positive button
            if (this.positiveListener != null) {
                layout.findViewById(R.id.positiveButton)
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Passes BUTTON_POSITIVE so that a single listener used for both
                                // buttons can tell which one was pressed.
                                positiveListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }

            // set the negative button
            if (this.negativeListener != null) {
                layout.findViewById(R.id.negativeButton)
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                negativeListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }

            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            return dialog;
        }
    }
}
