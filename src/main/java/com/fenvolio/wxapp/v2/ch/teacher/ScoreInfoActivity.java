/*
 * Shows a teacher's scores for one subject on two pager pages: a personal rank page (page 0) and a
 * group rank page (page 1). The user switches pages by tapping two tab labels or by swiping, and
 * an indicator image slides under the selected tab. onCreate reads the subject record from the
 * intent and ends by calling loadClassList, which fills the title, the class picker list and the
 * first rank entry. Choosing a class through the adapter callback requests point info with "0" and
 * resets the pager. loadGroupRank requests with "1" for the group page. Both requests read the
 * shared subjectId and classId fields.
 */
package com.fenvolio.wxapp.v2.ch.teacher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.page.fragment.adapter.FragmentTabAdapter;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.view.CViewPager;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.bean.PointClassBean;
import com.fenvolio.wxapp.frame.xhttp.bean.PointInfoBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.v2.adapter.ScoreClassAdapter;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;
import com.fenvolio.wxapp.v2.ch.teacher.classuser.ClassScoreFragment;
import com.fenvolio.wxapp.v2.ch.teacher.classuser.RankScoreFragment;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ScoreInfoActivity extends BaseActivity implements ScoreClassAdapter.ItemListener {

	private View secondTitle;
	private CViewPager viewPager;
	
	private ImageView indicator;

	private ImageView titleArrow;
	/**
	 * X position the next indicator animation starts from; selectTab stores the selected tab's
	 * left edge here, so each slide runs from the previous tab to the new one.
	 */
	private int indicatorOffset = 0;
	
	SubLessonBean.SubLessonData.SubjectListData subjectData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_teacher_activity_class_score);
		// loadClassList dereferences this at the end of onCreate, so the activity must be started
		// with a "subjectListData" extra of this type.
		subjectData = (SubLessonBean.SubLessonData.SubjectListData) getIntent().getSerializableExtra("subjectListData");
		// 点击返回
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScoreInfoActivity.this.finish();
			}
		});

		// 年级班级选择
		classPickerView = findViewById(R.id.score_class_view);
		classListView = (ListView) findViewById(R.id.score_class_list);
		// Tapping the picker overlay closes it and turns the arrow back down, matching the hide
		// branch of the title button toggle.
		classPickerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				classPickerView.setVisibility(View.GONE);
				titleArrow.setImageResource(R.drawable.v2_teacher_title_tag_down);
			}
		});

		// 标题栏

		titleButton = findViewById(R.id.title_btn);
		secondTitle = findViewById(R.id.sec_title);
		userTabText = (TextView) findViewById(R.id.txt_user);
		parentTabText = (TextView) findViewById(R.id.txt_parent);
		indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		titleArrow = (ImageView) findViewById(R.id.img_title_arrow);
		viewPager = (CViewPager) findViewById(R.id.mViewPager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				// Page 1 holds the group fragment, which is refreshed every time that page becomes
				// selected, whether by swipe or by a tab tap.
				if (position == 1) {
					groupScoreFragment.refresh();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 初始化滚动条的宽度
		int imagewidth = dm.widthPixels / 2;
		ViewGroup.LayoutParams para = indicator.getLayoutParams();
		para.width = imagewidth;
		indicator.setLayoutParams(para);
		initTabListeners();

		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		personalScoreFragment = new RankScoreFragment();
		fragmentList.add(personalScoreFragment);
		groupScoreFragment = new ClassScoreFragment();
		fragmentList.add(groupScoreFragment);
		FragmentTabAdapter fragmentPagerAdapter = new FragmentTabAdapter(
				getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(fragmentPagerAdapter);
		viewPager.setCurrentItem(0);
		// A limit of 3 is more than the two pages, so the fragment of the page not on screen is
		// kept alive.
		viewPager.setOffscreenPageLimit(3);
		// The views are not laid out yet, so getLeft() returns 0 here and the indicator starts at
		// x 0; this call mainly sets the tab colors.
		selectTab(0);
		loadClassList();
	}

	/**
	 * Any position other than 0 selects the second tab. With tabs at x 0 and 540, selecting 1 from
	 * 0 animates 0→540 and stores 540; selecting 1 again animates 540→540. setFillAfter keeps the
	 * image where the animation ends.
	 */
	public void selectTab(int position) {
		View selectedTab = position == 0 ? userTabText : parentTabText;
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(indicatorOffset,
				selectedTab.getLeft(), 0, 0);
		mTranslateAnimation.setInterpolator(new LinearInterpolator());
		mTranslateAnimation.setDuration(100);
		mTranslateAnimation.setFillAfter(true);
		updateTabColors(position);
		indicator.startAnimation(mTranslateAnimation);
		indicatorOffset = selectedTab.getLeft();
	}

	/**
	 * Both labels are reset to f2 before the selected one is painted blue, so exactly one label is
	 * blue.
	 */
	private void updateTabColors(int position) {
		userTabText.setTextColor(getResources().getColor(R.color.f2));
		parentTabText.setTextColor(getResources().getColor(R.color.f2));
		(position == 0 ? userTabText : parentTabText).setTextColor(getResources().getColor(
				R.color.blue));
	}

	private void initTabListeners() {
		userTabText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(0);
				// setCurrentItem can fire onPageSelected, which calls selectTab again with the
				// same position; indicatorOffset is already updated, so that second slide moves
				// zero pixels.
				viewPager.setCurrentItem(0);
			}
		});

		parentTabText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1);
				viewPager.setCurrentItem(1);
			}
		});
	}

	View classPickerView;
	
	TextView userTabText, parentTabText;
	ClassScoreFragment groupScoreFragment;
	RankScoreFragment personalScoreFragment;
	private View titleButton;
	private ListView classListView;

	/**
	 * Current selection: set from the first class and subject in loadClassList, then replaced in
	 * onSubjectChosen. Both stay null until a list response succeeds.
	 */
	String subjectId, classId;

	// 加载班级列表，并设置标题栏点击选择班级
	public void loadClassList() {
		// Both response callbacks hide this progress.
		ProgressHelper.showProgress(getHostActivity());
		ApiRequests.getPointList(
				getHostActivity(), String.valueOf(subjectData.getSubjectId()), 
				String.valueOf(subjectData.getGradetId()), new BaseHttpTask() {
					
					@Override
					public void onProgress(long current, long total, boolean uploadOrDownload) {
						
					}
					
					@Override
					public void onResult(HttpException error, String msg) {
						ProgressHelper.hideProgress(getHostActivity());
						ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
					}
					
					@Override
					public void onMessage(String msg) {
						ProgressHelper.hideProgress(getHostActivity());
						try {
							PointClassBean bean = (new Gson())
									.fromJson(msg, PointClassBean.class);
							// Only a result above zero counts as success; otherwise the server's
							// message is shown as a toast.
							if (bean.getResult()>0) {
								// The title uses the first class and its first subject. An empty
								// list throws inside the try block, and the catch below shows the
								// network error toast.
								setTitleText(bean.getData().getClassList().get(0)
										.getClassName()
										+ " "
										+ GradeLabels.getSubjectName(bean.getData()
												.getClassList().get(0)
												.getSubjectList().get(0)
												.getSubjectId()));
								// The title button gets its toggle only after a successful list
								// load, so before that a tap on it does nothing.
								titleButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (classPickerView.getVisibility() == View.VISIBLE) {
											classPickerView.setVisibility(android.view.View.GONE);
											titleArrow.setImageResource(R.drawable.v2_teacher_title_tag_down);
										} else {
											classPickerView.setVisibility(android.view.View.VISIBLE);
											titleArrow.setImageResource(R.drawable.v2_teacher_title_tag_up);
										}
									}
								});
								// With exactly one class that has one subject there is nothing to
								// pick, so the button is disabled and the arrow hidden.
								if (bean.getData().getClassList().size() == 1) {
									if (bean.getData().getClassList().get(0)
											.getSubjectList().size() == 1) {
										titleButton.setEnabled(false);
										titleArrow.setVisibility(View.GONE);
									}
								}
								subjectId = bean.getData().getClassList().get(0)
										.getSubjectList().get(0).getSubjectId()
										+ "";
								if (bean.getData().getClassList() != null
										&& bean.getData().getClassList().size() > 0) {
									classId = bean.getData().getClassList().get(0)
											.getClassId();
									// Marks the entry that subjectId and classId were just taken
									// from, so the adapter can show it as the current choice.
									bean.getData().getClassList().get(0)
											.getSubjectList().get(0)
											.setChoise(true);
									// This activity is passed as the ItemListener, so tapping an
									// item calls onSubjectChosen.
									ScoreClassAdapter adapter = new ScoreClassAdapter(
											bean.getData().getClassList(),
											getApplicationContext(),
											ScoreInfoActivity.this);
									classListView.setAdapter(adapter);
								}

								if (bean.getData().getRankInfoList() != null
										&& bean.getData().getRankInfoList().size() != 0) {
									personalScoreFragment.showRankData(bean.getData().getRankInfoList()
											.get(0));
									// A group count of zero hides the tab bar and locks swiping on
									// page 0. Because the tab bar is then GONE, loadGroupRank
									// sends no request.
									if (bean.getData().getRankInfoList().get(0)
											.getGroupNum() == 0) {
										secondTitle.setVisibility(View.GONE);
										viewPager.setScrollble(false);
									} else {
										secondTitle.setVisibility(View.VISIBLE);
										viewPager.setScrollble(true);
									}
								} else {
									// showRankData receives null when the response has no rank
									// entries.
									personalScoreFragment.showRankData(null);
								}

							} else {
								ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
						}

					}
				});
	}

	/**
	 * 选择班级
	 */
	@Override
	public void onSubjectChosen(String subjectId, String classId,
			String className) {
		// The selection is stored before the request so a later loadGroupRank uses the new class.
		// Integer.parseInt throws on a non-numeric subjectId, and that call sits outside any try
		// block.
		this.subjectId = subjectId;
		this.classId = classId;
		setTitleText(className + " "
				+ GradeLabels.getSubjectName(Integer.parseInt(subjectId)));
		classPickerView.setVisibility(android.view.View.GONE);
		titleArrow.setImageResource(R.drawable.v2_teacher_title_tag_down);
		ProgressHelper.showProgress(getHostActivity());

		// Same call as in loadGroupRank, but with "0"; this response feeds the personal rank page
		// and the tab bar visibility.
		ApiRequests.getPointInfo(getHostActivity(),
				subjectId, classId, "0", new BaseHttpTask() {

					@Override
					public void onProgress(long current, long total, boolean uploadOrDownload) {

					}

					@Override
					public void onResult(HttpException error, String msg) {
						ProgressHelper.hideProgress(getHostActivity());
						ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
					}

					@Override
					public void onMessage(String msg) {
						ProgressHelper.hideProgress(getHostActivity());
						try {
							PointInfoBean bean = (new Gson())
									.fromJson(msg, PointInfoBean.class);
							if (bean.getResult()>0) {
								if (bean.getData().getGroupNum() == 0) {
									secondTitle.setVisibility(View.GONE);
									viewPager.setScrollble(false);
								} else {
									secondTitle.setVisibility(View.VISIBLE);
									viewPager.setScrollble(true);
								}
								// Returns to page 0 and empties the group list so group ranks of
								// the previous class are not shown for the new one.
								viewPager.setCurrentItem(0);
								groupScoreFragment.clearAdapter();

								if (bean.getData().getRankInfoList() != null
										&& bean.getData().getRankInfoList()
												.size() != 0) {
									personalScoreFragment.showRankData(bean.getData().getRankInfoList()
											.get(0));
								} else {
									personalScoreFragment.showRankData(null);
								}
							} else {
								ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.logError(e.toString());
							ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
						}
					}
				});
	}

	public void loadGroupRank() {
		// Runs only while the tab bar is visible, i.e. the last response reported a non-zero group
		// count.
		if (secondTitle.getVisibility() != View.GONE) {
			ProgressHelper.showProgress(getHostActivity());
			ApiRequests.getPointInfo(getHostActivity(),
					subjectId, classId, "1", new BaseHttpTask() {

						@Override
						public void onProgress(long current, long total, boolean uploadOrDownload) {

						}

						@Override
						public void onResult(HttpException error, String msg) {
							ProgressHelper.hideProgress(getHostActivity());
							ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
						}

						@Override
						public void onMessage(String msg) {
							ProgressHelper.hideProgress(getHostActivity());
							try {
								PointInfoBean bean = (new Gson())
										.fromJson(msg, PointInfoBean.class);
								if (bean.getResult()>0) {
									// The rank list is passed as it comes, with no null or empty
									// check, unlike the personal page.
									groupScoreFragment.showRankList(bean.getData().getRankInfoList());
								} else {
									ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
								}
							} catch (Exception e) {
								e.printStackTrace();
								Logger.logError(e.toString());
								ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
							}

						}
					});
		}
	}
}
