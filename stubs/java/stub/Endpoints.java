/*
 * Part of the stand-in for the app's HTTPS service (stubs/): the service's endpoints, each computing
 * its answer from the request and the stub's data.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Endpoints {

    private Endpoints() {
    }

    static void register(StubServer stub) {
        StubData data = stub.data;
        stub.on("/service/login/check", request -> loginCheck(data, request));
    }

    /** The body is the JWT; its claims are user and pass = sha1(password + username). */
    static String loginCheck(StubData data, Request request) throws Exception {
        String username = request.user();
        String pass = request.claims.get("pass", String.class);
        JsonObject user = data.find("users", "username", username);
        JsonObject reply = new JsonObject();
        if (user == null || !Protocol.sha1(user.get("password").getAsString() + username).equals(pass)) {
            reply.addProperty("valid", "0");
        } else if (user.get("locked").getAsBoolean()) {
            reply.addProperty("valid", "2");
        } else {
            reply.addProperty("valid", "1");
            reply.addProperty("userid", user.get("userid").getAsString());
            reply.addProperty("seatid", user.get("seatid").getAsString());
            reply.addProperty("userdisplayname", user.get("name").getAsString());
            reply.addProperty("empid", user.get("empid").getAsString());
            reply.addProperty("username", username);
            reply.addProperty("count", String.valueOf(allocatedCount(data, user.get("userid").getAsString())));
            reply.add("buttons", user.getAsJsonArray("roles"));
        }
        return reply.toString();
    }

    /** The complaints whose open allocation names this user. */
    static int allocatedCount(StubData data, String userId) {
        int count = 0;
        for (JsonElement row : data.table("complaints")) {
            JsonObject c = row.getAsJsonObject();
            if (c.has("allocatedTo") && c.get("allocatedTo").getAsString().equals(userId)) {
                count++;
            }
        }
        return count;
    }
}
