/*
 * Lists play points from the server and lets the user pick one. A tap on an unchosen item marks it
 * at once, remembers which item was chosen before, and asks the server to set the new point. On
 * success the list is loaded again; on any failure restoreChoice marks the remembered item again.
 * showPoints creates the adapter on the first load and swaps its data afterwards.
 */
package com.fenvolio.wxapp.v2.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.PlayPointBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.adapter.PlayPointAdapter;
import com.google.gson.Gson;

import java.util.List;

/**
 * 玩点配置
 */
public class PlayPointActivity extends BaseActivity {

    ListView listView;

    PlayPointAdapter adapter;

    /**
     * The item that had a nonzero isChoice before the latest tap, or null if none had; only
     * restoreChoice reads it.
     */
    PlayPointBean.PlayPointItem previousChoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_mine_playpoint_list);

        setTitleText(getResources().getString(R.string.title_play_list));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayPointBean.PlayPointItem choiceItem = adapter.getPoints().get(position);
                // Tapping the item that is already chosen does nothing, and no request is sent.
                if (choiceItem.getIsChoice() == 0) {
                    previousChoice = null;
                    // All items are cleared. If more than one was marked, previousChoice ends up
                    // as the last marked one in list order.
                    for (PlayPointBean.PlayPointItem item : adapter.getPoints()) {
                        if (item.getIsChoice() != 0) {
                            previousChoice = item;
                        }
                        item.setIsChoice(0);
                    }
                    choiceItem.setIsChoice(1);
                    adapter.notifyDataSetChanged();
                    // On success the whole list is reloaded from the server; otherwise the previous
                    // choice is marked again.
                    selectPoint(choiceItem.getPointId());
                }
            }
        });

        loadPoints();
    }

    private void loadPoints() {
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getPlayPointList(getHostActivity(), new BaseHttpTask() {
            @Override
            public void onProgress(long bytesWritten, long contentLength, boolean done) {

            }

            @Override
            public void onResult(HttpException requestError, String errorMsg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }

            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    PlayPointBean res = new Gson().fromJson(message, PlayPointBean.class);
                    // A result above 0 is success; otherwise the server's msg is shown and the
                    // current list stays.
                    if (res.getResult() > 0) {
                        showPoints(res.getData().getPlayPointList());
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), res.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }
        });
    }

    private void showPoints(List<PlayPointBean.PlayPointItem> pointList) {
        // The first load creates and binds the adapter. Later loads, such as the one after a
        // successful selection, hand the new list to the existing adapter.
        if (adapter == null) {
            adapter = new PlayPointAdapter(pointList, getApplicationContext());
            listView.setAdapter(adapter);
        } else {
            adapter.setPoints(pointList);
        }
    }

    /**
     * Resets every mark to 0 and then marks previousChoice, so a failed change with no earlier
     * choice leaves nothing marked. previousChoice still belongs to the adapter's list here,
     * because the list is only replaced by loadPoints, which runs after success.
     */
    private void restoreChoice() {
        for (PlayPointBean.PlayPointItem item : adapter.getPoints()) {
            item.setIsChoice(0);
        }
        if (previousChoice != null) {
            previousChoice.setIsChoice(1);
        }
        adapter.notifyDataSetChanged();
    }

    private void selectPoint(String pointId) {
        ProgressHelper.showProgress(getHostActivity());
        EttApiClient.setPlayPoint(getHostActivity(), pointId, new BaseHttpTask() {
            @Override
            public void onProgress(long bytesWritten, long contentLength, boolean done) {

            }

            @Override
            public void onResult(HttpException requestError, String errorMsg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                // A network error rolls back the local mark made on tap.
                restoreChoice();
            }

            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    SuperBean res = new Gson().fromJson(message, SuperBean.class);
                    if (res.getResult() > 0) {
                        // The reload replaces the local marks with the server's.
                        loadPoints();
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), res.getMsg());
                        restoreChoice();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    restoreChoice();
                }
            }
        });
    }
}
