/*
 * Part of the stand-in for the app's HTTPS service (stubs/): the engineer's visit reports (attend
 * and close), the approval desk's final close, and the consumables list of the close form.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

final class Visits {

    private Visits() {
    }

    static void register(StubServer stub) {
        StubData data = stub.data;
        stub.on("/service/complaint/consume/list", request -> data.table("consumables").toString());
        stub.on("/service/complaint/close", request -> close(data, request));
        stub.on("/service/complaint/finalClose", request -> finalClose(data, request));
    }

    private static String now() {
        return new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH).format(new Date());
    }

    /** Keeps a sent attachment (Base64, name, type) and gives its file id, or "0" when none was sent. */
    private static String file(StubData data, JsonObject sent, String image, String name, String type) {
        String base64 = Complaints.text(sent, image);
        return base64.isEmpty() ? "0"
                : Stock.storeFile(data, base64, Complaints.text(sent, name), Complaints.text(sent, type));
    }

    /**
     * A visit report for a complaint being serviced (13-17). Status "P" (not closed) records the
     * attendance and moves it to ATTEND (17); "C" (closed) also records the close, its downtime
     * and working state, and moves it to ENGG_CLOSE (19). Each attachment is kept under its own id.
     */
    static String close(StubData data, Request request) {
        JsonObject sent = Complaints.sent(request);
        JsonObject c = data.find("complaints", "id", sent.get("complaintId").getAsString());
        if (c == null || !Arrays.asList("13", "14", "15", "16", "17").contains(c.get("statusCode").getAsString())) {
            return Complaints.reply(false, "This complaint can not be attended");
        }
        boolean closed = "C".equals(Complaints.text(sent, "attendStatus"));
        JsonObject visit = sent.deepCopy();
        for (String key : new String[]{"imageAsString", "imageAsString2", "imageAsString3", "imageAsString4",
                "suppDocAsString"}) {
            visit.remove(key);
        }
        visit.addProperty("serviceReportId", file(data, sent, "imageAsString", "fileName", "fileType"));
        visit.addProperty("machineReportId", file(data, sent, "imageAsString2", "fileName2", "fileType2"));
        visit.addProperty("invoiceId", file(data, sent, "imageAsString3", "fileName3", "fileType3"));
        visit.addProperty("partsId", file(data, sent, "imageAsString4", "fileName4", "fileType4"));
        visit.addProperty("attendReportId", file(data, sent, "suppDocAsString", "suppDocFileName", "suppDocFileType"));
        if (!c.has("attends")) {
            c.add("attends", new JsonArray());
        }
        c.getAsJsonArray("attends").add(visit);
        c.addProperty("statusCode", closed ? "19" : "17");
        c.addProperty("status", closed ? "Engineer Closed" : "Attended");
        c.addProperty("engineerId", Complaints.text(sent, "serviceEnggId"));
        return Complaints.reply(true, closed ? "Complaint closed" : "Complaint attended");
    }

    /**
     * The approval desk's verdict on an engineer-closed complaint (19): approved moves it to
     * FINAL_CLOSE (20); not approved and reopened, where it is reopenable, back to REOPEN (14);
     * not approved otherwise leaves it at 19. The verdict is kept on the last visit report.
     */
    static String finalClose(StubData data, Request request) {
        JsonObject sent = Complaints.sent(request);
        JsonObject c = data.find("complaints", "id", sent.get("complaintId").getAsString());
        if (c == null || !c.get("statusCode").getAsString().equals("19")) {
            return Complaints.reply(false, "This complaint is not closed by the engineer");
        }
        boolean approved = sent.get("approved").getAsBoolean();
        boolean reopen = !approved && sent.get("reopened").getAsBoolean() && "1".equals(Complaints.text(c, "reopenable"));
        if (c.has("attends") && c.getAsJsonArray("attends").size() > 0) {
            JsonArray attends = c.getAsJsonArray("attends");
            JsonObject visit = attends.get(attends.size() - 1).getAsJsonObject();
            visit.addProperty("finalStatus", approved ? "Approved" : reopen ? "Reopened" : "Not Approved");
            visit.addProperty("finalDate", now());
            visit.add("finalRemarks", sent.get("remarks"));
            visit.addProperty("finalBy", Complaints.sender(data, sent));
        }
        if (approved) {
            c.addProperty("statusCode", "20");
            c.addProperty("status", "Final Closed");
        } else if (reopen) {
            c.addProperty("statusCode", "14");
            c.addProperty("status", "Reopened");
            c.addProperty("reopenStatus", "1");
        }
        return Complaints.reply(true, approved ? "Complaint final closed" : reopen ? "Complaint reopened" : "Final close not approved");
    }
}
