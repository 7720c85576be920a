/*
 * Copies member records into SortMemberBean objects and tags each one with an uppercase index
 * letter. The letter comes from the characterParser output for the username, and it is the key
 * PinyinComparator compares.
 */
package com.quasaro.qclasssdk.utils.sort;

import com.obnelor.talklive.imsdk.bean.MemberInfo;
import com.quasaro.qclasssdk.bean.SortMemberBean;

import java.util.ArrayList;
import java.util.List;

public class SortUtils {
    public static List<SortMemberBean> filledData(CharacterParser characterParser, List<MemberInfo.ListBean> memberDates) {
        ArrayList<SortMemberBean> mSortMemberList = new ArrayList<SortMemberBean>();
        for (int i = 0; i < memberDates.size(); ++i) {
            SortMemberBean sortMember = new SortMemberBean();
            sortMember.setUsername(memberDates.get(i).getUsername());
            sortMember.setAccount(memberDates.get(i).getAccount());
            sortMember.setLikenum(memberDates.get(i).getLikenum());
            sortMember.setType(memberDates.get(i).getType());
            sortMember.setUserid(memberDates.get(i).getUserid());
            // Only the first character of the converted name is kept; e.g. "li" gives "L".
            String pinyin = characterParser.getSelling(memberDates.get(i).getUsername());
            String sortString = pinyin.equals("") ? "" : pinyin.substring(0, 1).toUpperCase();
            // An empty result or a non-letter first character such as "1" goes into the "#" group,
            // which PinyinComparator sorts last.
            if (sortString.matches("[A-Z]")) {
                sortMember.setSortLetters(sortString.toUpperCase());
            } else {
                sortMember.setSortLetters("#");
            }
            mSortMemberList.add(sortMember);
        }
        return mSortMemberList;
    }
}
