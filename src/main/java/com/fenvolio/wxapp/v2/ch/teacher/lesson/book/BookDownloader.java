/*
 * Fetches a subject's book list from the server, keeps one copy in a local JSON store and reads
 * that copy back while it is still fresh. Both methods use the same freshness test: a stored list
 * exists, is under 86400000 ms (24 hours) old, and its stored book id equals the subject's
 * material id. downloadBookList requests the list only when that test fails and saves a successful
 * response. getCachedBookList returns the stored list or null.
 */
package com.fenvolio.wxapp.v2.ch.teacher.lesson.book;

import android.app.Activity;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.JsonRecordDb;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.BookListBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.google.gson.Gson;

public class BookDownloader {
    /**
     * When the stored list passes the freshness test this method does nothing. Otherwise it shows
     * progress and requests the book info, passing "2" and the subject and grade ids as strings.
     */
    public static void downloadBookList(final Activity activity, final SubLessonBean.SubLessonData.SubjectListData subjectListData) {
        if (subjectListData.getMaterialId() == null || subjectListData.getMaterialId().length() == 0) {
            ToastUtil.showShortToastRes(activity, R.string.error_get_book);
        } else {
            BookListBean cached = JsonRecordDb.getInstance(activity).loadBookList();
            // Refresh when nothing is cached, the cache is a day old or it belongs to another book
            if (cached == null || System.currentTimeMillis() - cached.getTime() >= 86400000L || !subjectListData.getMaterialId().equals(cached.getData().getBookId())) {
                ProgressHelper.showProgress(activity);
                ApiRequests.getBookInfo(activity, subjectListData.getMaterialId(), "2", String.valueOf(subjectListData.getSubjectId()), String.valueOf(subjectListData.getGradetId()), new BaseHttpTask() {
                    @Override
                    public void onMessage(String message) {
                        ProgressHelper.hideProgress(activity);
                        try {
                            // A malformed body, or one Gson parses to null, throws here and falls
                            // into the catch, which shows the network error toast.
                            BookListBean bookListBean = new Gson().fromJson(message, BookListBean.class);
                            if (bookListBean.getResult() > 0) {
                                // The requested material id is written into the response before
                                // saving because the freshness test compares against this stored
                                // id. Without it, a saved list would fail the test on every later
                                // check.
                                bookListBean.getData().setBookId(subjectListData.getMaterialId());
                                JsonRecordDb.getInstance(activity).saveBookList(bookListBean);
                            } else {
                                ToastUtil.showShortToast(activity, bookListBean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showShortToastRes(activity, R.string.net_error);
                        }
                    }

                    @Override
                    public void onProgress(long total, long current, boolean isUploading) {
                        // Only upload progress brings the indicator back; download progress is
                        // ignored.
                        if (isUploading) {
                            ProgressHelper.showProgress(activity);
                        }
                    }

                    @Override
                    public void onResult(HttpException error, String result) {
                        // Any HTTP failure hides the progress indicator and shows the generic
                        // network error.
                        ProgressHelper.hideProgress(activity);
                        ToastUtil.showShortToastRes(activity, R.string.net_error);
                    }
                });
            }
        }
    }

    /**
     * An empty or null material id shows an error toast and returns null. For example, a list
     * saved 23 hours ago for the same book is returned, while one saved 24 hours ago or more gives
     * null.
     */
    public static BookListBean getCachedBookList(Activity activity, SubLessonBean.SubLessonData.SubjectListData subjectListData) {
        if (subjectListData.getMaterialId() == null || subjectListData.getMaterialId().length() == 0) {
            ToastUtil.showShortToastRes(activity, R.string.error_get_book);
            return null;
        }
        BookListBean cached = JsonRecordDb.getInstance(activity).loadBookList();
        // The cached list is valid for one day
        if (cached == null || System.currentTimeMillis() - cached.getTime() >= 86400000L || !subjectListData.getMaterialId().equals(cached.getData().getBookId())) {
            return null;
        }
        return cached;
    }
}
