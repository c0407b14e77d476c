/*
 * Shows a grid of images with one cell per ResourcesData, loading each cell's image from its
 * resource URL. The adapter keeps its own copy of the list, which setResources replaces before
 * redrawing.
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

/**
 * show data adapter
 *
 */
public class ResourceGridAdapter extends BaseAdapter {
    private List<ResourcesData> resources;
    private LayoutInflater inflater;

    /**
     * Copies the list so that changes to the caller's list do not alter the grid; a null list
     * throws in the loop.
     */
    public ResourceGridAdapter(List<ResourcesData> resources, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.resources = new ArrayList<>();
        for (ResourcesData data : resources) {
            this.resources.add(data);
        }
    }

    public void setResources(List<ResourcesData> resources) {
        this.resources = new ArrayList<>();
        for (ResourcesData data : resources) {
            this.resources.add(data);
        }
        this.notifyDataSetChanged();
    }

    public List<ResourcesData> getResources() {
        return resources;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (resources != null) {
            size = resources.size();
        }
        return size;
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
        ResourceViewHolder holder;
        if (convertView == null) {
            // The holder caches the cell's single ImageView so recycled cells skip the lookup.
            convertView = inflater.inflate(R.layout.v2_item_grid_show, null);
            holder = new ResourceViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_view);
            convertView.setTag(holder);
        } else {
            holder = (ResourceViewHolder) convertView.getTag();
        }

        // The image is set on every bind, so a recycled cell is overwritten with the URL at its
        // new position.
        ImageHelper.displayImage(resources.get(position).getResourceUrl(), holder.imageView);

        return convertView;
    }

    class ResourceViewHolder {
        public ImageView imageView;
    }
}
