/*
 * Binds six grade buttons (grade_07 to grade_12) from its layout to a click listener and a button
 * list that the host passes to setButtons. Because bindGradeButtons reads both without a null
 * check, setButtons has to be called before the view is created. Buttons enter the shared list
 * when the view is created and leave it in onDestroyView.
 */
package com.fenvolio.wxapp.v2.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvolio.wxapp.R;

import java.util.List;

public class UpperGradeFragment extends Fragment {

    Button[] gradeButtons;
    List<Button> addedButtons;

    View.OnClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_fragment_grade_s, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindGradeButtons(view);
    }

    private void bindGradeButtons(View rootView) {
        gradeButtons = new Button[] {
                (Button)rootView.findViewById(R.id.grade_07),
                (Button)rootView.findViewById(R.id.grade_08),
                (Button)rootView.findViewById(R.id.grade_09),
                (Button)rootView.findViewById(R.id.grade_10),
                (Button)rootView.findViewById(R.id.grade_11),
                (Button)rootView.findViewById(R.id.grade_12),
        };

        // Buttons already in the shared list are skipped, so none gets its listener set again or
        // appears in the list twice.
        for (Button button : gradeButtons) {
            if (!addedButtons.contains(button)) {
                button.setOnClickListener(clickListener);
                addedButtons.add(button);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Takes this view's buttons out of the shared list once the view is gone; the null checks
        // cover a view that never bound its buttons and a missing setButtons call.
        if (gradeButtons != null && addedButtons != null) {
            for (Button button : gradeButtons) {
                addedButtons.remove(button);
            }
        }
        gradeButtons = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the caller's list itself, so the caller sees every addition and removal this fragment
     * makes.
     */
    public void setButtons(List<Button> buttonViews, View.OnClickListener listener) {
        this.addedButtons = buttonViews;
        this.clickListener = listener;
    }
}
