/*
 * Carries the preview statistics in data: the overall figures studyDayNum, selfStarGet, level,
 * starGet and starTotal, and one Statistics row per subject. StatisticsData and Statistics are
 * inner classes, not static ones, so each instance is tied to the object that encloses it.
 * Statistics mixes the parsed star counts of a subject with alpha and radius, which the answer
 * never fills; they are set through their setters while the subject is drawn.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

/**
 * The student's preview statistics: days studied, stars and level, and the stars per subject.
 */
public class PreviewStatisticsBean extends SuperBean {

    StatisticsData data;

    public StatisticsData getData() {
        return data;
    }

    public class StatisticsData {
        int studyDayNum;
        int selfStarGet;
        int level;
        int starGet;
        int starTotal;
        /**
         * One entry per subject; null when the answer has no list, so check it before looping.
         */
        List<Statistics> statisticsList;

        public int getStudyDayNum() {
            return studyDayNum;
        }

        public int getSelfStarGet() {
            return selfStarGet;
        }

        public int getLevel() {
            return level;
        }

        public int getStarGet() {
            return starGet;
        }

        public int getStarTotal() {
            return starTotal;
        }

        public List<Statistics> getStatisticsList() {
            return statisticsList;
        }

        /**
         * The stars of one subject by level, with the server's estimate. alpha and radius are
         * the screen's drawing state, not part of the answer.
         */
        public class Statistics {
            int subjectId;
            String subjectName;
            String estimate;
            int oneStarLevel;
            int twoStarLevel;
            int threeStarLevel;
            /**
             * Transient, so Java serialization skips it and Gson, by default, neither reads nor
             * writes it; it holds 0 until setAlpha is called.
             */
            transient float alpha;
            /**
             * Also transient, for the same reason; it holds 0 until setRadius is called.
             */
            transient int radius;

            public int getSubjectId() {
                return subjectId;
            }

            public void setSubjectId(int subjectId) {
                this.subjectId = subjectId;
            }

            public String getSubjectName() {
                return subjectName;
            }

            public void setSubjectName(String subjectName) {
                this.subjectName = subjectName;
            }

            public String getEstimate() {
                return estimate;
            }

            public void setEstimate(String estimate) {
                this.estimate = estimate;
            }

            public int getOneStarLevel() {
                return oneStarLevel;
            }

            public int getTwoStarLevel() {
                return twoStarLevel;
            }

            public int getThreeStarLevel() {
                return threeStarLevel;
            }

            public float getAlpha() {
                return alpha;
            }

            public void setAlpha(float alpha) {
                this.alpha = alpha;
            }

            public int getRadius() {
                return radius;
            }

            public void setRadius(int radius) {
                this.radius = radius;
            }
        }
    }
}
