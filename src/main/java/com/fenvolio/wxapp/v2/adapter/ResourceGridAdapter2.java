/*
 * Grid adapter showing one image per ResourcesData URL, in a mode fixed at construction. In
 * single-image mode only oneImageView is visible. Otherwise the image sits in a frame whose
 * background takes the v2_line_d9 color. Both constructors copy the list but share the
 * ResourcesData objects.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;

import java.util.ArrayList;
import java.util.List;

public class ResourceGridAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;

    private List<ResourcesData> resources;

    /**
     * Stays false when the two-argument constructor is used. No setter exists, so the mode never
     * changes after construction.
     */
    private boolean singleImage = false;

    public ResourceGridAdapter2(List<ResourcesData> items, Context context) {
        inflater = LayoutInflater.from(context);
        resources = new ArrayList<>();
        for (ResourcesData data : items) {
            resources.add(data);
        }
    }

    public ResourceGridAdapter2(List<ResourcesData> items, Context context, boolean singleImage) {
        this.singleImage = singleImage;
        inflater = LayoutInflater.from(context);
        resources = new ArrayList<>();
        for (ResourcesData data : items) {
            resources.add(data);
        }
    }

    /**
     * Replaces the list with a copy and redraws. A null argument throws in the loop.
     */
    public void setResources(List<ResourcesData> items) {
        resources = new ArrayList<>();
        for (ResourcesData data : items) {
            resources.add(data);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live internal list.
     */
    public List<ResourcesData> getResources2() {
        return resources;
    }

    @Override
    public int getCount() {
        return resources != null ? resources.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ResourceHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_grid_task_answer, null);

            holder = new ResourceHolder();

            holder.frameView = convertView.findViewById(R.id.frame_view);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_view);
            holder.oneImageView = (ImageView) convertView.findViewById(R.id.one_img);

            convertView.setTag(holder);

        } else {
            holder = (ResourceHolder) convertView.getTag();
        }

        ResourcesData resourcesData = resources.get(position);

        // Each branch sets all three visibilities, so a cell's look does not depend on the
        // layout's defaults.
        if (singleImage) {
            holder.oneImageView.setVisibility(View.VISIBLE);
            holder.frameView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            ImageHelper.displayImage(resourcesData.getResourceUrl(), holder.oneImageView);
        } else {
            holder.oneImageView.setVisibility(View.GONE);
            holder.frameView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            ImageHelper.displayImage(resourcesData.getResourceUrl(), holder.imageView);
            // The frame color is set on every bind in framed mode.
            holder.frameView.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.v2_line_d9));
        }

        return convertView;
    }

    /**
     * Cached child views, kept in the cell's tag.
     */
    class ResourceHolder {
        public View frameView;
        public ImageView imageView;
        public ImageView oneImageView;
    }

}
