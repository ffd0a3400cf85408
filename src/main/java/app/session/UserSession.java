/*
 * Single process-wide holder of the login reply's fields, reached through getInstance.
 */
package app.session;

import java.util.HashSet;

/**
 * The logged-in user's session, filled by LoginFragment from the login reply.
 */
public class UserSession {

    private static UserSession instance;

    public String valid;
    public String userId;
    public String seatId;
    public String userDisplayName;
    public String empId;
    public String userName;
    public String count;
    public HashSet<Integer> buttons;
    /** The login name, sent as the JWT's "user" claim. */
    public String user;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so fields
     * set at login are read by every later screen.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }
}
