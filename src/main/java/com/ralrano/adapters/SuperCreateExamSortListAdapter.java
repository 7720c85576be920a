/*
 * Shows an ordered list of exam entries, each with a 1-based index label and its content, and lets
 * entries be deleted in place. setEditale switches edit mode, which shows the delete and sort
 * icons, and refreshes the list; getEditable reports the mode. Deleting removes the entry from the
 * list shared with the superclass, so the adapter's contents shrink and the rows renumber on the
 * next redraw.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.modules.SuperCreateEntity;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.GKUtils;

import java.util.List;

public class SuperCreateExamSortListAdapter extends ArrayAdapter<SuperCreateEntity> {
    private Context mContext;
    private List<SuperCreateEntity> mListDatas;
    /**
     * Defaults to false, so the icons stay hidden until setEditale(true) is called.
     */
    private boolean mEditable;

    public SuperCreateExamSortListAdapter(Context pContext, List<SuperCreateEntity> pSurveys) {
        super(pContext, 0, pSurveys);
        mContext = pContext;
        mListDatas = pSurveys;
    }

    @Override
    public View getView(final int position, View pView, ViewGroup pParent) {

        SuperCreateEntity entity = getItem(position);

        ViewHolder holder;
        if (null == pView) {
            pView = View.inflate(mContext, R.layout.v4_create_survey_sort_list_item, null);
            holder = new ViewHolder();
            holder.deleteIcon = (ImageView) pView.findViewById(R.id.item_delete_icon);
            holder.sortIcon = (ImageView) pView.findViewById(R.id.item_sort_icon);
            holder.itemIndex = (TextView) pView.findViewById(R.id.item_index);
            holder.itemTitle = (TextView) pView.findViewById(R.id.item_title);
            pView.setTag(holder);
        } else {
            holder = (ViewHolder) pView.getTag();
        }

        if(mEditable){
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.sortIcon.setVisibility(View.VISIBLE);
        }else{
            holder.deleteIcon.setVisibility(View.GONE);
            holder.sortIcon.setVisibility(View.GONE);
        }

        if (null != entity) {
            // The label is formatted from the position, so after deleting the first of three
            // entries the remaining two are labelled 1 and 2.
            holder.itemIndex.setText(getContext().getString(ralrano.core.R.string.survey_chapter_text,position+1));
            holder.itemTitle.setText(entity.getContent());

            // A new listener is attached on each bind and captures this call's position;
            // notifyDataSetChanged rebinds the rows so those positions stay current.
            // isFastDoubleClick filters rapid repeat taps so one double tap does not remove two
            // entries.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pV) {
                    if(!GKUtils.isFastDoubleClick()){
                        mListDatas.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return pView;
    }

    /**
     * Callbacks for the list becoming empty or being filled.
     */
    public interface OnListStatusCallback{
        void onEmptyCallback();
        void onFillCallback();
    }

    public void setEditale(boolean pEdit){
        mEditable = pEdit;
        notifyDataSetChanged();
    }

    public boolean getEditable(){
        return mEditable;
    }


    static class ViewHolder {
        ImageView deleteIcon;
        ImageView sortIcon;
        TextView itemIndex;
        TextView itemTitle;
    }
}
