/*
 * Checks a username and password against the service's login endpoint in the background and fills
 * the shared UserSession from the reply. onCreate reads the credentials, records the username on
 * the session and starts LoginTask. The task posts the username with a hash of password and
 * username. onPostExecute copies the session fields and the allowed button ids, then calls
 * showLoginResult. The retained fragment keeps the task across configuration changes, while
 * onAttach and onDetach move the listener.
 */
package app.complaint;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import app.session.UserSession;
import app.network.ApiClient;
import app.network.ValidationUtils;
import in.cdac.eUpkaran.R;

public class LoginFragment extends Fragment {
    public LoginListener listener;
    public LoginTask loginTask;

    public interface LoginListener {
        void showLoginResult(UserSession session, boolean isError);

        void onLoginCancelled();

        void onLoginStarted();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        listener = (LoginListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A host that has gone gets no result; after a configuration change onAttach sets the new one.
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = (LoginListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true); // retain this fragment
        // Missing arguments default to empty strings, so the task still runs and posts an empty
        // user.
        String username = getArguments().getString("login.username", "");
        String password = getArguments().getString("login.password", "");
        // Written before the request, so the session holds this name even when the login fails.
        UserSession.getInstance().user = username;
        loginTask = new LoginTask();
        loginTask.execute(username, password); // execute the async task
    }

    public class LoginTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            String res = null;
            try {
                ApiClient client = new ApiClient();
                HashMap<String, String> postData = new HashMap<String, String>(2);
                Log.i("user","doInBackground: user");
                Log.i("Pass","doInBackground: pass");
                postData.put("user", params[0]);
                // The pass field is ValidationUtils.sha1 of the password with the username
                // appended; for user u and password p its input is pu.
                postData.put("pass", ValidationUtils.sha1(params[1]+params[0]));
                res = client.sendPostWithCredentials(
                        getString(R.string.service_ip) + "/service/login/check",
                        postData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onLoginStarted();
            }
        }

        @Override
        public void onPostExecute(String res) {
            if (listener != null) {

                UserSession session = UserSession.getInstance();
                // prepare user session
                boolean isError = false;
                // A failed request, which leaves res null, is not flagged through isError; it is
                // signalled by setting session.valid to 3.
                if (res == null) {
                    isError = false;
                    session.valid = "3";
                } else {
                    try {
                        JSONObject o = new JSONObject(res);
                        String error = o.optString("error");
                        // optString gives an empty string for a missing key, so only a non-empty
                        // error value sets isError.
                        if (error == null || error.equals("")) {
                            session.valid = o.optString("valid");
                            session.userId = o.optString("userid");
                            session.seatId = o.optString("seatid");
                            session.userDisplayName = o.optString("userdisplayname");
                            session.empId = o.optString("empid");
                            session.userName = o.optString("username");
                            session.count = o.optString("count");

                            // A missing buttons key gives an empty string, which fails to parse as
                            // an array. That lands in the catch with valid reset to 0, after the
                            // fields above were already copied.
                            JSONArray array = new JSONArray(o.optString("buttons"));
                            HashSet<Integer> buttonVisibility = new HashSet<>(array.length());
                            for (int i = 0; i < array.length(); ++i) {
                                buttonVisibility.add(array.getInt(i));
                                Log.d("Desk",array.getInt(i)+"");
                            }
                            // Replaces the whole set, so ids from an earlier login do not carry
                            // over; a buttons value of [1,4] leaves exactly {1,4}.
                            session.buttons = buttonVisibility;
                        } else {
                            isError = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure sets valid to 0 but leaves isError false, so the host
                        // must read the outcome from session.valid.
                        session.valid = "0";
                    }
                }

                listener.showLoginResult(session, isError);
            }
        }

        @Override
        public void onCancelled() {
            loginTask = null;
            if (listener != null) {
                listener.onLoginCancelled();
            }
        }
    }
}
