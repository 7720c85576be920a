/*
 * Callbacks for bottom toolbar tabs: find, news, QA and tool report visibility through a boolean,
 * while task and mine report changes without arguments.
 */
package com.ralrano.model.main;

/**
 * 底部工具栏各项按钮状态变化事件监听
 *
 */
public interface TabActionListener {

    public void onTabFindStatusChanged(boolean isShow);
    /**
     * 訂閱
     */
    public void onTabNewsStatusChanged(boolean isShow);
    /**
     * 任务
     */
    public void onTabTaskCountChanged();

    /**
     * 問答
     */
    public void onTabQAStatusChanged(boolean isShow);

    public void onTabToolStatusChanged(boolean isShow);

    /**
     * 我
     */
    public void onTabMineStatusChanged();

}
