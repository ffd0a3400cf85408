/*
 * Robolectric test that posts credentials to the stub server's login check endpoint and reads the
 * JSON reply's valid code and user fields. check sends the username as it is and the password run
 * through ValidationUtils.sha1.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import in.cdac.eUpkaran.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginCheckTest {

    @BeforeClass
    public static void startStub() throws Exception {
        // Runs once before any test, so the endpoint is up when check first posts.
        StubServer.ensureStarted();
    }

    private static JSONObject check(String username, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> map = new HashMap<>();
        map.put("user", username);
        // The text passed to sha1 is the password with the username appended.
        map.put("pass", ValidationUtils.sha1(password + username));
        // The address is the service_ip string resource followed by the login check path.
        return new JSONObject(new ApiClient().sendPostWithCredentials(
                context.getString(R.string.service_ip) + "/service/login/check", map));
    }

    @Test
    public void loginCheckAnswersValidWithTheUsersFieldsOrRefuses() throws Exception {
        JSONObject ok = check("engineer", "Engg@123");
        assertEquals("1", ok.getString("valid"));
        assertEquals("1004", ok.getString("userid"));
        assertEquals("2004", ok.getString("seatid"));
        assertEquals("Sunil Rao", ok.getString("userdisplayname"));
        assertEquals("[13]", ok.getJSONArray("buttons").toString());

        // A wrong password gives valid "0" and the locked account "2", next to "1" for success, so
        // the one field tells the three outcomes apart.
        assertEquals("0", check("engineer", "wrong").getString("valid"));
        assertEquals("2", check("locked", "Locked@123").getString("valid"));
    }
}
