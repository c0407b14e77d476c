package com.fenvolio.wxapp.v2.campus.bean;

import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One topic of a subject: its id and title, whether it still holds unfinished tasks, and, for the
 * unfinished-task list, the tasks grouped under it. Passed between screens as the "topicBean" extra.
 */
public class TopicBean implements Serializable {

    private String id;

    private String title;

    private boolean isUnfinished;

    private List<TaskItemData> taskList = new ArrayList<TaskItemData>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isUnfinished() {
        return isUnfinished;
    }

    public void setIsUnfinished(boolean isUnfinished) {
        this.isUnfinished = isUnfinished;
    }

    public List<TaskItemData> getTaskList() {
        return taskList;
    }
}
