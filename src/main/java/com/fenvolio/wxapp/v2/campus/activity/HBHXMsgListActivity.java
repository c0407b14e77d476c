/*
 * Lists stored report-interaction messages for the current user and opens each question in
 * HBHXActivity when it is tapped. Messages are read from TalkRecordDbManager ten at a time,
 * starting at the number the adapter already holds. filterLatestQuestions then cleans each page:
 * among subject-601 messages it keeps only the newest one for each question id and deletes the
 * older ones from the database. Pull-to-load adds further pages until an empty page turns loading
 * off.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xmpp.bean.BodyBean;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.frame.xmpp.bean.QInfoBean;
import com.fenvolio.wxapp.v2.adapter.MessageAdapter;

import java.util.LinkedList;
import java.util.List;

//接收汇报互动问题消息
public class HBHXMsgListActivity extends BaseActivity implements View.OnClickListener {
	private MessageAdapter messageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_activity_hbhxmsg_list);

		// Marks messages as read under 601, the same value filterLatestQuestions uses to recognise
		// question messages.
		MeetRecordDao.markRead(this, 601);
		initViews();
	}

  private XListView messageListView;
	private void initViews() {
		titleText().setText(R.string.tag_hbhx);
    titleBackView().setOnClickListener(this);
		messageListView = (XListView) findViewById(R.id.lv_hbhx_msg);

		// messageAdapter is still null at this point, so loadMessages reads the first page from
		// offset 0.
		messageAdapter = new MessageAdapter(this, loadMessages());

		messageListView.setAdapter(messageAdapter);
		messageListView.setPullRefreshEnable(false);
		messageListView.setPullLoadEnable(true);
		messageListView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				//load数据库，到达加到底后判断新加载的list是否为空。
				List<ImMessage> list = loadMessages();
				// An empty page is taken as the end of the data, and further loading is switched
				// off.
				if(!list.isEmpty()) {
					messageAdapter.addMessages(list);
					messageAdapter.notifyDataSetChanged();
					messageListView.stopLoadMore();
				}else {
					Toast.makeText(HBHXMsgListActivity.this, "已加载完毕", Toast.LENGTH_SHORT).show();
					messageListView.setPullLoadEnable(false);
				}
			}
		});
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImMessage msg = (ImMessage) messageAdapter.getItem(position-1);
				// Subject-604 messages open nothing; every other message opens HBHXActivity with
				// the question id parsed from its content.
				if(msg.subject!=604){
					QInfoBean status = QInfoBean.getQInfoBean(msg.content);
						Intent intent = new Intent(getHostActivity(), HBHXActivity.class);
						intent.putExtra("qId", status.getQId());
						startActivity(intent);
				}
			}
		});

	}

	private List<ImMessage> loadMessages() {
		// The offset is the adapter's current count, e.g. after 10 rows the next read starts at 10
		// with a limit of 10.
		return filterLatestQuestions(TalkRecordDbManager.getInstance(getHostActivity()).getSpecialMessages(DesCrypto.getJid(getApplicationContext()),messageAdapter==null?0:messageAdapter.getCount(),10));
	}

	/**
	 * Only messages within this page are compared. For the same question id the later time is kept
	 * and the other copy is deleted from the database by packId, e.g. times 100 then 200 for id q1
	 * keep 200 and delete 100. On equal times the message kept first stays. A replaced message
	 * moves to the end of the result, and messages without qInfo or subject 601 pass through
	 * unchanged.
	 */
	public List<ImMessage> filterLatestQuestions(List<ImMessage> messages){
		List<ImMessage> result = new LinkedList<>();
		for(int index=0;index<messages.size();index++){
			ImMessage msg = messages.get(index);
			BodyBean qTaskBean = BodyBean.getBodyBean(msg.content);
			if(qTaskBean.qInfo!=null && qTaskBean.qInfo!=null&&qTaskBean.subject==601){
				ImMessage tasknew = findMessageByQId(result,qTaskBean.qInfo.getQId());
				if(tasknew!=null){
					//两者比较时间大小，赋值大的，删除小的。
					if(tasknew.time<msg.time){//新的比原来老的大
						result.remove(tasknew);
						TalkRecordDbManager.getInstance(HBHXMsgListActivity.this).deleteMessagesByPack(tasknew.packId);//数据库删除无效的消息
						result.add(msg);
					}else{
						TalkRecordDbManager.getInstance(HBHXMsgListActivity.this).deleteMessagesByPack(msg.packId);//数据库删除无效的消息
					}
				}else{
					result.add(msg);
				}
			}else{
				result.add(msg);
			}

		}
		return result;
	}
	/**
	 * Linear scan of the kept messages that returns the first subject-601 entry with a matching
	 * question id, or null when none matches.
	 */
	private ImMessage findMessageByQId(List<ImMessage> result, String qId) {
		for(int index=0;index<result.size();index++){
			BodyBean qNewTask = BodyBean.getBodyBean(result.get(index).content);
			if(qNewTask!=null && qNewTask.qInfo!=null && qNewTask.subject==601){
				if(qNewTask.qInfo.getQId().equals(qId)){
					return result.get(index);
				}
			}
		}
		return null;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.title_back:
				finish();
				break;
		}
	}
}
