/*
 * Builds the rows of a class member list for an Android list view. Each getView call regroups
 * mList by member type into teacher, student, assistant and inspector lists, then maps the row
 * position onto them in the order teacher, assistant, inspector, student. Like taps and menu taps
 * pass the member's user id to the OnLikeListener, or show a toast instead. The grouped lists are
 * rebuilt on every getView call, and the SectionIndexer methods read the student list, so they
 * need getView to have run at least once.
 */
package com.quasaro.qclasssdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.bean.SortMemberBean;
import com.quasaro.qclasssdk.interfaces.OnLikeListener;

import java.util.ArrayList;
import java.util.List;

public class SortMemberAdapter extends BaseAdapter implements SectionIndexer {
    private List<SortMemberBean> mList = null;
    Context mContext;
    OnLikeListener onLikeListener;
    /**
     * mUserType and mRoomType are compared against the literals 1, 2 and 3 to decide which
     * controls each row shows; mHostId is compared with mUserId for the default menu visibility.
     */
    private int mHostId, mUserId, mUserType, mRoomType;
    List<SortMemberBean> mTeacherList, mStudentList, mAssistantList, mInspectorList;
    /**
     * Starts out equal to the anchorID constructor argument; each getView compares every row's
     * user id with it to decide whether the speaker icon shows.
     */
    public int mAnchorID;
    private int likenum1;
    private int lnum1;

    public SortMemberAdapter(Context mContext, List<SortMemberBean> mList, int anchorID, int userId, int userType, int roomType, OnLikeListener onLikeListener) {
        this.mContext = mContext;
        this.mList = mList;
        this.mHostId = anchorID;
        this.mUserId = userId;
        this.mUserType = userType;
        this.mRoomType = roomType;
        this.onLikeListener = onLikeListener;
        mAnchorID = mHostId;
    }

