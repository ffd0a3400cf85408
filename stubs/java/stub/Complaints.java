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
        stub.on("/service/complaint/pending", request -> pending(data, request).toString());
        stub.on("/service/complaint/detail", request -> detail(data, request.param("id")));
        stub.on("/service/complaint/schedule", request -> schedule(data, request));
        stub.on("/service/complaint/view/", request -> view(data, request));
        stub.on("/service/complaint/service/report", request -> report(data, request.query.get("file")));
        stub.on("/service/complaint/substitute", request -> substitute(data, request));
        stub.on("/service/complaint/approveSubstitute", request -> approveSubstitute(data, request));
        stub.on("/service/complaint/discardSubstitute", request -> discardSubstitute(data, request));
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
     * offset 0 the first element is {"TOTAL":n}; rows are objects with the list's short keys, a page
     * of them from the offset.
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
                rows.add(listRow(c));
            }
        }
        int start = Integer.parseInt(request.param("start"));
        JsonArray out = new JsonArray();
        if (start == 0) {
            JsonObject total = new JsonObject();
            total.addProperty("TOTAL", rows.size());
            out.add(total);
        }
        for (int i = start; i < Math.min(start + PAGE, rows.size()); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** A complaint under the short keys of the search, important and pending lists. */
    static JsonObject listRow(JsonObject c) {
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
        return row;
    }

    /**
     * The store's complaints not yet finally closed (status 20), all at once after {"TOTAL":n},
     * each with the DAYS it has been open.
     */
    static JsonArray pending(StubData data, Request request) throws ParseException {
        JsonObject total = new JsonObject();
        JsonArray out = new JsonArray();
        out.add(total);
        for (JsonElement e : data.table("complaints")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("store").getAsString().equals(request.param("store")) && c.get("statusCode").getAsInt() != 20) {
                JsonObject row = listRow(c);
                long open = System.currentTimeMillis() - day(c.get("date").getAsString().substring(0, 11)).getTime();
                row.addProperty("DAYS", String.valueOf(open / 86400000L));
                out.add(row);
            }
        }
        total.addProperty("TOTAL", out.size() - 1);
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

    static String reply(boolean ok, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("STATUS", ok);
        reply.addProperty("MSG", msg);
        return reply.toString();
    }

    /** The app's model JSON in "data". */
    static JsonObject sent(Request request) {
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
            JsonObject last;
            if (history.size() > 0) {
                last = history.get(history.size() - 1).getAsJsonObject();
            } else {
                // allocated before any history was kept: the allocation is known from the complaint
                last = new JsonObject();
                last.add("enggId", c.get("engineerId"));
                last.add("userId", c.get("allocatedTo"));
                history.add(last);
            }
            c.addProperty("allocationStatus", "2");
            c.addProperty("allocatedTo", "");
            last.addProperty("deAllocationDt", now);
            last.addProperty("allocStatus", "De-allocated");
            last.add("remarks", sent.get("remarks"));
        }
        return reply(true, allocate ? "Engineer allocated" : "Engineer de-allocated");
    }

    /** The name of the user whose session sent the request, by the seat id it carries. */
    static String sender(StubData data, JsonObject sent) {
        return text(data.find("users", "seatid", text(sent, "seatId")), "name");
    }

    static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /**
     * The complaint's history for the report screens, with the hash cache: its request and what
     * the action forms stored (schedules, allocations, substitutes, visit reports), and the
     * warranty of its stock row.
     */
    static String view(StubData data, Request request) throws Exception {
        JsonObject c = data.find("complaints", "id", request.param("id"));
        JsonObject value = new JsonObject();
        for (String section : new String[]{"REQUEST", "IVRS", "ALLOCATION", "SCHEDULE", "SUBSTITUTE", "ATTEND",
                "WARRANTY", "MAINTENANCE"}) {
            value.add(section, new JsonArray());
        }
        if (c != null) {
            JsonObject sent = c.has("request") ? c.getAsJsonObject("request") : null;
            JsonObject stock = data.find("stock", "BAR", text(c, "barcode"));
            JsonObject store = data.find("stores", "ID", text(c, "store"));
            JsonObject hospital = store == null ? null : data.find("hospitals", "ID", text(store, "HOSP"));
            JsonObject supplier = stock == null ? null : data.find("suppliers", "ID", text(stock, "VENDOR"));
            JsonObject req = new JsonObject();
            req.addProperty("cId", text(c, "id"));
            req.addProperty("cBar", text(c, "barcode"));
            req.addProperty("cDate", text(c, "date"));
            req.addProperty("cEquip", text(c, "item"));
            req.addProperty("cMod", text(c, "brand"));
            req.addProperty("cSerialNo", text(stock, "SLNO"));
            req.addProperty("cSource", text(c, "source"));
            req.addProperty("cType", text(c, "type"));
            req.addProperty("cPer", text(sent, "empName"));
            req.addProperty("cPerMob", text(sent, "empMob"));
            req.addProperty("cPerEmail", text(sent, "empEmail"));
            req.addProperty("strComDesc", text(c, "description"));
            req.addProperty("cHosp", text(hospital, "NAME"));
            req.addProperty("cDept", text(stock, "DEPT"));
            req.addProperty("cSupp", text(stock, "VENDOR"));
            req.addProperty("cRem", text(sent, "remarks"));
            req.addProperty("cDoc", c.has("docId") ? data.find("files", "id", text(c, "docId")).get("name").getAsString() : "");
            req.addProperty("cDocId", c.has("docId") ? text(c, "docId") : "0");
            req.addProperty("cWork", sent != null && !sent.get("working").getAsBoolean() ? "Yes" : "No");
            req.addProperty("cNotWorkDt", text(sent, "notWorkingDate"));
            value.getAsJsonArray("REQUEST").add(req);
            if (c.has("schedules")) {
                for (JsonElement e : c.getAsJsonArray("schedules")) {
                    JsonObject v = e.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("CSRIntiDate", text(v, "sheduleIntimationDate") + " " + text(v, "sheduleIntimationTime"));
                    row.addProperty("CSRVisDate", text(v, "sheduleVisitDate") + " " + text(v, "sheduleVisitTime"));
                    row.addProperty("CSRSerEngg", text(v, "serviceEnggName"));
                    row.addProperty("CSRSerEnggEmail", text(v, "serviceEnggEmail"));
                    row.addProperty("CSRSerEnggMob", text(v, "serviceEnggMob"));
                    row.addProperty("CSRRems", text(v, "remarks"));
                    value.getAsJsonArray("SCHEDULE").add(row);
                }
            }
            if (c.has("allocations")) {
                for (JsonElement e : c.getAsJsonArray("allocations")) {
                    JsonObject a = e.getAsJsonObject();
                    JsonObject engineer = data.find("employees", "EMP_NO", text(a, "enggId"));
                    JsonObject row = new JsonObject();
                    row.addProperty("complaintId", text(c, "id"));
                    row.addProperty("enggId", text(a, "enggId"));
                    row.addProperty("enggName", text(engineer, "EMP_NAME"));
                    row.addProperty("allocationDt", text(a, "allocationDt"));
                    row.addProperty("deallocationDt", text(a, "deAllocationDt"));
                    row.addProperty("remarks", text(a, "remarks"));
                    row.addProperty("statusVal", text(a, "allocStatus"));
                    row.addProperty("userName", text(engineer, "EMP_NAME"));
                    row.addProperty("userId", text(a, "userId"));
                    value.getAsJsonArray("ALLOCATION").add(row);
                }
            }
            if (c.has("substitutes")) {
                for (JsonElement e : c.getAsJsonArray("substitutes")) {
                    JsonObject v = e.getAsJsonObject();
                    String verdict = text(v, "approveStatus");
                    JsonObject row = new JsonObject();
                    row.addProperty("CSDate", text(v, "addedDate"));
                    row.addProperty("CSRemoveDate", text(v, "removeDate"));
                    row.addProperty("CSName", text(v, "name"));
                    row.addProperty("CSModel", text(v, "model"));
                    row.addProperty("CSSerial", text(v, "serialNo"));
                    row.addProperty("CSStatus", v.has("removeDate") ? "Discarded" : verdict.equals("1") ? "Approved"
                            : verdict.equals("2") ? "Not Approved" : "Waiting for approval");
                    row.addProperty("CSSDocId", v.has("fileId") ? text(v, "fileId") : "0");
                    row.addProperty("CSSDoc", fileName(data, text(v, "fileId")));
                    row.addProperty("CSVerDate", text(v, "verifiedDate"));
                    row.addProperty("CSVerBy", text(v, "verifiedBy"));
                    row.addProperty("CSVerRem", text(v, "remarks"));
                    value.getAsJsonArray("SUBSTITUTE").add(row);
                }
            }
            if (c.has("attends")) {
                int serial = 0;
                for (JsonElement e : c.getAsJsonArray("attends")) {
                    JsonObject v = e.getAsJsonObject();
                    boolean closed = "C".equals(text(v, "attendStatus"));
                    String consumables = text(v, "extConsumableList");
                    JsonObject row = new JsonObject();
                    row.addProperty("CASLNo", String.valueOf(++serial));
                    row.addProperty("CADate", text(v, "attendDate") + " " + text(v, "attendTime"));
                    row.addProperty("CAEngg", text(v, "serviceEnggName"));
                    row.addProperty("CAEnggMob", text(v, "serviceEnggMob"));
                    row.addProperty("CAEnggEmail", text(v, "serviceEnggEmail"));
                    row.addProperty("CAActualProb", text(v, "actualProbDesc"));
                    row.addProperty("CASolPro", text(v, "solProvided"));
                    row.addProperty("CAStatus", closed ? "Closed" : "Not Closed");
                    row.addProperty("CAClosDate", closed ? text(v, "closeDate") + " " + text(v, "closeTime") : "");
                    row.addProperty("CADownTime", text(v, "downTime"));
                    row.addProperty("CAWorking", v.has("isWorking") && v.get("isWorking").getAsBoolean() ? "Yes" : "No");
                    row.addProperty("CASerReport", fileName(data, text(v, "serviceReportId")));
                    row.addProperty("CASerReportId", text(v, "serviceReportId"));
                    row.addProperty("CAEquipStatus", "12".equals(text(v, "equipStatus")) ? "Functional"
                            : "15".equals(text(v, "equipStatus")) ? "Non Functional" : "Under Repair");
                    row.addProperty("CAFCStatus", v.has("finalStatus") ? text(v, "finalStatus") : "Pending");
                    row.addProperty("CAFCSDate", text(v, "finalDate"));
                    row.addProperty("CAFCBy", text(v, "finalBy"));
                    row.addProperty("CAFCSRem", text(v, "finalRemarks"));
                    row.addProperty("CAConsumeAvail", v.has("IsExtConsumable") && v.get("IsExtConsumable").getAsBoolean() ? "Yes" : "No");
                    row.addProperty("CAReport", fileName(data, text(v, "attendReportId")));
                    row.addProperty("CAReportId", text(v, "attendReportId"));
                    row.addProperty("CAIsPunchanama", v.has("IsPunchnamacase") && v.get("IsPunchnamacase").getAsBoolean() ? "Yes" : "No");
                    row.addProperty("CAPunchRemarkss", consumables.contains("$$") ? consumables.substring(consumables.indexOf("$$") + 2) : "");
                    long penalty = closed ? penalty(stock, supplier, text(v, "closeDate"), text(v, "downTime")) : 0;
                    row.addProperty("CAPenaltyAmt", String.valueOf(penalty));
                    row.addProperty("CAPenaltyApplied", penalty > 0 ? "Yes" : "No");
                    row.addProperty("CAPartsFile", fileName(data, text(v, "partsId")));
                    row.addProperty("CAUploadOtherFileName", fileName(data, text(v, "machineReportId")));
                    row.addProperty("CAIsExtcostoccCase", v.has("isExtCostOccCase") && v.get("isExtCostOccCase").getAsBoolean() ? "Yes" : "No");
                    row.addProperty("CAExtcostInvNo", text(v, "invoiceNo"));
                    row.addProperty("CAExtcostInvCost", text(v, "invoiceCost"));
                    row.addProperty("CAInvoiceFileName", fileName(data, text(v, "invoiceId")));
                    value.getAsJsonArray("ATTEND").add(row);
                }
            }
            if (!text(stock, "WARRANTY_END").isEmpty()) {
                JsonObject w = new JsonObject();
                w.addProperty("startDt", text(stock, "INSTALL_DATE"));
                w.addProperty("endDt", text(stock, "WARRANTY_END"));
                w.addProperty("supName", text(supplier, "NAME"));
                w.addProperty("supPer", text(supplier, "PERSON"));
                w.addProperty("priPhoneNo", text(supplier, "PHONE"));
                w.addProperty("priEmail", text(supplier, "EMAIL"));
                value.getAsJsonArray("WARRANTY").add(w);
            }
        }
        return Endpoints.hashed(request, value);
    }

    /**
     * The supplier's penalty for a visit closed under the stock row's warranty: each day, or part
     * of one, that the downtime ("H:MM:SS") runs past the hours the supplier is allowed costs its
     * daily rate. 0 when there is no penalty.
     */
    static long penalty(JsonObject stock, JsonObject supplier, String closeDate, String downTime) throws ParseException {
        if (text(stock, "WARRANTY_END").isEmpty() || day(closeDate).after(day(text(stock, "WARRANTY_END")))) {
            return 0;
        }
        String[] hms = downTime.split(":");
        long over = Long.parseLong(hms[0]) * 60 + Long.parseLong(hms[1]) - supplier.get("ALLOWED_HOURS").getAsLong() * 60;
        return over <= 0 ? 0 : (over + 1439) / 1440 * supplier.get("PENALTY_PER_DAY").getAsLong();
    }

    /** The name of a stored file, or "--" (no file) for an unknown id. */
    private static String fileName(StubData data, String id) {
        JsonObject stored = data.find("files", "id", id);
        return stored == null ? "--" : stored.get("name").getAsString();
    }

    /** The stored bytes of the file named "<id>.<ext>"; an unknown id is refused. */
    static Object report(StubData data, String file) throws StubServer.NotFound {
        JsonObject stored = data.find("files", "id", file.substring(0, file.lastIndexOf('.')));
        if (stored == null) {
            throw new StubServer.NotFound();
        }
        return java.util.Base64.getMimeDecoder().decode(stored.get("bytes").getAsString());
    }

    private static JsonObject lastSubstitute(JsonObject c) {
        JsonArray subs = c.has("substitutes") ? c.getAsJsonArray("substitutes") : new JsonArray();
        return subs.size() > 0 ? subs.get(subs.size() - 1).getAsJsonObject() : null;
    }

    /**
     * A substitute for a complaint being serviced (13-16) with none in use (flag -1) is kept with
     * its document under a new file id; the flag becomes 0, waiting for approval.
     */
    static String substitute(StubData data, Request request) {
        JsonObject sent = sent(request);
        JsonObject c = data.find("complaints", "id", sent.get("complaintId").getAsString());
        if (c == null || !c.get("approvalStatus").getAsString().equals("-1")
                || !java.util.Arrays.asList("13", "14", "15", "16").contains(c.get("statusCode").getAsString())) {
            return reply(false, "No substitute can be provided for this complaint");
        }
        JsonObject sub = new JsonObject();
        for (String key : new String[]{"name", "model", "serialNo", "addedDate", "seatId"}) {
            sub.add(key, sent.get(key));
        }
        sub.addProperty("fileId", Stock.storeFile(data, text(sent, "imageAsString"), text(sent, "fileName"),
                text(sent, "fileType")));
        if (!c.has("substitutes")) {
            c.add("substitutes", new JsonArray());
        }
        c.getAsJsonArray("substitutes").add(sub);
        c.addProperty("approvalStatus", "0");
        return reply(true, "Substitute provided");
    }

    /** The verdict on a provided substitute (flag 0): "1" approves it (flag 1), "2" refuses it (flag 2). */
    static String approveSubstitute(StubData data, Request request) {
        JsonObject sent = sent(request);
        JsonObject c = data.find("complaints", "id", sent.get("complaintId").getAsString());
        JsonObject sub = c == null ? null : lastSubstitute(c);
        if (sub == null || !c.get("approvalStatus").getAsString().equals("0")) {
            return reply(false, "No substitute waits for approval");
        }
        String verdict = sent.get("aporoveStatus").getAsString();
        sub.addProperty("approveStatus", verdict);
        sub.addProperty("verifiedDate", new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH).format(new Date()));
        sub.add("remarks", sent.get("remarks"));
        sub.addProperty("verifiedBy", sender(data, sent));
        c.addProperty("approvalStatus", verdict);
        return reply(true, verdict.equals("1") ? "Substitute approved" : "Substitute not approved");
    }

    /** An approved substitute (flag 1, not reopened) is taken back: the flag returns to -1. */
    static String discardSubstitute(StubData data, Request request) {
        JsonObject sent = sent(request);
        JsonObject c = data.find("complaints", "id", sent.get("complaintId").getAsString());
        JsonObject sub = c == null ? null : lastSubstitute(c);
        if (sub == null || !c.get("approvalStatus").getAsString().equals("1")) {
            return reply(false, "No approved substitute to discard");
        }
        sub.addProperty("removeDate", new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH).format(new Date()));
        sub.add("remarks", sent.get("remarks"));
        c.addProperty("approvalStatus", "-1");
        return reply(true, "Substitute discarded");
    }
}
