package com.obnelor.graffitiview.graffitiHandleInterface;

/**
 * What the whiteboard reports to its screen: commands to send (onWhiteBoardData), page, loading,
 * lock, music and upload state.
 */
public interface OnGraffitiHandleListener {
    void onPageNumberChange(int fileId, int currentPage, int pageNums);

    void onLoadingStatus(boolean status);

    void onWhiteBoardLock(boolean status);

    void onWhiteBoardLock(boolean status, int userId);

    void onWhiteBoardData(String commandLine);

    void onWhiteBoardOperation(int operate, String value);

    void onMusicOperation(String operation, int currentTime, int totalTime);

    void onMusicProgressChanged(int currentTime, int totalTime);

    void onWhiteBoardUpLoad(String fileId, String fileName, String fileDir, int currentPage, int pageNums);

    void onScaleSize(int width, int height);

    void onCanUndoStackChanged(boolean canUndo);

    void onCanRedoStackChanged(boolean canRedo);
}
