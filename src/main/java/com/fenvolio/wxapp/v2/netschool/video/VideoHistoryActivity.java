/*
 * Shows the video watch history stored in the shared VideoRecordDao as a list, or an empty
 * placeholder when nothing is stored. Tapping a row opens either the single-lesson screen or its
 * topic screen. A long press asks before deleting that one record, and the title-bar delete button
 * asks before clearing all records. Each change, and every return to the screen through onResume,
 * goes through refreshList, which re-reads the DAO and switches the list, placeholder and delete
 * button.
 */
package com.fenvolio.wxapp.v2.netschool.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.VideoRecordDao;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.bean.LessonList;
import com.fenvolio.wxapp.v2.adapter.VideoHistoryAdapter;

import java.util.List;

public class VideoHistoryActivity extends BaseActivity{

    /**
     * The same singleton DAO that VideoLessonInfoActivity writes in onPause, so lessons watched
     * there appear here when the user returns.
     */
    VideoRecordDao historyCache;
    /**
     * Stays null until the first refresh that finds records; the item listeners can only fire once
     * the list is visible, which happens only after the adapter exists.
     */
    VideoHistoryAdapter adapter;
    ListView historyList;
    View emptyView;
    ImageView deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_vl_history);

        historyCache = VideoRecordDao.getInstance(getApplicationContext());



        setTitleText(getResources().getString(R.string.title_history));

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = findViewById(R.id.empty_view);
        historyList = (ListView) findViewById(R.id.history_list);

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, which refreshList replaces
                // whenever the stored history changes.
                LessonList listData = adapter.getLessons().get(position);
                Intent intent = new Intent();


                // entries without a topic open the single lesson, the others open their topic
                if(listData.getTopicId() == null){
                    intent.setClass(getHostActivity(), VideoLessonInfoActivity.class);
                    // Ids are passed as strings; VideoLessonInfoActivity reads them with
                    // getStringExtra and later parses gradeId with Integer.parseInt, so it must
                    // hold a number.
                    intent.putExtra("targetId",""+listData.getTargetId());
                    intent.putExtra("gradeId",""+listData.getGradeId());
                }else{
                    intent.setClass(getHostActivity(),VideoLessonTopicActivity.class);
                    // For topic entries, the topic id travels as targetId and the lesson's own id
                    // as videoId.
                    intent.putExtra("targetId",""+listData.getTopicId());
                    intent.putExtra("videoId",""+listData.getTargetId());
                }

                startActivity(intent);
            }
        });

        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new NormalDialog.Builder(getHostActivity())
                        .setMessage(R.string.hint_cancel_history)
                        .setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Records are removed by the lesson's targetId, and refreshList
                                // then re-reads the DAO so the row disappears.
                                historyCache.deleteById(adapter.getLessons().get(position).getTargetId());
                                refreshList();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(R.string.dialog_choice_s, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
                // Returning true consumes the long press, so the normal item click does not also
                // open the lesson.
                return true;
            }
        });




        // The title-bar image is reused as the clear-all button; refreshList hides it whenever
        // there is nothing to clear.
        deleteButton = titleImage();

        deleteButton.setImageResource(R.drawable.v2_img_user_del);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NormalDialog.Builder(getHostActivity())
                        .setMessage(R.string.hint_want_to_del)
                        .setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                historyCache.clearAll();
                                refreshList();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
            }
        });




    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here, not only in onCreate, picks up progress saved by the lesson screen's
        // onPause when the user comes back.
        refreshList();
    }




    private void refreshList(){
        List<LessonList> history = historyCache.getAllLessons();

        // A null and an empty result are treated alike: placeholder shown, list and delete button
        // hidden.
        if(history == null || history.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            // The adapter is built once on the first non-empty result, and later results are
            // swapped in with setLessons. When the history later becomes empty, the adapter keeps
            // its old rows, but the list is hidden.
            if(adapter == null) {
                adapter = new VideoHistoryAdapter(history, getHostActivity());
                historyList.setAdapter(adapter);
            }else{
                adapter.setLessons(history);
            }
        }
    }



}
