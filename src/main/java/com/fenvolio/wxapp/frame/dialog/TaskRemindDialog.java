/*
 * Reward notice built on NormalDialog, with the message formatted from the stored point and
 * diamond counts. The Builder keeps values only until create(). Both buttons always appear because
 * their texts are fixed, and each does whatever its listener does.
 */
package com.fenvolio.wxapp.frame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolio.wxapp.R;

/**
 * Shown when a task answer is accepted: tells the points and diamonds earned, with an OK button
 * (positive) and a redo button (negative). Neither button closes the dialog by itself.
 */
public class TaskRemindDialog {

    public static class Builder {

        private Context context;
        /**
         * Both counts are zero unless set; create() formats whatever is stored when it is called.
         */
        private int pointNum;
        private int diamondNum;
        private DialogInterface.OnClickListener okListener;
        private DialogInterface.OnClickListener redoListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPointNum(int pointNum) {
            this.pointNum = pointNum;
            return this;
        }

        public Builder setDiamondNum(int diamondNum) {
            this.diamondNum = diamondNum;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.okListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.redoListener = listener;
            return this;
        }

        /**
         * These are other names for setPositiveButton and setNegativeButton; whichever of a pair
         * is called later wins.
         */
        public Builder setOkListener(DialogInterface.OnClickListener listener) {
            return setPositiveButton(listener);
        }

        public Builder setRedoListener(DialogInterface.OnClickListener listener) {
            return setNegativeButton(listener);
        }

        public Dialog create() {
            return new NormalDialog.Builder(context)
                    .setMessage(context.getString(R.string.task_remind_reward, pointNum, diamondNum))
                    .setPositiveButton(R.string.dialog_choice_y, okListener)
                    .setNegativeButton(R.string.task_remind_redo, redoListener)
                    .setCancelable(false)
                    .create();
        }
    }
}
