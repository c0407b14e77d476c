/*
 * Maps numeric grade and subject ids to Chinese display labels, and decides whether a grade id
 * falls in the range treated as primary school. Grade ids run downward from the final senior-high
 * year at 1 to the first primary year at 12, so a higher id means a lower grade. The range check
 * takes a school-system flag. isStoredGradePrimary reads both the flag and the grade id from
 * SharedPrefs and feeds them to that same check.
 */
package com.fenvolio.wxapp.v2.campus.grade;

import android.content.Context;

import com.fenvolio.wxapp.frame.util.SharedPrefs;

public class GradeLabels {


    /**
     * Uses system flag 0, under which ids 7 to 12 count: isPrimaryGrade(7) is true and
     * isPrimaryGrade(6) is false.
     */
    public static boolean isPrimaryGrade(int gradeId) {
        return isGradeInRange(gradeId, 0);
    }

    public static boolean isGradeInRange(int gradeId, int isFiveGrade) {
        boolean inRange = true;

        // A flag of exactly 1 raises the lower bound to 8, so id 7 no longer counts. Every other
        // flag value, including 0 and negatives, uses the bound 7. There is no upper bound, so ids
        // above 12 also return true.
        switch (isFiveGrade) {
            case 1:
                if (gradeId < 8) {
                    inRange = false;
                }
                break;
            default:
                if (gradeId < 7) {
                    inRange = false;
                }
                break;
        }
        return inRange;
    }

    public static boolean isStoredGradePrimary(Context context) {
        // Missing keys fall back to system 0 and grade id 1, and with those defaults the result is
        // false, since 1 is below 7.
        int system = SharedPrefs.getIntOrDefault(context, "five_four", 0);
        int gradeId = SharedPrefs.getIntOrDefault(context, "gradeId", 1);
        return isGradeInRange(gradeId, system);
    }


    public static String getGradeName(int gradeId) {
        String gradeName = "";
        // Ids outside 1 to 12 return the empty string rather than null.
        switch (gradeId) {
            case 1:
                gradeName = "高三";
                break;
            case 2:
                gradeName = "高二";
                break;
            case 3:
                gradeName = "高一";
                break;
            case 4:
                gradeName = "初三";
                break;
            case 5:
                gradeName = "初二";
                break;
            case 6:
                gradeName = "初一";
                break;
            case 7:
                gradeName = "小六";
                break;
            case 8:
                gradeName = "小五";
                break;
            case 9:
                gradeName = "小四";
                break;
            case 10:
                gradeName = "小三";
                break;
            case 11:
                gradeName = "小二";
                break;
            case 12:
                gradeName = "小一";
                break;
        }
        return gradeName;
    }

    public static String getSubjectName(int subjectId) {
        String subjectName = "";
        // Subject ids 1 to 11 are mapped, and any other id returns the empty string.
        switch (subjectId) {
            case 1:
                subjectName = "语文";
                break;
            case 2:
                subjectName = "数学";
                break;
            case 3:
                subjectName = "英语";
                break;
            case 4:
                subjectName = "物理";
                break;
            case 5:
                subjectName = "化学";
                break;
            case 6:
                subjectName = "历史";
                break;
            case 7:
                subjectName = "生物";
                break;
            case 8:
                subjectName = "地理";
                break;
            case 9:
                subjectName = "政治";
                break;
            case 10:
                subjectName = "科学";
                break;
            case 11:
                subjectName = "其它";
                break;
        }
        return subjectName;
    }

    public static String getSubjectShortName(int subjectId) {
        String subjectName = "";
        // Uses the same ids as getSubjectName but gives a one-character form, except id 11, which
        // keeps its full two-character label.
        switch (subjectId) {
            case 1:
                subjectName = "语";
                break;
            case 2:
                subjectName = "数";
                break;
            case 3:
                subjectName = "英";
                break;
            case 4:
                subjectName = "物";
                break;
            case 5:
                subjectName = "化";
                break;
            case 6:
                subjectName = "历";
                break;
            case 7:
                subjectName = "生";
                break;
            case 8:
                subjectName = "地";
                break;
            case 9:
                subjectName = "政";
                break;
            case 10:
                subjectName = "科";
                break;
            case 11:
                subjectName = "其它";
                break;
        }
        return subjectName;
    }
}
