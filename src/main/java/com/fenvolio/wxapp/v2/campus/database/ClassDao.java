/*
 * Keeps classmate groups in class_table, one row per class id. saveClasses upserts a list: for
 * each bean it asks hasClass whether the id is present, then updates that row or inserts a new
 * one. getAllClasses reads every row back into beans. toContentValues and readClass are two sides
 * of one column mapping taken from ClassmatesGroupBean.COLUMN_NAME, with the group type stored as
 * its int value and turned back through ClassmatesGroupType.getType.
 */
package com.fenvolio.wxapp.v2.campus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvolio.wxapp.v2.campus.bean.ClassmatesGroupBean;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesGroupType;

import java.util.ArrayList;
import java.util.List;

public class ClassDao extends BaseDao {


    public ClassDao(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        return "class_table";
    }


    /**
     * Null or empty lists return without opening the database. An exception stops the loop, but
     * rows written before it stay, since beginTransaction only opens the database and starts no
     * SQLite transaction. A bean with a null group type, for example, fails in toContentValues.
     */
    public void saveClasses(List<ClassmatesGroupBean> classes) {
        if (classes != null && classes.size() > 0) {
            try {
                beginTransaction();
                for (ClassmatesGroupBean clss : classes) {
                    ContentValues values = toContentValues(clss);
                    // hasClass itself calls endTransaction before its lookup, so each element
                    // costs one query plus one write.
                    if (hasClass(clss.getClassId())) {
                        update(getTableName(), values, ClassmatesGroupBean.COLUMN_NAME[ClassmatesGroupBean.CLASS_ID]
                                + "= ?",
                                new String[]{clss.getClassId()});
                    } else {
                        insert(getTableName(), null, values);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns an empty list for an empty table and null if the read fails.
     */
    public List<ClassmatesGroupBean> getAllClasses() {
        try {
            // Puts the helper in read mode so rawQuery has a database to run on.
            endTransaction();
            List<ClassmatesGroupBean> beans = new ArrayList<>();
            String sql = "select * from " + getTableName();
            Cursor cursor = rawQuery(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    beans.add(readClass(cursor));
                }
            }
            closeCursor(cursor);
            return beans;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A failing column read is printed; the bean keeps the fields set before it, and the rest stay
     * at their defaults.
     */
    private ClassmatesGroupBean readClass(Cursor cursor) {
        ClassmatesGroupBean clss = new ClassmatesGroupBean();
        try {
            clss.setClassName(cursor.getString(cursor
                    .getColumnIndex(ClassmatesGroupBean.COLUMN_NAME[ClassmatesGroupBean.CLASS_NAME])));
            clss.setClassId(cursor.getString(cursor
                    .getColumnIndex(ClassmatesGroupBean.COLUMN_NAME[ClassmatesGroupBean.CLASS_ID])));
            clss.setStudentNumber(cursor.getString(cursor
                    .getColumnIndex(ClassmatesGroupBean.COLUMN_NAME[ClassmatesGroupBean.STUDENT_NUMBER])));
            clss.setGroupType(ClassmatesGroupType.getType(cursor.getInt(cursor
                    .getColumnIndex(ClassmatesGroupBean.COLUMN_NAME[ClassmatesGroupBean.GROUP_TYPE]))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clss;
    }

    private ContentValues toContentValues(ClassmatesGroupBean clss) {
        ContentValues values = new ContentValues();
        values.put(ClassmatesGroupBean.COLUMN_NAME[ClassmatesGroupBean.CLASS_ID], clss.getClassId());
        values.put(ClassmatesGroupBean.COLUMN_NAME[ClassmatesGroupBean.CLASS_NAME], clss.getClassName());
        values.put(ClassmatesGroupBean.COLUMN_NAME[ClassmatesGroupBean.STUDENT_NUMBER], clss.getStudentNumber());
        values.put(ClassmatesGroupBean.COLUMN_NAME[ClassmatesGroupBean.GROUP_TYPE], clss.getGroupType().value());
        return values;
    }

    public boolean hasClass(String classId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            endTransaction();
            // The id is bound to the single ? placeholder; a null id makes the binding throw,
            // which is caught and gives false.
            cursor = rawQuery(buildClassQuery(classId), new String[]{classId});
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
     * For any id this yields the same text, select * from class_table where <class id column>=?,
     * with the value passed separately as an argument.
     */
    private String buildClassQuery(String classId) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(getTableName()).append(" where ")
                .append(ClassmatesGroupBean.COLUMN_NAME[ClassmatesGroupBean.CLASS_ID]).append("=?");
        return sb.toString();
    }

    /**
     * True only for an open cursor with at least one row.
     */
    private boolean hasRows(Cursor cursor) {
        return (cursor != null && cursor.getCount() > 0 && !cursor.isClosed());
    }
}
