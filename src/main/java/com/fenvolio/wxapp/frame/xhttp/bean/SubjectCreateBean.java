package com.fenvolio.wxapp.frame.xhttp.bean;

/**
 * Answer of creating a lesson: the topic the server made for it.
 */
public class SubjectCreateBean extends SuperBean {

    SubjectCreateData data;

    public SubjectCreateData getData() {
        return data;
    }

    public static class SubjectCreateData {
        String topicId;
        String topicName;

        public String getTopicId() {
            return topicId;
        }

        public String getTopicName() {
            return topicName;
        }
    }
}
