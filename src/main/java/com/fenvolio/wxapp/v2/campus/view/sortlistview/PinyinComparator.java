/*
 * Converts both names through the shared CharacterParser on every compare, lower-cases them, then
 * orders first by whether the pinyin starts with a letter and then by plain string order.
 */
package com.fenvolio.wxapp.v2.campus.view.sortlistview;

import com.fenvolio.wxapp.v2.campus.bean.SchoolBean;
import com.fenvolio.wxapp.v2.campus.database.SearchHistory;

import java.util.Comparator;

/**
 * 按名字的拼音排序：学校按校名，搜索历史按内容。名字以字母开头的排在前面，其它（数字、符号）排在最后。
 */
public class PinyinComparator implements Comparator<Object> {

    private final CharacterParser parser = CharacterParser.getInstance();

    @Override
    public int compare(Object o1, Object o2) {
        String p1 = parser.toPinyin(nameOf(o1)).toLowerCase();
        String p2 = parser.toPinyin(nameOf(o2)).toLowerCase();
        // An empty name counts as not starting with a letter, so it sorts with digits and symbols;
        // e.g. "101中学" goes after "北京".
        boolean l1 = p1.length() > 0 && p1.charAt(0) >= 'a' && p1.charAt(0) <= 'z';
        boolean l2 = p2.length() > 0 && p2.charAt(0) >= 'a' && p2.charAt(0) <= 'z';
        if (l1 != l2) {
            return l1 ? -1 : 1;
        }
        return p1.compareTo(p2);
    }

    private static String nameOf(Object o) {
        if (o instanceof SchoolBean) {
            return ((SchoolBean) o).getSchoolName();
        }
        if (o instanceof SearchHistory) {
            return ((SearchHistory) o).getContent();
        }
        return o == null ? "" : o.toString();
    }
}
