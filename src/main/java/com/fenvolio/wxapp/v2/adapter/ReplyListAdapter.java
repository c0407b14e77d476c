/*
 * Binds replies into list rows, where each row is either a category title or a full reply with
 * avatar, role badge, praise names, foldable text, attached images and a nested list of secondary
 * replies. The adapter holds its own copy of the replies: setReplies replaces it, addReplies
 * appends to it, and both trigger a redraw. Every user action in a row goes to one
 * OnReplyActionListener, which is also handed to each nested SecondaryReplyAdapter2. Folding of
 * long text depends on the public expanded flag and on a delayed line-count check. Collapsing a
 * reply reports a scroll offset through OnOffsetChangedListener when one is set.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;
import com.fenvolio.wxapp.frame.xhttp.bean.SecondaryReplyData;

import java.util.ArrayList;
import java.util.List;

/**
 * reply list adapter
 *
 */
public class ReplyListAdapter extends BaseAdapter {

    private List<ReplyData> replies;
    private LayoutInflater inflater;
    /**
     * Receives every click from rows and nested lists; the click handlers call it without a null
     * check.
     */
    private OnReplyActionListener listener;
    /**
     * When true, every reply body is shown in full and the fold toggle is hidden; it is read when
     * a row binds, so a change takes effect on the next bind.
     */
    public boolean expanded;
    /**
     * Pixel height removed by the last collapse, computed in foldContent's collapse handler.
     */
    private int scrollOffset;
    private OnOffsetChangedListener offsetListener;

    /**
     * Copies the list so that later changes to the caller's list do not affect the rows.
     */
    public ReplyListAdapter(List<ReplyData> replies, Context context, OnReplyActionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.replies = new ArrayList<>();
        for (ReplyData reply : replies) {
            this.replies.add(reply);
        }
    }

    /**
     * Optional; without it, collapsing a reply reports no scroll change.
     */
    public void setOffsetListener(OnOffsetChangedListener offsetListener) {
        this.offsetListener = offsetListener;
    }

    public void setReplies(List<ReplyData> replies) {
        // A new list replaces the old one, so a list returned earlier by getReplies is no longer
        // the one shown.
        this.replies = new ArrayList<>();
        for (ReplyData reply : replies) {
            this.replies.add(reply);
        }
        this.notifyDataSetChanged();
    }

    public void addReplies(List<ReplyData> replies) {
        this.replies.addAll(replies);
        this.notifyDataSetChanged();
    }

    public List<ReplyData> getReplies() {
        return replies;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (replies != null) {
            size = replies.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is replaced or extended.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ReplyViewHolder holder;
        if (convertView == null) {
            // The row is inflated with a null root, so the layout's root params are dropped and
            // the list view supplies default ones.
            convertView = inflater.inflate(R.layout.v2_item_list_show, null);
            holder = new ReplyViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.head_photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.txt_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.txt_content);
            holder.userTypeIcon = (ImageView) convertView.findViewById(R.id.user_type_img);
            holder.foldView = (TextView) convertView.findViewById(R.id.txt_show);
            holder.deleteView = (TextView) convertView.findViewById(R.id.txt_del);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.img_deal);
            holder.fromClassIcon = (ImageView) convertView.findViewById(R.id.iv_from_class);
            holder.fromSquareIcon = (ImageView) convertView.findViewById(R.id.iv_from_square);

            holder.replyImage = (ImageView)convertView.findViewById(R.id.reply_img);
            holder.replyGrid = (GridView)convertView.findViewById(R.id.reply_gridview);

            holder.praiseView = convertView.findViewById(R.id.praise_view);
            holder.praiseText = (TextView)convertView.findViewById(R.id.txt_parise);

            holder.secondaryList = (ListView)convertView.findViewById(R.id.secondary_list);

            holder.titleView = convertView.findViewById(R.id.title_view);
            holder.bodyView = convertView.findViewById(R.id.body_view);

            holder.titleHint = (TextView) convertView.findViewById(R.id.title_hint);
            holder.titlePhoto = (ImageView) convertView.findViewById(R.id.title_photo);

            // The holder is kept on the view so recycled rows skip the lookups above.
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }

        // Both image views are reset first, because only a type 3 reply with resources turns one
        // back on; without this, a recycled row would keep its previous reply's images.
        holder.replyImage.setVisibility(View.GONE);
        holder.replyGrid.setVisibility(View.GONE);


