/*
 * Lets the user join a class, either by typing an invite code or by picking a school and browsing
 * its classes. On start it reads a saved school id from SharedPrefs: if one is stored it asks
 * SchoolClassApi for that school's classes, otherwise it shows a button that opens
 * SchoolSearchActivity to choose one. Requests run through SchoolClassApi, and their replies come
 * back as EventBus messages keyed by integers. onEvent handles them on the UI thread by updating
 * the list, the buttons and the school name. The keys are registered in initData and must be
 * removed in onDestroy.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.v2.campus.adapter.ClassAddAdapter;
import com.fenvolio.wxapp.v2.campus.api.SchoolClassApi;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesBean;
import com.fenvolio.wxapp.v2.campus.bean.SchoolBean;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventListener;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加到班级
 */
public class Add2ClassActivity extends BaseActivity implements View.OnClickListener,EventListener{

	private final String TAG = getClass().getSimpleName();
	
	
	
	private TextView titleView;
	private EditText inviteCodeEdit;//班级邀请码
	private TextView confirmButton;//确认按钮
	private View searchButton;//学校搜索按钮
	private ListView classListView;//班级列表
	private ClassAddAdapter adapter;
	private SchoolClassApi presenter;//网络请求操作器
	/**
	 * Sent with the search activity and checked against both the request code and the result code
	 * in onActivityResult.
	 */
	protected static final int REQUEST_SCHOOL_SEARCH = 1;
	TextView schoolNameView;//学校名称
	/**
	 * Set only from a search result and handed to the adapter when the next class list arrives, so
	 * it is still null for lists loaded from the saved school id.
	 */
	private SchoolBean selectedSchool;//已选择的学校
	
	
	
