/*
 * Lists every device folder that holds images and opens a chosen folder's grid for picking.
 * Scanning runs on a worker thread that stores the folders and their display maps, then messages
 * loadHandler, which binds the list on the main thread. A picked result from ImgCardListActivity
 * is forwarded unchanged to this screen's own caller, and both screens close.
 */
package com.fenvolio.wxapp.frame.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.album.adapter.FolderAdapter;
import com.fenvolio.wxapp.frame.album.model.ImageFolder;
import com.fenvolio.wxapp.frame.album.scanner.ImageScanner;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片选择列表
 * 
 */
public class ImgFolderListActivity extends BaseActivity {

	/** 选择文件夹返回 */
	static final int REQUEST_CODE_CARDS = 901;

	/** 选择的文件列表 */
	public static final String DATA_KEY = "data";

	/** 文件列表 */
	ListView listView;

	/** 文件夹列表 */
	List<ImageFolder> folders;

	/** 文件夹信息列表 */
	List<HashMap<String, String>> folderInfos;

	/** 文件夹列表适配器 */
	FolderAdapter folderAdapter;

	/** 消息 */
	static final int MSG_LOADED = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_activity_album_imgfolderlist);

		setTitleText(getResources().getString(R.string.function_img_choice));
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.ifl_list_view);

		// The MediaStore query and grouping run off the main thread; views are touched only in
		// loadHandler.
		new Thread() {
			@Override
			public void run() {
				List<ImageFolder> scanned = ImageScanner.scanFolders(getHostActivity());
				List<HashMap<String, String>> infos = new ArrayList<HashMap<String, String>>();
				if (scanned != null) {
					for (ImageFolder folder : scanned) {
						HashMap<String, String> folderMap = new HashMap<String, String>();
						folderMap.put(FolderAdapter.KEY_NAME, folder.name);
						folderMap.put(FolderAdapter.KEY_COUNT, "（"
								+ folder.images.size() + "）");
						folderMap.put(FolderAdapter.KEY_PATH,
								folder.images.get(0) == null ? null : folder.images.get(0));
						infos.add(folderMap);
					}
				}

				// The fields are assigned only after the loop has built the whole list, and the
				// message goes out after both are set.
				folders = scanned;
				folderInfos = infos;
				loadHandler.sendEmptyMessage(MSG_LOADED);
			}
		}.start();

		// Paired with restoreSkin in loadHandler, which runs when the scan message arrives.
		applySkin();
	}

	/**
	 * Created during construction, so it is bound to the main thread's looper and handleMessage
	 * can update views.
	 */
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			restoreSkin();
			// folderInfos is null if the activity was destroyed before the message was handled.
			if (msg.what == MSG_LOADED && folderInfos != null) {
				folderAdapter = new FolderAdapter(getHostActivity(), folderInfos);
				listView.setAdapter(folderAdapter);
				listView.setOnItemClickListener(itemClickListener);
			}
		}
	};

	/** 点击切换条目监听器 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(getHostActivity(),
					ImgCardListActivity.class);
			Bundle bundle = new Bundle();
			// folderInfos was built from the folder list in the same order, so the row position
			// indexes the matching folder.
			bundle.putSerializable(DATA_KEY, folders.get(position));
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_CARDS);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves this screen open so another folder can be chosen.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_CARDS:
			if (data == null) {
				return;
			}

			Bundle bundle = data.getExtras();
			ArrayList<String> paths = (bundle == null || bundle
					.getStringArrayList(ImgCardListActivity.FILES_KEY) == null) ? null
					: bundle.getStringArrayList(ImgCardListActivity.FILES_KEY);
			if (paths != null) {
				Intent intent = new Intent();
				// The received bundle is passed on as is, so the caller reads the paths under
				// ImgCardListActivity.FILES_KEY.
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a scan result still queued, so it is not handled after destroy.
		loadHandler.removeMessages(MSG_LOADED);
		folderAdapter = null;
		folders = null;
		folderInfos = null;
	}
}
