/*
 * Shows recommended teaching resources in a RecyclerView, each row with a thumbnail, point name,
 * subject, type and a play or exercise count. The nested view holder binds rows and wires two
 * actions. Tapping the row opens an exercise page directly, or for a video first asks the server
 * for a play URL and acts on its result code. Tapping the menu opens a popup of three feedback
 * choices that are sent to the server. Outcomes reach the host through RecommendCallback, which
 * must be set before rows are tapped.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.RecommendBean;
import com.fenvolio.wxapp.v2.netschool.video.RecommendH5Activity;
import com.lidroid.xutils.exception.HttpException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

    private final static int VIEW_TYPE_ITEM = 1;
    private final static int VIEW_TYPE_HEADER = 2;
    private final static int VIEW_TYPE_FOOTER = 3;

    private final static int VIEW_TYPE_LOADING = 2;
    private final static int VIEW_TYPE_EMPTY = 1;

    /**
     * Static, so one pending feedback request stops every row's menu, in every adapter instance,
     * from opening. It is set in submitAction and cleared by releaseClickLock.
     */
    private static boolean clickLocked = false;

    private final Context context;

    private RecommendCallback callback;

    //资源类型
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_VIDEO, TYPE_EXERCISE})
    public @interface ResourceTypeCode {
    }

    //类型：视频resource
    final static int TYPE_VIDEO = 0;
    //类型：试题
    final static int TYPE_EXERCISE = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SUBJECT_ALL, SUBJECT_CHINESE, SUBJECT_MATH, SUBJECT_ENGLISH,
            SUBJECT_PHYSICS, SUBJECT_CHEMISTRY, SUBJECT_HISTORY, SUBJECT_BIOLOGY,
            SUBJECT_GEOGRAPHY, SUBJECT_SCIENCE, SUBJECT_POLITICS, SUBJECT_LITERATURE,
            SUBJECT_COMPREHENSIVE})
    public @interface SubjectCode {
    }

    //科目编码：全部
    final static int SUBJECT_ALL = 0;
    //科目编码：语文
    final static int SUBJECT_CHINESE = 1;
    //科目编码：数学
    final static int SUBJECT_MATH = 2;
    //科目编码：英语
    final static int SUBJECT_ENGLISH = 3;
    //科目编码：物理
    final static int SUBJECT_PHYSICS = 4;
    //科目编码：化学
    final static int SUBJECT_CHEMISTRY = 5;
    //科目编码：历史
    final static int SUBJECT_HISTORY = 6;
    //科目编码：生物
    final static int SUBJECT_BIOLOGY = 7;
    //科目编码：地理
    final static int SUBJECT_GEOGRAPHY = 8;
    //科目编码：科学
    final static int SUBJECT_SCIENCE = 9;
    //科目编码：政治
    final static int SUBJECT_POLITICS = 10;
    //科目编码：文綜
    final static int SUBJECT_LITERATURE = 11;
    //科目编码：理綜
    final static int SUBJECT_COMPREHENSIVE = 12;


    /**
     * Maps a subject code to its display name. Codes outside 0 to 12 fall to the default label, so
     * 13 shows the "other" text.
     */
    private String getSubjectName(@SubjectCode int subjectCode) {
        String result;
        switch (subjectCode) {
            case SUBJECT_ALL:
                result = "全部";
                break;
            case SUBJECT_BIOLOGY:
                result = "生物";
                break;
            case SUBJECT_CHINESE:
                result = "语文";
                break;
            case SUBJECT_CHEMISTRY:
                result = "化学";
                break;
            case SUBJECT_COMPREHENSIVE:
                result = "理综";
                break;
            case SUBJECT_ENGLISH:
                result = "英语";
                break;
            case SUBJECT_GEOGRAPHY:
                result = "地理";
                break;
            case SUBJECT_HISTORY:
                result = "历史";
                break;
            case SUBJECT_LITERATURE:
                result = "文综";
                break;
            case SUBJECT_MATH:
                result = "数学";
                break;
            case SUBJECT_PHYSICS:
                result = "物理";
                break;
            case SUBJECT_POLITICS:
                result = "政治";
                break;
            case SUBJECT_SCIENCE:
                result = "科学";
                break;
            default:
                result = "其他";
                break;
        }
        return result;
    }

    /**
     * Returns the label for exercise (1) or video (0). Any other code yields an empty string,
     * leaving the type text blank.
     */
    private String getTypeName(@ResourceTypeCode int typeCode) {
        String result;
        switch (typeCode) {
            case TYPE_EXERCISE:
                result = "试题";
                break;
            case TYPE_VIDEO:
                result = "视频";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }


    /**
     * Held by reference, not copied. setResources stores the caller's list, and the remove and add
     * calls below change that same list.
     */
    List<RecommendBean.DataBean.ResourceListBean> resources;

    public RecommendAdapter(Context context) {
        this.context = context;
        // Stable ids come from getItemId, which uses each bean's hashCode. The hash of an item
        // must therefore stay the same while it is listed.
        setHasStableIds(true);
    }

    public void setResources(List<RecommendBean.DataBean.ResourceListBean> list) {
        this.resources = list;
        notifyDataSetChanged();
    }

    /**
     * Removes the entry at index and appends the first element of list at the end, not at index.
     * For [A, B, C] with index 1 and list [D], the result is [A, C, D]. Needs resources set, index
     * in range and list non-empty.
     */
    public void replaceResource(List<RecommendBean.DataBean.ResourceListBean> list, int index) {
        this.resources.remove(index);
        this.resources.add(list.get(0));
        notifyDataSetChanged();
    }

    /**
     * Out-of-range indexes and a null list are ignored, but the refresh is still requested.
     */
    public void removeResource(int index) {
        if (resources != null && resources.size() > index) {
            this.resources.remove(index);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same row layout; viewType is not consulted.
        return new RecommendViewHolder(
                View.inflate(context, R.layout.v214_item_tj_item, null));
    }


    @Override
    public void onBindViewHolder(RecommendViewHolder holder, int position) {
        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        return resources == null ? 0 : resources.size();
    }

    @Override
    public long getItemId(int position) {
        return resources.get(position).hashCode();
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        //缩略图
        ImageView thumbImage;
        //播放按钮
        ImageView playIcon;
        //更多按钮
        LinearLayout menuLayout;
        ImageView menuIcon;
        //内容：教学点名称
        TextView contentText;
        //科目
        TextView subjectText;
        //类型：视频|exercise
        TextView typeText;
        //播放次数
        TextView playTimesText;
        //弹窗菜单
        private PopupWindow menuPopup;

        RecommendViewHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.iv_thumb);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
            menuLayout = (LinearLayout) itemView.findViewById(R.id.ll_menu);
            menuIcon = (ImageView) itemView.findViewById(R.id.iv_menu);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            subjectText = (TextView) itemView.findViewById(R.id.tv_subject);
            typeText = (TextView) itemView.findViewById(R.id.tv_type);
            playTimesText = (TextView) itemView.findViewById(R.id.tv_play_times);

        }

        /**
         * Null or empty thumbnails become an empty string. Values not starting with "http" are
         * treated as relative paths and prefixed with a fixed base address; full URLs pass through
         * unchanged.
         */
        private String resolveThumbUrl(String thumb) {
            if (TextUtils.isEmpty(thumb)) {
                thumb = "";
            } else if (!thumb.startsWith("http")) {
                //判断“http”
                thumb = "http://item.example/recommendation-service" + thumb;
            }
            return thumb;
        }

        /**
         * The position is captured when the row is bound. The row click looks the item up again by
         * this position, while the menu actions use getAdapterPosition at click time.
         */
        void bind(final int position) {
            final RecommendBean.DataBean.ResourceListBean resource = resources.get(position);
            ImageHelper.displayImage(resolveThumbUrl(resource.getThumb()), thumbImage);
            contentText.setText(resource.getPointName());
            subjectText.setText(getSubjectName(resource.getSubject()));
            typeText.setText(getTypeName(resource.getType()));
            // Exercises show their exercise count and hide the play icon. Every other type is
            // treated as video, showing the play count and the icon. Both branches set visibility
            // so recycled rows never keep the previous state.
            if (resource.getType() == TYPE_EXERCISE) {
                //练习
                playTimesText.setText(String.format(context.getString(R.string.exercise_times), resource.getExerciseNum()));
                playIcon.setVisibility(View.GONE);
            } else {
                //视频次数
                playTimesText.setText(String.format(context.getString(R.string.play_times), resource.getVideoPlayNum()));
                playIcon.setVisibility(View.VISIBLE);
            }

            menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While a feedback request is pending, or within 500 ms after it returns, the
                    // tap does nothing.
                    if (!clickLocked) {
                        View menuView = View.inflate(context, R.layout.v214_tj_layout_menu, null);
                        Button btNotYet = (Button) menuView.findViewById(R.id.bt_not_yet);
                        Button btAlready = (Button) menuView.findViewById(R.id.bt_already);
                        Button btNotCare = (Button) menuView.findViewById(R.id.bt_not_care);

                        Drawable bg = menuView.getBackground();
                        // Closes a menu this holder still has open before replacing it, so one
                        // holder leaves at most one popup on screen.
                        if (menuPopup != null && menuPopup.isShowing()) {
                            menuPopup.dismiss();
                        }
                        // Fixed at 100 dp wide with content height, and focusable so it takes
                        // touches and the back key while shown.
                        menuPopup = new PopupWindow(menuView, DensityUtil.dpToPx(context, 100), ViewGroup.LayoutParams.WRAP_CONTENT, true);


                        int[] location = new int[2];
                        menuIcon.getLocationOnScreen(location);
                        menuPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
                        // Before Android M, the view's background drawable is moved onto the
                        // popup, which lets outside touches dismiss it. It is then cleared from
                        // the view so it is not drawn twice. On Lollipop and up the popup also
                        // gets a 4 dp shadow.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                            menuPopup.setOutsideTouchable(true);
                            menuPopup.setBackgroundDrawable(bg);
                            menuView.setBackground(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                menuPopup.setElevation(DensityUtil.dpToPx(context, 4));
                            }

                        }


                        // Moves the y coordinate from the icon's top to its bottom; a top at 400
                        // px with a height of 48 px places the popup at 448 px. Because of
                        // Gravity.END, x is 15 dp in from the right edge.
                        location[1] += menuIcon.getHeight();

                        menuPopup.showAtLocation(menuIcon, Gravity.TOP | Gravity.END, DensityUtil.dpToPx(context, 15), location[1]);

                        // The three buttons send the same request with client type 1 and action
                        // types 1, 2 and 3 in turn. Each one closes the popup first.
                        btNotYet.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                menuPopup.dismiss();
                                submitAction(context, resource.getPointId(), resource.getVideoId(), 1, resource.getType(), 1, getAdapterPosition());
                            }
                        });

                        btAlready.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                menuPopup.dismiss();
                                submitAction(context, resource.getPointId(), resource.getVideoId(), 1, resource.getType(), 2, getAdapterPosition());
                            }
                        });

                        btNotCare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                menuPopup.dismiss();
                                submitAction(context, resource.getPointId(), resource.getVideoId(), 1, resource.getType(), 3, getAdapterPosition());
                            }
                        });
                    }

                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Called before the branch. Both paths later call onActionEnd; the video path
                    // does so once the server replies or fails.
                    callback.onActionStart();

                    final RecommendBean.DataBean.ResourceListBean bean = resources.get(position);

                    if (bean.getType() == TYPE_EXERCISE) {
                        //试题
                        Intent intent = new Intent(context, RecommendH5Activity.class);
                        // The point name is URL-encoded and joined with '&', so the page URL is
                        // expected to already carry a query string. A name "a b" is added as
                        // pointName=a%20b.
                        intent.putExtra("url",bean.getPageUrl()+"&pointName="+ Uri.encode(bean.getPointName()));
                        context.startActivity(intent);
                        callback.onActionEnd();
                    } else {
                        //视频

                        ApiRequests.getPlayUrl(context, bean.getVideoId(), bean.getPointId(), new BaseHttpTask() {
                            @Override
                            public void onMessage(String message) {
                                // Ends the busy state first, whatever the reply holds. A reply
                                // without a result field, or one that is not valid JSON, then does
                                // nothing further.
                                callback.onActionEnd();
                                try {
                                    JSONObject json = new JSONObject(message);
                                    if (json.has("result")) {
                                        int result = json.getInt("result");
                                        // The two special codes go to onStatusChecked as true and
                                        // false. Code 1 opens the video page with the plain page
                                        // URL and a video type extra. Any other code shows the
                                        // server's msg, or a default message when msg is absent.
                                        if (result == -60002) {
                                            callback.onStatusChecked(true);
                                        } else if (result == -60003) {
                                            callback.onStatusChecked(false);
                                        } else if (result == 1) {
                                            //播放视频
                                            Intent intent = new Intent(context, RecommendH5Activity.class);
                                            intent.putExtra("url",bean.getPageUrl());
                                            intent.putExtra("type","video");
                                            context.startActivity(intent);
                                        }else{
                                            String msg = json.optString("msg","出错了");
                                            ToastUtil.showShortToast(context,msg);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onProgress(long progress, long total, boolean done) {

                            }

                            @Override
                            public void onResult(HttpException error, String message) {
                                // The failure path shows a fixed error toast, then ends the busy
                                // state.
                                ToastUtil.showShortToast(context,"获取播放地址出错");
                                callback.onActionEnd();
                            }

                        });


                    }


                }
            });

        }

        /**
         * 提交用户行为
         */
        private void submitAction(Context context, int pointId, int videoId, int clientType, int resourceType, int actionType, final int position) {
            // -1 is RecyclerView.NO_POSITION, meaning the holder no longer maps to an adapter
            // item. In that case nothing is sent and the lock is left as it is.
            if (position != -1) {
                // Locked before the request so no other menu opens while it runs; both response
                // paths release it.
                clickLocked = true;
                EttApiClient.sendFeedback(context, pointId, videoId, clientType, resourceType, actionType, new BaseHttpTask() {
                    @Override
                    public void onMessage(String msg) {
                        releaseClickLock();

                        try {
                            JSONObject json = new JSONObject(msg);

                            if (json.has("result")) {
                                int result = json.getInt("result");
                                // msg is read before result is checked. A reply lacking msg throws
                                // here and lands in the catch, which skips both the callback and
                                // the toast even when result is 1.
                                String message = json.getString("msg");
                                if (result == 1) {
                                    if (callback != null) {
                                        // Reports the position captured when the button was
                                        // pressed.
                                        callback.onChoiceSelected(position);
                                    }
                                } else {
                                    ToastUtil.showShortToast(RecommendAdapter.this.context, message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onProgress(long progress, long total, boolean done) {

                    }

                    @Override
                    public void onResult(HttpException error, String message) {
                        releaseClickLock();
                    }
                });
            }
        }

        /**
         * Clears the lock 500 ms later on the UI thread, through the row view's message queue, so
         * quick repeat taps right after a response are still ignored.
         */
        private void releaseClickLock() {
            itemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 500);
        }

    }

    /**
     * Hooks for the host. Start and end bracket a row tap's work, and onChoiceSelected gets the
     * position of an accepted feedback choice. onStatusChecked gets the outcome of the two special
     * play-URL result codes.
     */
    public interface RecommendCallback {
        void onActionStart();

        void onActionEnd();

        void onChoiceSelected(int index);

        void onStatusChecked(boolean registered);
    }

    public void setCallback(RecommendCallback callback) {
        this.callback = callback;
    }

}
