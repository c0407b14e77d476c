/*
 * Lists teachers with name, info text and photo, using a private copy of the list that setTeachers
 * replaces and getTeachers returns. Rows are reused through a view holder stored in the view's
 * tag. The photo goes through ImageHelper with a default user image.
 */
package com.fenvolio.wxapp.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherInfoData;

import java.util.ArrayList;
import java.util.List;

public class TeacherInfoAdapter extends ArrayAdapter<TeacherInfoData> {

	private LayoutInflater inflater;
	List<TeacherInfoData> teachers;
	Context context;
	
	public TeacherInfoAdapter(Context context, List<TeacherInfoData> teachers) {
		super(context, 0, teachers);
		inflater = LayoutInflater.from(context);
		this.context = context;
		// The list is copied here; a null list leaves teachers null, so getCount would throw.
		setTeachers(teachers);
	}

	public void setTeachers(List<TeacherInfoData> teachers){
		if (teachers != null) {
			this.teachers = new ArrayList<TeacherInfoData>();
			for(TeacherInfoData teacher : teachers){
				this.teachers.add(teacher);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the internal copy itself, so edits made through it change what the list shows once
	 * it is redrawn.
	 */
	public List<TeacherInfoData> getTeachers() {
		return teachers;
	}

	@Override
	public int getCount() {
		return teachers.size();
	}

	@Override
	public TeacherInfoData getItem(int position) {
		return teachers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeacherInfoData teacher = teachers.get(position);
		TeacherInfoViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.base_frame_item_list_teacher_info, null);
			holder = new TeacherInfoViewHolder();
			holder.nameTxt = (TextView)convertView.findViewById(R.id.name_txt);
			holder.infoTxt = (TextView)convertView.findViewById(R.id.info_txt);
			holder.iconView = (ImageView)convertView.findViewById(R.id.icon_view);
			holder.lineView = convertView.findViewById(R.id.line_view);
			convertView.setTag(holder);
		} else {
			holder = (TeacherInfoViewHolder)convertView.getTag();
		}

		holder.nameTxt.setText(teacher.name);
		holder.infoTxt.setText(teacher.info);
		// The same default drawable is passed as both image resource arguments.
		ImageHelper.displayImageWithRes(teacher.photo, holder.iconView, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
		
		//只在最后一个显示线
		if (position >= teachers.size() - 1) {
			// With 5 teachers, only position 4 passes 4 >= 4 and shows the line. The else branch
			// must hide it because a recycled row may have shown it before.
			holder.lineView.setVisibility(View.VISIBLE);
		} else {
			holder.lineView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class TeacherInfoViewHolder {
		public TextView nameTxt;
		public TextView infoTxt;
		public View lineView;
		public ImageView iconView;
	}
}
