package com.ralrano.model.flow;

/**
 * 启动页按包名区分的策略
 */
public interface FlowStrategyIf {

    /** 是否显示启动图（闪屏） */
    boolean ifShowBootImage();
}
