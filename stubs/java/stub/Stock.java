/*
 * Part of the stand-in for the app's HTTPS service (stubs/): the stock finder and the raise form:
 * barcodes, equipment and models of a store, stock rows, complaint descriptions, store employees,
 * and saving a new complaint with its attached file.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Stock {

    private Stock() {
    }

    static void register(StubServer stub) {
        StubData data = stub.data;
        stub.on("/service/complaint/barcode/listStatus", request -> Endpoints.hashed(request, barcodes(data, request)));
        stub.on("/service/complaint/equipment/list", request -> Endpoints.hashed(request,
                distinct(data, request, null, "ITEM", "NAME")));
        stub.on("/service/complaint/equipment/model/list", request -> Endpoints.hashed(request,
                distinct(data, request, request.param("itemId"), "BRAND", "MODEL")));
        stub.on("/service/complaint/equipment/stock", request -> stockRows(data, request).toString());
        stub.on("/service/complaint/description/list", request -> descriptions(data, request.param("itemId")).toString());
        stub.on("/service/complaint/emp/list", request -> Endpoints.hashed(request, employees(data, request)));
        stub.on("/service/complaint/save", request -> save(data, request));
    }

    private static JsonArray storeRows(StubData data, Request request) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : data.table("stock")) {
            if (row.getAsJsonObject().get("STORE").getAsString().equals(request.param("store"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** NAME is "barcode##id", with "##status" when a complaint was raised on the item. */
    static JsonArray barcodes(StubData data, Request request) {
        JsonArray out = new JsonArray();
        for (JsonElement e : storeRows(data, request)) {
            JsonObject row = e.getAsJsonObject();
            String bar = row.get("BAR").getAsString();
            if (!bar.equals("0")) {
                JsonObject option = new JsonObject();
                option.add("ID", row.get("ID"));
                option.addProperty("NAME", bar + "##" + row.get("ID").getAsString()
                        + (row.get("IS_RAISED").getAsBoolean() ? "##Complaint raised" : ""));
                out.add(option);
            }
        }
        return out;
    }

    /** One {"ID","NAME"} for each distinct idKey among the store's rows (of one item when given). */
    static JsonArray distinct(StubData data, Request request, String itemId, String idKey, String nameKey) {
        Map<String, JsonObject> options = new LinkedHashMap<>();
        for (JsonElement e : storeRows(data, request)) {
            JsonObject row = e.getAsJsonObject();
            if (itemId == null || row.get("ITEM").getAsString().equals(itemId)) {
                JsonObject option = new JsonObject();
                option.add("ID", row.get(idKey));
                option.add("NAME", row.get(nameKey));
                options.put(row.get(idKey).getAsString(), option);
            }
        }
        JsonArray out = new JsonArray();
        options.values().forEach(out::add);
        return out;
    }

    /** The rows of one barcode id, or of one equipment and model when the barcode is 0. */
    static JsonArray stockRows(StubData data, Request request) {
        JsonArray out = new JsonArray();
        for (JsonElement e : storeRows(data, request)) {
            JsonObject row = e.getAsJsonObject();
            boolean match = request.param("barcode").equals("0")
                    ? row.get("ITEM").getAsString().equals(request.param("itemId"))
                    && row.get("BRAND").getAsString().equals(request.param("modelId"))
                    : row.get("ID").getAsString().equals(request.param("barcode"));
            if (match) {
                out.add(row);
            }
        }
        return out;
    }

    static JsonArray descriptions(StubData data, String itemId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.table("descriptions")) {
            String item = e.getAsJsonObject().get("ITEM").getAsString();
            if (item.equals("0") || item.equals(itemId)) {
                out.add(e);
            }
        }
        return out;
    }

    /** Mode 1: the store's staff (contact persons); 2 and 3: its service engineers. */
    static JsonArray employees(StubData data, Request request) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.table("employees")) {
            JsonObject emp = e.getAsJsonObject();
            if (emp.get("STORE").getAsString().equals(request.param("store"))
                    && emp.getAsJsonArray("MODES").contains(JsonParser.parseString(request.param("mode")))) {
                out.add(emp);
            }
        }
        return out;
    }

    /** Keeps a file the app sent as Base64 and returns its id. */
    static String storeFile(StubData data, String base64, String name, String type) {
        JsonArray files = data.table("files");
        String id = String.valueOf(5000 + files.size());
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        file.addProperty("name", name);
        file.addProperty("type", type);
        file.addProperty("bytes", base64);
        files.add(file);
        return id;
    }

    /** A new open complaint (status 13) on the stock row of the sent barcode. */
    static String save(StubData data, Request request) {
        JsonObject sent = JsonParser.parseString(request.param("data")).getAsJsonObject();
        JsonObject stock = data.find("stock", "BAR", sent.get("barcode").getAsString());
        JsonObject reply = new JsonObject();
        if (stock == null || stock.get("IS_RAISED").getAsBoolean()) {
            reply.addProperty("STATUS", false);
            reply.addProperty("MSG", "No complaint can be raised on this item");
            return reply.toString();
        }
        JsonArray complaints = data.table("complaints");
        String id = String.valueOf(100000000001L + complaints.size() + 100);
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.add("store", sent.get("storeCode"));
        c.add("serialNo", stock.get("BATCH"));
        c.addProperty("type", "1");
        c.addProperty("date", new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH).format(new Date()));
        c.add("item", stock.get("NAME"));
        c.add("brand", stock.get("MODEL"));
        c.add("barcode", stock.get("BAR"));
        c.addProperty("source", "Mobile");
        c.addProperty("status", "Open");
        c.addProperty("statusCode", "13");
        c.add("description", sent.has("compDescStr") ? sent.get("compDescStr")
                : data.find("descriptions", "ID", sent.get("compDescCode").getAsString()).get("NAME"));
        c.addProperty("billNo", "");
        c.addProperty("receiptState", "1");
        c.addProperty("approvalStatus", "-1");
        c.addProperty("reopenStatus", "0");
        c.addProperty("allocationStatus", "0");
        c.addProperty("reopenable", "1");
        c.addProperty("elapsedHours", "0");
        c.addProperty("pauseDuration", "0:0");
        c.addProperty("engineerId", "");
        c.addProperty("allocatedTo", "");
        c.add("request", sent);
        if (sent.has("imageAsString")) {
            c.addProperty("docId", storeFile(data, sent.get("imageAsString").getAsString(),
                    sent.get("fileName").getAsString(), sent.get("fileType").getAsString()));
            sent.remove("imageAsString");
        }
        complaints.add(c);
        stock.addProperty("IS_RAISED", true);
        stock.addProperty("CODE", id);
        reply.addProperty("STATUS", true);
        reply.addProperty("MSG", "Request Registered!!!");
        reply.addProperty("COMPLAINT_NO", id);
        return reply.toString();
    }
}
