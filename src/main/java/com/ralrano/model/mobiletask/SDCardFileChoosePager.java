/*
 * Lets the user pick up to MAX local images and videos, grouped by folder. onCreate reads the
 * media store into mFolders and shows the folder list. A tapped folder opens as a grid whose
 * adapter records picks in that folder's list in mSelectedPos and reports changes through
 * onSelectChanged. The complete button turns the stored positions back into beans from mFolders
 * and returns them as the result.
 */
package com.ralrano.model.mobiletask;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnSDCardSelectChanged;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.dayu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 按文件夹选本地的图片和视频：先列文件夹，点一个进入它的网格（SDCardChildAdapter），各文件夹
 * 里选中的一起算，最多 MAX 个。完成时把选中的以 "selected_media" 交回。
 */
public class SDCardFileChoosePager extends BaseActivity implements View.OnClickListener, OnSDCardSelectChanged {

    /**
     * Passed to every folder's adapter and shown beside the count; the count covers all folders.
     */
    private static final int MAX = 9;
    private ImageView mBack;
    private TextView mTitle, mComplete;
    private ListView mFolderList;
    private GridView mGridView;
    /**
     * Insertion order is kept, so folders appear in the order they are first met: images are read
     * before videos, each newest first.
     */
    private LinkedHashMap<String, ArrayList<SDCardChildBean>> mFolders = new LinkedHashMap<String, ArrayList<SDCardChildBean>>();
    /** 每个文件夹里选中的位置；SDCardChildAdapter 直接改这些表 */
    private HashMap<String, List<Integer>> mSelectedPos = new HashMap<String, List<Integer>>();
    /**
     * Same order as the list labels, so a row position maps straight to its folder key.
     */
    private List<String> mFolderNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdcard_file_choose_pager);
        mBack = (ImageView) findViewById(R.id.plan_back);
        mTitle = (TextView) findViewById(R.id.plan_title);
        mComplete = (TextView) findViewById(R.id.select_complete);
        mFolderList = (ListView) findViewById(R.id.sdcard_folder_list);
        mGridView = (GridView) findViewById(R.id.sdcard_child_grid);
        mBack.setOnClickListener(this);
        mComplete.setOnClickListener(this);

        loadMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0);
        // Videos are read second, so in a folder holding both, its images come first.
        loadMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1);
        List<String> labels = new ArrayList<String>();
        for (String folder : mFolders.keySet()) {
            mFolderNames.add(folder);
            // For example, a folder with 12 items is labelled "Photos (12)".
            labels.add(folder + " (" + mFolders.get(folder).size() + ")");
        }
        mFolderList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        mFolderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(mFolderNames.get(position));
            }
        });
        // Shows a count of 0 against MAX before anything is picked.
        updateComplete();
    }

    /** 读媒体库里的图片(type 0)或视频(type 1)，按所在文件夹分组，新的在前 */
    private void loadMedia(Uri uri, int type) {
        // Video queries add DURATION as column 3; the first three column indexes are the same for
        // both types.
        String[] columns = type == 0
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID, MediaStore.MediaColumns.SIZE}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID, MediaStore.MediaColumns.SIZE, MediaStore.Video.Media.DURATION};
        Cursor cursor = getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor adds nothing for that media type.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            File parent = new File(path).getParentFile();
            // Only the parent directory's name is used as the key, so two directories with the
            // same name share one group; a path with no parent goes under "/".
            String folder = parent == null ? "/" : parent.getName();
            SDCardChildBean bean = new SDCardChildBean();
            bean.setRealPath(path);
            bean.setId(cursor.getLong(1));
            bean.setSize(cursor.getLong(2));
            bean.setType(type);
            bean.setFolder(folder);
            if (type == 1) {
                // Duration comes in milliseconds and is kept in whole seconds; for example, 65400
                // becomes 65.
                bean.setVideoLenth((int) (cursor.getLong(3) / 1000));
            }
            ArrayList<SDCardChildBean> list = mFolders.get(folder);
            if (list == null) {
                list = new ArrayList<SDCardChildBean>();
                mFolders.put(folder, list);
            }
            list.add(bean);
        }
        cursor.close();
    }

    private void showFolder(String folder) {
        mTitle.setText(folder);
        // A new adapter is made on each visit; picks are kept in mSelectedPos, which outlives the
        // adapter.
        mGridView.setAdapter(new SDCardChildAdapter(this, MAX, folder, mFolders.get(folder), this));
        mFolderList.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the folder's list on first request and returns that same list afterwards, so changes
     * made through it are seen by the count and by the result.
     */
    public List<Integer> getHasSelectItemsPos(String folder) {
        List<Integer> positions = mSelectedPos.get(folder);
        if (positions == null) {
            positions = new ArrayList<Integer>();
            mSelectedPos.put(folder, positions);
        }
        return positions;
    }

    /**
     * Total over all folders; for example, 2 in one folder and 3 in another give 5.
     */
    public int getHasSelectCount() {
        int count = 0;
        for (List<Integer> positions : mSelectedPos.values()) {
            count += positions.size();
        }
        return count;
    }

    @Override
    public void onSelectChanged(String folder, List<Integer> selectedPositions, List<SDCardChildBean> selectedItems) {
        // Only the label is refreshed; the lists passed in are not used here.
        updateComplete();
    }

    private void updateComplete() {
        mComplete.setText(getString(R.string.sdcard_choose_complete, getHasSelectCount(), MAX));
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            onBackPressed();
        } else if (v == mComplete) {
            ArrayList<SDCardChildBean> selected = new ArrayList<SDCardChildBean>();
            // HashMap order is unspecified, so folders come out in no fixed order; inside a
            // folder, the order is that of the stored positions.
            for (String folder : mSelectedPos.keySet()) {
                for (int position : mSelectedPos.get(folder)) {
                    // Positions index the folder's list in mFolders, which does not change after
                    // onCreate.
                    SDCardChildBean bean = mFolders.get(folder).get(position);
                    // Each returned bean is marked as chosen before it is returned.
                    bean.setChose(1);
                    selected.add(bean);
                }
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("selected_media", selected);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 在某个文件夹里时先回到文件夹列表
        if (mGridView.getVisibility() == View.VISIBLE) {
            // Leaves the folder without clearing its picks.
            mGridView.setVisibility(View.GONE);
            mFolderList.setVisibility(View.VISIBLE);
            mTitle.setText(R.string.sdcard_choose_title);
        } else {
            finish();
        }
    }
}
