/*
 * Shows the members of one class group in a pull-to-refresh list and lets a teacher move selected
 * members into another group of the same class. onCreate reads the class id, group id, group name
 * and sibling group list from the launching intent. loadGroupUsers then fetches the members, and
 * showUsers binds them to the adapter with a placeholder first row. The change button toggles the
 * adapter's choiceMode and the submit view. Submit joins the chosen user ids, offers the other
 * groups in a dialog, and changeGroup sends the move. On success it leaves choice mode, sets
 * ClassGroupListActivity.needRefresh and reloads the members.
 */
package com.fenvolio.wxapp.v2.ch.teacher.classes;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.ClassGroupDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassGroupBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.v2.adapter.ClassGroupUserAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ClassGroupInfoActivity extends BaseActivity {

	XListView groupList;
	ImageView errorImage;
	ImageView noDataImage;
	ClassGroupUserAdapter userAdapter;
	Button changeButton;
	Button submitButton;
	View changeView;
	String classId;
	String groupId;
	/**
	 * Sibling groups from the launching screen, with their placeholder first entry removed in
	 * onCreate; used to build the move-target dialog and to decide whether moving is possible at
	 * all.
	 */
	List<ClassGroupBean.ClassGroupItem> groupItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_teacher_activity_class_group_info);
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		groupList = (XListView) findViewById(R.id.group_list);
		groupList.setPullLoadEnable(false);
		groupList.setPullRefreshEnable(true);
		// Pull-to-refresh reloads the member list; load-more is disabled above, so onLoadMore only
		// resets the footer state.
		groupList.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				loadGroupUsers();
			}

			@Override
			public void onLoadMore() {
				groupList.stopLoadMore();
			}
		});

		// The title bar's finish button is reused as the change-group toggle and stays hidden
		// until showUsers finds members and at least one other group.
		changeButton = finishButton();
		changeButton.setVisibility(View.GONE);
		changeButton.setText(getResources().getString(R.string.tag_change_group_user));
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping choiceMode and notifying makes the adapter redraw its rows for
				// selection; the null check ignores taps before the first successful load.
				if (userAdapter != null) {
					userAdapter.choiceMode = !userAdapter.choiceMode;
					userAdapter.notifyDataSetChanged();
					if (userAdapter.choiceMode) {
						changeButton.setText(getResources().getString(R.string.tag_cancel));
						changeView.setVisibility(View.VISIBLE);
					} else {
						changeButton.setText(getResources().getString(R.string.tag_change_group_user));
						changeView.setVisibility(View.GONE);
					}
				}
			}
		});

		errorImage = (ImageView) findViewById(R.id.img_error_again);
		noDataImage = (ImageView) findViewById(R.id.img_no_data);
		errorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadGroupUsers();
			}
		});

		classId = getIntent().getStringExtra("classId");
		groupId = getIntent().getStringExtra("groupId");
		setTitleText(getIntent().getStringExtra("groupName"));
		// getSerializableExtra returns null when the extra is absent, and the next line would then
		// throw, so callers must always pass groupData.
		ClassGroupBean.ClassGroupData groupData = (ClassGroupBean.ClassGroupData) getIntent().getSerializableExtra("groupData");
		groupItems = groupData.getClassGroupList();
		// the first entry is the list's placeholder header row
		groupItems.remove(0);

		changeView = findViewById(R.id.change_view);
		submitButton = (Button) findViewById(R.id.change_btn);
		// changeView only becomes visible in choice mode, which needs a non-null userAdapter, so
		// the adapter exists when this handler runs.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String ids;
				String userIds = "";
				// Builds a comma-separated string of the chosen members' sxUserIds, skipping
				// entries with no id. Example: chosen users with ids 7 and 9 give "7,9".
				for (ClassGroupBean.ClassGroupUser user : userAdapter.getUsers()) {
					if (user.getSxUserId() != null && user.isChoice()) {
						if (userIds.length() == 0) {
							userIds += user.getSxUserId();
						} else {
							userIds += ("," + user.getSxUserId());
						}
					}
				}
				// Copied into a final variable so the dialog's anonymous listener can capture it.
				ids = userIds;

				if (ids.length() == 0) {
					ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_choice_no_one);
				} else {
					List<ClassGroupBean.ClassGroupItem> items = new ArrayList<ClassGroupBean.ClassGroupItem>();
					// Every group except the current one becomes a move target; setChoice(false)
					// clears selection flags that an earlier dialog may have left on these shared
					// item objects.
					for (ClassGroupBean.ClassGroupItem item : groupItems) {
						if (!groupId.equals(item.getGroupId())) {
							item.setChoice(false);
							items.add(item);
						}
					}
					(new ClassGroupDialog.Builder(getHostActivity()))
						.setListener(new ClassGroupDialog.OnGroupSelectListener() {
							@Override
							public void onGroupSelected(String groupId) {
								changeGroup(groupId, ids);
							}
						}).create(items).show();
				}
			}
		});

		loadGroupUsers();
	}

	/**
	 * Shows the progress overlay and requests the members of classId and groupId; every callback
	 * path hides the overlay and ends the pull-to-refresh animation.
	 */
	private void loadGroupUsers() {
		ProgressHelper.showProgress(getHostActivity());
		ApiRequests.getClassGroupInfo(getHostActivity(), classId, groupId, new BaseHttpTask() {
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
					// A positive result code means success. Otherwise the server message is shown
					// with the retry image. Malformed JSON or a missing data object throws into
					// the catch and shows the generic network error.
					if (bean.getResult() > 0) {
						errorImage.setVisibility(View.GONE);
						showUsers(bean.getData().getUserList());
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

	/**
	 * A null or empty list shows the no-data image and empties any earlier adapter contents.
	 */
	private void showUsers(List<ClassGroupBean.ClassGroupUser> users) {
		noDataImage.setVisibility(View.GONE);
		if (users == null || users.size() == 0) {
			noDataImage.setVisibility(View.VISIBLE);
			if (userAdapter != null) {
				userAdapter.setUsers(new ArrayList<ClassGroupBean.ClassGroupUser>());
				userAdapter.notifyDataSetChanged();
			}
		} else {
			// groupItems has already lost its placeholder, so more than one entry means there is
			// another group to move members into.
			if (groupItems.size() > 1) {
				changeButton.setVisibility(View.VISIBLE);
			}
			// placeholder entry for the list's header row
			users.add(0, (new ClassGroupBean()).new ClassGroupUser());
			// The adapter is created once and refilled on later loads; the list passed in is the
			// parsed bean's own list, mutated by the insert above.
			if (userAdapter == null) {
				userAdapter = new ClassGroupUserAdapter(users, getApplicationContext());
				groupList.setAdapter(userAdapter);
			} else {
				userAdapter.setUsers(users);
			}
		}
	}

	/**
	 * Moves the users in selectedUserIds, a comma-separated id string, from the current groupId to
	 * selectedId within classId.
	 */
	private void changeGroup(String selectedId, String selectedUserIds) {
		ProgressHelper.showProgress(getHostActivity());
		EttApiClient.changeClassGroupUser(getHostActivity(), classId, groupId, selectedId, selectedUserIds, new BaseHttpTask() {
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
						// Choice mode is dropped before reloading so the refreshed rows draw
						// without selection state and the toggle text is reset.
						userAdapter.choiceMode = false;
						userAdapter.notifyDataSetChanged();
						changeButton.setText(getResources().getString(R.string.tag_change_group_user));
						changeView.setVisibility(View.GONE);
						// Group membership changed, so the group list screen reloads once in its
						// next onResume.
						ClassGroupListActivity.needRefresh = true;
						loadGroupUsers();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While choosing, any key-down leaves choice mode and is consumed, so back cancels the
		// selection instead of closing the screen; otherwise keys go to the base class.
		if (event.getAction() == KeyEvent.ACTION_DOWN && userAdapter != null && userAdapter.choiceMode) {
			userAdapter.choiceMode = false;
			userAdapter.notifyDataSetChanged();
			changeButton.setText(getResources().getString(R.string.tag_change_group_user));
			changeView.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
