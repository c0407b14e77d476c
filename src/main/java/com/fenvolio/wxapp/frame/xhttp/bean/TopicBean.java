/*
 * Extends SuperBean with a TopicData payload for one topic. It holds ids, a title, a picture, two
 * introductions, a collected flag, a share URL and a lessonList. Each LessonData in turn holds an
 * outlineList of PointData entries, each with a title and an int moment. TopicData, LessonData and
 * PointData are non-static inner classes, so a PointData needs a LessonData instance, which needs
 * a TopicData, which needs a TopicBean. Every accessor only reads or writes its field, and lists
 * stay null until set and are returned as stored.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class TopicBean extends SuperBean {

    TopicData data;

    public TopicData getData() {
        return data;
    }

    public void setData(TopicData data) {
        this.data = data;
    }


    public class TopicData {

        String targetId;
        String subjectId;
        String targetTitle;
        String pic;
        String topicIntroduce;
        String teacherIntroduce;
        /**
         * collected is an int, not a boolean, and no method here maps its values.
         */
        int collected;
        /**
         * shareUrl is stored as given; no method builds or checks it.
         */
        String shareUrl;


        List<LessonData> lessonList;


        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public String getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public String getTargetTitle() {
            return targetTitle;
        }

        public void setTargetTitle(String targetTitle) {
            this.targetTitle = targetTitle;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getTopicIntroduce() {
            return topicIntroduce;
        }

        public void setTopicIntroduce(String topicIntroduce) {
            this.topicIntroduce = topicIntroduce;
        }

        public String getTeacherIntroduce() {
            return teacherIntroduce;
        }

        public void setTeacherIntroduce(String teacherIntroduce) {
            this.teacherIntroduce = teacherIntroduce;
        }

        public int getCollected() {
            return collected;
        }

        public void setCollected(int collected) {
            this.collected = collected;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public List<LessonData> getLessonList() {
            return lessonList;
        }

        public void setLessonList(List<LessonData> lessonList) {
            this.lessonList = lessonList;
        }


        /**
         * LessonData reuses the names targetId, targetTitle and pic from TopicData, but they are
         * separate fields. Setting a lesson's values never changes the topic's.
         */
        public class LessonData {

            /**
             * isChoice starts false and is the only field in these classes given an explicit
             * initializer. It is read by isChoice() and written by setIsChoice().
             */
            boolean isChoice = false;
            String targetId;
            String targetTitle;
            String pic;
            /**
             * videoTime is an int with no unit attached in this code.
             */
            int videoTime;
            String targetHint;
            String teacher;

            List<PointData> outlineList;

            public String getTargetId() {
                return targetId;
            }

            public void setTargetId(String targetId) {
                this.targetId = targetId;
            }

            public String getTargetTitle() {
                return targetTitle;
            }

            public void setTargetTitle(String targetTitle) {
                this.targetTitle = targetTitle;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public int getVideoTime() {
                return videoTime;
            }

            public void setVideoTime(int videoTime) {
                this.videoTime = videoTime;
            }

            public List<PointData> getOutlineList() {
                return outlineList;
            }

            public void setOutlineList(List<PointData> outlineList) {
                this.outlineList = outlineList;
            }

            public String getTargetHint() {
                return targetHint;
            }

            public void setTargetHint(String targetHint) {
                this.targetHint = targetHint;
            }

            public boolean isChoice() {
                return isChoice;
            }

            public void setIsChoice(boolean isChoice) {
                this.isChoice = isChoice;
            }

            public String getTeacher() {
                return teacher;
            }

            public void setTeacher(String teacher) {
                this.teacher = teacher;
            }

            public class PointData {
                String title;
                /**
                 * moment is a plain int. Nothing keeps the outline entries ordered by it or bounds
                 * it by the lesson's videoTime.
                 */
                int moment;

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public int getMoment() {
                    return moment;
                }

                public void setMoment(int moment) {
                    this.moment = moment;
                }
            }
        }
    }
}
