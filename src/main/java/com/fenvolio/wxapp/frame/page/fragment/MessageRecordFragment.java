/*
 * Fills the message list with twenty sample records every time the fragment resumes. onViewCreated
 * looks up the ListView, onResume calls loadMessages, and loadMessages builds the data. It then
 * either creates the adapter on first use or gives the new list to the existing one, and attaches
 * it. The adapter lives across resumes and is cleared in onDestroy.
 */
package com.fenvolio.wxapp.frame.page.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.adapter.MessageRecordAdapter;
import com.fenvolio.wxapp.frame.xhttp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息记录
 */
public class MessageRecordFragment extends Fragment{

    ListView listView;

    /**
     * Created by the first loadMessages call and reused after that; nulled in onDestroy.
     */
    MessageRecordAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_frame_bottom_fragment_message_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the list is rebuilt whenever the page
        // returns to view.
        loadMessages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }

    public void loadMessages(){
        List<MessageBean> list = new ArrayList<>();
        // Twenty base entries share one time and photo, and only the index changes the name and
        // content. For example, i = 5 ends both strings with 5.
        for (int i = 0; i < 20; i++) {
            MessageBean message = new MessageBean();
            message.name = "成员"+i;
            message.content = "这是一段信息 " + i;
            message.time = "4月17日";
            message.photo = "http://img0.bdstatic.com/img/image/shouye/mingxing0417.jpg";
            list.add(message);
        }
        // The first seven entries are then given their own name, content and photo. Entries 0 to 3
        // also get unread counts from 1 up to 126, and entries 4 to 19 leave unread_num untouched.
        list.get(0).name = "萧峰";
        list.get(0).content = "责任、担当、不屈";
        list.get(0).photo = "http://img5.imgtn.bdimg.com/it/u=704671476,603054407&fm=21&gp=0.jpg";
        list.get(0).unread_num = 1;

        list.get(1).name = "鸠摩智";
        list.get(1).content = "大家都来讨论下武学";
        list.get(1).photo = "http://img0.bdstatic.com/img/image/shouye/qdwzmx002.jpg";
        list.get(1).unread_num = 1;

        list.get(2).name = "虚竹";
        list.get(2).content = "人活着究竟为了什么";
        list.get(2).photo = "http://img0.bdstatic.com/img/image/shouye/qddamx03.jpg";
        list.get(2).unread_num = 12;

        list.get(3).name = "王语嫣";
        list.get(3).content = "亲情、仰慕与爱情";
        list.get(3).photo = "http://img0.imgtn.bdimg.com/it/u=1794763179,3801169867&fm=21&gp=0.jpg";
        list.get(3).unread_num = 126;

        list.get(4).name = "慕容复";
        list.get(4).content = "非我不能！天不待我！！";
        list.get(4).photo = "http://img0.bdstatic.com/img/image/shouye/tpmlmxqd07.jpg";

        list.get(5).name = "段延庆";
        list.get(5).content = "失去的，再不可追寻";
        list.get(5).photo = "http://img0.bdstatic.com/img/image/shouye/tpmlmxab001.jpg";

        list.get(6).name = "萧远山";
        list.get(6).content = "我儿子是萧峰！";
        list.get(6).photo = "http://img3.imgtn.bdimg.com/it/u=57748913,204913132&fm=21&gp=0.jpg";

        if(adapter==null) {
            adapter = new MessageRecordAdapter(list, getActivity());
        }else{
            adapter.setMessages(list);
        }
        // Called on every load, even when the adapter already existed, so the ListView binds again
        // to the current data.
        listView.setAdapter(adapter);
        // Selecting row 0 returns the list to its top, and the count check avoids selecting a row
        // in an empty list.
        if(adapter.getCount()!=0){
            listView.setSelection(0);
        }
    }

}
