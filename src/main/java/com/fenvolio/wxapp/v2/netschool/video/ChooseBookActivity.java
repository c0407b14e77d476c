/*
 * Lists the textbook versions for one subject and grade as an expandable list and lets the student
 * pick a book. The subject, version and book ids come from the intent, each defaulting to 1, and
 * the grade comes from the "gradeId" pref. loadBookList fetches the versions, showBookVersions
 * preselects and expands the group holding the incoming version and book, and a child tap sends
 * the choice through selectBook. When the server accepts it the activity finishes with RESULT_OK;
 * otherwise it stays open. Only one group is kept expanded at a time.
 */
package com.fenvolio.wxapp.v2.netschool.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.BookBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.v2.adapter.ChooseBookAdapter;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBookActivity extends BaseActivity {

    /**
     * Null until the book list loads. Both finder methods and the child click listener index into
     * this list.
     */
    List<BookBean.BookBeanData.BookVersionData> bookVersions;

    ExpandableListView bookListView;

    ChooseBookAdapter bookAdapter;

    int subjectId;

    int gradeId;
    /**
     * Both hold the intent's current selection and are used to preselect a row. bookVersionId is
     * overwritten with the tapped group's id before the update request is sent.
     */
    private long bookVersionId;
    private long bookId;
    SubLessonBean.SubLessonData.SubjectListData subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v211_student_activity_book);

        subjectId = getIntent().getIntExtra("subjectId",1);

        bookVersionId = getIntent().getLongExtra("bookVersionId",1);
        bookId = getIntent().getLongExtra("bookId",1);

        gradeId = SharedPrefs.getIntOrDefault(this, "gradeId", 1);

        this.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.setTitleText(getResources().getString(R.string.title_book));

        bookListView = (ExpandableListView)findViewById(R.id.list_view);

        bookListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The list has no rows until showBookVersions sets an adapter after storing
                // bookVersions, so these lookups index loaded data. The highlight moves at once,
                // before the server answers, and returning true marks the click as handled.
                BookBean.BookBeanData.BookVersionData.BookData bookData = bookVersions.get(groupPosition).getBookList().get(childPosition);
                bookVersionId = bookVersions.get(groupPosition).getBookVersionId();
                selectBook(bookData);
                bookAdapter.setSelectedGroup(groupPosition);
                bookAdapter.setSelectedChild(childPosition);
                bookAdapter.notifyDataSetChanged();
                return true;
            }
        });
        bookListView .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapse all the other groups
                ExpandableListAdapter listAdapter = bookListView.getExpandableListAdapter();

                // Collapsing every other group keeps the list to one open version. This also runs
                // when showBookVersions expands the preselected group.
                int groupCount = listAdapter.getGroupCount();
                for ( int i = 0; i < groupCount; i++ ) {
                    if ( i != groupPosition ) {
                        bookListView.collapseGroup(i);
                    }
                }
            }
        });


        loadBookList();

    }

    /**
     * Linear search by id for the group to preselect. It returns -1 when the list is null, empty
     * or has no match; with version ids 3 and 7 and a bookVersionId of 7 it returns 1.
     */
    private int findBookVersionIndex() {
        if(bookVersions == null || bookVersions.size() == 0) return -1;
        int groupSize = bookVersions.size();
        for(int i=0;i < groupSize; i++){
            if(bookVersions.get(i).getBookVersionId() == bookVersionId){
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the child index of bookId within group groupIndex, or -1 when the group has no books or
     * nothing matches. groupIndex must be a valid group index. Ids are compared as strings, so a bookId of
     * 12 matches "12".
     */
    private int findBookIndex(int groupIndex) {
        List<BookBean.BookBeanData.BookVersionData.BookData> bookList = bookVersions.get(groupIndex).getBookList();
        if(bookList == null || bookList.size() == 0) return -1;
        int size = bookList.size();
        for(int j=0; j<size; j++){
            if(bookList.get(j).getBookId().equals(String.valueOf(bookId))){
                return j;
            }
        }
        return -1;
    }

    private void selectBook(BookBean.BookBeanData.BookVersionData.BookData bookData) {
        // The chosen book's id string is parsed as an int for the request, so it must be numeric.
        // The version id is the one just taken from the tapped group.
        EttApiClient.updateBookInfo(getHostActivity(), subjectId, gradeId, bookVersionId, Integer.valueOf(bookData.getBookId()), new BaseHttpTask() {
            @Override
            public void onProgress(long totalSize, long remainingSize, boolean done) {

            }

            @Override
            public void onResult(HttpException error, String errorMsg) {
                Toast.makeText(ChooseBookActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMessage(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // A body without "result" is ignored silently. When "result" is present, the
                    // server message is toasted either way, and only a positive result stores
                    // RESULT_OK and closes the screen. A missing "msg" throws and lands in the
                    // catch with no toast.
                    if(jsonObject.has("result")){
                        int result = jsonObject.getInt("result");
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(ChooseBookActivity.this,msg,Toast.LENGTH_SHORT).show();
                        if(result > 0){
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    public void loadBookList() {

        // Shown here and hidden in both callbacks, so it stays up until the request ends either
        // way.
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getStudyBookList(getHostActivity(), String
                .valueOf(subjectId), String.valueOf(gradeId), new BaseHttpTask() {

            @Override
            public void onProgress(long total, long current, boolean done) {

            }

            @Override
            public void onResult(HttpException requestError, String errorMsg) {
                ProgressHelper.hideProgress(getHostActivity());

                ToastUtil.showShortToastRes(getHostActivity(),
                        R.string.net_error);
            }

            @Override
            public void onMessage(String response) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    BookBean bookBean = new Gson().fromJson(response, BookBean.class);

                    // A non-positive result shows the server's message and leaves the list without
                    // an adapter. Parse errors show the network-error toast instead.
                    if (bookBean.getResult() > 0) {
                        showBookVersions(bookBean.getData().getBookVersionList());
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), bookBean.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(),R.string.net_error);
                }
            }
        });
    }
    public void saveCurrentBook(String bookVersionId){

            // Sends the given version id with a fixed "1" plus the current subject and grade. All
            // three callbacks are empty, so the response and any failure are discarded with no
            // feedback.
            ApiRequests.getBookInfo(getHostActivity(), bookVersionId,"1", String.valueOf(subjectId), String.valueOf(gradeId), new BaseHttpTask() {
                @Override
                public void onProgress(long totalSize, long remainingSize, boolean done) {

                }

                @Override
                public void onResult(HttpException error, String errorMsg) {

                }

                @Override
                public void onMessage(String message) {

                }
            });

    }

    private void showBookVersions(List<BookBean.BookBeanData.BookVersionData> bookVersionList) {

        // Assigned before the finder methods run, since both read this field rather than the
        // argument.
        this.bookVersions = bookVersionList;
        if(bookVersionList != null) {


            int bookVersionIndex = findBookVersionIndex();
            // The book lookup runs only when the version was found, so findBookIndex always
            // receives a valid group. Either index stays -1 when nothing matches.
            int bookIndex =  bookVersionIndex == -1 ? -1 : findBookIndex(bookVersionIndex);
            bookAdapter= new ChooseBookAdapter(getHostActivity(),bookVersionList);
            bookAdapter.setSelectedGroup(bookVersionIndex);
            bookAdapter.setSelectedChild(bookIndex);
            bookListView.setAdapter(bookAdapter);

            if(bookVersionIndex > -1) {
                // Expanding with animation also triggers the group-expand listener, which
                // collapses the rest.
                bookListView.expandGroup(bookVersionIndex, true);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.applyTitleSkin();
    }
}
