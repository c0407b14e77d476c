/*
 * Builds a themed dialog with an optional title, a body and up to two buttons, positive and
 * negative. UpdateDialogBuilder stores the text, listeners and an optional custom body view.
 * create() inflates the layout, hides the title bar and any button that has no text, and fills the
 * body with either the message or the custom view. The message wins when both are set. Button
 * clicks pass BUTTON_POSITIVE or BUTTON_NEGATIVE to the listeners and do not close the dialog by
 * themselves. Cancel behaviour is left to the Dialog defaults and the theme.
 */
package com.fenvolio.wxapp.frame.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class UpdateDialog extends Dialog {


    /**
     * create() always passes R.style.frame_dialog_normal_style as the theme.
     */
    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter returns the builder for chaining, and the last call for a field wins.
     */
    public static class UpdateDialogBuilder{
        /**
         * Context
         */
        private Activity activity;
        /**
         * 标题
         */
        private String title;
        /**
         * 信息
         */
        private String message;
        /**
         * 确定按钮的显示文字
         */
        private String positiveText;
        /**
         * 取消按钮的显示文字
         */
        private String negativeText;
        /**
         * 确定按钮监听器
         */
        private DialogInterface.OnClickListener positiveListener;
        /**
         * 取消按钮监听器
         */
        private DialogInterface.OnClickListener negativeListener;

        /**
         *  主体内容view
         */
        private View contentView;

        /**
         * The activity resolves string resources, supplies the layout inflater and serves as the
         * dialog's context.
         */
        public UpdateDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * 设置dialog中的提示信息
         * @param message
         * @return
         */
        public UpdateDialogBuilder setMessage(String message) {
            // A non-null message takes precedence in create(), and any view given to
            // setContentView is then ignored.
            this.message = message;
            return this;
        }

        /**
         * 设置dialog中的提示信息
         * @param message
         * @return
         */
        public UpdateDialogBuilder setMessage(int message) {
            // Looks the text up at call time, not when the dialog is created.
            this.message = (String) activity.getText(message);
            return this;
        }

        /**
         * A title left unset, or set to null through the String overload, hides the whole title
         * bar.
         */
        public UpdateDialogBuilder setTitle(int title) {
            this.title = (String) activity.getText(title);
            return this;
        }

        public UpdateDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Used only when no message is set. It then replaces every child of the content container.
         */
        public UpdateDialogBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * Passing a null listener still shows the button, but tapping it does nothing.
         */
        public UpdateDialogBuilder setPositiveButton(int positiveButtonText,
                                               DialogInterface.OnClickListener listener) {
            this.positiveText = (String) activity.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * A null text hides the positive button's container, whatever the listener.
         */
        public UpdateDialogBuilder setPositiveButton(String positiveText,
                                               DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public UpdateDialogBuilder setNegativeButton(int negativeButtonText,
                                               DialogInterface.OnClickListener listener) {
            this.negativeText = (String) activity.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public UpdateDialogBuilder setNegativeButton(String negativeText,
                                               DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Reads the builder's fields at call time and returns a fresh dialog each time.
         */
        @SuppressLint("Override")
        public UpdateDialog create() {
            // The inflater comes from the activity, so the inflated views use the activity's
            // context.
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final UpdateDialog dialog = new UpdateDialog(activity,R.style.frame_dialog_normal_style);
            View layout = inflater.inflate(R.layout.base_frame_dialog_update, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if(title==null){
                // GONE removes the title bar from layout, so the body moves up and no blank space
                // is left.
                layout.findViewById(R.id.title_view).setVisibility(View.GONE);
            }else {
                // The bar is made visible explicitly, so the title shows whatever visibility the
                // layout declares.
                layout.findViewById(R.id.title_view).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            }
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // The listener is attached only when present, so without one the click goes
                // nowhere.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The dialog built here is passed as the DialogInterface, so
                                    // the listener can dismiss it.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButtonView).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                // Same rule as the positive button: text shows the button, and a listener makes it
                // act.
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener gets BUTTON_NEGATIVE, which lets one shared
                                    // listener tell the two buttons apart.
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButtonView).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // With neither a message nor a content view, the body keeps whatever the layout holds
            // by default.
            dialog.setContentView(layout);
            // The dialog is returned unshown; the caller must call show().
            return dialog;
        }

    }
}
