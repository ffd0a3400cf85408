/*
 * Groups app-wide enums that name user actions, complaint tabs, report fields, file and attachment
 * sources, form types and date and time fields. It also holds a few mutable static values that any
 * class can read and change. The enums carry nothing beyond their names and ordinals.
 */
package app.network;

public class AppConstants {

    public enum UserAction{
        SERVICE_ACTION,
        APPROVAL_ACTION,
        VIEW_ACTION,
        SERVICE_ACTION_ADMIN
    }
    /**
     * Never assigned here, so it starts at 0 and is shared by all callers.
     */
    public static int retryCount ;
    public static enum ComplaintTab{
        NEW_COMPLAINTS,
        PENDING_COMPLAINTS,
        IMPORTANT_MARKED,
        SEARCH_COMPLAINTS
    }

    public static enum ReportField{
        UIN,
        COMPLAINT_NUMBER,
        BARCODE
    }

    /**
     * Public and mutable, starting as true.
     */
    public static boolean debugEnabled = true;

    public static String photoFileName = "emms_photo.jpg";

    public static enum FileSource{
        CAMERA_IMAGE,
        GALLERY_IMAGE,
        FILE_PDF
    }
    public static enum FormType{
        SCHEDULE_FORM,
        RE_SCHEDULE_FORM,
        SUBSTITUTE_FORM,
        SUBSTITUTE_APPROVAL_FORM,
        SUBSTITUTE_DISAPPROVAL_FORM,
        CLOSE_FORM,
        FINAL_CLOSE_FORM,
        ALLOCATE_FORM,
        DE_ALLOCATE_FORM
    }
    public static enum DateField {
        VISIT_DATE,
        INTIMATION_DATE,
        ATTEND_DATE,
        SERVICE_NOT_WORKING_DATE,
        CLOSE_DATE,
        SUBTITUTE_DATE,
        NOT_WORKING_DATE
    }

    public static enum AttachmentType{
        CAMERA_IMAGE,
        GALLERY_IMAGE,
        FILE_PDF
    }

    public static enum TimeField{
        VISIT_TIME,
        INTIMATION_TIME,
        ATTEND_TIME,
        SERVICE_NOT_WORKING_TIME,
        CLOSE_TIME,
        SUBTITUTE_TIME,
        NOT_WORKING_TIME
    }

    public static enum ComplaintAction{
        SUBSTITUTE,
        CLOSE,
        ATTEND,
        CLOSE2,
        INVCOPY,
        PARTPICT
    }
    /**
     * Holds 0 until some caller stores a sync time.
     */
    public static long lastSyncTime;
}
