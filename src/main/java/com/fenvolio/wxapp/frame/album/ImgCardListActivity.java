/*
 * Shows one folder's images in a grid and lets the user pick up to maxSelect of them, then hands
 * the chosen paths back to the screen that started it. The folder arrives as a serialized extra
 * under ImgFolderListActivity.DATA_KEY. ImageGridAdapter calls toggleSelection on each tap, which
 * updates selectedPaths and the confirm button's counter. Confirming with at least one path
 * returns the list under FILES_KEY with RESULT_OK.
 */
package com.fenvolio.wxapp.frame.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.album.adapter.ImageGridAdapter;
import com.fenvolio.wxapp.frame.album.model.ImageFolder;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class ImgCardListActivity extends BaseActivity {

	/** 最大选择数 */
	public static int maxSelect = 5;

	/** 选择的数据保存的key */
	public static final String FILES_KEY = "files";

	/** 要显示的文件目录信息 */
	ImageFolder folder;

	/** 完成选择按钮 */
	Button confirmButton;

	/** 用户选择的完成路径 */
	ArrayList<String> selectedPaths;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity_album_imgsdlist);

		setTitleText(getResources().getString(R.string.function_img_choice));
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		confirmButton = finishButton();
		confirmButton.setVisibility(View.VISIBLE);
		selectedPaths = new ArrayList<String>();
		folder = (ImageFolder) this.getIntent().getSerializableExtra(
				ImgFolderListActivity.DATA_KEY);
		// In multi-pick mode the button shows a counter built from the selected count and the
		// limit, for example 0 and 5 on opening.
		if (maxSelect != 1) {
			confirmButton
					.setText(String.format(
							getResources().getString(
									R.string.album_button_text_incomplete),
							selectedPaths.size(), maxSelect));

		} else {
			confirmButton.setText(getResources().getString(
					R.string.album_button_text));
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedPaths == null || selectedPaths.size() == 0) {
					ToastUtil.showShortToast(
							getHostActivity(),
							getResources()
									.getString(R.string.album_toast_empty));
				} else {
					// Disabling the button first means a second tap cannot send the result again
					// before the screen closes.
					confirmButton.setEnabled(false);
					returnSelected();
				}
			}
		});

		final GridView gridView = (GridView) findViewById(R.id.iga_grid_view);
		// Image loading pauses while the user drags the grid and keeps going during a fling.
		gridView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, false));
		gridView.setAdapter(new ImageGridAdapter(getHostActivity(), folder.images));
	}

	/**
	 * 选择或取消当前项
	 * 
	 * @return 当前项是否选中
	 */
	public boolean toggleSelection(int index, boolean selected) {
		String path = folder.images.get(index);
		// A path whose file no longer exists cannot be newly selected. Returning false leaves its
		// box unchecked.
		if (!selected && !new File(path).exists()) {
			return false;
		}
		// Single-pick mode: with one path already chosen, another cannot be added until the first
		// is unchecked.
		if (maxSelect == 1) {
			if (selected) {
				selectedPaths.remove(path);
				return false;
			} else {
				if (selectedPaths.size() >= maxSelect) {
					ToastUtil
							.showShortToast(
									getHostActivity(),
									getResources().getString(
											R.string.album_toast_one_max));
					return false;
				}
				selectedPaths.add(path);
				return true;
			}
		} else {
			if (selected) {
				selectedPaths.remove(path);
				confirmButton.setText(String.format(
						getResources().getString(
								R.string.album_button_text_incomplete),
						selectedPaths.size(), maxSelect));
				return false;
			} else {
				if (selectedPaths.size() >= maxSelect) {
					ToastUtil.showShortToast(
							getHostActivity(),
							String.format(
									getResources().getString(
											R.string.album_toast_max),
									maxSelect));
					return false;
				}
				selectedPaths.add(path);
				confirmButton.setText(String.format(
						getResources().getString(
								R.string.album_button_text_incomplete),
						selectedPaths.size(), maxSelect));
				return true;
			}
		}
	}

	/**
	 * 返回用户选择的图片
	 */
	public void returnSelected() {
		// The list field itself goes into the result bundle, so it must not be emptied before
		// finish.
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(FILES_KEY, selectedPaths);
		data.putExtras(bundle);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// References are dropped here, so no method that reads these fields may run after destroy.
		selectedPaths = null;
		folder = null;
	}
}
