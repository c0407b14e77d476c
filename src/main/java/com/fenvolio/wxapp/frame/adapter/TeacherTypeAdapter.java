/*
 * Lists subject types and highlights the one whose type_id equals selectedTypeId, which becomes
 * the first type's id whenever a non-empty list is set. setSelectedTypeId does not call
 * notifyDataSetChanged, so the highlight changes only after the caller redraws. The adapter holds
 * a private copy of the types and recycles rows through a view holder.
 */
package com.fenvolio.wxapp.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherTypeData;

import java.util.ArrayList;
import java.util.List;

public class TeacherTypeAdapter extends ArrayAdapter<TeacherTypeData> {

	private LayoutInflater inflater;
	List<TeacherTypeData> types;
	Context context;
	
	/** 选中的学科类型id */
	String selectedTypeId;
	
	public TeacherTypeAdapter(Context context, List<TeacherTypeData> types) {
		super(context, 0, types);
		inflater = LayoutInflater.from(context);
		this.context = context;
		if (types != null && types.size() > 0) {
			selectedTypeId = types.get(0).type_id;
		}
		setTypes(types);
	}

	public void setTypes(List<TeacherTypeData> types){
		if (types != null) {
			// Replacing the list resets the selection to the first entry, discarding any earlier
			// choice; an empty list leaves the old id in place.
			if (types.size() > 0) {
				selectedTypeId = types.get(0).type_id;
			}
			this.types = new ArrayList<TeacherTypeData>();
			for(TeacherTypeData type : types){
				this.types.add(type);
			}
			notifyDataSetChanged();
		}
	}
	
	public List<TeacherTypeData> getTypes() {
		return types;
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public TeacherTypeData getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeacherTypeData type = types.get(position);
		TeacherTypeViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.base_frame_item_list_teacher_type, null);
			holder = new TeacherTypeViewHolder();
			holder.nameTxt = (TextView)convertView.findViewById(R.id.name_txt);
			holder.choiceView = convertView.findViewById(R.id.choice_view);
			holder.lineView = convertView.findViewById(R.id.line_view);
			convertView.setTag(holder);
		} else {
			holder = (TeacherTypeViewHolder)convertView.getTag();
		}

		holder.nameTxt.setText(type.type_name);
		
		// equals is called on the row's type_id, so a null selectedTypeId matches no row. The
		// selected row hides its separator and shows the choice marker with blue text, and every
		// other row reverses all three settings.
		if (type.type_id.equals(selectedTypeId)) {
			holder.lineView.setVisibility(View.GONE);
			holder.nameTxt.setTextColor(context.getResources().getColor(R.color.main_text_blue));
			holder.choiceView.setVisibility(View.VISIBLE);
		} else {
			holder.lineView.setVisibility(View.VISIBLE);
			holder.nameTxt.setTextColor(context.getResources().getColor(R.color.main_text_black));
			holder.choiceView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Does not redraw; call notifyDataSetChanged afterwards for the list to reflect the new
	 * selection.
	 */
	public void setSelectedTypeId(String selectedTypeId) {
		this.selectedTypeId = selectedTypeId;
	}

	class TeacherTypeViewHolder {
		public TextView nameTxt;
		public View choiceView;
		public View lineView;
	}
}
