/*
 * Collects every image path from MediaStore and groups the paths by the name of their parent
 * directory. Only the directory name is compared, so same-named directories in different places
 * merge into one folder. The folder named Camera is put first and its images are kept newest first
 * by file modification time; other folders keep query order.
 */
package com.fenvolio.wxapp.frame.album.scanner;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvolio.wxapp.frame.album.model.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageScanner {

	public static final String CAMERA_FOLDER = "Camera";

	/**
	 * 获取设备中所有文件夹以及文件夹内存放的图片
	 * 
	 * @return 返回设备中所有存放图片的文件列表
	 */
	public static List<ImageFolder> scanFolders(Context context) {
		List<String> imgPathList = queryImagePaths(context);
		List<ImageFolder> folderList = new ArrayList<ImageFolder>();
		List<Long> cameraModifyList = new ArrayList<Long>();
		List<String> folderNameList = new ArrayList<String>();
		if (imgPathList != null) {
			for (String path : imgPathList) {
				// 拆解文件夹名
				String[] segments = path.split("/");
				// The second-to-last segment is the parent directory name, for example Camera for
				// /sdcard/DCIM/Camera/a.jpg.
				String folderName = segments[segments.length - 2];

				// 将图片加到指定文件夹中
				int i;
				// folderNameList and folderList change together at the same index, so i finds the
				// matching folder.
				for (i = 0; i < folderNameList.size(); i++) {
					if (folderNameList.get(i).equals(folderName)) {
						// 若是照相文件夹则按照最后更改时间排序,别人不管
						if (CAMERA_FOLDER.equals(folderName)) {
							Long lastModify = new File(path).lastModified();
							int j;
							// Insertion sort, newest first, over the camera times list, which runs
							// parallel to the camera folder's images. For example, times 30 and 10
							// with a new 20 stop at index 1, giving 30, 20, 10.
							for (j = 0; j < cameraModifyList.size(); j++) {
								if (lastModify > cameraModifyList.get(j)) {
									folderList.get(i).images.add(j, path);
									cameraModifyList.add(j, lastModify);
									break;
								}
							}
							if (j >= cameraModifyList.size()) {
								folderList.get(i).images.add(path);
								cameraModifyList.add(lastModify);
							}
						} else {
							folderList.get(i).images.add(path);
						}
						break;
					}
				}

				// 若此图片不属于任何一个已存在的文件夹，则创建一个新的文件夹
				if (i >= folderNameList.size()) {
					ImageFolder folder = new ImageFolder();
					folder.name = folderName;
					folder.images.add(path);
					// 如果文件夹是相机文件夹则加到最前
					if (CAMERA_FOLDER.equals(folderName)) {
						cameraModifyList.add(new File(path).lastModified());
						// Camera goes in at index 0 and nothing else is inserted at the front, so
						// the camera folder stays at index 0.
						folderNameList.add(0, folderName);
						folderList.add(0, folder);
					} else {
						folderNameList.add(folderName);
						folderList.add(folder);
					}
				}
			}
		}
		return folderList;
	}

	/**
	 * 搜索所有图片路径
	 */
	public static ArrayList<String> queryImagePaths(Context context) {
		// The intent is used only to read back its data URI, the external images content URI.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Uri uri = intent.getData();
		ArrayList<String> list = new ArrayList<String>();
		String[] proj = { MediaStore.Images.Media.DATA };
		// Rows come sorted by file path, descending, which sets the image order within non-camera
		// folders.
		Cursor cursor = context.getContentResolver().query(uri, proj, null,
				null, MediaStore.Images.Media.DATA + " DESC");
		// 遍历相册
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			list.add(path);
		}
		cursor.close();

		return list;
	}
}
