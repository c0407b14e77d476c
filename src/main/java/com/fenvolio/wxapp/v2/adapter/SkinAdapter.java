/*
 * Shows the downloadable skins in a grid, each cell with a name, a preview image and one action
 * button whose label and behavior follow a small state machine driven by updateState. The skin in
 * use is remembered in SharedPrefs under "skin_tag" as its name, and null there means the default
 * skin. Downloaded skins are kept as zip files at FileUtil's cache path for their URL. Pressing
 * the button either downloads a missing zip, or unzips a cached one into the skin directory, saves
 * the tag and notifies OnSkinChangedListener. Running downloads are tracked per URL so the same
 * skin is not fetched twice at once.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DownloadTask;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.SkinBean;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 显示皮肤列表的适配器
 */
public class SkinAdapter extends BaseAdapter {

    private List<SkinBean.SkinListData.SkinData> skins;
    private LayoutInflater inflater;
    private OnSkinChangedListener listener;
    /**
     * Maps a skin URL to its running DownloadTask; the entry is removed when the download reports
     * success.
     */
    private HashMap<String, DownloadTask> downloadTasks = new HashMap<>();

    /**
     * Copies the given list so setSkins never changes the caller's list; a null list throws.
     */
    public SkinAdapter(List<SkinBean.SkinListData.SkinData> skins, Context context, OnSkinChangedListener listener) {
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);

