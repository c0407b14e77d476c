/*
 * Shows provinces in a list and highlights the one whose id matches the provinceId held by a
 * ProvinceCityDialog.Builder. The adapter keeps its own copy of the provinces, replaced by
 * setProvinces. It reads the builder's selection each time a row is drawn, so changing that value
 * and then calling notifyDataSetChanged moves the highlight.
 */
package com.fenvolio.wxapp.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.db.city.Province;
import com.fenvolio.wxapp.frame.dialog.ProvinceCityDialog;

import java.util.ArrayList;
import java.util.List;

public class ProvinceAdapter extends ArrayAdapter<Province> {

	List<Province> provinces;
	Context context;

	/**
	 * Shared with the dialog; only its provinceId is read here.
	 */
	ProvinceCityDialog.Builder selection;

	public ProvinceAdapter(Context context, List<Province> provinces,
			ProvinceCityDialog.Builder selection) {
		// The superclass is given the raw list, but getCount, getItem and getView below use only
		// the private copy.
		super(context, 0, provinces);
		this.context = context;
		this.selection = selection;
		this.setProvinces(provinces);
	}

	public void setProvinces(List<Province> provinces) {
		// A null list is ignored and keeps the previous copy; if the constructor receives null,
		// provinces stays null and getCount throws.
		if (provinces != null) {
			this.provinces = new ArrayList<Province>();
			for (Province province : provinces) {
				this.provinces.add(province);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return provinces.size();
	}

	@Override
	public Province getItem(int position) {
		return provinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Province province = provinces.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.base_frame_item_list_province, parent, false);
		}

		TextView name = (TextView) convertView.findViewById(R.id.name_txt);
		name.setText(province.provinceName);
		View choiceView = convertView.findViewById(R.id.choice_view);

		// Both branches set both the text color and the marker visibility, so a recycled row never
		// keeps the previous row's highlight.
		if (province.provinceId.longValue() == selection.provinceId) {
			name.setTextColor(context.getResources().getColor(R.color.white));
			choiceView.setVisibility(View.VISIBLE);
		} else {
			name.setTextColor(context.getResources().getColor(R.color.black));
			choiceView.setVisibility(View.GONE);
		}

		return convertView;
	}
}
