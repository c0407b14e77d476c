/*
 * Builds a two-list picker in which one ListView shows provinces and the other shows the cities of
 * the selected province. The Builder's id, name and selectedProvince fields hold the shared
 * selection. create seeds them with the first city of the first province, the list click handlers
 * update them, and the negative button reports them through OnCitySelectedListener. Both adapters
 * are given the builder itself.
 */
package com.fenvolio.wxapp.frame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.adapter.CityAdapter;
import com.fenvolio.wxapp.frame.adapter.ProvinceAdapter;
import com.fenvolio.wxapp.frame.db.city.ProvinceList;

public class ProvinceCityDialog extends Dialog {

    @SuppressWarnings({"SameParameterValue"})
    public ProvinceCityDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Builder for the province and city picker dialog.
     */
    public static class Builder {

        private Context context;
        private String positiveLabel;
        private String negativeLabel;
        private DialogInterface.OnClickListener positiveListener;
        private OnCitySelectedListener negativeCallback;

        /**
         * -1 means no province has been chosen. The negative button checks for this value before
         * it reports.
         */
        public long provinceId = -1;
        String province;

        public long cityId = -1;
        String city;

        /**
         * Index into provinceList.provinces of the province whose cities fill the city list. It is
         * -1 until create runs.
         */
        public int selectedProvince = -1;

        public Builder(Context context) {
            super();
            this.context = context;
        }

        public Builder setPositiveButton(int labelID, DialogInterface.OnClickListener listener) {
            this.positiveLabel = (String) this.context.getText(labelID);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String label, DialogInterface.OnClickListener listener) {
            this.positiveLabel = label;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Both the label and the callback must be non-null for the button to get a click handler
         * in create.
         */
        public Builder setNegativeButton(String label, OnCitySelectedListener listener) {
            this.negativeLabel = label;
            this.negativeCallback = listener;
            return this;
        }

        /**
         * The dialog this returns is not cancelled by touches outside it.
         */
        public ProvinceCityDialog create(ProvinceList provinceList) {
            return create(provinceList, false);
        }

        /**
         * provinceList must contain at least one province, and every province the user can pick
         * must have at least one city, because the first city is read without a check.
         */
        public ProvinceCityDialog create(ProvinceList provinceList, boolean cancelOutside) {
            // get inflater
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            final ProvinceCityDialog dialog = new ProvinceCityDialog(context, R.style
                    .frame_dialog_normal_style);
            final View layout = inflater.inflate(R.layout.base_frame_dialog_city, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the positive button
            if (this.positiveLabel != null) {
                // positiveButton was set.
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(this.positiveLabel);
                if (this.positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Only calls the listener; dismissing the dialog is left to
                                    // it.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            }

            // set the negative button; it only reports once a province and a city are chosen
            if (this.negativeLabel != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(this.negativeLabel);
                if (this.negativeCallback != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // create has already set both ids, so this check fails only if
                                    // a list entry itself carries id -1. The later cancel() also
                                    // fires any OnCancelListener set on the dialog.
                                    if (provinceId != -1 && cityId != -1) {
                                        negativeCallback.onCitySelected(provinceId, province, cityId, city);
                                        dialog.cancel();
                                    }
                                }
                            });
                }
            }


            // Seeds the selection with the first province's first city, so pressing the negative
            // button straight away reports that pair.
            selectedProvince = 0;
            provinceId = provinceList.provinces.get(0).provinceId;
            province = provinceList.provinces.get(0).provinceName;
            cityId = provinceList.provinces.get(selectedProvince).cities.get(0).cityId;
            city = provinceList.provinces.get(selectedProvince).cities.get(0).cityName;

            final ListView provinceListView = (ListView) layout.findViewById(R.id.province_list);
            final ListView cityListView = (ListView) layout.findViewById(R.id.city_list);
            final ProvinceAdapter provinceAdapter = new ProvinceAdapter(context,
                    provinceList.provinces, this);
            provinceListView.setAdapter(provinceAdapter);

            // Starts the city list with the selected province's cities. Province clicks swap in
            // new cities through replaceItems.
            final CityAdapter cityAdapter = new CityAdapter(context, provinceList.provinces.get(selectedProvince).cities, this);
            cityListView.setAdapter(cityAdapter);

            provinceListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // Removing the listener on its first call makes the scroll happen once, after
                    // the first layout. The 10 ms delay runs setSelection after this layout
                    // callback returns.
                    provinceListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            provinceListView.setSelection(selectedProvince);
                        }
                    }, 10);
                }
            });

            cityListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    cityListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Finds the index of cityId in the selected province's city list,
                            // falls back to 0 if it is absent, and scrolls there.
                            int position = 0;
                            for (int i = 0; i < provinceList.provinces.get(selectedProvince).cities.size(); i++) {
                                if (provinceList.provinces.get(selectedProvince).cities.get(i).cityId == cityId) {
                                    position = i;
                                    break;
                                }
                            }

                            cityListView.setSelection(position);
                        }
                    }, 10);
                }
            });

            provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Updates the province, swaps the city list, and then resets the city to the
                    // new province's first one, so a province click alone leaves a complete
                    // selection.
                    provinceId = provinceList.provinces.get(position).provinceId;
                    province = provinceList.provinces.get(position).provinceName;
                    cityAdapter.replaceItems(provinceList.provinces.get(position).cities);
                    provinceAdapter.notifyDataSetChanged();

                    selectedProvince = position;

                    cityId = provinceList.provinces.get(selectedProvince).cities.get(0).cityId;
                    city = provinceList.provinces.get(selectedProvince).cities.get(0).cityName;
                }
            });

            cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the selected province's cities. This matches the city
                    // adapter's items because province clicks keep the two in step.
                    cityId = provinceList.provinces.get(selectedProvince).cities.get(position).cityId;
                    city = provinceList.provinces.get(selectedProvince).cities.get(position).cityName;
                    cityAdapter.notifyDataSetChanged();
                }
            });


            dialog.setContentView(layout);
            // Touching outside the dialog cancels it only when cancelOutside is true.
            dialog.setCanceledOnTouchOutside(cancelOutside);
            dialog.setCancelable(true);
            return dialog;
        }
    }

    /**
     * Receives the ids and names of both the chosen province and the chosen city.
     */
    public interface OnCitySelectedListener{
        void onCitySelected(long provinceId, String provinceName, long cityId, String cityName);
    }
}
