/*
 * Callback that SessionHandler calls with true when the time-out message 0 arrives.
 */
package app.session;

public interface SessionListener {

    void updateUi(boolean isNoAction);
}
