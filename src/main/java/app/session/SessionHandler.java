package app.session;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SessionHandler extends Handler {

    public SessionListener listener;

    public static SessionHandler instance;

    /**
     * The first call must come from a thread with a Looper, because the Handler binds to that
     * thread.
     */
    public static SessionHandler getInstance() {
        if (instance == null) {
            instance = new SessionHandler();
        }
        return instance;
    }

    public void attachListener(SessionListener list) {
        listener = list;
        Log.d("Session", "attachActivity " + list);
    }

    /** Forgets a screen that goes away, when it is the one attached. */
    public void detachListener(SessionListener list) {
        if (listener == list) {
            listener = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 0 means time-out; with no screen attached it reaches the next one that attaches.
        if (msg.what == 0 && listener != null) {
            Log.d("Session", "Update UI" + SessionHandler.class.getName());
            listener.updateUi(true);
        } else
            Log.d("Session", "handleMessage--NoUpdates " + msg.what + "------" + SessionHandler.class.getName());
    }

}
