/*
 * Orders members by sort letter: "@" comes before everything, "#" after everything, and letters
 * sort alphabetically in between.
 */
package com.quasaro.qclasssdk.utils.sort;

import com.quasaro.qclasssdk.bean.SortMemberBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortMemberBean> {
    @Override
    public int compare(SortMemberBean o1, SortMemberBean o2) {
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        }
        // Checked after equality, so "@" compared with "@" returns 0 rather than -1.
        if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
            return -1;
        }
        if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
            return 1;
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