        final ReplyData reply = replies.get(position);

        //如果是类别标题
        if(reply.getReplyType()==-1){
            // Type -1 marks a category title row: the title text comes from replyTitle, the photo
            // URL is read from replyContent, and the reply body is hidden.
            holder.titleView.setVisibility(View.VISIBLE);
            holder.bodyView.setVisibility(View.GONE);
            holder.titleHint.setText(reply.getReplyTitle());
            ImageHelper.displayImageWithRes(reply.getReplyContent(),holder.titlePhoto, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);

        }else{
            holder.titleView.setVisibility(View.GONE);
            holder.bodyView.setVisibility(reply.getUserInfo() != null ? View.VISIBLE : View.GONE);
            // With null user info nothing below runs, so the body is hidden.
            if(reply.getUserInfo()!=null){

                // Clicking the avatar passes the author's id to onUserClick.
                ImageHelper.displayImageWithRes(reply.getUserInfo().getUserPhoto(), holder.avatar, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUserClick(reply.getUserInfo().getUserId());
                    }
                });

                // userType 6 gets the parent badge, 1 and 2 get the teacher badge, and any other
                // value gets a placeholder.
                switch (reply.getUserInfo().getUserType()) {
                    case 6:
                        holder.userTypeIcon.setImageResource(R.drawable.parent_identity);
                        break;
                    case 1:
                    case 2:
                        holder.userTypeIcon.setImageResource(R.drawable.teacher_identity);
                        break;
                    default:
                        holder.userTypeIcon.setImageResource(R.drawable.base_not_img);
                        break;

                }

                //赞
                if( reply.getPriseNum() == 0 || reply.getPriseUserList() == null){
                    // The praise strip is hidden when the count is 0 or no praise list is
                    // supplied; otherwise the names are joined into praiseText.
                    holder.praiseView.setVisibility(View.GONE);
                }else{
                    holder.praiseView.setVisibility(View.VISIBLE);
                    // The text starts with an inline image tag that FaceHelper's image getter
                    // resolves; the names are appended after it.
                    holder.praiseText.setText(Html.fromHtml("<img src='2130838362'/>", FaceHelper.createImageGetter(inflater.getContext()), null));
                    String temp = null;
                    // An entry whose jid matches the current user's jid is shown with the locally
                    // stored user name, defaulting to "我", instead of the name sent with the
                    // praise.
                    String myjid = DesCrypto.getJid(inflater.getContext());
                    for ( ReplyData.PriseUserData praiseUser: reply.getPriseUserList()){
                        // A null temp marks the first name, which is prefixed with a tab; each
                        // later name gets the "、 " separator. For names A and B the text is "\tA、
                        // B".
                        if(temp == null ){
                            temp = "";
                            if(praiseUser.getPriseUserJid().equals(myjid)) {
                                temp += "\t"+SharedPrefs.getString2(inflater.getContext(), "user_name","我");
                            } else {
                                temp += "\t"+praiseUser.getPriseUserName();
                            }
                        }else{
                            if(praiseUser.getPriseUserJid().equals(myjid)) {
                                temp += "、 "+SharedPrefs.getString2(inflater.getContext(), "user_name","我");
                            } else {
                                temp += "、 "+praiseUser.getPriseUserName();
                            }
                        }
                    }

                    // An empty praise list leaves temp null, so it is set to empty before the
                    // suffix and append.
                    if (temp == null) {
                        temp = "";
                    }
                    // Counts above 8 add a total suffix after the listed names, so 12 praises
                    // append "等12人".
                    if(reply.getPriseNum() > 8 ){
                        temp += "等"+reply.getPriseNum()+"人";
                    }
                    holder.praiseText.append(temp);

                }

