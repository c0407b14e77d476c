/*
 * Builds a confirm dialog from a fixed layout. A Builder collects a title, a message or custom
 * content, and up to two buttons with listeners; create then inflates the layout, fills it and
 * wraps it in a MeetDelDialog. Buttons left without text are hidden. Clicks are forwarded to the
 * listeners with the dialog and the standard positive or negative constant. create adds no dismiss
 * call of its own, so the listeners close the dialog.
 */
package com.fenvolio.wxapp.v2.dialog;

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

public class MeetDelDialog extends Dialog {
    /**
     * theme is the style resource handed to Dialog. create always passes
     * frame_dialog_normal_style.
     */
    public MeetDelDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Only collects settings; nothing is inflated until create. Setters may be called in any
     * order, and later calls overwrite earlier ones.
     */
    public static class Builder {
        private String title;

        private String message;

        private String positiveText;

        private String negativeText;

        private View contentView;

        /**
         * A DialogInterface.OnClickListener, inherited through Dialog. It is called with the
         * dialog and BUTTON_POSITIVE.
         */
        private OnClickListener positiveListener;

        private OnClickListener negativeListener;

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // getText's result is cast to String, so the resource must be plain text. A styled
            // string is not a String and the cast would fail.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Same String cast as setMessage(int): the resource must be plain text.
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Used only when no message is set; a message always takes precedence over this view.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            // Same String cast as setMessage(int).
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Builds a fresh dialog and layout from the builder's current settings.
         */
        public MeetDelDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MeetDelDialog dialog = new MeetDelDialog(
                    context, R.style.frame_dialog_normal_style);
            // The layout is first added with addContentView at full width, then set again by
            // setContentView at the end of create.
            View layout = inflater.inflate(R.layout.v2_dialog_meet_del, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // With text but no listener, the button shows but does nothing when tapped.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener receives the dialog itself, so it can dismiss
                                    // or cancel it.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {// if no confirm button just set the visibility to GONE
                // The whole positiveButtonView container is hidden, not only the button.
                layout.findViewById(R.id.positiveButtonView).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // Hidden the same way when no negative text is set.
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
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // setContentView replaces the content added above with the same layout, now filled,
            // making it the dialog's only content.
            dialog.setContentView(layout);
            // The dialog is returned unshown; the caller must call show.
            return dialog;
        }
    }
}
