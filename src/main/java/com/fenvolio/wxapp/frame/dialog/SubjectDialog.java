/*
 * Multi-select dialog over the subject names in R.array.subject, laid out three to a row. Each
 * create() makes fresh SubjectItem objects, so choices do not carry over from one dialog to the
 * next. Taps only flip an item's selected flag and redraw. Nothing is reported until the
 * confirming button turns the flags into the id string.
 */
package com.fenvolio.wxapp.frame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.v2.adapter.SubjectChoiceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the subjects in R.array.subject to toggle; confirming reports the chosen subject ids,
 * the 1-based positions in that array joined with commas (e.g. "1,3"), as class creation does.
 */
public class SubjectDialog {

    public interface OnSubjectsSelectListener {
        void onSubjectsSelected(String subjectIds);
    }

    public static class Builder {

        private Context context;
        private OnSubjectsSelectListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(OnSubjectsSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public Dialog create() {
            final List<SubjectChoiceAdapter.SubjectItem> subjects = new ArrayList<SubjectChoiceAdapter.SubjectItem>();
            for (String subject : context.getResources().getStringArray(R.array.subject)) {
                subjects.add(new SubjectChoiceAdapter.SubjectItem(subject));
            }
            final SubjectChoiceAdapter adapter = new SubjectChoiceAdapter(context, subjects);
            GridView gridView = new GridView(context);
            gridView.setNumColumns(3);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SubjectChoiceAdapter.SubjectItem item = subjects.get(position);
                    // This is a toggle, so a second tap on the same subject unselects it.
                    item.setSelected(!item.isSelected());
                    adapter.notifyDataSetChanged();
                }
            });
            // NormalDialog buttons do not close the dialog themselves, so each listener below
            // calls cancel() itself.
            return new NormalDialog.Builder(context)
                    .setTitle(R.string.hint_must_subject)
                    .setContentView(gridView)
                    .setPositiveButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String subjectIds = "";
                            for (int i = 0; i < subjects.size(); i++) {
                                if (subjects.get(i).isSelected()) {
                                    // Index i becomes id i + 1, and a comma goes before every id
                                    // except the first. With rows 0, 1 and 4 selected, the string
                                    // grows "1", then "1,2", then "1,2,5".
                                    subjectIds += subjectIds.length() == 0 ? String.valueOf(i + 1) : "," + (i + 1);
                                }
                            }
                            // With nothing selected, a toast asks again and the dialog stays open,
                            // so the listener never receives an empty string.
                            if (subjectIds.length() == 0) {
                                ToastUtil.showShortToastRes(context, R.string.hint_must_subject);
                                return;
                            }
                            dialog.cancel();
                            if (listener != null) {
                                listener.onSubjectsSelected(subjectIds);
                            }
                        }
                    })
                    .create();
        }
    }
}