                holder.nameView.setText(reply.getUserInfo() != null ? reply.getUserInfo().getUserName() : "未知的X先生");
                holder.timeView.setText(reply.getReplyTime());
                // Only the current user's own reply gets the delete action and the origin icons;
                // the user id must be non-null for this comparison.
                if (reply.getUserInfo().getUserId().equals(DesCrypto.getJid(inflater.getContext()))) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                    holder.deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDeleteClick(reply);
                        }
                    });

                    // from 0 shows both origin icons, 1 only the square icon, 2 only the class
                    // icon, and any other value neither.
                    if (reply.getFrom() == 0) {
                        holder.fromSquareIcon.setVisibility(View.VISIBLE);
                        holder.fromClassIcon.setVisibility(View.VISIBLE);
                    }  else if (reply.getFrom() == 1) {
                        holder.fromSquareIcon.setVisibility(View.VISIBLE);
                        holder.fromClassIcon.setVisibility(View.GONE);
                    }  else if (reply.getFrom() == 2) {
                        holder.fromSquareIcon.setVisibility(View.GONE);
                        holder.fromClassIcon.setVisibility(View.VISIBLE);
                    }  else {
                        holder.fromSquareIcon.setVisibility(View.GONE);
                        holder.fromClassIcon.setVisibility(View.GONE);
                    }
                } else {
                    // Hidden explicitly so that a recycled row from the user's own reply does not
                    // keep its delete button or icons.
                    holder.deleteView.setVisibility(View.GONE);
                    holder.fromSquareIcon.setVisibility(View.GONE);
                    holder.fromClassIcon.setVisibility(View.GONE);
                }

                // A final copy of the holder lets the anonymous click handlers reach its views.
                final ReplyViewHolder holderRef = holder;
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMoreClick(holderRef.moreButton, reply);
                    }
                });

                // Face codes in the content are parsed; on failure the raw content is set as plain
                // text.
                try {
                    FaceHelper.setSmallFaceText(inflater.getContext(), holder.contentView, reply.getReplyContent());
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.contentView.setText(reply.getReplyContent());
                }
                // The body starts capped at 6 lines; foldContent then decides whether a toggle is
                // needed.
                holder.contentView.setMaxLines(6);
                foldContent(holder);



                // Only type 3 carries images; every other type leaves both image views hidden by
                // the reset above.
                switch (reply.getReplyType()){
                    case 3:

                        if(reply.getResourceList()==null||reply.getResourceList().size()==0){

                        }else if(reply.getResourceList().size()==1){

                            // A single resource goes to the large image view, and clicking it
                            // opens index 0.
                            holder.replyImage.setVisibility(View.VISIBLE);
                            holder.replyGrid.setVisibility(View.GONE);

                            ImageHelper.displayImage(reply.getResourceList().get(0).getResourceUrl(),holder.replyImage);

                            holder.replyImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.onImageClick(holderRef.replyImage,reply.getResourceList(),0);
                                }
                            });


                        }else if(reply.getResourceList().size()>0){
                            // The column count follows the number of resources: 2 columns for up
                            // to 4 and 3 columns for 5 or more, so 4 images form a 2 by 2 grid.
                            holder.replyGrid.setVisibility(View.VISIBLE);
                            holder.replyImage.setVisibility(View.GONE);

                            //根据不同的资源数量来构件gridview
                            ResourceGridAdapter2 resAdapter = null;
                            if (reply.getResourceList().size() == 1) {
                                holder.replyGrid.setNumColumns(1);
                                resAdapter = new ResourceGridAdapter2(reply.getResourceList(), inflater.getContext(), true);
                            } else if (reply.getResourceList().size() < 5) {
                                holder.replyGrid.setNumColumns(2);
                                resAdapter = new ResourceGridAdapter2(reply.getResourceList(), inflater.getContext());
                            } else {
                                holder.replyGrid.setNumColumns(3);
                                resAdapter = new ResourceGridAdapter2(reply.getResourceList(), inflater.getContext());
                            }
                            // A new grid adapter is set on every bind, so a recycled row never
                            // shows the previous reply's images.
                            holder.replyGrid.setAdapter(resAdapter);


                            // A grid click reports the tapped index within the reply's resource
                            // list.
                            holder.replyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    listener.onImageClick(holderRef.replyGrid,reply.getResourceList(),position);
                                }
                            });

                        }else{

                            holder.replyGrid.setVisibility(View.GONE);
                            holder.replyImage.setVisibility(View.GONE);
                        }

                        break;

                }
                // The nested list is hidden when there are no secondary replies; otherwise it gets
                // a fresh adapter that shares this listener.
                if(reply.getSecondaryReplyList()==null||reply.getSecondaryReplyList().size()==0){
                    holder.secondaryList.setVisibility(View.GONE);
                }else{

                    final SecondaryReplyAdapter2 adapter = new SecondaryReplyAdapter2(reply.getSecondaryReplyList(),inflater.getContext(),listener);
                    holder.secondaryList.setVisibility(View.VISIBLE);
                    holder.secondaryList.setAdapter(adapter);
                    holder.secondaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The clicked item is read from the nested adapter's data, so position
                            // indexes the secondary reply list.
                            listener.onSecondaryClick(reply, adapter.getData().get(position), position);
                        }
                    });
                    holder.secondaryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            listener.onSecondaryLongClick(reply, adapter.getData().get(position));
                            // Returning true consumes the long press so that no item click follows
                            // it.
                            return true;
                        }
                    });

                }
            }
        }





        return convertView;
    }

    /**
     * Sets up the fold toggle for one row. Expanded mode is handled at once. Otherwise the check
     * is posted 50 ms later on a Handler, so the TextView has laid out its text and getLineCount
     * has a value. maxLines holds the state: 6 means collapsed and anything else means open. Each
     * toggle flips maxLines and calls foldContent again to relabel itself.
     */
    private void foldContent(final ReplyViewHolder holder) {
        if (expanded) {
            // Expanded mode lifts the cap and hides the toggle.
            holder.contentView.setMaxLines(1000);
            holder.foldView.setVisibility(View.GONE);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // More than 6 lines under a cap of 6 means the text is cut, so the toggle
                    // offers to show all of it.
                    if (holder.contentView.getLineCount() > 6 && holder.contentView.getMaxLines() == 6) {
                        holder.foldView.setVisibility(View.VISIBLE);
                        holder.foldView.setText(inflater.getContext().getResources().getString(R.string.tag_all));
                        holder.foldView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.contentView.setMaxLines(1000);
                                foldContent(holder);
                            }
                        });
                    } else if (holder.contentView.getLineCount() > 6 && holder.contentView.getMaxLines() != 6) {
                        // More than 6 lines with the cap lifted means the text is open, so the
                        // toggle offers to collapse it.
                        holder.foldView.setVisibility(View.VISIBLE);
                        holder.foldView.setText(inflater.getContext().getResources().getString(R.string.tag_little));
                        holder.foldView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.contentView.setMaxLines(6);
                                foldContent(holder);
                                if (offsetListener != null) {
                                    int lcount = holder.contentView.getLineCount();
                                    int lheight = holder.contentView.getLineHeight();
                                    // The offset is the height of the lines beyond 6: with lcount
                                    // 10 and lheight 40 px, (10 - 6) * 40 = 160 is reported as
                                    // -160.
                                    scrollOffset = (lcount - 6) * lheight;
                                    Log.d("aaa", scrollOffset+" lcnt:"+lcount+" lhgh:"+lheight);
                                    offsetListener.onOffsetChanged(-scrollOffset);
                                }
                            }
                        });
                    } else {
                        // Text of 6 lines or fewer needs no toggle.
                        holder.foldView.setVisibility(View.GONE);
                    }
                }
            }, 50);

        }
    }

    /**
     * Callbacks for row actions; onImageClick gets the tapped view, the reply's resource list and
     * the selected index.
     */
    public interface OnReplyActionListener {
        void onDeleteClick(ReplyData reply);
        void onMoreClick(View anchor, ReplyData reply);
        void onSecondaryClick(ReplyData mainReply, SecondaryReplyData secReply, int position);
        void onSecondaryLongClick(ReplyData mainReply, SecondaryReplyData secReply);
        void onUserClick(String userJid);
        void onResourceClick(List<ResourcesData> rlist, int selectedIndex);

        void onImageClick(View view, List<ResourcesData> resources, int selected);
    }

    /**
     * Receives the negative pixel offset computed when a reply collapses.
     */
    public interface OnOffsetChangedListener {
        void onOffsetChanged(int offset);
    }

    /**
     * Caches one row's child views so that binding a recycled row reuses them.
     */
    class ReplyViewHolder {

        public ImageView avatar;
        public ImageView userTypeIcon;
        public ImageView fromClassIcon;
        public ImageView fromSquareIcon;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public TextView foldView;
        public TextView deleteView;
        public ImageView replyImage;
        public ImageView moreButton;
        public GridView replyGrid;

        public View praiseView;
        public TextView praiseText;

        public ListView secondaryList;

        public View titleView;
        public View bodyView;

        public TextView titleHint;
        public ImageView titlePhoto;
    }
}
