/*
 * Dialog listing the twelve grade ids, shown with the names GradeLabels gives them, and no
 * buttons. create() fills two parallel lists in the same loop, one of ids and one of display
 * names, so a row's position picks its id straight from gradeIds.
 */
package com.fenvolio.wxapp.frame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the twelve grades, from 小一 up to 高三; a tap reports the grade id (12 for 小一 ... 1
 * for 高三, as GradeLabels numbers them) and closes the dialog.
 */
public class GradeDialog {

    public interface OnGradeSelectListener {
        void onGradeSelected(int grade);
    }

    public static class Builder {

        private Context context;
        private OnGradeSelectListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(OnGradeSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public Dialog create() {
            final List<Integer> gradeIds = new ArrayList<Integer>();
            List<String> names = new ArrayList<String>();
            // Counting down puts id 12 in row 0 and id 1 in row 11; a tap on row 3 reports 12 - 3
            // = 9.
            for (int grade = 12; grade >= 1; grade--) {
                gradeIds.add(grade);
                names.add(GradeLabels.getGradeName(grade));
            }
            ListView listView = new ListView(context);
            // simple_list_item_1 shows one line of text per grade name, in the same order as
            // gradeIds.
            listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
            final Dialog dialog = new NormalDialog.Builder(context)
                    .setTitle(R.string.hint_must_grade)
                    .setContentView(listView)
                    .create();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog closes before the id is reported; with no listener set, a tap
                    // only closes it.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onGradeSelected(gradeIds.get(position));
                    }
                }
            });
            return dialog;
        }
    }
}
