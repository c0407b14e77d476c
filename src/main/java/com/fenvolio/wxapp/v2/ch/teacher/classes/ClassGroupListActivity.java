/*
 * Lists a class's groups for one subject at a time, with a title dropdown to switch subject and
 * actions to open, edit, delete or add groups. onCreate splits the intent's comma-separated
 * subject string into dropdown entries, picks the first as subjectId and calls selectClass.
 * selectClass binds the dropdown, sets the title and calls loadGroups. loadGroups fetches the
 * groups for classId and subjectId, and showGroups binds them with a placeholder first row that
 * clicks skip. The static needRefresh flag lets ClassGroupInfoActivity request a reload, which
 * onResume performs once.
 */
package com.fenvolio.wxapp.v2.ch.teacher.classes;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.ChoiceDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassGroupBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.adapter.ClassChoiceAdapter;
import com.fenvolio.wxapp.v2.adapter.ClassGroupAdapter;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ClassGroupListActivity extends BaseActivity {

	/**
	 * Set by ClassGroupInfoActivity after members move and consumed by onResume; being static it
	 * outlives any one instance, so onCreate resets it.
	 */
	public static boolean needRefresh = false;
	XListView groupList;
	ImageView errorImage;
	ImageView noDataImage;
	ClassGroupAdapter groupAdapter;
	String classId;
	String subjectId;
	/**
	 * Dropdown entries built from the subject string; each entry's classId field holds a subject
	 * id, not a class id.
	 */
	List<ClassData> classes;
	private View classTitleView;
	private ImageView arrowImage;
	private ListView classListView;
	private View classDropdownView;
	private ClassChoiceAdapter classAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_teacher_activity_class_group_list);
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Clears any stale request so the first onResume does not add a second load on top of the
		// one selectClass starts.
		needRefresh = false;
		groupList = (XListView) findViewById(R.id.group_list);
		groupList.setPullLoadEnable(false);
		groupList.setPullRefreshEnable(true);
		groupList.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				loadGroups();
			}

			@Override
			public void onLoadMore() {
				groupList.stopLoadMore();
			}
		});
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is offset by the list header; item 0 is the placeholder row
				if (position - 1 != 0) {
					// Example: position 2 maps to adapter item 1, the first real group. The whole
					// adapter list, placeholder included, is sent as groupData, and
					// ClassGroupInfoActivity drops its first entry.
					Intent toAct = new Intent(getHostActivity(), ClassGroupInfoActivity.class);
					toAct.putExtra("classId", classId);
					toAct.putExtra("groupId", groupAdapter.getItems().get(position - 1).getGroupId());
					toAct.putExtra("groupName", groupAdapter.getItems().get(position - 1).getGroupName());
					ClassGroupBean.ClassGroupData groupData = (new ClassGroupBean()).new ClassGroupData();
					groupData.setClassGroupList(groupAdapter.getItems());
					toAct.putExtra("groupData", groupData);
					startActivity(toAct);
				}
			}
		});
		// Long-pressing a real group offers edit or delete; returning true consumes the press,
		// even on the placeholder row, so the item click does not also fire.
		groupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				if (position - 1 != 0) {
					(new ChoiceDialog.ChoiceDialogBuilder(getSelfActivity()))
						.setButton1(R.string.tag_change, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// Passing groupId and groupName opens the create screen on an
								// existing group; the add button below passes subjectId instead
								// and no group.
								Intent toAct = new Intent(getHostActivity(), ClassGroupCreateActivity.class);
								toAct.putExtra("classId", classId);
								toAct.putExtra("groupId", groupAdapter.getItems().get(position - 1).getGroupId());
								toAct.putExtra("groupName", groupAdapter.getItems().get(position - 1).getGroupName());
								startActivity(toAct);
							}
						})
						.setButton2(R.string.tag_del, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// position is captured as final, so the id is read from the
								// adapter's current list at the moment delete is chosen.
								deleteGroup(groupAdapter.getItems().get(position - 1).getGroupId());
							}
						}).create().show();
				}
				return true;
			}
		});

		classDropdownView = findViewById(R.id.score_class_view);
		classListView = (ListView) findViewById(R.id.score_class_list);
		arrowImage = titleTextArrow();
		classTitleView = titleBtView();

		// A tap on the dropdown container closes it and turns the arrow back down.
		classDropdownView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				classDropdownView.setVisibility(View.GONE);
				arrowImage.setImageResource(R.drawable.v2_teacher_title_tag_down);
			}
		});
		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen entry's classId is a subject id. It must be stored before
				// selectClass, which highlights it and reloads groups for it.
				subjectId = classAdapter.getItems().get(position).getClassId();
				selectClass(position);
				classDropdownView.setVisibility(View.GONE);
				arrowImage.setImageResource(R.drawable.v2_teacher_title_tag_down);
			}
		});

		ImageView add = titleImage();
		add.setVisibility(View.VISIBLE);
		add.setImageResource(R.drawable.v2_class_add_group_icon);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toAct = new Intent(getHostActivity(), ClassGroupCreateActivity.class);
				toAct.putExtra("classId", classId);
				toAct.putExtra("subjectId", subjectId);
				startActivity(toAct);
			}
		});

		errorImage = (ImageView) findViewById(R.id.img_error_again);
		noDataImage = (ImageView) findViewById(R.id.img_no_data);
		errorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadGroups();
			}
		});

		classId = getIntent().getStringExtra("classId");
		String subjectStr = getIntent().getStringExtra("subjectStr");
		// Example: subjectStr "3,5" makes two entries with ids "3" and "5" and selects "3". A null
		// string or a non-numeric id throws here, and the screen closes.
		try {
			String[] ids = subjectStr.split(",");
			subjectId = ids[0];

			classes = new ArrayList<ClassData>();
			for (String id : ids) {
				ClassData classData = new ClassData();
				classData.setClassId(id);
				classData.setClassName(GradeLabels.getSubjectName(Integer.parseInt(id)) + getResources().getString(R.string.tag_class_group));
				classes.add(classData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError(e.toString());
			finish();
			return;
		}

		selectClass(0);
	}

	/**
	 * With a single subject the arrow is hidden and the title disabled, so the dropdown cannot
	 * open. The adapter is created on the first call and refilled afterwards, and the title click
	 * listener is replaced on each call.
	 */
	private void selectClass(final int position) {
		if (classes.size() == 1) {
			arrowImage.setVisibility(View.GONE);
			classTitleView.setEnabled(false);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			classTitleView.setEnabled(true);
		}
		if (classAdapter == null) {
			classAdapter = new ClassChoiceAdapter(classes, getApplicationContext());
			classListView.setAdapter(classAdapter);
		} else {
			classAdapter.replaceItems(classes);
		}
		classAdapter.setSelectedClassId(subjectId);

		// position indexes the same list the dropdown shows, so the title takes the chosen
		// subject's label.
		setTitleText(classAdapter.getItems().get(position).getClassName());

		classTitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (classDropdownView.getVisibility() == View.VISIBLE) {
					classDropdownView.setVisibility(View.GONE);
					arrowImage.setImageResource(R.drawable.v2_teacher_title_tag_down);
				} else {
					classDropdownView.setVisibility(View.VISIBLE);
					arrowImage.setImageResource(R.drawable.v2_teacher_title_tag_up);
				}
			}
		});

		loadGroups();
	}

	/**
	 * Shows the progress overlay and requests the groups for classId and the current subjectId;
	 * every callback path hides the overlay and ends the pull-to-refresh animation.
	 */
	private void loadGroups() {
		ProgressHelper.showProgress(getHostActivity());
		ApiRequests.getClassGroupList(getHostActivity(), classId, subjectId, new BaseHttpTask() {
			@Override
			public void onProgress(long total, long progress, boolean done) {

			}

			@Override
			public void onMessage(String res) {
				ProgressHelper.hideProgress(getHostActivity());
				groupList.stopRefresh();
				try {
					Gson gson = new Gson();
					ClassGroupBean bean = gson.fromJson(res, ClassGroupBean.class);
					// A positive result code means success; a refusal shows the server message.
					// Malformed JSON or a missing data object falls into the catch, and both cases
					// show the retry image.
					if (bean.getResult() > 0) {
						errorImage.setVisibility(View.GONE);
						showGroups(bean.getData().getClassGroupList());
					} else {
						ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
						errorImage.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.logError(e.toString());
					ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
					errorImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onResult(HttpException error, String res) {
				ProgressHelper.hideProgress(getHostActivity());
				groupList.stopRefresh();
				ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
				errorImage.setVisibility(View.VISIBLE);
			}
		});
	}

	private void showGroups(List<ClassGroupBean.ClassGroupItem> items) {
		noDataImage.setVisibility(View.GONE);
		// A null or empty list shows the no-data image and clears the previous adapter
		// contents.
		if (items == null || items.size() == 0) {
			noDataImage.setVisibility(View.VISIBLE);
			if (groupAdapter != null) {
				groupAdapter.setItems(new ArrayList<ClassGroupBean.ClassGroupItem>());
			}
		} else {
			// placeholder entry for the list's header row
			items.add(0, (new ClassGroupBean()).new ClassGroupItem());
			// items is the parsed bean's own list, so the insert above mutates it; the adapter is
			// built once and refilled on later loads.
			if (groupAdapter == null) {
				groupAdapter = new ClassGroupAdapter(items, getApplicationContext());
				groupList.setAdapter(groupAdapter);
			} else {
				groupAdapter.setItems(items);
			}
		}
	}

	/**
	 * Deletes groupId from classId and reloads the list on success. A refusal shows the server
	 * message, and parse or transport failures show the network error.
	 */
	private void deleteGroup(String groupId) {
		ProgressHelper.showProgress(getHostActivity());
		EttApiClient.delClassGroup(getHostActivity(), classId, groupId, new BaseHttpTask() {
			@Override
			public void onProgress(long total, long progress, boolean done) {

			}

			@Override
			public void onMessage(String res) {
				ProgressHelper.hideProgress(getHostActivity());
				try {
					Gson gson = new Gson();
					SuperBean bean = gson.fromJson(res, SuperBean.class);
					if (bean.getResult() > 0) {
						loadGroups();
					} else {
						ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.logError(e.toString());
					ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
				}
			}

			@Override
			public void onResult(HttpException error, String res) {
				ProgressHelper.hideProgress(getHostActivity());
				ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before loading, so a single request triggers exactly one reload
		// however often the screen resumes.
		if (needRefresh) {
			needRefresh = false;
			loadGroups();
		}
	}
}
