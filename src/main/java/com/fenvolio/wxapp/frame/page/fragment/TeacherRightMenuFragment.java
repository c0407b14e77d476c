/*
 * Inflates the teacher menu and registers the fragment as the click listener for four search
 * items, which onClick tells apart by id.
 */
package com.fenvolio.wxapp.frame.page.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolio.wxapp.R;

public class TeacherRightMenuFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.base_frame_bottom_fragment_teacher_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The items exist only after inflation, which is why the listeners are attached here and
        // not in onCreateView.
        view.findViewById(R.id.search_teacher).setOnClickListener(this);
        view.findViewById(R.id.search_student).setOnClickListener(this);
        view.findViewById(R.id.search_class).setOnClickListener(this);
        view.findViewById(R.id.search_shake).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.search_teacher:
                break;
            case R.id.search_student:
                break;
            case R.id.search_class:
                break;
            case R.id.search_shake:
                break;
        }
    }
}
