/*
 * Binds a caller-owned list of row maps to a DragGridView. Under IMAGE_KEY, each row holds either
 * an Integer drawable id, for the trailing cells that the grid marks as disabled, or an
 * SDCardChildBean, whose thumbnail is loaded. During a drag the grid calls setHideItem to blank
 * the dragged cell and reorderItems to move it. removeItem and the delete icons change the same
 * list the caller passed in, since that list is kept rather than copied.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.dayu.R;
import com.ralrano.utils.ThumbnailTools;

import ralrano.core.component.draggridview.DragGridBaseAdapter;
import ralrano.core.component.draggridview.DragGridView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The drag grid of a mobile-task work's pages. Each cell's delete icon hands its position to the
 * DeleteListener, which removes the page.
 */
public class MobileTaskDragNewAdapter extends BaseAdapter implements DragGridBaseAdapter {
    /**
     * An Integer drawable id for disabled cells and an SDCardChildBean for all others; a value of
     * the wrong type makes the casts in getView throw ClassCastException.
     */
    public static final String IMAGE_KEY = "item_image";

    public interface DeleteListener {
        void deleteItem(int position);
    }

    private List<HashMap<String, Object>> mList;
    private LayoutInflater mInflater;
    /**
     * -1 hides nothing, because positions start at 0.
     */
    private int mHidePosition = -1;
    private DragGridView mDragGridView;
    private boolean mShowDeleteIcon;
    /**
     * Starts at 0, so the first cell shows the selected grey background until another position is
     * set.
     */
    private int mCurrentSelectedPosition;
    private DeleteListener mDeleteListener;

    public MobileTaskDragNewAdapter(Context context, List<HashMap<String, Object>> datas, DragGridView dragGridView, DeleteListener deleteListener) {
        mList = datas;
        mDragGridView = dragGridView;
        mInflater = LayoutInflater.from(context);
        mDeleteListener = deleteListener;
        // Delete icons show by default only when a listener was given; setShowDeleteIcon can
        // change that later.
        mShowDeleteIcon = deleteListener != null;
    }

    public void setShowDeleteIcon(boolean isShowDeleteIcon) {
        mShowDeleteIcon = isShowDeleteIcon;
    }

    public boolean getShowDelelteIcon() {
        return mShowDeleteIcon;
    }

    public void setCurrentSelectedPosition(int position) {
        this.mCurrentSelectedPosition = position;
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView, so no row carries over another
        // position's visibility, listener or thumbnail.
        View view = mInflater.inflate(R.layout.plantask_edit_item, null);
        final ImageView dragImage = (ImageView) view.findViewById(R.id.plan_edit_item_image);
        ImageView deleteIcon = (ImageView) view.findViewById(R.id.plan_edit_item_delete);
        boolean isNeedDisable = false;
        // Last disables the final cell and LastTwo the final two. For example, 5 items with
        // LastTwo disable positions 3 and 4; any other setting disables none.
        if (mDragGridView.getDisableItems() == DragGridView.DisableItems.Last) {
            if (position == (mList.size() - 1)) {
                isNeedDisable = true;
            } else {
                isNeedDisable = false;
            }
        } else if (mDragGridView.getDisableItems() == DragGridView.DisableItems.LastTwo) {
            if (position == mList.size() - 1 || position == mList.size() - 2) {
                isNeedDisable = true;
            } else {
                isNeedDisable = false;
            }
        }
        if (isNeedDisable) {
            // A disabled cell holds a drawable id rather than a media bean, shows no delete icon
            // and always has a white background, whatever the selection.
            dragImage.setImageResource(((Integer) mList.get(position).get(IMAGE_KEY)).intValue());
            deleteIcon.setVisibility(View.GONE);
            dragImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            if (mShowDeleteIcon) {
                deleteIcon.setVisibility(View.VISIBLE);
                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time; removeItem and setHideItem call
                        // notifyDataSetChanged, which rebinds the rows with current positions.
                        mDeleteListener.deleteItem(position);
                    }
                });
            } else {
                deleteIcon.setVisibility(View.GONE);
            }
            final SDCardChildBean sdChild = (SDCardChildBean) mList.get(position).get(IMAGE_KEY);
            ThumbnailTools.ThumbnailType type;
            // Type 0 loads an image thumbnail, and any other value loads a video thumbnail.
            if (sdChild.getType() == 0) {
                type = ThumbnailTools.ThumbnailType.Image;
            } else {
                type = ThumbnailTools.ThumbnailType.Video;
            }

            final int width = 250;
            final int height = 250;
            // The returned bitmap and the callback's bitmap are each set only when non-null, so
            // the cell fills whether the thumbnail comes back at once or later.
            Bitmap bitmap = ThumbnailTools.getInstance().loadImageThumbnail(type, sdChild.getRealPath(), width, height,
                    new ThumbnailTools.LoadThumbnailCallBack() {

                        @Override
                        public void onLoad(Bitmap bitmap, String uri) {
                            if (bitmap != null) {
                                dragImage.setImageBitmap(bitmap);
                            }
                        }
                    });
            if (bitmap != null) {
                dragImage.setImageBitmap(bitmap);
            }
            if (position == mCurrentSelectedPosition) {
                dragImage.setBackgroundColor(Color.parseColor("#d9d9d9"));
            } else {
                dragImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

        }

        // The dragged cell keeps its slot but turns invisible, leaving a gap where it was.
        if (position == mHidePosition) {
            view.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Moves one item by swapping it step by step toward newPosition, shifting the items in between
     * by one. For example, [A,B,C,D] from 0 to 2 becomes [B,A,C,D] and then [B,C,A,D]. Nothing is
     * redrawn here; setHideItem's notifyDataSetChanged refreshes the grid.
     */
    public void reorderItems(int oldPosition, int newPosition) {
        HashMap<String, Object> temp = mList.get(oldPosition);
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(mList, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(mList, i, i - 1);
            }
        }
        // The swaps have already brought temp to newPosition, so this rewrites the same element;
        // equal positions leave the list unchanged.
        mList.set(newPosition, temp);
    }

    public void setHideItem(int hidePosition) {
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int removePosition) {
        // Removes the item from the caller's own list, so the caller sees the shorter list too; a
        // position outside the list makes List.remove throw IndexOutOfBoundsException.
        mList.remove(removePosition);
        notifyDataSetChanged();
    }

    @Override
    public int getItemsCount() {
        return mList.size();
    }

}