    /**
     * Stores the given reference as the new data and asks the list view to redraw. The grouping by
     * type happens again on the next getView.
     */
    public void updateListView(List<SortMemberBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.mList == null) {
            return 0;
        }
        // Only members of types 1 to 4 get a row.
        int count = 0;
        // The same four types are the only ones getView groups, so this count equals the combined
        // size of its four lists.
        for (SortMemberBean sortMemberBean : this.mList) {
            int type = sortMemberBean.getType();
            if (type >= 1 && type <= 4) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // New lists are built on each call. The click listeners below read these fields when the
        // click happens, so a tap resolves against the lists from the latest getView.
        mTeacherList = new ArrayList<>();
        mStudentList = new ArrayList<>();
        mAssistantList = new ArrayList<>();
        mInspectorList = new ArrayList<>();
        for (SortMemberBean sortMemberBean : mList) {
            if (sortMemberBean.getType() == 1) {
                mTeacherList.add(sortMemberBean);
            } else if (sortMemberBean.getType() == 2) {
                mStudentList.add(sortMemberBean);
            } else if (sortMemberBean.getType() == 3) {
                mAssistantList.add(sortMemberBean);
            } else if (sortMemberBean.getType() == 4) {
                mInspectorList.add(sortMemberBean);
            }
        }

        SortMemberBean mContent = mList.get(position);
        int like = 0;
        for (SortMemberBean sortMemberBean : mList) {
            like = sortMemberBean.getLikenum();
        }
        final ViewHolder viewHolder;
        // Inflates a row only when no recycled view is offered. Its child views are cached in a
        // ViewHolder stored as the view's tag, and a recycled view reuses that holder.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_member_like, null);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
            viewHolder.iv_member = (ImageView) view.findViewById(R.id.iv_member);
            viewHolder.iv_speaker = (ImageView) view.findViewById(R.id.iv_speaker);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_praise_num = (TextView) view.findViewById(R.id.tv_praise_num);
            viewHolder.rl_praise = (RelativeLayout) view.findViewById(R.id.rl_praise);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A recycled row may have been an assistant or inspector row whose praise area was hidden,
        // so its visibility is reset on every call.
        if (mRoomType == 2) {
            viewHolder.rl_praise.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rl_praise.setVisibility(View.GONE);
        }
        // Default menu visibility, which the teacher, assistant and inspector branches overwrite
        // and student rows keep. Since && binds tighter than ||, it is visible when the user is
        // the host outside room type 1, or when the user type is 3.
        viewHolder.iv_menu.setVisibility(mUserId == mHostId && mRoomType != 1 || mUserType == 3 ? View.VISIBLE : View.INVISIBLE);
        // Positions form consecutive blocks. For example, with 1 teacher, 2 assistants, 1
        // inspector and 3 students, position 0 is teacher 0, position 2 is assistant 1 (2 − 1),
        // position 3 is inspector 0 (3 − 2 − 1), and position 5 is student 1 (5 − 1 − 2 − 1).
        if (mTeacherList.size() != 0 && position < mTeacherList.size()) {
            // Copied into a final local so that the anonymous click listeners can capture the
            // index.
            final int newPosition = position;
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.iv_member.setImageResource(R.drawable.icon_teacher);
            viewHolder.tv_name.setText(mTeacherList.get(position).getUsername());
            viewHolder.tv_name.setTextColor(Color.parseColor("#FF4C56"));
            viewHolder.tv_praise_num.setText(mTeacherList.get(position).getLikenum() + "");
            viewHolder.iv_menu.setVisibility(mRoomType == 3 && mUserType == 1 ? View.VISIBLE : View.INVISIBLE);
            // User types 2 and 3 send a like for the teacher. User type 1 gets a toast instead of
            // a like.
            if (mUserType == 2 || mUserType == 3) {
                viewHolder.rl_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onLikeListener.setLike(mTeacherList.get(newPosition).getUserid());
                    }
                });
            } else if (mUserType == 1) {
                viewHolder.rl_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.course_detail_praise_self), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            viewHolder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLikeListener.onMenuClick(mTeacherList.get(newPosition).getUserid());
                }
            });
            // The id is stored as a string, so mAnchorID is turned into its decimal text before
            // comparing; for example, 42 becomes "42".
            if (mTeacherList.get(position).getUserid().equals("" + mAnchorID)) {
                viewHolder.iv_speaker.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_speaker.setVisibility(View.GONE);
            }
        } else if (mAssistantList.size() != 0 && position < (mTeacherList.size() + mAssistantList.size())) {
            final int newPosition = position - mTeacherList.size();
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.iv_member.setImageResource(R.drawable.icon_teacher);
            viewHolder.tv_name.setText(mAssistantList.get(position - mTeacherList.size()).getUsername());
            viewHolder.tv_name.setTextColor(Color.parseColor("#4cc5fc"));
            // Assistant rows never show a praise area or a like count.
            viewHolder.rl_praise.setVisibility(View.GONE);
            viewHolder.iv_menu.setVisibility(mUserType == 1 && mRoomType == 3 ? View.VISIBLE : View.INVISIBLE);
            viewHolder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLikeListener.onMenuClick(mAssistantList.get(newPosition).getUserid());
                }
            });
            if (mAssistantList.get(position - mTeacherList.size()).getUserid().equals("" + mAnchorID)) {
                viewHolder.iv_speaker.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_speaker.setVisibility(View.GONE);
            }
        } else if (mInspectorList.size() != 0 && position < (mTeacherList.size() + mInspectorList.size() + mAssistantList.size())) {
            final int newPosition = position - mAssistantList.size() - mTeacherList.size();
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.iv_member.setImageResource(R.drawable.icon_inspector);
            viewHolder.tv_name.setText(mInspectorList.get(newPosition).getUsername());
            viewHolder.tv_name.setTextColor(Color.parseColor("#6e6e6e"));
            viewHolder.rl_praise.setVisibility(View.GONE);
            viewHolder.iv_menu.setVisibility(View.GONE);
            viewHolder.iv_speaker.setVisibility(View.GONE);
        } else {
            // Any position past the first three blocks indexes the student list. A position at or
            // beyond getCount would go past the end of that list.
            final int newPosition = position - mTeacherList.size() - mAssistantList.size() - mInspectorList.size();
            final int section = getSectionForPosition(newPosition);
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.iv_member.setImageResource(R.drawable.icon_student);
            viewHolder.tv_name.setText(mStudentList.get(newPosition).getUsername());
            viewHolder.tv_name.setTextColor(Color.parseColor("#4cc5fc"));
            viewHolder.tv_praise_num.setText(mStudentList.get(newPosition).getLikenum() + "");
            // User types 1 and 3 may like a student. User type 2 gets one toast when tapping their
            // own row and a different toast on any other student's row.
            if (mUserType == 3 || mUserType == 1) {
                viewHolder.rl_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onLikeListener.setLike(mStudentList.get(newPosition).getUserid());
                    }
                });
            } else if (mUserType == 2) {
                viewHolder.rl_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mStudentList.get(newPosition).getUserid().equals(""+mUserId)){
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.course_detail_praise_self), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.course_detail_praise_same), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            viewHolder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLikeListener.onMenuClick(mStudentList.get(newPosition).getUserid());
                }
            });

            if (mStudentList.get(newPosition).getUserid().equals("" + mAnchorID)) {
                viewHolder.iv_speaker.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_speaker.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Holds the child views found once when a row is inflated, so recycled rows skip the
     * findViewById lookups.
     */
    final static class ViewHolder {
        TextView tvLetter;
        TextView tv_name;
        ImageView iv_menu;
        ImageView iv_member;
        ImageView iv_speaker;
        TextView tv_praise_num;
        RelativeLayout rl_praise;
    }

    @Override
    public int getSectionForPosition(int position) {
        return mStudentList.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < mStudentList.size(); i++) {
            String sortStr = mStudentList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
