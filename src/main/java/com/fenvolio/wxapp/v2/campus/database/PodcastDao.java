/*
 * Stores podcast entries in podcast_table, keyed by the pair of target id and target type.
 * savePodcast checks existsPodcast for that pair, then updates the matching row or inserts a new
 * one. getRecentPodcasts reads back the newest entries by the time column, capped at queryLimit.
 * deleteAll and deletePodcast remove all rows or one pair. Writes call beginTransaction and reads
 * call endTransaction first, because the helper has a database only after one of them has opened
 * it.
 */
package com.fenvolio.wxapp.v2.campus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvolio.wxapp.v2.campus.bean.PodcastBean;

import java.util.ArrayList;
import java.util.List;

public class PodcastDao extends BaseDao {

    //默认的查询数据的条数20条
    private final int queryLimit = 20;

    public PodcastDao(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        return "podcast_table";
    }


    /**
     * A null bean does nothing. Re-saving an existing pair with a newer time overwrites that row,
     * which moves it up in getRecentPodcasts instead of adding a second entry.
     */
    public void savePodcast(PodcastBean podcastBean) {
        if (podcastBean != null) {
            try {
                beginTransaction();
                ContentValues values = toContentValues(podcastBean);
                // The lookup runs through existsPodcast, which reopens the helper in read mode
                // before querying.
                if (existsPodcast(podcastBean.getTargetId(), podcastBean.getTargetType())) {
                    // This update matches on both target id and target type.
                    update(getTableName(), values, PodcastBean.COLUMN_NAME[PodcastBean.TARGET_ID]
                                    + "= ? and " + PodcastBean.COLUMN_NAME[PodcastBean.TARGET_TYPE] + "= ?",
                            new String[]{podcastBean.getTargetId() + "", podcastBean.getTargetType() + ""});
                } else {
                    insert(getTableName(), null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only six columns are written; the other fields readPodcast reads back are not set by this
     * DAO.
     */
    private ContentValues toContentValues(PodcastBean podcastBean) {
        ContentValues values = new ContentValues();
        values.put(PodcastBean.COLUMN_NAME[PodcastBean.TARGET_ID], podcastBean.getTargetId());
        values.put(PodcastBean.COLUMN_NAME[PodcastBean.TARGET_TYPE], podcastBean.getTargetType());
        values.put(PodcastBean.COLUMN_NAME[PodcastBean.PIC], podcastBean.getPic());
        values.put(PodcastBean.COLUMN_NAME[PodcastBean.TARGET_TITLE], podcastBean.getTargetTitle());
        values.put(PodcastBean.COLUMN_NAME[PodcastBean.TEACHER], podcastBean.getTeacher());
        values.put(PodcastBean.COLUMN_NAME[PodcastBean.TIME], podcastBean.getTime());
        return values;
    }

    /**
     * True when at least one row has this id and type. A failed query is printed and counts as
     * false, so savePodcast then inserts.
     */
    public boolean existsPodcast(long podcastId, int podcastType) {
        boolean result = false;
        Cursor cursor = null;
        try {
            endTransaction();
            cursor = rawQuery(buildExistsQuery(podcastId, podcastType));
            if (hasRows(cursor)) {
                if (cursor.moveToFirst()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Both numbers go directly into the SQL text; id 42 and type 3 give select * from
     * podcast_table where <target id column>=42 and <target type column>=3.
     */
    private String buildExistsQuery(long podcastId, int podcastType) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(getTableName()).append(" where ")
                .append(PodcastBean.COLUMN_NAME[PodcastBean.TARGET_ID]).append("=")
                .append(podcastId).append(" and ").append(PodcastBean.COLUMN_NAME[PodcastBean.TARGET_TYPE]).append("=")
                .append(podcastType);
        return sb.toString();
    }


    private boolean hasRows(Cursor cursor) {
        return (cursor != null && cursor.getCount() > 0 && !cursor.isClosed());
    }

    /**
     * Returns at most 20 beans, an empty list for an empty table, or null if the read fails.
     */
    public List<PodcastBean> getRecentPodcasts() {
        try {
            endTransaction();
            List<PodcastBean> recents = new ArrayList<>();
            // Rows are ordered by the time column descending, as SQLite compares the stored
            // values, and then cut to queryLimit.
            String sql = "select * from " + getTableName() + " order by " + PodcastBean.COLUMN_NAME[PodcastBean.TIME] + " desc limit " + queryLimit;
            Cursor cursor = rawQuery(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    recents.add(readPodcast(cursor));
                }
            }
            closeCursor(cursor);
            return recents;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads twelve columns; if a read throws, the bean keeps the fields set before it and the rest
     * stay at their defaults.
     */
    private PodcastBean readPodcast(Cursor cursor) {
        PodcastBean podcastBean = new PodcastBean();
        try {
            podcastBean.setTargetId(cursor.getLong(cursor.getColumnIndex(PodcastBean.COLUMN_NAME[PodcastBean.TARGET_ID])));
            podcastBean.setTargetType(cursor.getInt(cursor.getColumnIndex(PodcastBean.COLUMN_NAME[PodcastBean.TARGET_TYPE])));
            podcastBean.setPic(cursor.getString(cursor.getColumnIndex(PodcastBean.COLUMN_NAME[PodcastBean.PIC])));
            podcastBean.setTargetTitle(cursor.getString(cursor.getColumnIndex(PodcastBean.COLUMN_NAME[PodcastBean.TARGET_TITLE])));
            podcastBean.setTeacher(cursor.getString(cursor.getColumnIndex(PodcastBean.COLUMN_NAME[PodcastBean.TEACHER])));
            podcastBean.setTime(cursor.getString(cursor.getColumnIndex(PodcastBean.COLUMN_NAME[PodcastBean.TIME])));
            podcastBean.setSubTitle(cursor.getString(cursor.getColumnIndex(PodcastBean.COLUMN_NAME[PodcastBean.SUB_TITLE])));
            podcastBean.setGradeId(cursor.getInt(cursor.getColumnIndex(PodcastBean.COLUMN_NAME[PodcastBean.GRADE_ID])));
            podcastBean.setTopicIntroduce(cursor.getString(cursor.getColumnIndex(PodcastBean.COLUMN_NAME[PodcastBean.TOPIC_INTRODUCE])));
            podcastBean.setTeacherIntroduce(cursor.getString(cursor.getColumnIndex(PodcastBean.COLUMN_NAME[PodcastBean.TEACHER_INTRODUCE])));
            podcastBean.setCollected(cursor.getInt(cursor.getColumnIndex(PodcastBean.COLUMN_NAME[PodcastBean.COLLECTED])));
            podcastBean.setShareUrl(cursor.getString(cursor.getColumnIndex(PodcastBean.COLUMN_NAME[PodcastBean.SHARE_URL])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return podcastBean;
    }


    /**
     * Empties the table. The result is true only if at least one row was deleted, and false for an
     * empty table or an exception.
     */
    public boolean deleteAll() {
        boolean deleted = false;
        try {
            beginTransaction();
            deleted = delete(getTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * Removes the rows for the bean's id and type pair; a null bean throws inside the try and the
     * error is only printed.
     */
    public void deletePodcast(PodcastBean podcastBean) {
        try {
            beginTransaction();
            StringBuilder builder = new StringBuilder();
            // For id 42 and type 3 this builds delete from podcast_table where <target id column>
            // = 42 and <target type column> = 3.
            builder.append("delete from ").append(getTableName()).append(" where ").append(PodcastBean.COLUMN_NAME[PodcastBean.TARGET_ID]).append(" = ").append(podcastBean.getTargetId() + "").append(" and ").append(PodcastBean.COLUMN_NAME[PodcastBean.TARGET_TYPE]).append(" = ").append(podcastBean.getTargetType() + "");
            execSql(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
