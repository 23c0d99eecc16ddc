/*
 * Runnable whose work is chosen by taskId. Tasks 0 and 1 show long toasts about an unavailable
 * camera and a denied permission; startPreview posts task 0 after its retries fail. Task 2 loads
 * EmojiCompat if it is configured. Task 3 asks DataManager, when an instance exists, to check the
 * server for a data update. Task 6 does nothing in run and names itself in toString.
 */
package app.camera;

import android.os.Trace;
import android.widget.Toast;

import androidx.emoji2.text.EmojiCompat;

import com.brilanex.app_sdk.data.DataManager;
import com.brilanex.app_sdk.data.GlobalData;

public final class StartupTask implements Runnable {
    public final int taskId;

    public StartupTask(int taskId) {
        this.taskId = taskId;
    }

    private final void doNothing() {
    }

    @Override
    public String toString() {
        switch (taskId) {
            case 6:
                return "EmptyRunnable";
            default:
                return super.toString();
        }
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                Toast.makeText(GlobalData.getInstance().getContext(), "Error: Camera is not available", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(GlobalData.getInstance().getContext(), "Unable to open camera: permission denied", Toast.LENGTH_LONG).show();
                break;
            case 2:
                try {
                    // The break inside try still runs finally, so the trace section is always
                    // ended and control does not fall into case 3.
                    Trace.beginSection ("EmojiCompat.EmojiCompatInitializer.run");
                    if (EmojiCompat.isConfigured()) {
                        EmojiCompat.get().load();
                    }
                    break;
                } finally {
                    Trace.endSection ();
                }
            case 3:
                if (DataManager.getInstance() != null) {
                    DataManager.getInstance().checkServerForDataUpdate(true);
                    break;
                }
                break;
            case 4:
                throw null;
            case 5:
                throw null;
            default:
                break;
        }
    }
}
