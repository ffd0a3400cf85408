/*
 * Thread that each second adds 1000 to the shared AppConstants.retryCount and posts the count to
 * handler, which SessionHandler only logs. Once the count passes 600000 it posts 0 instead;
 * handler must be set before start.
 */
package app.session;

import android.util.Log;

import app.network.AppConstants;

public class SessionTimer extends Thread {
    public SessionHandler handler;

    public static SessionTimer instance;

    public static SessionTimer getInstance() {
        if (instance == null) {
            instance = new SessionTimer();
        }
        return instance;
    }

    @Override
    public void run() {

        while (true) {
            try {
                // inactivity time-out: 600000 ms = 10 min
                Thread.sleep(1000);
                // From 0, tick 601 brings the count to 601000, so message 0 first goes out on tick
                // 602. After that it goes out every second while the count stays above the limit.
                if (AppConstants.retryCount > 600000) {
                    handler.sendEmptyMessage(0);
                } else if (!AppConstants.debugEnabled) {
                    AppConstants.retryCount = AppConstants.retryCount + 1000;
                    handler.sendEmptyMessage(AppConstants.retryCount);
                    Log.d("Session", "IN_ACTIVE_STATE " + AppConstants.retryCount + "  TIME_OUT_TIME 600000");
                }
            } catch (InterruptedException e) {
                // An interrupt is only printed and the loop carries on, so interrupting never ends
                // this thread.
                e.printStackTrace();
            }
        }
    }
}
