/*
 * Sizes ListView and GridView layouts to fit all their items, by measuring item views from the
 * adapter and writing the total into the view's LayoutParams. It also converts between dp and
 * pixels using the screen density. Both sizing methods need the adapter already set and existing
 * LayoutParams. Any exception is printed and leaves the size unchanged.
 */
package com.fenvolio.wxapp.v2.campus.grade;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewMeasurer {

    public static void setListViewHeight(ListView listView) {

        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {

            } else {
                int totalHeight = 0;

                for (int i = 0, len = listAdapter.getCount(); i < len; i++) {

                    // Each item is built fresh with no convertView and measured with spec 0, which
                    // is UNSPECIFIED, so it reports its natural height. Example: three 40 px rows
                    // with a 2 px divider give 120 + 2 * 2 = 124.
                    View listItem = listAdapter.getView(i, null, listView);
                    if (listItem != null) {
                        listItem.measure(0, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }

                }
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                int dividerHeight = listView.getDividerHeight();
                params.height = totalHeight + Math.max(0, listAdapter.getCount() - 1) * dividerHeight;
                listView.setLayoutParams(params);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setGridViewHeight(GridView gridView, int numColumns) {

        try {

            ListAdapter listAdapter = gridView.getAdapter();
            int cnt = listAdapter.getCount();
            if (cnt <= 0)
                return;
            // Only the first item is measured, so every cell is taken to have its size.
            View listItem = listAdapter.getView(0, null, gridView);
            listItem.measure(0, 0);
            int itemHeight = listItem.getMeasuredHeight();
            int itemWidth = listItem.getMeasuredWidth();

            int rows = 0;
            if (cnt <= numColumns)
                rows = 1;
            else {

                // Rows is cnt divided by numColumns, rounded up: 7 items in 3 columns gives 7 % 3
                // = 1, so 2 + 1 = 3 rows. A numColumns of 0 with items throws here, the exception
                // is caught, and no size is set.
                switch (cnt % numColumns) {
                    case 0:
                        rows = cnt / numColumns;
                        break;
                    default:
                        rows = cnt / numColumns + 1;
                }

            }
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // Ten pixels are added to both height and width on top of the item totals.
            params.height = itemHeight * rows + 10;
            params.width = itemWidth * numColumns + 10;
            gridView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int dpToPx(Context context, float dp) {

        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);

    }

    public static int pxToDp(Context context, float px) {

        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding works in reverse: 5 px at density 1.5 gives 3.33 + 0.5, which
        // truncates to 3 dp.
        return (int) (px / scale + 0.5f);

    }
}
