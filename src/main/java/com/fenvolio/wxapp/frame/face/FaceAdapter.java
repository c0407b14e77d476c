/*
 * Supplies square grid cells for a face picker: each cell is inflated from a layout or reused,
 * sized to imageSize on both sides, and shows the drawable whose resource id is stored as a
 * decimal string under the entry's "resource" key. The image inside takes 60% of the cell's side
 * and is centred in it.
 */
package com.fenvolio.wxapp.frame.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvolio.wxapp.R;

import java.util.HashMap;
import java.util.List;

public class FaceAdapter extends ArrayAdapter{
	/**
	 * This is the same list handed to the superclass, and count and lookups read it directly, so
	 * changes to the list show up on the next redraw.
	 */
	List<HashMap<String, String>> faces;
	/**
	 * Edge length of each cell in pixels; FaceHelper passes a seventh of the screen width.
	 */
	int imageSize;
	
	public FaceAdapter(Context context, List<HashMap<String, String>> faces, int imageSize){
		super(context, 0, faces);
		this.faces = faces;
		this.imageSize = imageSize;
	}

	@Override
	public int getCount() {
		return faces.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if(view == null){
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(R.layout.base_frame_item_grid_face, parent, false);
		}
		
		View faceView = view.findViewById(R.id.face_view);
        // The size is reapplied on every call, including for recycled views, so a reused cell
        // always matches the current imageSize.
        AbsListView.LayoutParams faceViewParam = new AbsListView.LayoutParams(imageSize, imageSize);
        faceView.setLayoutParams(faceViewParam);
        
        HashMap<String, String> face = faces.get(position);
        // Throws NumberFormatException if the value is missing or not a number.
        int resourceId = Integer.parseInt(face.get("resource"));
        
        ImageView faceImg = (ImageView) view.findViewById(R.id.face_img);
        // For example, an imageSize of 154 gives (int) 92.4 = 92 pixels per side.
        RelativeLayout.LayoutParams faceImgParam = new RelativeLayout.LayoutParams((int)(imageSize * 0.6), (int)(imageSize * 0.6));
        faceImgParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        faceImg.setLayoutParams(faceImgParam);
        
        faceImg.setImageResource(resourceId);
        
        return view;
	}
}
