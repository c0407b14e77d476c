/*
 * Loads the user's payment orders from the server and shows them in a pull-to-refresh list. The
 * screen switches between the list, an empty-state layout and a tap-to-retry error image. onCreate
 * wires the views in initView before the first loadBills, because the request callbacks use the
 * list and the error image. Pull-to-refresh, the error image and the request callbacks all go back
 * through loadBills and showBills.
 */
package com.fenvolio.wxapp.v2.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.BillBean;
import com.fenvolio.wxapp.v2.adapter.BillAdapter;
import com.fenvolio.wxapp.v2.campus.activity.PreviewActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

/**
 * 消费历史记录页面
 *
 */
public class BillActivity extends BaseActivity implements View.OnClickListener {
	private Button rightBtn;
	private ImageView errorReloadImg;
	private XListView xlvPayInfo;
	private Button btnRecommend;
	private LinearLayout llNoPayInfo;

	//页面数据
	private List<BillBean.DataBean.PayOrderListBean> payOrderList;
	//适配器
	private BillAdapter billAdapter;
	//bean
	private BillBean billBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v212_mine_activity_bill);

		initView();

		loadBills();

	}

	/**
	 * 数据请求
	 */
	public void loadBills() {

		// The error image is hidden at the start of every load. It is shown again only after a
		// parse error, a null response, a non-positive result or a request error.
		ProgressHelper.showProgress(this);
		setErrorVisible(false);


		ApiRequests.getPayOrderInfo(getHostActivity(), new BaseHttpTask() {
			@Override
			public void onProgress(long total, long current, boolean stoped) {

			}

			@Override
			public void onMessage(String content) {

				// Both callbacks end the pull refresh and hide the progress first, so the header
				// and the progress indicator are cleared whether the request succeeds or fails.
				xlvPayInfo.stopRefresh();
				ProgressHelper.hideProgress(getHostActivity());
				try {
					// Gson returns null for empty content, which showBills treats as an error.
					// Only malformed JSON reaches the catch below.
					BillBean data = new Gson().fromJson(content, BillBean.class);
					showBills(data);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					// 解析异常
					setErrorVisible(true);
				}

			}

			@Override
			public void onResult(HttpException error, String msg) {
				xlvPayInfo.stopRefresh();
				ProgressHelper.hideProgress(getHostActivity());
				setErrorVisible(true);
			}
		});
	}

	/**
	 * 消费记录显示
	 * @param data
	 */
	private void showBills(BillBean data) {

		if (data == null) {
			setErrorVisible(true);
			return;
		}
		// A positive result with no data or with an empty order list shows the empty-state layout
		// instead of the list.
		if (data.getResult() > 0) {
			// 数据正常
			// 获取消费记录

			BillBean.DataBean data1 = data.getData();
			if (data1 == null) {
				setNoPayInfoVisible(true);
			} else {
				List<BillBean.DataBean.PayOrderListBean> payOrderList = data1.getPayOrderList();
				if (payOrderList == null || payOrderList.size() == 0) {
					setNoPayInfoVisible(true);
				} else {

					setNoPayInfoVisible(false);
					this.payOrderList = payOrderList;

					// The adapter is created once. Later refreshes hand it the new list, so the
					// list view keeps the same adapter.
					if (billAdapter == null) {
						//载入适配器
						billAdapter = new BillAdapter(BillActivity.this, payOrderList);
						xlvPayInfo.setAdapter(billAdapter);

					} else {
						//刷新页面
						billAdapter.setBills(payOrderList);
					}
					billAdapter.notifyDataSetChanged();
				}

			}
		} else {
			// A result of 0 or below shows the server's message along with the retry image.
			Toast.makeText(BillActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();
			setErrorVisible(true);
		}

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		//设置标题
		titleText().setText(getString(R.string.tag_mine_bill));
		//左侧点击事件
		titleBackView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightBtn = (Button) findViewById(R.id.title_finish);
		rightBtn.setOnClickListener(this);

		xlvPayInfo = (XListView) findViewById(R.id.lv_bill);
		xlvPayInfo.setHeaderDividersEnabled(false);
		xlvPayInfo.setFooterDividersEnabled(false);

		//设置不能加载更多
		xlvPayInfo.setPullLoadEnable(false);
		//设置可以刷新
		xlvPayInfo.setPullRefreshEnable(true);

		// Pulling down reloads the whole list. onLoadMore is left empty because loading more is
		// turned off just above.
		xlvPayInfo.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				loadBills();

			}

			@Override
			public void onLoadMore() {

			}
		});

		btnRecommend = (Button) findViewById(R.id.btn_recommend);
		btnRecommend.setOnClickListener(this);

		llNoPayInfo = (LinearLayout) findViewById(R.id.view_no_payinfo);

		errorReloadImg = (ImageView) findViewById(R.id.img_error_again);
		errorReloadImg.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {


		switch (v.getId()) {
			case R.id.title_finish:
				this.finish();
				break;

			case R.id.btn_recommend:
				// Opens the preview screen and finishes this one, so it is removed from the back
				// stack.
				startActivity(new Intent(BillActivity.this,PreviewActivity.class));
				finish();
				break;

			case R.id.img_error_again:
				loadBills();
				break;
		}
	}

	/**
	 * 显示没有消费记录时的布局
	 *
	 * @param visible
	 */
	private void setNoPayInfoVisible(boolean visible) {
		if (visible) {
			llNoPayInfo.setVisibility(View.VISIBLE);
		} else {
			llNoPayInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * 控制异常数据提示
	 *
	 * @param visible
	 */
	private void setErrorVisible(boolean visible) {
		if (visible) {
			errorReloadImg.setVisibility(View.VISIBLE);
		} else {
			errorReloadImg.setVisibility(View.GONE);
		}
	}

}
