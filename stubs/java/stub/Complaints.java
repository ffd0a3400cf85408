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
        stub.on("/service/complaint/list", request -> search(data, request).toString());
        stub.on("/service/complaint/detail", request -> detail(data, request.param("id")));
        stub.on("/service/complaint/schedule", request -> schedule(data, request));
        stub.on("/service/complaint/allocate", request -> allocate(data, request, true));
        stub.on("/service/complaint/deallocate", request -> allocate(data, request, false));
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

    /**
     * The search and important lists: by complaint number (crit 2) or barcode (crit 3), else the
     * store's complaints marked important (status 99, ids in imp) or of one status (0: all). From
     * offset 0 the first element is {"TOTAL":n}; rows are objects with the list's short keys.
     */
    static JsonArray search(StubData data, Request request) {
        String crit = request.param("crit");
        String text = request.param("c_str");
        String status = request.param("status");
        JsonArray important = com.google.gson.JsonParser.parseString(request.param("imp")).getAsJsonArray();
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.table("complaints")) {
            JsonObject c = e.getAsJsonObject();
            boolean match;
            if (crit != null) {
                match = crit.equals("2") ? c.get("id").getAsString().equals(text)
                        : crit.equals("3") && c.get("barcode").getAsString().equals(text);
            } else {
                match = c.get("store").getAsString().equals(request.param("store"))
                        && (status.equals("99") ? important.contains(c.get("id"))
                        : status.equals("0") || c.get("statusCode").getAsString().equals(status));
            }
            if (match) {
                JsonObject row = new JsonObject();
                row.add("ID", c.get("id"));
                row.add("TYPE", c.get("type"));
                row.add("DT", c.get("date"));
                row.add("ITEM", c.get("item"));
                row.add("ST", c.get("status"));
                row.add("BRAND", c.get("brand"));
                row.add("B_NO", c.get("billNo"));
                row.add("R_STATE", c.get("receiptState"));
                row.add("DESC", c.get("description"));
                row.add("UIN", c.get("id"));
                row.add("S_NO", c.get("serialNo"));
                row.add("BAR", c.get("barcode"));
                row.add("EQUIP_ST", c.get("statusCode"));
                rows.add(row);
            }
        }
        int start = Integer.parseInt(request.param("start"));
        JsonArray out = new JsonArray();
        if (start == 0) {
            JsonObject total = new JsonObject();
            total.addProperty("TOTAL", rows.size());
            out.add(total);
        }
        for (int i = start; i < rows.size(); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** {"DTL": the complaint}, or {} for an unknown id. */
    static String detail(StubData data, String id) {
        JsonObject reply = new JsonObject();
        JsonObject complaint = data.find("complaints", "id", id);
        if (complaint != null) {
            reply.add("DTL", complaint);
        }
        return reply.toString();
    }

    private static String reply(boolean ok, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("STATUS", ok);
        reply.addProperty("MSG", msg);
        return reply.toString();
    }

    /** The app's model JSON in "data". */
    private static JsonObject sent(Request request) {
        return com.google.gson.JsonParser.parseString(request.param("data")).getAsJsonObject();
    }

    /**
     * A visit for an open complaint (13/14) moves it to SCHEDULE (15); for a scheduled one (15/16)
     * to RE_SECHULE (16). The visit is kept with the complaint.
     */
    static String schedule(StubData data, Request request) {
        JsonObject visit = sent(request);
        JsonObject c = data.find("complaints", "id", visit.get("complaintId").getAsString());
        if (c == null) {
            return reply(false, "No such complaint");
        }
        String code = c.get("statusCode").getAsString();
        boolean open = code.equals("13") || code.equals("14");
        if (!open && !code.equals("15") && !code.equals("16")) {
            return reply(false, "The complaint cannot be scheduled in its status");
        }
        c.addProperty("statusCode", open ? "15" : "16");
        c.addProperty("status", open ? "Scheduled" : "Rescheduled");
        if (!c.has("schedules")) {
            c.add("schedules", new JsonArray());
        }
        c.getAsJsonArray("schedules").add(visit);
        return reply(true, open ? "Visit scheduled" : "Visit rescheduled");
    }

    /**
     * Allocating names the engineer (allocation flag 1, and the engineer's user id as the one the
     * complaint is allocated to); de-allocating ends it (flag 2). Each is kept in the history.
     */
    static String allocate(StubData data, Request request, boolean allocate) {
        JsonObject sent = sent(request);
        JsonObject c = data.find("complaints", "id", sent.get("complaintId").getAsString());
        if (c == null) {
            return reply(false, "No such complaint");
        }
        boolean allocated = c.get("allocationStatus").getAsString().equals("1");
        if (allocate == allocated) {
            return reply(false, allocate ? "The complaint is already allocated" : "The complaint is not allocated");
        }
        String now = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH).format(new Date());
        if (!c.has("allocations")) {
            c.add("allocations", new JsonArray());
        }
        JsonArray history = c.getAsJsonArray("allocations");
        if (allocate) {
            c.addProperty("allocationStatus", "1");
            c.add("allocatedTo", sent.get("userId"));
            c.add("engineerId", sent.get("enggId"));
            sent.addProperty("allocationDt", now);
            sent.addProperty("allocStatus", "Allocated");
            history.add(sent);
        } else {
            c.addProperty("allocationStatus", "2");
            c.addProperty("allocatedTo", "");
            JsonObject last = history.size() > 0 ? history.get(history.size() - 1).getAsJsonObject() : new JsonObject();
            last.addProperty("deAllocationDt", now);
            last.addProperty("allocStatus", "De-allocated");
            last.add("remarks", sent.get("remarks"));
        }
        return reply(true, allocate ? "Engineer allocated" : "Engineer de-allocated");
    }
}
