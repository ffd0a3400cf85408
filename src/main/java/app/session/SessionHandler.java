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

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 0 means time-out, and attachListener must have been called by then.
        if (msg.what == 0) {
            Log.d("Session", "Update UI" + SessionHandler.class.getName());
            listener.updateUi(true);
        } else
            Log.d("Session", "handleMessage--NoUpdates " + msg.what + "------" + SessionHandler.class.getName());
    }

}
