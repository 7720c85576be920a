package com.ralrano.app;

import org.ebookdroid.ui.viewer.ViewerActivity;

/**
 * PDF阅读界面的基类：页面的显示和翻页由 EBookDroid 的 ViewerActivity 完成
 */
public class BasePDFActivity extends ViewerActivity {
}
