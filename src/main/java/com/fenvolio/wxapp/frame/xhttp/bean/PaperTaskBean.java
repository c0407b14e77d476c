package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A test paper task: its page, its state (2 is closed), whether the user finished it, the time
 * limit in seconds left (0 none, -1 time is up) and its questions.
 */
public class PaperTaskBean extends SuperBean {

    TaskData data;

    public TaskData getData() {
        return data;
    }

    public static class TaskData implements Serializable {
        String jspUrl;
        int isFinish;
        int taskState;
        int timeLimit;
        List<Question> questionList;

        public String getJspUrl() {
            return jspUrl;
        }

        public int getIsFinish() {
            return isFinish;
        }

        public int getTaskState() {
            return taskState;
        }

        public int getTimeLimit() {
            return timeLimit;
        }

        public void setTimeLimit(int timeLimit) {
            this.timeLimit = timeLimit;
        }

        public List<Question> getQuestionList() {
            return questionList;
        }

        /**
         * One question; questionType 0 takes no answer from the app, others take a written answer.
         */
        public static class Question implements Serializable {
            String questionId;
            int questionType;

            public String getQuestionId() {
                return questionId;
            }

            public int getQuestionType() {
                return questionType;
            }

            public void setQuestionType(int questionType) {
                this.questionType = questionType;
            }
        }
    }
}
