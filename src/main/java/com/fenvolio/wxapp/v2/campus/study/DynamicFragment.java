/*
 * Shows a fixed list of sample posts in a ListView. On view creation it fills a field list with
 * ten generated DynamicBean entries, but only the first time, since the list lives on the fragment
 * instance. It then finds the list view and hands the list to a DynamicAdapter. The three steps in
 * onViewCreated must run in that order, because setupAdapter needs both the filled list and the
 * bound ListView.
 */
package com.fenvolio.wxapp.v2.campus.study;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.UserBean;
import com.fenvolio.wxapp.v2.campus.adapter.DynamicAdapter;
import com.fenvolio.wxapp.v2.campus.bean.CommentBean;
import com.fenvolio.wxapp.v2.campus.bean.DynamicBean;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends Fragment {

    private ListView listView;
    private DynamicAdapter adapter;
    /**
     * Held on the fragment rather than the view, so it keeps its entries when the view is
     * destroyed and rebuilt; the adapter is handed this same list reference.
     */
    private List<DynamicBean> dynamicList = new ArrayList<DynamicBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_campus_fragment_dynamic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The emptiness check keeps a rebuilt view from appending a second batch of ten entries to
        // the list the fragment still holds.
        if (dynamicList.isEmpty()) loadMockData();
        bindViews(view);
        // Must come after bindViews, since it calls setAdapter on listView, which is null until
        // bindViews has run.
        setupAdapter();
    }

    /**
     * Builds ten posts that share the same author, time text and like text, each with two
     * identical comments; only the post text and the image list vary by index.
     */
    private void loadMockData() {
        for (int x = 0; x < 10; x++) {
            DynamicBean dnBean = new DynamicBean();
            UserBean user = new UserBean();
            user.setUser_name("曹操");
            dnBean.setUserInfo(user);
            dnBean.setReplyTime("1小时前");
            dnBean.setPriseContent("点赞的人");
            List<CommentBean> commentList = new ArrayList<CommentBean>();
            for (int y = 0; y < 2; y++) {
                CommentBean coment = new CommentBean();
                coment.setReplyName("小季:");
                coment.setReplyContent("无奈");
                commentList.add(coment);
            }
            List<String> replyImage = new ArrayList<String>();
            // The loop index picks the image count: post 0 gets one image, post 1 gets four, and
            // posts 2 to 9 get nine each, giving one, four and nine-image cases in the same list.
            if (x == 0) {
                dnBean.setReplyContent("70年前的中国积贫积弱，刚刚军阀混战的泥潭中脱身，就又陷入日本军国主义全面侵华的深面对敌人的大军压境，弱小的中国空军挺深而出，捍卫起中华大地的领空" +
                        " 在中国人民抗日战争暨世界反法西斯战争胜利70 周年到来之际，傅前哨列举了发生在中国上空的几场经典空战，以当代的眼光回看抗战时期中国空军的浴血奋战。让我们一起回到抗日时期的空中战场，品味中国空军的传奇故" +
                        " 重庆公开七七事阴谋资料图");
                replyImage.add("http://www.sinaimg.cn/dy/slidenews/1_img/2015_29/2841_592166_885438.jpg");
            } else if (x == 1) {
                dnBean.setReplyContent("我发布的动态");
                replyImage.add("http://www.sinaimg.cn/dy/slidenews/1_img/2015_29/2841_592166_885438.jpg");
                replyImage.add("http://www.sinaimg.cn/dy/slidenews/1_img/2015_29/2841_592026_446766.jpg");
                replyImage.add("http://www.sinaimg.cn/dy/slidenews/1_img/2015_29/2841_592026_446766.jpg");
                replyImage.add("http://www.sinaimg.cn/dy/slidenews/1_img/2015_29/2841_592166_885438.jpg");
            } else {
                dnBean.setReplyContent("70年前的中国积贫积弱，刚刚军阀混战的泥潭中脱身，就又陷入日本军国主义全面侵华的深面对敌人的大军压境，弱小的中国空军挺深而出，捍卫起中华大地的领空" +
                        " 在中国人民抗日战争暨世界反法西斯战争胜利70 周年到来之际，傅前哨列举了发生在中国上空的几场经典空战，以当代的眼光回看抗战时期中国空军的浴血奋战。让我们一起回到抗日时期的空中战场，品味中国空军的传奇故" +
                        " 重庆公开七七事阴谋资料图");
                replyImage.add("http://www.sinaimg.cn/dy/slidenews/1_img/2015_29/2841_592166_885438.jpg");
                replyImage.add("http://www.sinaimg.cn/dy/slidenews/1_img/2015_29/2841_592026_446766.jpg");
                replyImage.add("http://www.sinaimg.cn/dy/slidenews/1_img/2015_29/2841_592026_446766.jpg");
                replyImage.add("http://www.sinaimg.cn/dy/slidenews/1_img/2015_29/2841_592026_446766.jpg");
                replyImage.add("http://www.sinaimg.cn/dy/slidenews/1_img/2015_29/2841_592026_446766.jpg");
                replyImage.add("http://www.sinaimg.cn/dy/slidenews/1_img/2015_29/2841_592026_446766.jpg");
                replyImage.add("http://www.sinaimg.cn/dy/slidenews/1_img/2015_29/2841_592026_446766.jpg");
                replyImage.add("http://www.sinaimg.cn/dy/slidenews/1_img/2015_29/2841_592026_446766.jpg");
                replyImage.add("http://www.sinaimg.cn/dy/slidenews/1_img/2015_29/2841_592026_446766.jpg");

            }
            // The image and comment lists are created fresh on each pass, so no two beans share a
            // list object.
            dnBean.setResourcesUrls(replyImage);
            dnBean.setSecondaryReplyList(commentList);
            dynamicList.add(dnBean);
        }

    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.dynamic_homepage_listView);
    }

    private void setupAdapter() {
        // The adapter takes the hosting activity as its context; onViewCreated runs while the
        // fragment is attached, so the activity is available here.
        adapter = new DynamicAdapter(getActivity());
        adapter.setDynamics(dynamicList);
        listView.setAdapter(adapter);
    }
}
