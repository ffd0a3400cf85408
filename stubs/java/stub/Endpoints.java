/*
 * Part of the stand-in for the app's HTTPS service (stubs/): the service's endpoints, each computing
 * its answer from the request and the stub's data.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

public final class Endpoints {

    private Endpoints() {
    }

    static void register(StubServer stub) {
        StubData data = stub.data;
        stub.on("/service/login/check", request -> loginCheck(data, request));
        stub.on("/service/hospital/districts", request -> hashed(request, data.table("districts")));
        stub.on("/service/hospital/hospTypes", request -> hashed(request, hospitalTypes(data, request.param("distId"))));
        stub.on("/service/hospital/list", request ->
                hashed(request, hospitals(data, request.param("distId"), request.param("hospType"))));
        stub.on("/service/hospital/store/list", request -> hashed(request, stores(data, request.param("hospitalId"))));
        stub.on("/service/complaint/allocatedCount", request ->
                String.valueOf(allocatedCount(data, request.param("userId"))));
        Stock.register(stub);
        Complaints.register(stub);
        Visits.register(stub);
    }

    /** The body is the JWT; its claims are user and pass = sha1(password + username). */
    static String loginCheck(StubData data, Request request) throws Exception {
        String username = request.user();
        String pass = request.claims.get("pass", String.class);
        JsonObject user = data.find("users", "username", username);
        JsonObject reply = new JsonObject();
        reply.add("buttons", new JsonArray());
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

    /**
     * The client's hash cache: a fresh list {"hashed":0,"hash":H,"value":[...]} when the client's
     * hash is not the list's, else {"hashed":1}. H is the sha1 of the list's content.
     */
    static String hashed(Request request, JsonElement list) throws Exception {
        String hash = Protocol.sha1(list.toString());
        JsonObject reply = new JsonObject();
        if (hash.equals(request.param("hash"))) {
            reply.addProperty("hashed", 1);
        } else {
            reply.addProperty("hashed", 0);
            reply.addProperty("hash", hash);
            reply.add("value", list);
        }
        return reply.toString();
    }

    /** {"ID","NAME"} of each row that passes the filter. */
    private static JsonArray options(JsonArray rows, Predicate<JsonObject> filter) {
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject o = row.getAsJsonObject();
            if (filter.test(o)) {
                JsonObject option = new JsonObject();
                option.add("ID", o.get("ID"));
                option.add("NAME", o.get("NAME"));
                out.add(option);
            }
        }
        return out;
    }

    /** The hospital types that the district's hospitals have. */
    static JsonArray hospitalTypes(StubData data, String distId) {
        Set<String> types = new HashSet<>();
        for (JsonElement row : data.table("hospitals")) {
            JsonObject h = row.getAsJsonObject();
            if (h.get("DIST").getAsString().equals(distId)) {
                types.add(h.get("TYPE").getAsString());
            }
        }
        return options(data.table("hospitalTypes"), type -> types.contains(type.get("ID").getAsString()));
    }

    /** The district's hospitals, of one type when a type is given. */
    static JsonArray hospitals(StubData data, String distId, String hospType) {
        return options(data.table("hospitals"), h -> h.get("DIST").getAsString().equals(distId)
                && (hospType == null || h.get("TYPE").getAsString().equals(hospType)));
    }

    static JsonArray stores(StubData data, String hospitalId) {
        return options(data.table("stores"), s -> s.get("HOSP").getAsString().equals(hospitalId));
    }

    /** The complaints whose open allocation names this user. */
    public static int allocatedCount(StubData data, String userId) {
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
