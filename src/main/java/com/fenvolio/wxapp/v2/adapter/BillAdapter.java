/*
 * Binds a list of bill records to rows of a list view, one inflated layout per row with its child
 * views cached in a BillViewHolder stored as the view's tag. The list is kept by reference, not
 * copied, and can be swapped through setBills. getView reads the record at the position, fills
 * time, name, price, message and icon, and maps the numeric pay state to a string resource.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.v2.campus.view.RoundImageView;
import com.fenvolio.wxapp.frame.xhttp.bean.BillBean;

import java.util.List;

public class BillAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, so changes the caller makes to this list show up at the next getView; it
     * must not be null, because getCount calls size on it.
     */
    private List<BillBean.DataBean.PayOrderListBean> bills;

    public BillAdapter(Context context, List<BillBean.DataBean.PayOrderListBean> bills) {
        this.context = context;
        this.bills = bills;
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot rather than the bill.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillViewHolder billViewHolder;
        // A null convertView means no recycled row is available. The layout is inflated against
        // parent with attachToRoot false, so the root's layout params apply without adding the row
        // to parent. The holder is then tagged onto the row for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.v212_item_mine_bill, parent, false);
            billViewHolder = new BillViewHolder(convertView);
            convertView.setTag(billViewHolder);
        } else {
            billViewHolder = (BillViewHolder) convertView.getTag();
        }

        BillBean.DataBean.PayOrderListBean bean = bills.get(position);
        billViewHolder.timeView.setText(bean.getOrderTime());
        billViewHolder.nameView.setText(bean.getOrderName());
        billViewHolder.priceView.setText(bean.getOrderPayPrice());
        billViewHolder.durationView.setText(bean.getOrderMsg());
        ImageHelper.displayImage(bean.getOrderIcon(), billViewHolder.avatarView);

        // Only states 1 to 4 write text; any other value leaves stateView as it was.
        switch (bean.getOrderPayState()) {
            case 1://1=支付成功，2=支付失败,3=重复支付,4=退款
                billViewHolder.stateView.setText(R.string.pay_state_success);
                break;
            case 2:
                billViewHolder.stateView.setText(R.string.pay_state_fail);
                break;
            case 3:
                billViewHolder.stateView.setText(R.string.pay_state_duplicate);
                break;
            case 4:
                billViewHolder.stateView.setText(R.string.pay_state_refund);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Replaces the list reference only and issues no notifyDataSetChanged, so the list redraws
     * only when something else triggers it.
     */
    public void setBills(List<BillBean.DataBean.PayOrderListBean> bills) {
        this.bills = bills;
    }

    /**
     * Caches the six child views found once per inflated row, so getView avoids repeated
     * findViewById lookups; the casts assume the layout's ids name views of these types.
     */
    public static class BillViewHolder {

        public View rootView;
        public TextView timeView;
        public TextView stateView;
        public RoundImageView avatarView;
        public TextView nameView;
        public TextView priceView;
        public TextView durationView;

        public BillViewHolder(View rootView) {
            this.rootView = rootView;
            this.timeView = (TextView) rootView.findViewById(R.id.tv_time);
            this.stateView = (TextView) rootView.findViewById(R.id.tv_state);
            this.avatarView = (RoundImageView) rootView.findViewById(R.id.iv_avatar);
            this.nameView = (TextView) rootView.findViewById(R.id.tv_name);
            this.priceView = (TextView) rootView.findViewById(R.id.tv_price);
            this.durationView = (TextView) rootView.findViewById(R.id.tv_duration);
        }
    }
}
