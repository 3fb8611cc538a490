// Stand-in for the TEduBoard whiteboard SDK (not served): the whiteboard server can't be reached, so init reports
// an error through the callbacks and no board is ever added; its view is a plain white frame.
package com.tencent.teduboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TEduBoardController {
    /** Error code of an init that could not reach the whiteboard server. */
    public static final int ERROR_INIT = 1;
    /** Error code of a snapshot of a board that never loaded. */
    public static final int ERROR_SNAPSHOT = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<TEduBoardCallback> callbacks = new CopyOnWriteArrayList<>();
    private final FrameLayout renderView;

    public TEduBoardController(Context context) {
        renderView = new FrameLayout(context);
        renderView.setBackgroundColor(Color.WHITE);
    }

    public View getBoardRenderView() {
        return renderView;
    }

    public void addCallback(TEduBoardCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(TEduBoardCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * This stub ignores all three arguments and never calls onTEBInit; each registered callback
     * instead gets onTEBError with ERROR_INIT. The error is posted to the main looper, so it
     * arrives after init returns, and only callbacks added before that task runs receive it.
     */
    public void init(TEduBoardAuthParam authParam, int roomId, TEduBoardInitParam initParam) {
        main.post(() -> {
            for (TEduBoardCallback c : callbacks) c.onTEBError(ERROR_INIT, "the whiteboard server can't be reached");
        });
    }

    /**
     * Empty in this stub: nothing is released, and registered callbacks stay registered until
     * removeCallback is called.
     */
    public void uninit() {}

    public void showVideoControl(boolean show) {}

    /** Sync data from other members can't be applied to a board that never loaded. */
    public void addSyncData(String data) {}

    /**
     * No image is written in this stub. The failure is posted to the main looper, so info.path is
     * read when the task runs, not during the call.
     */
    public void snapshot(final TEduBoardSnapshotInfo info) {
        main.post(() -> {
            for (TEduBoardCallback c : callbacks) c.onTEBSnapshot(info.path, ERROR_SNAPSHOT, "no board is loaded");
        });
    }

    public static class TEduBoardAuthParam {
        public int sdkAppId;
        public String userId;
        public String userSig;

        public TEduBoardAuthParam(int sdkAppId, String userId, String userSig) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
        }
    }

    public static class TEduBoardColor {
        public final int color;

        public TEduBoardColor(int color) {
            this.color = color;
        }
    }

    public static class TEduBoardInitParam {
        public TEduBoardColor globalBackgroundColor;
        public boolean drawEnable = true;
        public boolean dataSyncEnable = true;
        public boolean progressEnable;
        public String progressBarUrl;
        public int contentFitMode;
        public boolean timSync = true;
    }

    public static class TEduBoardSnapshotInfo {
        public String path;
    }

    public static class TEduBoardTranscodeFileResult {}

    public interface TEduBoardCallback {
        void onTEBError(int code, String msg);

        void onTEBWarning(int code, String msg);

        void onTEBInit();

        void onTEBHistroyDataSyncCompleted();

        void onTEBSyncData(String data);

        void onTEBAddBoard(List<String> boardIds, String fileId);

        void onTEBDeleteBoard(List<String> boardIds, String fileId);

        void onTEBRefresh();

        void onTEBGotoBoard(String boardId, String fileId);

        void onTEBSwitchFile(String fileId);

        void onTEBGotoStep(int currentStep, int totalStep);

        void onTEBAddTranscodeFile(String fileId);

        void onTEBAddImagesFile(String fileName);

        void onTEBUndoStatusChanged(boolean canUndo);

        void onTEBRedoStatusChanged(boolean canRedo);

        void onTEBImageStatusChanged(String boardId, String imageUrl, int status);

        void onTEBVideoStatusChanged(String videoId, int videoStatus, float time, float videoDuration);

        void onTEBAudioStatusChanged(String audioId, int audioStatus, float time, float audioDuration);

        void onTEBSnapshot(String filePath, int code, String msg);

        void onTEBAddElement(String boardId, String elementId);

        void onTEBBackgroundH5StatusChanged(String boardId, String ext, int status);

        void onTEBH5PPTStatusChanged(int errorCode, String fileId, String errorMessage);

        void onTEBRectSelected();

        void onTEBAddImageElement(String imageUrl);

        void onTEBFileUploadProgress(String filePath, int currentBytes, int totalBytes, int speed, float percent);

        void onTEBFileUploadStatus(String fileId, int status, int errorCode, String errorMessage);

        void onTEBFileTranscodeProgress(String file, String fileId, String errorCode, TEduBoardTranscodeFileResult result);

        void onTEBDeleteFile(String fileId);

        void onTEBH5FileStatusChanged(String url, int lastPage);

        void onTEBSetBackgroundImage(String imageUrl);
    }
}
