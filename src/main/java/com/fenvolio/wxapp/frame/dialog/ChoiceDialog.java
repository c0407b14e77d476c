/*
 * Builds a themed dialog that offers up to three vertically stacked choices, each with its own
 * label and click callback. ChoiceDialogBuilder collects label and listener pairs through chained
 * setters, and create() then inflates the layout, fills in each button that has a label and hides
 * each one that does not. A listener receives the dialog and the choice index 0, 1 or 2. The
 * finished dialog can be cancelled with back or by tapping outside it.
 */
package com.fenvolio.wxapp.frame.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvolio.wxapp.R;

/**
 * 类功能描述:竖向三选一列表
 */
public class ChoiceDialog extends Dialog {

    /**
     * The theme is a style resource; create() always passes R.style.frame_dialog_normal_style.
     */
    public ChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters may be called in any order or repeated, and the last call for a slot wins; nothing
     * is built until create().
     */
    public static class ChoiceDialogBuilder {

        /**
         * Used to resolve string resources in the int setters and to obtain the inflater in
         * create().
         */
        private Context context;
        /**
         * 三个按钮的显示文字
         */
        private String button1Text;
        private String button2Text;
        private String button3Text;
        /**
         * 三个按钮的监听器
         */
        private DialogInterface.OnClickListener listener1;
        private DialogInterface.OnClickListener listener2;
        private DialogInterface.OnClickListener listener3;

        public ChoiceDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Resolves the string resource through the context immediately, so a later locale change
         * does not alter the stored label.
         */
        public ChoiceDialogBuilder setButton1(int choiceText, DialogInterface.OnClickListener listener){
            this.button1Text = (String) context.getText(choiceText);
            this.listener1 = listener;
            return this;
        }

        /**
         * A null label hides this slot in create(), even when a listener is given.
         */
        public ChoiceDialogBuilder setButton1(String choiceText, DialogInterface.OnClickListener listener) {
            this.button1Text = choiceText;
            this.listener1 = listener;
            return this;
        }

        /**
         * Same rules as setButton1, for the middle slot, which reports index 1.
         */
        public ChoiceDialogBuilder setButton2(String choiceText, DialogInterface.OnClickListener listener) {
            this.button2Text = choiceText;
            this.listener2 = listener;
            return this;
        }

        public ChoiceDialogBuilder setButton2(int choiceText, DialogInterface.OnClickListener listener){
            this.button2Text = (String) context.getText(choiceText);
            this.listener2 = listener;
            return this;
        }

        /**
         * Same rules as setButton1, for the last slot, which reports index 2.
         */
        public ChoiceDialogBuilder setButton3(String choiceText, DialogInterface.OnClickListener listener) {
            this.button3Text = choiceText;
            this.listener3 = listener;
            return this;
        }

        public ChoiceDialogBuilder setButton3(int choiceText, DialogInterface.OnClickListener listener){
            this.button3Text = (String) context.getText(choiceText);
            this.listener3 = listener;
            return this;
        }

        /**
         * Builds a new dialog on each call from the builder's current fields, so one builder can
         * produce several dialogs.
         */
        @SuppressLint("Override")
        public ChoiceDialog create()  {
            final ChoiceDialog dialog = new ChoiceDialog(context,R.style.frame_dialog_normal_style);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's own layout params are dropped and the
            // params given to addContentView apply.
            View layout = inflater.inflate(R.layout.base_frame_dialog_vertical_choise, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A slot shows only when its label is non-null. An empty string still shows a blank
            // button.
            if(button1Text!=null){
                ((Button)layout.findViewById(R.id.button1)).setText(button1Text);
                // With a label but no listener, the button is visible but does nothing when
                // tapped.
                if(listener1!=null){
                    layout.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click does not dismiss the dialog, so the listener must call
                            // dismiss() or cancel() itself if the choice should close it.
                            listener1.onClick(dialog, 0);
                        }
                    });
                }
            }else{
                // Hiding the divider along with the button keeps an unused slot from leaving a
                // stray line.
                layout.findViewById(R.id.button1).setVisibility(View.GONE);
                layout.findViewById(R.id.line1).setVisibility(View.GONE);
            }
            if(button2Text!=null){
                ((Button)layout.findViewById(R.id.button2)).setText(button2Text);
                if(listener2!=null){
                    layout.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener2.onClick(dialog, 1);
                        }
                    });
                }
            }else {
                layout.findViewById(R.id.button2).setVisibility(View.GONE);
                layout.findViewById(R.id.line2).setVisibility(View.GONE);
            }
            if(button3Text!=null){
                ((Button)layout.findViewById(R.id.button3)).setText(button3Text);
                if(listener3!=null){
                    layout.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener3.onClick(dialog, 2);
                        }
                    });
                }
            }else{
                layout.findViewById(R.id.button3).setVisibility(View.GONE);
                layout.findViewById(R.id.line2).setVisibility(View.GONE);
            }
            // The same inflated view is set as the content again, which makes it the dialog's
            // whole content view.
            dialog.setContentView(layout);
            // Together with setCancelable(true), a tap outside or the back key cancels without
            // calling any choice listener.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            return dialog;
        }
    }
}
