/*
 * Declares one callback that reports a folder with its selected positions and the matching
 * selected items.
 */
package com.ralrano.listeners;

import com.ralrano.modules.SDCardChildBean;

import java.util.List;

public interface OnSDCardSelectChanged {

    void onSelectChanged(String folder, List<Integer> selectedPositions, List<SDCardChildBean> selectedItems);
}
