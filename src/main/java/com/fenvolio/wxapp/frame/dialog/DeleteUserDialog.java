/*
 * Confirmation dialog whose body is a message above a check box. The Builder builds that body
 * once, in its constructor. newDialog hands the same CheckBox to the dialog, so isChecked() reads
 * the box the user sees. Buttons come from the inherited setters.
 */
package com.fenvolio.wxapp.frame.dialog;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DensityUtil;

/**
 * Confirmation for removing a member from a class, with a check box for the stronger removal.
 * The button listeners get this dialog and read isChecked().
 */
public class DeleteUserDialog extends NormalDialog {

    private CheckBox checkBox;

    public DeleteUserDialog(Context context, int theme) {
        super(context, theme);
    }

    public boolean isChecked() {
        // checkBox is null only when the dialog was made without this Builder, and then the answer
        // is false.
        return checkBox != null && checkBox.isChecked();
    }

    public static class Builder extends NormalDialog.Builder {

        private CheckBox checkBox;

        public Builder(Context context) {
            super(context);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            int padding = DensityUtil.dpToPx(context, 16);
            content.setPadding(padding, padding, padding, padding);
            TextView message = new TextView(context);
            message.setText(R.string.dialog_delete_user);
            content.addView(message);
            checkBox = new CheckBox(context);
            checkBox.setText(R.string.dialog_delete_user_check);
            content.addView(checkBox);
            setContentView(content);
        }

        @Override
        protected NormalDialog newDialog(Context context, int theme) {
            DeleteUserDialog dialog = new DeleteUserDialog(context, theme);
            // Every create() on one builder shares this CheckBox and its checked state, because
            // the body view is made only once.
            dialog.checkBox = checkBox;
            return dialog;
        }
    }
}
