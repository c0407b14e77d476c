/*
 * Generic dialog with a title, a message or a custom body, and up to two buttons, put together by
 * Builder. The Builder's setters store values. create() inflates base_frame_dialog_normal into a
 * new instance from newDialog, then shows or hides the title, buttons and body according to what
 * was set. Subclasses override newDialog to return their own dialog type while reusing the layout
 * logic, as DeleteUserDialog does.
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

/**
 * 通用提示框：标题、信息（或自定义内容）和至多两个按钮，由 Builder 组装。
 */
public class NormalDialog extends Dialog {

    /**
     * theme is a style resource; create() always passes R.style.frame_dialog_normal_style.
     */
    public NormalDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects the texts, listeners and an optional body view; create() builds a new dialog from
     * them. Every setter returns this for chaining.
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private View contentView;
        /**
         * Defaults to true, so the back key and a touch outside close the dialog unless
         * setCancelable(false) is called.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Resolves the string resource at once with the builder's context, so a bad id throws
         * Resources.NotFoundException here rather than in create().
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        /**
         * Another name for setMessage(int).
         */
        public Builder setMessageRes(int message) {
            return setMessage(message);
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        /**
         * Builds a new dialog on each call. A button without text is hidden; a button without a
         * listener only shows. Clicks do not dismiss on their own, the listener does. A message
         * wins over a content view.
         */
        public NormalDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // newDialog runs before the layout is built, so an overriding builder can wire its own
            // fields into the instance it returns.
            final NormalDialog dialog = newDialog(context, R.style.frame_dialog_normal_style);
            View layout = inflater.inflate(R.layout.base_frame_dialog_normal, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // An empty title hides the title bar the same way as null.
            if (title == null || title.length() == 0) {
                layout.findViewById(R.id.title_view).setVisibility(View.GONE);
            } else {
                layout.findViewById(R.id.title_view).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            }
            // Only null text hides the button; an empty string still shows a blank button.
            if (positiveText != null) {
                Button button = (Button) layout.findViewById(R.id.positiveButton);
                button.setText(positiveText);
                if (positiveListener != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The listener receives this dialog and BUTTON_POSITIVE. One listener
                            // can therefore serve both buttons by checking which, and can dismiss
                            // the dialog or cast it itself.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.positiveButtonView).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                Button button = (Button) layout.findViewById(R.id.negativeButton);
                button.setText(negativeText);
                if (negativeListener != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.negativeButtonView).setVisibility(View.GONE);
            }
            // With neither button text set, the whole button bar goes and only the title and body
            // remain, which is the form the list dialogs here use.
            if (positiveText == null && negativeText == null) {
                layout.findViewById(R.id.buttonView).setVisibility(View.GONE);
            }
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                LinearLayout content = (LinearLayout) layout.findViewById(R.id.content);
                // Drops any views the layout placed in R.id.content before the custom body goes
                // in.
                content.removeAllViews();
                // A View can have only one parent, and addView throws IllegalStateException
                // otherwise. Detaching the body first lets create() run again on the same builder.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                content.addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
            // Cancelling by the back key and by an outside touch both follow the one cancelable
            // flag.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        /**
         * The dialog instance create() fills in; builders of special dialogs return their own type.
         */
        protected NormalDialog newDialog(Context context, int theme) {
            return new NormalDialog(context, theme);
        }
    }
}
