/*
 * Holds a three-level tree read through getters: the bean's data is a ChapterData, whose
 * chapterList holds Chapter entries, each with its own kPointList of KeyPoint entries. All three
 * nested types are non-static inner classes, so a Chapter can only be created through a
 * ChapterData instance and a KeyPoint only through a Chapter, as in chapter.new KeyPoint(). No
 * method fills, checks or copies the lists. Getters return the stored reference, which stays null
 * until a setter assigns it.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class PreviewChapterBean extends SuperBean {

    ChapterData data;

    public ChapterData getData() {
        return data;
    }

    public void setData(ChapterData data) {
        this.data = data;
    }

    public class ChapterData  {


        List<Chapter> chapterList;

        public List<Chapter> getChapterList() {
            return chapterList;
        }

        public void setChapterList(List<Chapter> chapterList) {
            this.chapterList = chapterList;
        }


        /**
         * Chapter mixes two kinds of field. The public width, height, itemWidth, alpha and alpha_0
         * have no accessors and are read and written directly. The package-private name, id and
         * star fields go through getters and setters.
         */
        public class Chapter {

            //宽高
            public int width;
            public int height;

            public int itemWidth;

            //透明度
            public float alpha;
            public float alpha_0;

            String chapterName;
            /**
             * starGet is stored apart from each KeyPoint's own starGet, and no method sums or
             * compares the two.
             */
            long chapterId;
            int starTotal;
            int starGet;

            List<KeyPoint> kPointList;


            public String getChapterName() {
                return chapterName;
            }

            public void setChapterName(String chapterName) {
                this.chapterName = chapterName;
            }

            public long getChapterId() {
                return chapterId;
            }

            public void setChapterId(long chapterId) {
                this.chapterId = chapterId;
            }

            public int getStarTotal() {
                return starTotal;
            }

            public void setStarTotal(int starTotal) {
                this.starTotal = starTotal;
            }

            public int getStarGet() {
                return starGet;
            }

            public void setStarGet(int starGet) {
                this.starGet = starGet;
            }

            public List<KeyPoint> getkPointList() {
                return kPointList;
            }

            public void setkPointList(List<KeyPoint> kPointList) {
                this.kPointList = kPointList;
            }


            /**
             * KeyPoint keeps isRoot as an int rather than a boolean, so it holds whatever value
             * the caller stores; no method here interprets it.
             */
            public class KeyPoint {

                String kPointImg;
                long kPointId;
                String kPointName;
                int starGet;
                int isRoot;

                public String getkPointImg() {
                    return kPointImg;
                }

                public void setkPointImg(String kPointImg) {
                    this.kPointImg = kPointImg;
                }

                public long getkPointId() {
                    return kPointId;
                }

                public void setkPointId(long kPointId) {
                    this.kPointId = kPointId;
                }

                public String getkPointName() {
                    return kPointName;
                }

                public void setkPointName(String kPointName) {
                    this.kPointName = kPointName;
                }

                public int getStarGet() {
                    return starGet;
                }

                public void setStarGet(int starGet) {
                    this.starGet = starGet;
                }

                public int getIsRoot() {
                    return isRoot;
                }

                public void setIsRoot(int isRoot) {
                    this.isRoot = isRoot;
                }

            }

        }


    }






}
