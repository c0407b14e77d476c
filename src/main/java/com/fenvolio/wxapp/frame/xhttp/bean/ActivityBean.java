package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a teacher's activities, with the classes the teacher may create activities for.
 */
public class ActivityBean extends SuperBean {

    ActivityData data;

    public ActivityData getData() {
        return data;
    }

    public static class ActivityData implements Serializable {
        int pageNum;
        List<ClassData> classList;
        List<ActivityListData> activityList;

        public int getPageNum() {
            return pageNum;
        }

        public List<ClassData> getClassList() {
            return classList;
        }

        public List<ActivityListData> getActivityList() {
            return activityList;
        }

        /**
         * One activity row: id, date, picture, title, and its type (1 is marked with an icon).
         */
        public static class ActivityListData implements Serializable {
            String activityId;
            String activityTime;
            String activityPic;
            String activitTitle;
            int activityType;

            public String getActivityId() {
                return activityId;
            }

            public String getActivityTime() {
                return activityTime;
            }

            public String getActivityPic() {
                return activityPic;
            }

            public String getActivitTitle() {
                return activitTitle;
            }

            public int getActivityType() {
                return activityType;
            }
        }
    }
}
