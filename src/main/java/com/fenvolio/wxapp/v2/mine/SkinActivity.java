/*
 * Shows the skin list. onCreate fetches it, appends a local default-theme entry, and binds a
 * SkinAdapter that reports back through onSkinChanged. When a skin changes, the list redraws, the
 * image loader's disk and memory caches are cleared, and applyTitleSkin restyles the title bar.
 */
package com.fenvolio.wxapp.v2.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.SkinBean;
import com.fenvolio.wxapp.v2.adapter.SkinAdapter;
import com.google.gson.Gson;

import java.util.List;

/**
 * 设置-换肤
 */
public class SkinActivity extends BaseActivity implements SkinAdapter.OnSkinChangedListener{

    ListView skinListView;
    SkinAdapter skinAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_mine_skin);


        setTitleText(getResources().getString(R.string.title_skin));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        skinListView = (ListView) findViewById(R.id.skin_grid);

        // Hidden in both callbacks, whichever way the request ends.
        ProgressHelper.showProgress(getHostActivity());
        ApiRequests.getSkinList(getHostActivity(), new BaseHttpTask() {
            @Override
            public void onProgress(long bytesWritten, long contentLength, boolean done) {

            }

            @Override
            public void onResult(HttpException requestError, String errorMsg) {
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                ProgressHelper.hideProgress(getHostActivity());
            }

            @Override
            public void onMessage(String message) {
                ProgressHelper.hideProgress(getHostActivity());
                try{
                    SkinBean res = new Gson().fromJson(message, SkinBean.class);
                    // Only a result above 0 builds the list; otherwise the server's msg is shown
                    // and no adapter is set.
                    if(res.getResult() > 0){

                        List<SkinBean.SkinListData.SkinData> skinList = res.getData().getSkinList();
                        // The default theme is appended after the server's items. It has an empty
                        // skin URL, is flagged as default, and uses a drawable URI as its picture
                        // instead of a remote image.
                        SkinBean.SkinListData.SkinData initialSkin = new SkinBean.SkinListData.SkinData();
                        initialSkin.setSkinName("默认主题");
                        initialSkin.setSkinPic("drawable://2130838009");
                        initialSkin.setSkinUrl("");
                        initialSkin.setDefault(true);
                        skinList.add(initialSkin);

                        // A new adapter is created for each list received, with this activity as
                        // its change listener.
                        skinAdapter = new SkinAdapter(skinList, getHostActivity(), SkinActivity.this);
                        skinListView.setAdapter(skinAdapter);
                    }else{
                        ToastUtil.showShortToast(getHostActivity(), res.getMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }
        });
    }

    /**
     * Only the adapter is given this listener, so skinAdapter is always set when it is called. The
     * list redraws first, then the title is restyled after the two ImageLoader calls.
     */
    @Override
    public void onSkinChanged() {
        skinAdapter.notifyDataSetChanged();
        // Clearing both caches drops images cached before the change, so later loads fetch them
        // again.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        applyTitleSkin();
    }
}