        this.skins = new ArrayList<>();
        for (SkinBean.SkinListData.SkinData data : skins) {
            this.skins.add(data);
        }
    }

    public void setSkins(List<SkinBean.SkinListData.SkinData> skins) {
        this.skins = new ArrayList<>();
        for (SkinBean.SkinListData.SkinData data : skins) {
            this.skins.add(data);
        }

        notifyDataSetChanged();
    }

    public List<SkinBean.SkinListData.SkinData> getSkins() {
        return skins;
    }

    @Override
    public int getCount() {
        return skins != null ? skins.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return skins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkinViewHolder holder;

        if (null == convertView) {
            convertView = inflater.inflate(R.layout.v2_item_grid_skin, null);
            holder = new SkinViewHolder();
            holder.skinName = (TextView)convertView.findViewById(R.id.txt_name);
            holder.skinImage = (ImageView)convertView.findViewById(R.id.img_view);
            holder.actionButton = (Button)convertView.findViewById(R.id.btn_down);
            convertView.setTag(holder);
        } else {
            holder = (SkinViewHolder)convertView.getTag();
        }

        final SkinBean.SkinListData.SkinData skin = skins.get(position);
        // Records which skin this recycled holder shows now, so download callbacks started for an
        // earlier skin can tell that the holder has moved on.
        holder.skin = skin;
        holder.skinName.setText(skin.getSkinName());

        if(position == getCount()-1){
            ImageHelper.displayImage(skin.getSkinPic(), holder.skinImage);
        }else {
            ImageHelper.displayImage(skin.getSkinPic(), holder.skinImage);
        }

        // The default skin shows as in use when no tag is stored and as usable otherwise. Any
        // other skin is in use when the tag equals its name, usable when its zip is already
        // cached, and downloadable otherwise.
        String tagSkinName = SharedPrefs.getString2(inflater.getContext(), "skin_tag", null);
        if (skin.isDefault()) {
            if (tagSkinName == null) {
                updateState(holder, skin, 1);
            } else {
                updateState(holder, skin, 4);
            }
        } else {
            if (tagSkinName != null && tagSkinName.equals(skin.getSkinName())) {
                updateState(holder, skin, 1);
            } else if (new File(FileUtil.getCachePath(skin.getSkinUrl(), inflater.getContext())).exists()) {
                updateState(holder, skin, 4);
            } else {
                updateState(holder, skin, 2);
            }
        }

        return convertView;
    }

    /**
     * @param state 1表示「使用中」,2表示「下载」,3表示「下载中」,4表示「使用」
     */
    private void updateState(final SkinViewHolder holder, final SkinBean.SkinListData.SkinData skin, int state) {
        // The color is reset on every call because a recycled button may still carry the in-use
        // color set by state 1.
        holder.actionButton.setTextColor(inflater.getContext().getResources().getColor(R.color.c0));
        switch (state) {
            case 1:
                holder.actionButton.setText(inflater.getContext().getResources().getText(R.string.tag_skin_using));
                holder.actionButton.setTextColor(inflater.getContext().getResources().getColor(R.color.f3));
                holder.actionButton.setEnabled(false);
                break;
            case 2:
                holder.actionButton.setText(inflater.getContext().getResources().getText(R.string.tag_skin_use));
                holder.actionButton.setEnabled(true);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled before the download starts, so repeated taps
                        // cannot queue more requests from this cell.
                        updateState(holder, skin, 3);
                        startDownload(holder, skin);
                    }
                });
                break;
            case 3:
                // Only disables the button; the label stays as it was until onProgress rewrites
                // it.
                holder.actionButton.setEnabled(false);
                break;
            case 4:
                holder.actionButton.setText(inflater.getContext().getResources().getText(R.string.tag_skin_use));
                holder.actionButton.setEnabled(true);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //直接使用皮肤
                        if (skin.isDefault() || new File(FileUtil.getCachePath(skin.getSkinUrl(), inflater.getContext())).exists()) {

                            // Removes the previously unpacked skin folder first so files from an
                            // older skin never mix with the new one; for the default skin nothing
                            // is unpacked afterwards.
                            FileUtil.deleteFile(FileUtil.getDirectory(inflater.getContext(), "skin") + "/skin/");

                            if (!skin.isDefault()) {
                                try {
                                    // A zip that fails to unpack is deleted from the cache and the
                                    // cell goes back to the download state, so the next tap
                                    // fetches it again.
                                    FileUtil.unzip(new File(FileUtil.getCachePath(skin.getSkinUrl(), inflater.getContext())), FileUtil.getDirectory(inflater.getContext(), "skin"));
                                } catch (IOException e) {
                                    Logger.logError(e.toString());
                                    ToastUtil.showShortToastRes(inflater.getContext(), R.string.tag_skin_zip_fail);
                                    FileUtil.deleteFile(FileUtil.getCachePath(skin.getSkinUrl(), inflater.getContext()));
                                    updateState(holder, skin, 2);
                                    return;
                                }
                            }

                            // The skin is marked in use and its name stored only after unpacking
                            // succeeds; storing null selects the default skin, matching how
                            // getView reads the tag.
                            updateState(holder, skin, 1);
                            if (!skin.isDefault()) {
                                SharedPrefs.putString(inflater.getContext(), "skin_tag", skin.getSkinName());
                            } else {
                                SharedPrefs.putString(inflater.getContext(), "skin_tag", null);
                            }

                            listener.onSkinChanged();
                        } else {
                            // Reached when the cached zip is gone by click time, so the cell
                            // offers the download again.
                            updateState(holder, skin, 2);
                        }
                    }
                });

                break;
        }
    }

    /**
     * The callbacks capture this holder and skin, and write progress and failures to the holder
     * only while it still shows that skin. Success applies the skin, which redraws the whole list.
     */
    private void startDownload(final SkinViewHolder holder, final SkinBean.SkinListData.SkinData skin) {
        final String url = skin.getSkinUrl();
        // A new task starts only when none is stored for this URL or the stored one has stopped
        // downloading.
        if (downloadTasks.get(url) == null || downloadTasks.get(url).downloading == false) {
            DownloadTask downloadTask = new DownloadTask(inflater.getContext(), 2, new BaseHttpTask() {
                @Override
                public void onResult(HttpException error, String txt) {
                    // Failure resets the cell to download only if the holder still shows this
                    // skin; the toast appears either way.
                    if (holder.skin == skin) {
                        updateState(holder, skin, 2);
                    }
                    ToastUtil.showShortToastRes(inflater.getContext(), R.string.tag_skin_down_fail);
                }

                @Override
                public void onProgress(long current, long total, boolean uploading) {
                    if (uploading && holder.skin == skin) {
                        holder.actionButton.setText(total + "%");
                    }
                }

                @Override
                public void onMessage(String content) {
                    // The entry is dropped so a later download of the same URL can start, and
                    // performClick then runs the state 4 listener set just before it.
                    downloadTasks.remove(url);
                    updateState(holder, skin, 4);
                    holder.actionButton.performClick();
                }
            });
            downloadTask.execute(new String[]{url});
            downloadTasks.put(url, downloadTask);
        }
    }

    /**
     * Per-cell view cache stored as the convertView tag, plus the skin the cell currently shows.
     */
    class SkinViewHolder {
        public TextView skinName;
        public ImageView skinImage;
        public Button actionButton;
        public SkinBean.SkinListData.SkinData skin;
    }

    /**
     * 回调接口
     */
    public interface OnSkinChangedListener {

        public void onSkinChanged();

    }
}