	/**
	 * Starts empty and is replaced, not refilled, by each non-null list that arrives with event
	 * 13.
	 */
	private List<ClassmatesBean> classmates = new ArrayList<ClassmatesBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_campus_activity_add2_class);
		initViews();
		// Must run after initViews, because it uses searchButton, classListView and
		// schoolNameView.
		initData();
	}
	
	private void initViews(){
		titleView = titleText();
		titleView.setText(getString(R.string.classmates_add2class));
		inviteCodeEdit = (EditText) findViewById(R.id.add2class_edit_invite_code);
		confirmButton = (TextView) findViewById(R.id.add2class_btn_confirm);
		searchButton = findViewById(R.id.add2class_btn_search);
		classListView = (ListView)findViewById(R.id.add2class_listView);
		schoolNameView = (TextView)findViewById(R.id.school_name);
		confirmButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		initBackButton();
	}
	
	private void initBackButton(){
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Add2ClassActivity.this.onBackPressed();
			}
		});
	}

	private void initData() {
		// Listeners are registered before the first request, so a reply to the
		// getClassListBySchool call in refreshSchoolState already has a receiver.
		registerListeners();
		presenter = SchoolClassApi.getInstance();
		adapter = new ClassAddAdapter(this);
		adapter.setClasses(classmates);
		classListView.setAdapter(adapter);
		refreshSchoolState();
		//显示已保存过的学校名称
		int schoolId = SharedPrefs.getIntOrDefault(this, "schoolId", -1);
		String schoolName = SharedPrefs.getString2(getHostActivity(),"schoolName",null);
		// The name is shown only when both values are stored; the default id of -1 means no school
		// was saved.
		if(schoolName!=null&&schoolId>0){//说明已经添加过学校了
			schoolNameView.setText(schoolName);
		}
		
	}
	
	
	/**
	 * 刷新学校状态，
	 * 判断当前是否还在学校
	 * 如果还在学校则显示班级列表
	 * 不在班级则显示搜索学校
	 */
	private void refreshSchoolState(){
		int schoolId = SharedPrefs.getIntOrDefault(this, "schoolId", -1);
		// Any stored id above zero counts as a saved school, e.g. 25 loads classes for "25" and
		// hides search; a missing id (-1) or 0 shows the search button.
		if(schoolId>0){
			presenter.getClassListBySchool(this, String.valueOf(schoolId));
			searchButton.setVisibility(View.GONE);
		}else{
			searchButton.setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.add2class_btn_confirm:
			// Stays disabled while a submission is pending; it is enabled again on empty input or
			// by events 57, 59 and 60 in onEvent.
			confirmButton.setEnabled(false);
			submitInviteCode();
			break;
		case R.id.add2class_btn_search:
			intent = new Intent(this,SchoolSearchActivity.class);
			startActivityForResult(intent, REQUEST_SCHOOL_SEARCH);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交邀请码并做本地判断
	 */
	private void submitInviteCode() {
		// Trimming means input made only of spaces is rejected here, with no request sent.
		String inviteCode = inviteCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(inviteCode)) {
			confirmButton.setEnabled(true);
			ToastUtil.showShortToast(this,
					getString(R.string.add2class_invite_no_empty));
			return;
		}
		presenter.addClassByInvite(this, inviteCode);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The school is read only when both the result code and the request code equal
		// REQUEST_SCHOOL_SEARCH (1).
		if (resultCode == REQUEST_SCHOOL_SEARCH) {// 返回搜索到的学校
			
			if (requestCode == REQUEST_SCHOOL_SEARCH) {
				// 获取学校Bean
				if (intent != null) {
					SchoolBean bean = (SchoolBean) intent
							.getSerializableExtra("schoolBean");
					Log.e(TAG, "schooId  " + bean.getSchoolId());
					selectedSchool = bean;//保存选择的学校。。
					// 获取该学校的班级列表
					presenter.getClassListBySchool(this, bean.getSchoolId());
					schoolNameView.setText(bean.getSchoolName());
				}
			}

		}

	}

	@Override
	public void onEvent(final EventMessage event) {
		// The UI is changed only inside this Runnable, so events posted from other threads still
		// touch views on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The progress indicator is hidden for every event, including unhandled keys.
				ProgressHelper.hideProgress(getHostActivity());
				switch (event.getValue()) {
				case 13:// 班级列表
					List<ClassmatesBean> classList = (List<ClassmatesBean>) event
							.getData();
					// A null list keeps the rows already shown.
					if (classList != null) {
						classmates = classList;
						adapter.setSchool(selectedSchool);
						adapter.setClasses(classmates);
					}
					break;
				case 14:
					searchButton.setVisibility(View.GONE);
					break;
				case 57:// 提交邀请码失败
					confirmButton.setEnabled(true);
					new NormalDialog.Builder(Add2ClassActivity.this)
							.setMessage(event.getData().toString())
							.setNegativeButton(R.string.dialog_choice_y,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).create().show();
				case 60:
					confirmButton.setEnabled(true);
					break;
				case 59:// 提交邀请码成功
					searchButton.setVisibility(View.GONE);//加入班级成功后隐藏搜索按钮
					confirmButton.setEnabled(true);
					//重新加载数据
					presenter.getClassListBySchool(getHostActivity(),String.valueOf(SharedPrefs.getIntOrDefault(getHostActivity(), "schoolId", 0)));
					schoolNameView.setText(SharedPrefs.getString2(getHostActivity(),"schoolName","我的学校"));
					break;

				default:
					break;
				}
			}
		});
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each key here needs a case in onEvent and a matching unregister in onDestroy.
	 */
	private void registerListeners(){
		EventBus.getInstance().register(13, this);
		EventBus.getInstance().register(14, this);
		EventBus.getInstance().register(59, this);
		EventBus.getInstance().register(57, this);
		EventBus.getInstance().register(60, this);
	}
	
	
	@Override
	protected void onDestroy(){
		// Unregistering before super.onDestroy removes the bus's references to this finished
		// activity.
		EventBus.getInstance().unregister(13, this);
		EventBus.getInstance().unregister(14, this);
		EventBus.getInstance().unregister(59, this);
		EventBus.getInstance().unregister(57, this);
		EventBus.getInstance().unregister(60, this);
		super.onDestroy();
	}
}
