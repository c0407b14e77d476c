/*
 * Builds a pick-one dialog over a caller-supplied list of class groups. create() wraps a ListView
 * backed by ClassGroupDialogAdapter in a NormalDialog that has a title and no buttons, so tapping
 * a row is the only way to choose. The same list object feeds the adapter and the click handler,
 * so the choice flag set on a tap lands in the caller's own items.
 */
package com.fenvolio.wxapp.frame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassGroupBean;
import com.fenvolio.wxapp.v2.adapter.ClassGroupDialogAdapter;

import java.util.List;

/**
 * List of class groups to move members into; a tap marks the group, reports its id and closes the
 * dialog.
 */
public class ClassGroupDialog {

    public interface OnGroupSelectListener {
        void onGroupSelected(String groupId);
    }

    public static class Builder {

        private Context context;
        private OnGroupSelectListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(OnGroupSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public Dialog create(final List<ClassGroupBean.ClassGroupItem> groups) {
            final ClassGroupDialogAdapter adapter = new ClassGroupDialogAdapter(context, groups);
            ListView listView = new ListView(context);
            listView.setAdapter(adapter);
            final Dialog dialog = new NormalDialog.Builder(context)
                    .setTitle(R.string.title_change_group)
                    .setContentView(listView)
                    .create();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clearing every flag before setting the tapped one leaves exactly one group
                    // marked, even if the list arrived with several set.
                    for (ClassGroupBean.ClassGroupItem item : groups) {
                        item.setChoice(false);
                    }
                    groups.get(position).setChoice(true);
                    adapter.notifyDataSetChanged();
                    // The dialog closes before the listener gets the id. position indexes groups
                    // directly, so the list must not change while the dialog is open.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onGroupSelected(groups.get(position).getGroupId());
                    }
                }
            });
            return dialog;
        }
    }
}
