/*
 * Lets the user pick a textbook for the subject and grade passed in as "subjectListData", then
 * opens LessonActivity with that choice. loadBookList fetches the book versions, and
 * showBookVersions builds two lists: allItems holds every version row (type 1) and book row (type
 * 2), while visibleItems starts with only the collapsed version rows and backs the adapter.
 * Tapping a version row makes toggleVolume insert or remove its books in visibleItems. Tapping a
 * book stores its id as the material id and hands off to LessonActivity.
 */
package com.fenvolio.wxapp.v2.ch.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.StringUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.BookBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.v2.adapter.BookListAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BookActivity extends BaseActivity {

    ListView bookListView;
    BookListAdapter adapter;
    /**
     * The rows currently shown, in display order; click positions index into it directly because
     * the ListView has no header.
     */
    List<BookListAdapter.BookListItem> visibleItems;
    /**
     * Every version and book row; expanding a version copies its books from here into
     * visibleItems.
     */
    List<BookListAdapter.BookListItem> allItems;

    SubLessonBean.SubLessonData.SubjectListData subjectData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_teacher_activity_book);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The subject/grade record from the intent; its subject id and grade id drive the request,
        // and its material id marks the current book.
        subjectData = (SubLessonBean.SubLessonData.SubjectListData) getIntent().getSerializableExtra("subjectListData");

        setTitleText(getResources().getString(R.string.title_book));
        bookListView = (ListView) findViewById(R.id.list_book);
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row type 1 is a version row and type 2 is a book row, as created in
                // showBookVersions.
                BookListAdapter.BookListItem item = visibleItems.get(position);
                switch (item.getItemType()) {
                    case 1: {
                        toggleVolume(position);
                        adapter.setItems(visibleItems);
                    }
                    break;
                    case 2: {
                        selectMaterial(item.getName());

                        // SINGLE_TOP is used, the chosen book id is written into subjectData
                        // before it is passed on, and this screen finishes so back does not return
                        // here.
                        Intent intent = new Intent(getHostActivity(), LessonActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        subjectData.setMaterialId(item.getName());
                        intent.putExtra("subjectListData", subjectData);
                        startActivity(intent);
                        finish();
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        loadBookList();
    }

    /**
     * Only a version row at a valid index is toggled. Collapsing removes the contiguous rows after
     * it whose sort index is greater than the version's, stopping at the first row that is not.
     * Expanding scans allItems in order and inserts each row whose subtitle equals the version's
     * name directly after it: with a version at 2 and three books, they land at 3, 4 and 5 in
     * allItems order.
     */
    private void toggleVolume(int index) {
        if (index < visibleItems.size() && visibleItems.get(index).getItemType() == 1) {
            if (visibleItems.get(index).isExpanded()) {
                visibleItems.get(index).setExpanded(false);
                BookListAdapter.BookListItem volume = visibleItems.get(index);
                ArrayList<BookListAdapter.BookListItem> toRemove = new ArrayList<>();
                for (int i = index + 1; i < visibleItems.size() && volume.getSortIndex() < visibleItems.get(i).getSortIndex(); i++) {
                    toRemove.add(visibleItems.get(i));
                }
                visibleItems.removeAll(toRemove);
            } else {
                visibleItems.get(index).setExpanded(true);
                int add = 1;

                for (BookListAdapter.BookListItem item : allItems) {
                    String name = visibleItems.get(index).getName();
                    if (item.getSubtitle().equals(name)) {
                        // Inserted book rows are marked not expanded before they are shown.
                        item.setExpanded(false);
                        visibleItems.add(index + add, item);
                        add++;
                    }
                }
            }
        }
    }

    //获取课本列表
    public void loadBookList() {
        ProgressHelper.showProgress(getHostActivity());
        // The subject id and grade id are sent as strings. The callback hides the progress
        // indicator on success, parse failure and request error alike.
        ApiRequests.getBookList(getHostActivity(), String.valueOf(subjectData.getSubjectId()), String.valueOf(subjectData.getGradetId()), new BaseHttpTask() {


            @Override
            public void onProgress(long progressValue, long maxValue, boolean progressUpdate) {

            }

            @Override
            public void onResult(HttpException error, String responseMessage) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }

            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    Gson gson = new Gson();
                    BookBean bookBean = gson.fromJson(message, BookBean.class);
                    // A positive result builds the list; anything else shows the server's message
                    // and leaves the current list unchanged.
                    if (bookBean.getResult() > 0) {
                        showBookVersions(bookBean.getData().getBookVersionList());
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), bookBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }
        });
    }

    //选择课本
    public void selectMaterial(String materialId) {
        // The book id is sent together with the fixed value "1" and the subject and grade ids; the
        // response is not read.
        ApiRequests.getBookInfo(getHostActivity(), materialId, "1", String.valueOf(subjectData.getSubjectId()), String.valueOf(subjectData.getGradetId()), new BaseHttpTask() {
            @Override
            public void onProgress(long progressValue, long maxValue, boolean progressUpdate) {

            }

            @Override
            public void onResult(HttpException error, String responseMessage) {

            }

            @Override
            public void onMessage(String message) {

            }
        });
    }

    //显示课本列表
    private void showBookVersions(List<BookBean.BookBeanData.BookVersionData> versionList) {
        // A null version list leaves the previous lists and adapter untouched.
        if (versionList != null) {
            allItems = new ArrayList<>();
            visibleItems = new ArrayList<>();
            for (BookBean.BookBeanData.BookVersionData data : versionList) {
                // A version row's name is the current time plus a random suffix, used only as the
                // key that book rows store as their subtitle to link back to their version.
                BookListAdapter.BookListItem volumeItem = new BookListAdapter.BookListItem(System.currentTimeMillis() + StringUtil.randomSuffix()
                        , false, true, "", 1, data);
                allItems.add(volumeItem);
                visibleItems.add(volumeItem);

                if (data.getBookList() != null) {
                    for (BookBean.BookBeanData.BookVersionData.BookData bookData : data.getBookList()) {
                        // When a book's id matches the material id already in subjectData, the
                        // title becomes the version name followed by the book name.
                        if((subjectData.getMaterialId() != null) && (bookData.getBookId().equals(subjectData.getMaterialId()))){
                            setTitleText(data.getBookVersionName() + " " + bookData.getBookName());

                        }
                        // Book rows use the book id as their name, which the click handler later
                        // stores as the material id.
                        BookListAdapter.BookListItem resourceItem = new BookListAdapter.BookListItem(bookData.getBookId()
                                , true, false, volumeItem.getName(), 2, bookData);
                        allItems.add(resourceItem);
                    }
                }
            }
            // Both lists are rebuilt on every load, so an existing adapter receives the new
            // visibleItems instead of keeping the old list.
            if (adapter == null) {
                adapter = new BookListAdapter(visibleItems, getHostActivity());
                bookListView.setAdapter(adapter);
            } else {
                adapter.setItems(visibleItems);
            }
        }
    }
}
