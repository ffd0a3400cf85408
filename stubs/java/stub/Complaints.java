/*
 * Part of the stand-in for the app's HTTPS service (stubs/): the complaint lists of the desks.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class Complaints {

    /** Rows a page of the desks' list. */
    static final int PAGE = 10;

    /** A list row's columns, in the order the app's AppUtils.parseComplaint reads them. */
    static final String[] COLUMNS = {"id", "serialNo", "type", "date", "item", "brand", "barcode", "source",
            "status", "statusCode", "description", "billNo", "receiptState", "approvalStatus", "reopenStatus",
            "allocationStatus", "reopenable", "elapsedHours", "pauseDuration", "engineerId"};

    private Complaints() {
    }

    static void register(StubServer stub) {
        StubData data = stub.data;
        stub.on("/service/complaint/optimizedList", request -> Endpoints.hashed(request, page(data, request)));
    }

    private static Date day(String text) throws ParseException {
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse(text.trim());
    }

    /** The store's complaints in the chosen status (0: all), within the dates on the track desk (mode 3). */
    static JsonArray page(StubData data, Request request) throws ParseException {
        String status = request.param("status");
        boolean track = "3".equals(request.param("mode"));
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.table("complaints")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("store").getAsString().equals(request.param("store"))
                    || !(status.equals("0") || c.get("statusCode").getAsString().equals(status))) {
                continue;
            }
            if (track) {
                Date date = day(c.get("date").getAsString().substring(0, 11));
                if (date.before(day(request.param("start"))) || date.after(day(request.param("end")))) {
                    continue;
                }
            }
            JsonArray row = new JsonArray();
            for (String column : COLUMNS) {
                row.add(c.get(column));
            }
            rows.add(row);
        }
        JsonObject header = new JsonObject();
        header.addProperty("TOTAL", rows.size());
        JsonArray out = new JsonArray();
        out.add(header);
        int first = Integer.parseInt(request.param("hitCount")) * PAGE;
        for (int i = first; i < Math.min(first + PAGE, rows.size()); i++) {
            out.add(rows.get(i));
        }
        return out;
    }
}
