/*
 * Shows one complaint and opens the action form that its status code and the intent's form type
 * allow, from schedule to final close. Each form collects numbered error lines. Only when there
 * are none does it build a model object, whose toString submitRequest posts through a tagged
 * ComplaintActionFragment that answers via onPostStarted, showPostResult or onPostCancelled.
 * Attachments run through pickAttachment, onActivityResult and validateFile, then reach the
 * camera, gallery or PDF handler, and the static complaintAction picks which of six sections
 * receives the path, name, extension and Base64 text. Static fields keep that state and the picker
 * targets across recreation.
 */
package in.cdac.emms.activities;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import app.adapters.ServiceDetailAdapter;
import app.complaint.ComplaintActionFragment;
import app.complaint.ComplaintDetailFragment;
import app.complaint.ComplaintViewFragment;
import app.complaint.ConsumeListFragment;
import app.complaint.EmployeeListFragment;
import app.complaint.listeners.AttendDateListener;
import app.complaint.listeners.AttendTimeListener;
import app.complaint.listeners.ClearSelectionListener;
import app.complaint.listeners.CloseCameraListener;
import app.complaint.listeners.CloseDateListener;
import app.complaint.listeners.CloseOtherCameraListener;
import app.complaint.listeners.CloseOtherGalleryListener;
import app.complaint.listeners.CloseOtherRemoveListener;
import app.complaint.listeners.CloseTimeListener;
import app.complaint.listeners.ComplaintDescListener;
import app.complaint.listeners.EngineerSelectListener;
import app.complaint.listeners.HideNotWorkingFieldsListener;
import app.complaint.listeners.HidePenalFieldsListener;
import app.complaint.listeners.InvoiceCopyCameraListener;
import app.complaint.listeners.InvoiceCopyGalleryListener;
import app.complaint.listeners.InvoiceCopyPdfListener;
import app.complaint.listeners.InvoiceCopyRemoveListener;
import app.complaint.listeners.MultiChoiceListener;
import app.complaint.listeners.PartPictCameraListener;
import app.complaint.listeners.PartPictGalleryListener;
import app.complaint.listeners.PartPictPdfListener;
import app.complaint.listeners.PartPictRemoveListener;
import app.complaint.listeners.RdaAttendCameraListener;
import app.complaint.listeners.RdaAttendGalleryListener;
import app.complaint.listeners.RdaAttendPdfListener;
import app.complaint.listeners.RdaAttendRemoveListener;
import app.complaint.listeners.RdaCloseFilePdfListener;
import app.complaint.listeners.RdaCloseGalleryListener;
import app.complaint.listeners.RdaCloseOtherPdfListener;
import app.complaint.listeners.RdaCloseRemoveListener;
import app.complaint.listeners.RdaFinalCloseCancelListener;
import app.complaint.listeners.RdaFinalCloseListener;
import app.complaint.listeners.RdaFinalCloseNoListener;
import app.complaint.listeners.RdaFinalCloseSubmitListener;
import app.complaint.listeners.RdaFinalCloseYesListener;
import app.complaint.listeners.RdaIntimationDateListener;
import app.complaint.listeners.RdaIntimationTimeListener;
import app.complaint.listeners.RdaSubstituteRemoveListener;
import app.complaint.listeners.RdaVisitTimeListener;
import app.complaint.listeners.ScheduleCancelListener;
import app.complaint.listeners.ScheduleClickListener;
import app.complaint.listeners.SelectionDialogOkListener;
import app.complaint.listeners.ServiceNotWorkingDateListener;
import app.complaint.listeners.ServiceNotWorkingTimeListener;
import app.complaint.listeners.ShowNotWorkingFieldsListener;
import app.complaint.listeners.ShowPenalFieldsListener;
import app.complaint.listeners.SubmitScheduleClickListener;
import app.complaint.listeners.SubstituteCameraListener;
import app.complaint.listeners.SubstituteDateListener;
import app.complaint.listeners.SubstituteGalleryListener;
import app.complaint.listeners.SubstitutePdfListener;
import app.complaint.listeners.SubstituteTimeListener;
import app.complaint.listeners.TextMirrorWatcher;
import app.complaint.listeners.VisibilityItemSelectedListener;
import app.complaint.listeners.VisitDateClickListener;
import app.complaint.model.AttendItem;
import app.complaint.model.Complaint;
import app.complaint.model.ComplaintRecord;
import app.complaint.model.ComplaintSummary;
import app.complaint.model.DetailedItem;
import app.complaint.model.DistrictOption;
import app.complaint.model.KeyedOption;
import app.complaint.model.MaintenanceItem;
import app.complaint.model.NameValueItem;
import app.complaint.model.SubstituteItem;
import app.complaint.model.WarrantyItem;
import app.complaint.model2.ComplaintAllocation;
import app.complaint.model2.ComplaintEquipment;
import app.complaint.model2.ComplaintServiceReport;
import app.complaint.model2.VisitSchedule;
import app.session.SessionHandler;
import app.session.SessionListener;
import app.session.SessionTimer;
import app.network.ApiClient;
import app.network.AppConstants;
import app.network.DatePickerFragment;
import app.network.TimePickerFragment;
import app.network.ValidationUtils;
import app.util.AppUtils;
import in.cdac.eUpkaran.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single callback target for all of its headless fragments: the detail fetch,
 * the post, the employee and consumable fetches, and the date and time pickers. It also listens
 * for session expiry. Each fragment is found and removed by its tag string, so a tag used to add a
 * fragment must match the one used to remove it.
 */
public class RDA extends AppCompatActivity
        implements ComplaintDetailFragment.ComplaintDetailCallback,
        DatePickerFragment.OnDateChosenListener,
        TimePickerFragment.OnTimeChosenListener,
        ComplaintActionFragment.PostDataListener,
        EmployeeListFragment.EmployeeListener,
        ConsumeListFragment.ConsumeListListener,
        ComplaintViewFragment.ComplaintCallbacks,
        SessionListener {
    /**
     * Parsed from complaint.statusCode in onCreate, where it chooses which forms may open. It is
     * also passed unchanged as the running-state argument of every submitRequest call.
     */
    public static int complaintCode;
    /**
     * Static, so it outlives a recreated activity. showDetailProgress sets it and
     * removeDetailFragment clears it, and onCreate reads it to decide whether the detail spinner
     * is shown again after rotation.
     */
    public static boolean detailsLoading;
    /**
     * Set by showActionPanel and cleared by cancelForm, onBackPressed and a successful post.
     * Because it is static, a recreated activity can tell whether a form was open and keep the
     * button row hidden.
     */
    public static boolean formOpen;
    /**
     * Holds the Base64 text for both the SUBSTITUTE and the CLOSE attachment, because encodeImage
     * and storeEncodedImage route every action other than ATTEND, CLOSE2, INVCOPY and PARTPICT
     * here. The close save sends it as imageAsString and the substitute save as its image. A fresh
     * onCreate clears it together with the other four image strings.
     */
    public static String substituteImage;
    public static String closeOtherImage;
    public static String invCopyImage;
    public static String partImage;
    public static String attendImage;
    /**
     * Set by showDatePicker just before a picker is shown and read back in onDateChosen to choose
     * the target text view. One picker at a time depends on this single slot.
     */
    public static AppConstants.DateField dateField;
    /**
     * Same role as dateField for times. onTimeChosen maps its ordinal to a view and ignores any
     * ordinal above five.
     */
    public static AppConstants.TimeField timeField;
    /**
     * Chooses the attachment section that each picker callback, image encoder and remove call
     * works on. The listeners set it before calling pickAttachment or removeAttachment, so a
     * result that arrives later goes to whichever section was chosen last.
     */
    public static AppConstants.ComplaintAction complaintAction;
    /**
     * True from onPostStarted until removeUpdateFragment. When the activity is recreated with
     * saved state while a post is still running, onCreate uses it to show the update progress
     * dialog again.
     */
    public static boolean needsRefresh;
    public ImageView closePdfButton;
    public TextView intimationDateView;
    public ArrayList<AttendItem> attendItems;
    public ImageView closeDeleteButton;
    public TextView intimationTimeView;
    public ArrayList<WarrantyItem> warrantyItems;
    public ImageView closeImageView;
    public TextView notWorkingDateView;
    public ArrayList<MaintenanceItem> maintenanceItems;
    public ImageView attendImageView;
    public TextView notWorkingTimeView;
    public ArrayList<ComplaintSummary> ivrsItems;
    public ImageView substituteCameraButton;
    public View notWorkingLayout;
    public ArrayList<ComplaintAllocation> allocationItems;
    public ImageView substituteGalleryButton;
    public View notWorkingLabel;
    public ServiceDetailAdapter detailAdapter;
    public ImageView substitutePdfButton;
    public View penalChargesLayout;
    public List<String> tabTitles;
    public ImageView substituteDeleteButton;
    public View penalChargesLabel;
    public HashMap<String, ArrayList> tabContents;
    public ImageView substituteImageView;
    public RadioButton workingYesButton;
    public TextView punchnamaCaseView;
    /**
     * Shared by the CLOSE and SUBSTITUTE sections, which both write their file name here. The
     * close save sends it as fileName and the substitute save as its file name.
     */
    public String closeName;
    public RadioButton workingNoButton;
    /**
     * Index i of consumeChecked, consumeNames and consumeIds describes the same consumable.
     * showConsumeList builds the arrays, and the external-consumable dialog in showCloseForm shows
     * consumeNames with these ticks.
     */
    public boolean[] consumeChecked;
    public String closePath;
    public TextView serviceChargesView;
    public String closeExt;
    public TextView serviceCostView;
    public ImageView closeOtherCameraButton;
    public RadioButton penalYesButton;
    public ImageView closeOtherGalleryButton;
    public RadioButton penalNoButton;
    public ImageView closeOtherPdfButton;
    public LinearLayout notClosedLayout;
    public ImageView closeOtherDeleteButton;
    public LinearLayout closedLayout;
    public ImageView closeOtherImageView;
    public TextView closeDateView;
    public String closeOtherName;
    public TextView closeTimeView;
    public String closeOtherPath;
    public TextView attendDateView;
    public String closeOtherExt;
    public TextView attendTimeView;
    public TextView closeOtherFileNameView;
    public TextView substituteDateView;
    public ImageView invCopyCameraButton;
    public TextView substituteTimeView;
    public ImageView invCopyGalleryButton;
    public TextView downtimeView;
    public ImageView invCopyPdfButton;
    public Spinner engineerSpinner;
    public ImageView invCopyDeleteButton;
    public AppConstants.FormType formType;
    public ImageView invCopyImageView;
    public ProgressDialog progressDialog;
    public String invCopyName;
    public Complaint complaint;
    public String invCopyPath;
    public String[] consumeNames;
    public String invCopyExt;
    public String[] consumeIds;
    public TextView invCopyFileNameView;
    public ImageView partCameraButton;
    public ImageView partGalleryButton;
    public ImageView attendCameraButton;
    public ImageView partPdfButton;
    public ImageView attendGalleryButton;
    public ImageView partDeleteButton;
    public ImageView attendPdfButton;
    public ImageView partImageView;
    public ImageView attendDeleteButton;
    public String partName;
    public String partPath;
    public TextView extConsumeView;
    public String partExt;
    public EditText punchnamaRemarkEdit;
    public TextView partFileNameView;
    public EditText invoiceNoEdit;
    public String attendName;
    public EditText invoiceCostEdit;
    public String attendPath;
    /**
     * Keeps updateUi from stacking several expiry dialogs when the session listener fires more
     * than once.
     */
    public boolean sessionExpiredShown;
    public String attendExt;
    public boolean workingFlag;
    /**
     * Remembers which picker last asked for permission, so onRequestPermissionsResult can reopen
     * the camera, gallery or PDF chooser after a grant.
     */
    public AppConstants.FileSource fileSource;
    public boolean penalFlag;
    public Toolbar toolbar;
    public boolean closedFlag;
    public TextView messageView;
    /**
     * The engineers last loaded by onEmployeesLoaded. The close button handler walks this list, so
     * it is expected to be filled before that button is tapped.
     */
    public ArrayList<DetailedItem> engineerList;
    public TextView closeFileNameView;
    public EditText contactPhoneEdit;
    public TextView substituteFileNameView;
    public EditText contactEmailEdit;
    public TextView attendFileNameView;
    public String complaintType;
    public View messageLayout;
    public String complaintId;
    /**
     * Kept so onSaveInstanceState can write it as a string and onRestoreInstanceState can parse it
     * and bind it again without another fetch.
     */
    public JSONObject detailsJson;
    public ArrayList<NameValueItem> requestItems;
    public ImageView closeCameraButton;
    public TextView visitDateView;
    public ArrayList<ComplaintRecord> scheduleItems;
    public ImageView closeGalleryButton;
    public TextView visitTimeView;
    public ArrayList<SubstituteItem> substituteItems;
    public ArrayList<String> tempList = new ArrayList<>();
    /**
     * Text placed before "$$" and the punchnama remark in the close report's extConsumableList.
     * With an empty prefix and the remark "seal broken", the field is sent as "$$seal broken".
     */
    public String remarkPrefix = "";
    public ArrayList<String> selectedNames = new ArrayList<>();
    public int selectedCount = 0;

    /**
     * Maps the attachment type by ordinal: 0 is camera, 1 is gallery JPEG, 2 is PDF. The request
     * codes 1, 2 and 3 used here are the ones onActivityResult dispatches on. On every path the
     * current section's buttons are enabled again at the end.
     */
    public static void pickAttachment(RDA activity, AppConstants.AttachmentType attachmentType) {
        int ordinal = attachmentType.ordinal();
        if (ordinal == 0) {
            // fileSource is set before the permission check, so that a grant arriving later in
            // onRequestPermissionsResult (code 102) can reopen the camera, as the read-storage
            // grant (code 101) reopens a gallery or PDF pick.
            activity.fileSource = AppConstants.FileSource.CAMERA_IMAGE;
            // When the permission is missing, nothing starts now. The grant callback with code 102
            // opens the camera later because fileSource is already CAMERA_IMAGE.
            if (ValidationUtils.checkCameraPermission(activity)) {
                activity.openCamera();
            }
        } else if (ordinal == 1) {
            activity.fileSource = AppConstants.FileSource.GALLERY_IMAGE;
            // Without read permission no picker opens here. The grant under code 101 calls
            // pickAttachment again with the type rebuilt from fileSource.
            if (ValidationUtils.checkReadStoragePermission(activity)) {
                Intent intent = new Intent();
                // Limiting the pick to image/jpeg matches validateFile, which later accepts only a
                // name ending in .jpg, or .jpeg through its jpeg rule.
                intent.setType("image/jpeg");
                intent.setAction(Intent.ACTION_PICK);
                activity.startActivityForResult(Intent.createChooser(intent,
                        activity.getString(R.string.photo_select_gallery)), 2);
            }
        } else if (ordinal == 2) {
            activity.fileSource = AppConstants.FileSource.FILE_PDF;
            if (ValidationUtils.checkReadStoragePermission(activity)) {
                // Builds a custom chooser: every app that can answer a local-only PDF GET_CONTENT
                // request is listed, and some are then dropped by package name.
                PackageManager packageManager = activity.getPackageManager();
                ArrayList<Intent> targetedShareIntents = new ArrayList<>();
                Intent intent = new Intent();
                intent.setType("application/pdf");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                // queryIntentActivities returns an empty list when no app can handle the request.
                // The chooser then falls back to the plain intent.
                List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);
                System.out.println("TargetIntents Number of candidates: " + resInfos.size());
                for (ResolveInfo resInfo : resInfos) {
                    String packageName = resInfo.activityInfo.packageName;
                    System.out.println("TargetIntents Found candidate: " + packageName);
                    // Four listed packages are left out of the chooser. Each remaining app gets
                    // its own copy of the request, pinned to it with setPackage, so the chooser
                    // shows only those apps.
                    if (!packageName.equals("com.google.android.apps.docs")
                            && !packageName.equals("com.google.android.apps.photos")
                            && !packageName.equals("com.google.android.apps.plus")
                            && !packageName.equals("com.android.documentsui")) {
                        Intent targetedShareIntent = new Intent();
                        targetedShareIntent.setType("application/pdf");
                        targetedShareIntent.setAction(Intent.ACTION_GET_CONTENT);
                        targetedShareIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        targetedShareIntent.setPackage(packageName);
                        System.out.println("TargetIntents Adding intent for package: " + packageName);
                        targetedShareIntents.add(targetedShareIntent);
                    }
                }
                System.out.println(targetedShareIntents);
                // The first remaining intent becomes the chooser's main target and the rest are
                // offered as extra initial intents. If every candidate was filtered out, the plain
                // pick intent is the target.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.isEmpty() ? intent : targetedShareIntents.remove(0),
                        activity.getString(R.string.pdf_select));
                // The intents left after the first one is taken as the main target are added as
                // extra chooser entries. With a single candidate the array is empty.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                activity.startActivityForResult(chooserIntent, 3);
            }
        }
        // Re-enables the section's camera, gallery and PDF buttons, also when a permission is
        // still pending.
        activity.updateAttachmentButtons(true);
    }

    /**
     * The current text of the date view, plus the lower and upper bounds, go to DatePickerFragment
     * as arguments under string-resource keys. Storing the field first lets onDateChosen route the
     * picked date.
     */
    public static void showDatePicker(RDA activity, AppConstants.DateField field, TextView dateView, long minDate,
            long maxDate) {
        dateField = field;
        DialogFragment newFragment = new DatePickerFragment();
        Bundle args = new Bundle(1);
        // Passing the view's text lets the picker open on the date already shown instead of today.
        args.putString(activity.getString(R.string.date), dateView.getText().toString());
        args.putLong(activity.getString(R.string.min_date), minDate);
        args.putLong(activity.getString(R.string.max_date), maxDate);
        newFragment.setArguments(args);
        newFragment.show(activity.getFragmentManager(), activity.getString(R.string.date_dialog));
    }

    /**
     * Clears the section that complaintAction names: it empties and hides the preview, the delete
     * button and the file-name label. Hiding the file-name label matters because the close and
     * substitute saves treat a GONE label as "no attachment".
     */
    public static void removeAttachment(RDA activity) {
        if (complaintAction == AppConstants.ComplaintAction.CLOSE) {
            activity.closeImageView.setImageBitmap(null);
            activity.closeImageView.setVisibility(View.GONE);
            activity.closeDeleteButton.setVisibility(View.GONE);
            activity.closeFileNameView.setVisibility(View.GONE);
            activity.closePath = null;
        } else if (complaintAction == AppConstants.ComplaintAction.CLOSE2) {
            activity.closeOtherImageView.setImageBitmap(null);
            activity.closeOtherImageView.setVisibility(View.GONE);
            activity.closeOtherDeleteButton.setVisibility(View.GONE);
            activity.closeOtherFileNameView.setVisibility(View.GONE);
            activity.closeOtherPath = null;
        } else if (complaintAction == AppConstants.ComplaintAction.INVCOPY) {
            activity.invCopyImageView.setImageBitmap(null);
            activity.invCopyImageView.setVisibility(View.GONE);
            activity.invCopyDeleteButton.setVisibility(View.GONE);
            activity.invCopyFileNameView.setVisibility(View.GONE);
            activity.invCopyPath = null;
        } else if (complaintAction == AppConstants.ComplaintAction.PARTPICT) {
            activity.partImageView.setImageBitmap(null);
            activity.partImageView.setVisibility(View.GONE);
            activity.partDeleteButton.setVisibility(View.GONE);
            activity.partFileNameView.setVisibility(View.GONE);
            activity.partPath = null;
        } else if (complaintAction == AppConstants.ComplaintAction.ATTEND) {
            activity.attendImageView.setImageBitmap(null);
            activity.attendImageView.setVisibility(View.GONE);
            activity.attendDeleteButton.setVisibility(View.GONE);
            activity.attendFileNameView.setVisibility(View.GONE);
            activity.attendPath = null;
            // The ATTEND branch also drops its Base64 text, so a removed attendance document is
            // not sent as suppDocAsString.
            attendImage = null;
        } else if (complaintAction == AppConstants.ComplaintAction.SUBSTITUTE) {
            activity.substituteImageView.setImageBitmap(null);
            activity.substituteImageView.setVisibility(View.GONE);
            activity.substituteDeleteButton.setVisibility(View.GONE);
            activity.substituteFileNameView.setVisibility(View.GONE);
            // The substitute branch clears the shared close name and the global photo file name,
            // but leaves closePath untouched.
            substituteImage = null;
            activity.closeName = null;
            AppConstants.photoFileName = null;
        }
        activity.updateAttachmentButtons(true);
    }

    /**
     * Sends data to url through a ComplaintActionFragment. The result comes back through
     * showPostResult or onPostCancelled.
     */
    public static void submitRequest(RDA activity, String url, String data, int code) {
        if (ApiClient.isNetworkAvailable(activity.getApplicationContext())) {
            FragmentManager fm = activity.getSupportFragmentManager();
            // Only one post runs at a time. While a fragment with this tag exists, further taps
            // post nothing, until showPostResult or onPostCancelled removes it.
            if (fm.findFragmentByTag("complaint.update.fragment") == null) {
                Fragment fragment = new ComplaintActionFragment();
                Bundle args = new Bundle(3);
                args.putString("url", url);
                args.putString("data", data);
                args.putInt("running_state", code);
                fragment.setArguments(args);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(fragment, "complaint.update.fragment");
                // commitAllowingStateLoss lets the post start even after the activity's state has
                // been saved, at the cost of losing the fragment on restore.
                ft.commitAllowingStateLoss();
            }
        } else {
            // With no network the form stays open and only a snackbar is shown, so the user can
            // retry.
            Snackbar.make(activity.getWindow().getDecorView().getRootView(),
                    activity.getString(R.string.error_no_network), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the given form panel and shows the button row again, so the form can be reopened from
     * its button.
     */
    public static void cancelForm(RDA activity, int formId) {
        activity.findViewById(formId).setVisibility(View.GONE);
        // Showing the button row again and clearing formOpen are the reverse of showActionPanel.
        activity.findViewById(R.id.cdtl_button_layout).setVisibility(View.VISIBLE);
        formOpen = false;
    }

    /**
     * Returns the schedule's toString, or null after showing the collected errors in a dialog. The
     * caller posts only a non-null, non-empty result. Errors are numbered in the order found: an
     * empty mobile and an empty email give "\n1. " plus mand_mobile and "\n2. " plus mand_email.
     */
    public static String buildScheduleJson(RDA activity, String compType, String compId, String transId) {
        VisitSchedule schedule = new VisitSchedule();
        DetailedItem engineer = (DetailedItem) activity.engineerSpinner.getSelectedItem();
        // Points the shared contact fields at the schedule form's inputs, because the allocate and
        // close forms point them at their own views.
        activity.contactPhoneEdit = activity.findViewById(R.id.ser_contact_no);
        activity.contactEmailEdit = activity.findViewById(R.id.ser_contact_email);
        EditText remarksEdit = activity.findViewById(R.id.schedule_remarks);
        TextView view = activity.findViewById(R.id.schedule_service_engg_lb);

        // count numbers each error line and goes up only when a line is added, so the numbers stay
        // consecutive whatever subset fails.
        int count = 1;
        String remarks = "";
        if (!ValidationUtils.isFutureDateTime(activity.intimationDateView, activity.intimationTimeView)) {
            remarks = remarks + "\n" + count++ + activity.getString(R.string.intimation_greater_current);
        }

        if (!ValidationUtils.isFutureDateTime(activity.visitDateView, activity.visitTimeView)) {
            remarks = remarks + "\n" + count++ + activity.getString(R.string.visit_greater_current);
        }

        // The visit pair is passed first and the intimation pair second. A true result adds the
        // visit_greater_intimation line.
        if (ValidationUtils.isSecondDateAfterFirst(activity.visitDateView, activity.visitTimeView,
                activity.intimationDateView, activity.intimationTimeView)) {
            remarks = remarks + "\n" + count++ + ". " + activity.getString(R.string.visit_greater_intimation);
        }

        if (activity.contactPhoneEdit.getText().toString().trim().isEmpty()) {
            remarks = remarks + "\n" + count++ + ". " + activity.getString(R.string.mand_mobile);
        }

        if (activity.contactEmailEdit.getText().toString().trim().isEmpty()) {
            remarks = remarks + "\n" + count++ + ". " + activity.getString(R.string.mand_email);
        }

        // Format checks run only on non-empty text, so an empty mobile gives just the mandatory
        // line and not a second invalid-number line.
        if (!activity.contactPhoneEdit.getText().toString().trim().isEmpty()
                && !ValidationUtils.isValidMobileNumber(activity.contactPhoneEdit.getText().toString().trim())) {
            remarks = remarks + "\n" + count++ + ". " + activity.getString(R.string.invalid_no);
        }

        if (!activity.contactEmailEdit.getText().toString().trim().isEmpty()
                && !ValidationUtils.isValidEmail(activity.contactEmailEdit.getText().toString().trim())) {
            remarks = remarks + "\n" + count++ + ". " + activity.getString(R.string.invalid_email);
        }

        // The script check runs on the untrimmed text, so leading or trailing spaces are part of
        // what containsUnsafeInput sees.
        if (!activity.contactEmailEdit.getText().toString().isEmpty()
                && ValidationUtils.containsUnsafeInput(activity.contactEmailEdit.getText().toString())) {
            remarks = remarks + "\n" + count++ + ".   " + activity.getString(R.string.email_id)
                    + activity.getString(R.string.script_validation_msg);
        }

        if (!remarksEdit.getText().toString().isEmpty()
                && ValidationUtils.containsUnsafeInput(remarksEdit.getText().toString())) {
            // This is the last possible error, so count is used without incrementing.
            remarks = remarks + "\n" + count + ". " + activity.getString(R.string.reamrks)
                    + activity.getString(R.string.script_validation_msg);
        }

        // Any error stops the build before a model object exists, and the dialog is the only
        // feedback.
        if (!remarks.isEmpty()) {
            AppUtils.showMessageDialog(activity, activity.getString(R.string.raise_mandatory_title), remarks);
            return null;
        }

        // Complaint id, barcode and type come from the caller, which passes the complaint's own
        // values.
        schedule.complaintId = compId;
        schedule.barcode = transId;
        schedule.complaintType = compType;
        schedule.sheduleIntimationDate = activity.intimationDateView.getText().toString();
        schedule.sheduleIntimationTime = activity.intimationTimeView.getText().toString();
        schedule.sheduleVisitDate = activity.visitDateView.getText().toString();
        schedule.sheduleVisitTime = activity.visitTimeView.getText().toString();
        // The engineer is whatever item the spinner shows, cast to DetailedItem. Its code and
        // label are sent as the engineer id and name.
        schedule.serviceEnggId = engineer.code;
        schedule.serviceEnggName = engineer.label;
        schedule.serviceEnggMob = activity.contactPhoneEdit.getText().toString();
        schedule.serviceEnggEmail = activity.contactEmailEdit.getText().toString();
        // User, seat and hospital come from the logged-in session held by
        // ValidationUtils.currentUser, not from the form.
        schedule.userId = ValidationUtils.currentUser.userId;
        schedule.empId = ValidationUtils.currentUser.empId;
        schedule.userName = ValidationUtils.currentUser.userName;
        schedule.remarks = remarksEdit.getText().toString();
        return schedule.toString();
    }

    /**
     * Works like showDatePicker: the field is stored statically for onTimeChosen, and the view's
     * current time goes to the picker as its start value.
     */
    public static void showTimePicker(RDA activity, AppConstants.TimeField field, TextView timeView) {
        timeField = field;
        DialogFragment newFragment = new TimePickerFragment();
        Bundle args = new Bundle(1);
        args.putString(activity.getString(R.string.time), timeView.getText().toString());
        newFragment.setArguments(args);
        newFragment.show(activity.getFragmentManager(), activity.getString(R.string.date_dialog));
    }

    /**
     * Called by the session handler. Only an expired session reacts, and only once per activity.
     * The dialog cannot be cancelled, so OK is its only way out: it opens ULA with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    @Override
    public void updateUi(boolean sessionExpired) {
        if (sessionExpired && !sessionExpiredShown) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Time Out!!!");
            alertDialogBuilder.setMessage("Your Session has been expired!!! Login Again");
            alertDialogBuilder.setCancelable(false);
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(getApplicationContext(), ULA.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            };
            alertDialogBuilder.setPositiveButton("Ok", okListener);
            alertDialogBuilder.create();
            alertDialogBuilder.show();
            sessionExpiredShown = true;
        }
    }

    /**
     * Turns the loaded consumables into the three parallel arrays the multi-choice dialog uses.
     * Each code is stored as a string, and every item starts unticked.
     */
    @Override
    public void showConsumeList(ArrayList<DistrictOption> items, boolean showRetry) {
        if (items.size() > 0) {
            consumeNames = new String[items.size()];
            consumeChecked = new boolean[items.size()];
            consumeIds = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                consumeNames[i] = items.get(i).label;
                consumeIds[i] = "" + items.get(i).code;
                consumeChecked[i] = false;
            }
        } else {
            consumeNames = new String[items.size() + 1];
            consumeChecked = new boolean[items.size() + 1];
        }
    }

    /**
     * Opens the approval panel with yes and no choices. The hidden-or-shown remark labels mark
     * whether remarks are mandatory for the chosen answer.
     */
    public final void showApproveSubstitute() {
        toolbar.setTitle("Approve Substitute");
        findViewById(R.id.cdtl_btn_approval).setVisibility(View.VISIBLE);
        showActionPanel(R.id.complaint_detail_approve);
        // elapsedHours must be a whole number. From 48 upward the "no" choice is hidden, so only
        // approval can be given: "50" hides it, "47" leaves it.
        int hours = Integer.parseInt(complaint.elapsedHours);
        if (hours >= 48) {
            findViewById(R.id.substitute_approval_no).setVisibility(View.GONE);
        }

        // Reopens the panel after cancelForm hid it.
        findViewById(R.id.cdtl_btn_approval).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                showActionPanel(R.id.complaint_detail_approve);
            }
        });

        findViewById(R.id.substitute_approval_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approving shows the optional remark label; rejecting shows the mandatory one.
                if (((RadioButton) v).isChecked()) {
                    findViewById(R.id.substi_approval_remarks_tv_m).setVisibility(View.GONE);
                    findViewById(R.id.substi_approval_remarks_tv).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.substitute_approval_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((RadioButton) v).isChecked()) {
                    findViewById(R.id.substi_approval_remarks_tv_m).setVisibility(View.VISIBLE);
                    findViewById(R.id.substi_approval_remarks_tv).setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.substi_approval_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                EditText remarksEdit = findViewById(R.id.substi_approval_remarks);
                RadioButton approveYes = findViewById(R.id.substitute_approval_yes);

                ComplaintEquipment approval = new ComplaintEquipment();
                approval.complaintId = complaint.id;
                approval.complaintType = complaint.type;
                approval.barcode = complaint.barcode;
                // "1" is sent for approval and "2" for rejection. The seat comes from the
                // logged-in user.
                approval.approveStatus = approveYes.isChecked() ? "1" : "2";
                approval.seatId = ValidationUtils.currentUser.seatId;
                approval.remarks = remarksEdit.getText().toString();
                String remarks = "";
                // A rejection needs remarks. The script check below runs only when approval is
                // chosen and remarks are present.
                if (!approveYes.isChecked() && approval.remarks.isEmpty()) {
                    remarks = "\n" + 1 + ". " + getString(R.string.final_close_remarks);
                }

                if (approveYes.isChecked() && !remarksEdit.getText().toString().isEmpty()
                        && ValidationUtils.containsUnsafeInput(remarksEdit.getText().toString())) {
                    remarks = remarks + "\n" + 1 + "." + getString(R.string.final_close_remarks)
                            + getString(R.string.script_validation_msg);
                }

                if (!remarks.isEmpty()) {
                    AppUtils.showMessageDialog(RDA.this, getString(R.string.raise_mandatory_title), remarks);
                } else {
                    String data = approval.toString();
                    // The endpoint is the service_ip string resource plus a fixed path, the
                    // pattern every form's post uses.
                    submitRequest(RDA.this, getString(R.string.service_ip) + "/service/complaint/approveSubstitute",
                            data, complaintCode);
                }
            }
        });

        findViewById(R.id.substi_approval_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                cancelForm(RDA.this, R.id.complaint_detail_approve);
            }
        });
    }

    /**
     * Asks a camera app to write the full-size photo to a file this activity named beforehand.
     * processCapturedImage later reads it from the section's path that createTempImageFile or
     * createCacheImageFile stored.
     */
    public final void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= 24) {
                File imageFile = createTempImageFile();
                if (imageFile == null) {
                    showToastAndReset(getString(R.string.err_while_create));
                    return;
                }
                // The authority string has to match a FileProvider declared in the app's manifest,
                // or getUriForFile throws and the catch below shows the error toast.
                imageUri = FileProvider.getUriForFile(this, "com.example.android.fileprovider", imageFile);
            } else {
                // Below API 24 a plain file URI into the external cache directory is allowed.
                imageUri = Uri.fromFile(createCacheImageFile());
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Request code 1 is handled by processCapturedImage. On any failure here no camera is
            // started, and the user is told.
            startActivityForResult(takePictureIntent, 1);
        } catch (Exception e) {
            showToastAndReset(getString(R.string.err_while_create));
        }
    }

    /**
     * Returns "ok", a size message or an invalid-type message. As side effects it stores the
     * picked file's display name in AppConstants.photoFileName and its byte size in
     * AppConstants.lastSyncTime, which the image and PDF handlers read next.
     */
    public final String validateFile(Intent data, String ext) {
        Uri uri = data.getData();
        String uriString = uri.toString();
        File file = new File(uriString);
        file.getAbsolutePath();
        String fileType;
        if (uriString.startsWith("content://")) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndex returns -1 for a missing column, so a provider without a
                    // display name leaves the previous photoFileName in place.
                    int columnIndex = cursor.getColumnIndex("_display_name");
                    if (columnIndex >= 0) {
                        AppConstants.photoFileName = cursor.getString(columnIndex);
                    }
                    int sizeIndex = cursor.getColumnIndex("_size");
                    if (sizeIndex >= 0) {
                        // A null size is counted as 0, so the size limit cannot reject that file.
                        AppConstants.lastSyncTime = cursor.isNull(sizeIndex) ? 0L : Long.valueOf(cursor.getString(sizeIndex));
                    }
                    String fileName = AppConstants.photoFileName;
                    // The type is the text after the last dot: "scan.final.pdf" gives "pdf". A
                    // name without a dot gives the whole name.
                    fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
                } else {
                    fileType = "";
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (uriString.startsWith("file://")) {
            // uri.getPath() strips the scheme, so File sees a real filesystem path and its length
            // is the byte size.
            file = new File(uri.getPath());
            AppConstants.photoFileName = file.getName();
            AppConstants.lastSyncTime = file.length();
            String fileName = AppConstants.photoFileName;
            fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
        } else {
            fileType = "";
        }
        // A gallery pick named "photo.jpeg" is checked with ext "jpeg", so it passes the endsWith
        // test that ".jpg" would fail.
        if (ext.equals("jpg") && fileType.equalsIgnoreCase("jpeg")) {
            ext = fileType;
        }
        // 5242880 is 5 × 1024 × 1024 bytes. A 6,000,000-byte file returns the size message before
        // the name is checked.
        if (AppConstants.lastSyncTime > 5242880L) {
            return "File size is more than 5Mb";
        }
        String fileName = AppConstants.photoFileName;
        boolean isInvalidFile = fileName != null && fileName.equalsIgnoreCase("")
                || !fileName.toLowerCase().endsWith("." + ext);
        return isInvalidFile ? "This file type is Invalid" : "ok";
    }

    /**
     * Starts the employee fetch for the current complaint. Only one fetch runs at a time under
     * this tag, and onEmployeesLoaded or onEmployeeLoadCancelled removes it.
     */
    public final void fetchEmployees(int employeeType, int mode) {
        FragmentManager fm = getSupportFragmentManager();
        // Only one employee fetch runs at a time. Calling this again while the fragment is
        // attached does nothing.
        if (fm.findFragmentByTag("complaint.empdetails.fetch.fragment") == null) {
            Fragment fragment = new EmployeeListFragment();
            Bundle args = new Bundle(1);
            args.putInt("store", GLA.storeCode);
            args.putString("id", complaint.id);
            // The mode goes as a string and the employee type as an int. The allocate form passes
            // (2, 2); the schedule, re-schedule and close forms pass (3, 3).
            args.putString("mode", String.valueOf(mode));
            args.putInt("employee_type", employeeType);
            fragment.setArguments(args);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, "complaint.empdetails.fetch.fragment");
            ft.commit();
        }
    }

    /**
     * Starts the consumable fetch, guarded by its tag like the employee fetch.
     * onConsumeLoadStarted shows progress and showConsumeList receives the items.
     */
    public final void fetchConsumables() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("complaint.consumable.fetch.fragment") == null) {
            ConsumeListFragment fragment = new ConsumeListFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, "complaint.consumable.fetch.fragment");
            ft.commit();
        }
    }

    /**
     * Ends the detail fetch on success or cancel. It clears detailsLoading so a later recreation
     * does not show the spinner again.
     */
    public final void removeDetailFragment() {
        detailsLoading = false;
        FragmentManager fm = getSupportFragmentManager();
        // The tag must stay identical to the one onCreate uses to add the detail fragment,
        // including its spelling.
        ComplaintDetailFragment fragment = (ComplaintDetailFragment) fm.findFragmentByTag("complaint.detial.fetch.fragment");
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
        // The inline spinner is hidden here even if no fragment was found.
        findViewById(R.id.cdtl_progress).setVisibility(View.GONE);
    }

    /**
     * Called first in both employee callbacks, so a later fetchEmployees can add a fresh fragment
     * under the same tag.
     */
    public final void removeEmployeeFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            EmployeeListFragment fragment = (EmployeeListFragment) fm.findFragmentByTag("complaint.empdetails.fetch.fragment");
            if (fragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void removeUpdateFragment() {
        // Clears needsRefresh together with the post fragment, so a recreation after the post has
        // ended does not show the update dialog.
        needsRefresh = false;
        FragmentManager fm = getSupportFragmentManager();
        ComplaintActionFragment fragment = (ComplaintActionFragment) fm.findFragmentByTag("complaint.update.fragment");
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // formOpen is static, so leaving with a form open would otherwise be remembered by the
        // next RDA instance.
        formOpen = false;
        super.onBackPressed();
    }

    /**
     * Binds every view and listener, fills defaults on a fresh start, then opens the form chosen
     * by the status code and form type. It ends by attaching the session listener and starting the
     * shared timer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_detail);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // "complaint.info" and "Form_Code" are the same extra keys this activity passes on when it
        // opens RRA.
        complaint = (Complaint) getIntent().getSerializableExtra("complaint.info");
        formType = (AppConstants.FormType) getIntent().getSerializableExtra("Form_Code");

        // Without a complaint the activity shows an error dialog and returns before any field is
        // bound. OK then finishes it.
        if (complaint == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.complaint_detail_not_available));
            builder.setTitle(getString(R.string.error));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.show();
            return;
        }

        complaintId = complaint.id;
        complaintType = complaint.type;
        if (!complaintId.equals("")) {
            complaintType.equals("");
        }

        ((TextView) findViewById(R.id.cdtl_req_date)).setText(complaint.date);

        TextView descView = findViewById(R.id.cdtl_desc);
        if (complaint.description != null && !complaint.description.isEmpty()) {
            findViewById(R.id.cdtl_desc_view).setVisibility(View.VISIBLE);
            findViewById(R.id.cdtl_desc).setVisibility(View.VISIBLE);
            // A description longer than 250 characters shows only its first 247, formatted through
            // complaint_desc, and the layout becomes clickable through ComplaintDescListener. A
            // 300-character text shows characters 0 to 246.
            if (complaint.description.length() > 250) {
                descView.setText(String.format(getString(R.string.complaint_desc),
                        complaint.description.substring(0, 247)));
                findViewById(R.id.cdtl_desc_layout).setOnClickListener(new ComplaintDescListener(this));
            } else {
                descView.setText(complaint.description);
            }
        } else {
            findViewById(R.id.cdtl_desc_view).setVisibility(View.GONE);
            findViewById(R.id.cdtl_desc).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.cdtl_status)).setText(complaint.status);

        // statusCode must parse as an int. This value drives the switch below and every
        // submitRequest call.
        complaintCode = Integer.parseInt(complaint.statusCode);
        messageView = findViewById(R.id.cdtl_message);
        messageLayout = findViewById(R.id.cdtl_message_layout);
        // After a recreation during a detail fetch, the static flag brings the spinner back.
        findViewById(R.id.cdtl_progress).setVisibility(detailsLoading ? View.VISIBLE : View.GONE);
        // Every action panel starts hidden. The form method chosen below makes one of them visible
        // again through showActionPanel.
        findViewById(R.id.complaint_detail_schedule).setVisibility(View.GONE);
        findViewById(R.id.complaint_detail_close).setVisibility(View.GONE);
        findViewById(R.id.complaint_detail_substitute).setVisibility(View.GONE);
        findViewById(R.id.complaint_detail_approve).setVisibility(View.GONE);
        findViewById(R.id.complaint_detail_final_close).setVisibility(View.GONE);

        // currentCalendar starts at the request date and is moved to the current time further below
        Calendar currentCalendar = Calendar.getInstance();
        Calendar requestCalendar = Calendar.getInstance();
        try {
            // complaint.date is read with the pattern "dd-MMM-yyyy HH:mm" in the device locale. If
            // it does not parse, both calendars stay at the current time.
            Date date = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.getDefault()).parse(complaint.date);
            currentCalendar.setTimeInMillis(date.getTime());
            requestCalendar.setTimeInMillis(date.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        visitDateView = findViewById(R.id.schedule_visit_date);
        // The visit, intimation and not-working date listeners get requestCalendar. The substitute
        // date listener gets currentCalendar, which is moved to the current time further down.
        visitDateView.setOnClickListener(new VisitDateClickListener(this, requestCalendar));
        visitTimeView = findViewById(R.id.schedule_visit_time);
        visitTimeView.setOnClickListener(new RdaVisitTimeListener(this));

        intimationDateView = findViewById(R.id.schedule_intimation_date);
        intimationDateView.setOnClickListener(new RdaIntimationDateListener(this, requestCalendar));
        intimationTimeView = findViewById(R.id.schedule_intimation_time);
        intimationTimeView.setOnClickListener(new RdaIntimationTimeListener(this));

        attendDateView = findViewById(R.id.close_attend_date);
        attendDateView.setOnClickListener(new AttendDateListener(this));
        attendTimeView = findViewById(R.id.close_attend_time);
        attendTimeView.setOnClickListener(new AttendTimeListener(this));

        closeDateView = findViewById(R.id.close_date);
        closeDateView.setOnClickListener(new CloseDateListener(this));
        closeTimeView = findViewById(R.id.close_time);
        closeTimeView.setOnClickListener(new CloseTimeListener(this));

        substituteDateView = findViewById(R.id.substitute_date);
        substituteDateView.setOnClickListener(new SubstituteDateListener(this, currentCalendar));
        substituteTimeView = findViewById(R.id.substitute_time);
        substituteTimeView.setOnClickListener(new SubstituteTimeListener(this));

        notWorkingDateView = findViewById(R.id.service_not_working_date);
        notWorkingDateView.setOnClickListener(new ServiceNotWorkingDateListener(this, requestCalendar));
        notWorkingTimeView = findViewById(R.id.service_not_working_time);
        notWorkingTimeView.setOnClickListener(new ServiceNotWorkingTimeListener(this));
        notWorkingLayout = findViewById(R.id.service_not_working_date_time);
        notWorkingLabel = findViewById(R.id.service_not_working_date_time_label);
        workingYesButton = findViewById(R.id.service_working_yes);
        // The working yes and no buttons hide or show the not-working date and time fields through
        // their listeners.
        workingYesButton.setOnClickListener(new HideNotWorkingFieldsListener(this));
        workingNoButton = findViewById(R.id.service_working_no);
        workingNoButton.setOnClickListener(new ShowNotWorkingFieldsListener(this));

        serviceChargesView = findViewById(R.id.service_charges);
        serviceCostView = findViewById(R.id.service_cost);

        serviceChargesView.addTextChangedListener(new TextMirrorWatcher(this));

        penalChargesLayout = findViewById(R.id.service_penal_charges_layout);
        penalChargesLabel = findViewById(R.id.service_penal_charges_layout_label);
        penalYesButton = findViewById(R.id.service_penal_charges_yes);
        penalYesButton.setOnClickListener(new ShowPenalFieldsListener(this));

        penalNoButton = findViewById(R.id.service_penal_charges_no);
        penalNoButton.setOnClickListener(new HidePenalFieldsListener(this));

        notClosedLayout = findViewById(R.id.not_closed_view_ll);
        closedLayout = findViewById(R.id.closed_view_ll);

        Spinner statusSpinner = findViewById(R.id.close_status);
        // Two choices: the close key and the not-close key. The close save posts the selected key
        // as attendStatus and treats the key "C" as a close.
        ArrayList closeStatuses = new ArrayList<>(2);
        closeStatuses.add(new KeyedOption(getString(R.string.close_key), getString(R.string.close_value)));
        closeStatuses.add(new KeyedOption(getString(R.string.not_close_key), getString(R.string.not_close_value)));
        AppUtils.populateSpinner(this, closeStatuses, statusSpinner, R.layout.spinner_item);
        statusSpinner.setOnItemSelectedListener(new VisibilityItemSelectedListener(this, statusSpinner));
        ((TextView) findViewById(R.id.attend_date)).getText().toString();

        try {
            new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.getDefault());
            currentCalendar.setTimeInMillis(new Date().getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        downtimeView = findViewById(R.id.close_downtime);

        closeImageView = findViewById(R.id.close_img_report_view);
        closeOtherImageView = findViewById(R.id.close_img_report_view_other);
        attendImageView = findViewById(R.id.close_img_report_view_nc);
        substituteImageView = findViewById(R.id.sub_img_report_view);

        closeCameraButton = findViewById(R.id.close_report_add_camera);
        closeGalleryButton = findViewById(R.id.close_report_add_gal);
        closePdfButton = findViewById(R.id.close_report_add_pdf);

        attendCameraButton = findViewById(R.id.close_report_add_camera_nc);
        attendGalleryButton = findViewById(R.id.close_report_add_gal_nc);
        attendPdfButton = findViewById(R.id.close_report_add_pdf_nc);

        substituteCameraButton = findViewById(R.id.sub_report_add_camera);
        substituteGalleryButton = findViewById(R.id.sub_report_add_gal);
        substitutePdfButton = findViewById(R.id.sub_report_add_pdf);

        closeOtherCameraButton = findViewById(R.id.close_report_add_camera_other);
        closeOtherGalleryButton = findViewById(R.id.close_report_add_gal_other);
        closeOtherPdfButton = findViewById(R.id.close_report_add_pdf_other);

        invCopyCameraButton = findViewById(R.id.close_report_add_camera_invcopy);
        invCopyGalleryButton = findViewById(R.id.close_report_add_gal_invcopy);
        invCopyPdfButton = findViewById(R.id.close_report_add_pdf_invcopy);

        partCameraButton = findViewById(R.id.close_report_add_camera_partpict);
        partGalleryButton = findViewById(R.id.close_report_add_gal_partpict);
        partPdfButton = findViewById(R.id.close_report_add_pdf_partpict);

        substituteCameraButton.setOnClickListener(new SubstituteCameraListener(this));
        substituteGalleryButton.setOnClickListener(new SubstituteGalleryListener(this));
        substitutePdfButton.setOnClickListener(new SubstitutePdfListener(this));

        closeCameraButton.setOnClickListener(new CloseCameraListener(this));
        closeGalleryButton.setOnClickListener(new RdaCloseGalleryListener(this));
        closePdfButton.setOnClickListener(new RdaCloseFilePdfListener(this));

        closeDeleteButton = findViewById(R.id.close_report_delete);
        closeDeleteButton.setOnClickListener(new RdaCloseRemoveListener(this));

        attendCameraButton.setOnClickListener(new RdaAttendCameraListener(this));
        attendGalleryButton.setOnClickListener(new RdaAttendGalleryListener(this));
        attendPdfButton.setOnClickListener(new RdaAttendPdfListener(this));

        attendDeleteButton = findViewById(R.id.close_report_delete_nc);

        substituteDeleteButton = findViewById(R.id.sub_report_delete);
        substituteDeleteButton.setOnClickListener(new RdaSubstituteRemoveListener(this));

        attendDeleteButton.setOnClickListener(new RdaAttendRemoveListener(this));

        closeOtherPdfButton.setOnClickListener(new RdaCloseOtherPdfListener(this));
        closeOtherCameraButton.setOnClickListener(new CloseOtherCameraListener(this));
        closeOtherGalleryButton.setOnClickListener(new CloseOtherGalleryListener(this));

        closeOtherDeleteButton = findViewById(R.id.close_report_delete_other);
        closeOtherDeleteButton.setOnClickListener(new CloseOtherRemoveListener(this));

        invCopyPdfButton.setOnClickListener(new InvoiceCopyPdfListener(this));
        invCopyCameraButton.setOnClickListener(new InvoiceCopyCameraListener(this));
        invCopyGalleryButton.setOnClickListener(new InvoiceCopyGalleryListener(this));

        invCopyDeleteButton = findViewById(R.id.close_report_delete_invcopy);
        invCopyDeleteButton.setOnClickListener(new InvoiceCopyRemoveListener(this));

        partPdfButton.setOnClickListener(new PartPictPdfListener(this));
        partCameraButton.setOnClickListener(new PartPictCameraListener(this));
        partGalleryButton.setOnClickListener(new PartPictGalleryListener(this));

        partDeleteButton = findViewById(R.id.close_report_delete_partpict);
        partDeleteButton.setOnClickListener(new PartPictRemoveListener(this));

        AppUtils.setupKeyboardDismiss(this, findViewById(R.id.content_complaint_detail));
        // Only a fresh start clears the attachments left by an earlier complaint, fetches details
        // and fills every date and time with now. A recreated activity keeps the restored texts
        // and only shows the progress again if a post was still running.
        if (savedInstanceState == null) {
            // The chained assignment resets all five static Base64 strings, so nothing from an
            // earlier complaint is sent.
            substituteImage = closeOtherImage = invCopyImage = partImage = attendImage = null;
            FragmentManager fm = getSupportFragmentManager();
            // The tag check stops a second detail fetch from being added if one survived in the
            // fragment manager.
            if (fm.findFragmentByTag("complaint.detial.fetch.fragment") == null) {
                Fragment fragment = new ComplaintDetailFragment();
                Bundle args = new Bundle(3);
                args.putString("comp_id", complaint.id);
                args.putInt("hcode", ECA.hospitalCode);
                args.putInt("store", ECA.storeCode);
                fragment.setArguments(args);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(fragment, "complaint.detial.fetch.fragment");
                ft.commitAllowingStateLoss();
            }

            // Times use the 24-hour "HH:mm" pattern without a marker, so the am/pm conversions in
            // the close save leave these defaults unchanged.
            String currentTime = new SimpleDateFormat("HH:mm").format(new Date());
            visitDateView.setText(DatePickerFragment.getTodayString());
            visitTimeView.setText(currentTime);
            intimationDateView.setText(DatePickerFragment.getTodayString());
            intimationTimeView.setText(currentTime);
            substituteDateView.setText(DatePickerFragment.getTodayString());
            substituteTimeView.setText(currentTime);
            attendDateView.setText(DatePickerFragment.getTodayString());
            attendTimeView.setText(currentTime);
            notWorkingDateView.setText(DatePickerFragment.getTodayString());
            notWorkingTimeView.setText(currentTime);
            closeDateView.setText(DatePickerFragment.getTodayString());
            closeTimeView.setText(currentTime);

            // Run after the close date and time are set to now, so the downtime view starts with
            // the time elapsed since the request, less the pause.
            updateDowntime();
        } else if (needsRefresh) {
            // A recreated activity whose post is still running shows the update dialog again; the
            // post's callbacks dismiss it.
            showLoading(getString(R.string.msg_update));
        }

        boolean formHandled = true;
        // Each status code allows its own set of form types. A form type a case does not list
        // opens no form. The final visibility block below still runs for listed codes.
        switch (complaintCode) {
            case 13:
            case 14:
                // The substitute approval and discard forms share one panel; only the form type
                // decides which one is set up.
                if (formType == AppConstants.FormType.SUBSTITUTE_APPROVAL_FORM) {
                    showApproveSubstitute();
                } else if (formType == AppConstants.FormType.SUBSTITUTE_DISAPPROVAL_FORM) {
                    showDiscardForm();
                } else if (formType == AppConstants.FormType.SCHEDULE_FORM) {
                    showScheduleForm();
                } else if (formType == AppConstants.FormType.SUBSTITUTE_FORM) {
                    showSubstituteForm();
                } else if (formType == AppConstants.FormType.CLOSE_FORM) {
                    showCloseForm();
                } else if (formType == AppConstants.FormType.ALLOCATE_FORM) {
                    showAllocateForm();
                } else if (formType == AppConstants.FormType.DE_ALLOCATE_FORM) {
                    showDeallocateForm();
                }
                break;

            case 15:
            case 16:
                if (formType == AppConstants.FormType.SUBSTITUTE_APPROVAL_FORM) {
                    showApproveSubstitute();
                } else if (formType == AppConstants.FormType.SUBSTITUTE_DISAPPROVAL_FORM) {
                    showDiscardForm();
                } else if (formType == AppConstants.FormType.RE_SCHEDULE_FORM) {
                    // The re-schedule form reuses the schedule panel and binds listener classes
                    // instead of calling showScheduleForm.
                    toolbar.setTitle("Re-Schedule Request");
                    findViewById(R.id.cdtl_btn_reschedule).setVisibility(View.VISIBLE);

                    showActionPanel(R.id.complaint_detail_schedule);
                    EditText phoneEdit = findViewById(R.id.ser_contact_no);
                    EditText emailEdit = findViewById(R.id.ser_contact_email);

                    engineerSpinner = findViewById(R.id.schedule_service_engg);

                    // The engineer list arrives later in onEmployeesLoaded, which fills
                    // engineerSpinner. That field has to point at the schedule spinner before the
                    // fetch returns.
                    fetchEmployees(3, 3);

                    findViewById(R.id.cdtl_btn_reschedule).setOnClickListener(new ScheduleClickListener(this));
                    findViewById(R.id.schedule_save).setOnClickListener(new SubmitScheduleClickListener(this));
                    findViewById(R.id.schedule_cancel).setOnClickListener(new ScheduleCancelListener(this));

                    // EngineerSelectListener gets the schedule contact fields so picking an
                    // engineer can fill them.
                    engineerSpinner.setOnItemSelectedListener(new EngineerSelectListener(this, phoneEdit, emailEdit));
                } else if (formType == AppConstants.FormType.SUBSTITUTE_FORM) {
                    showSubstituteForm();
                } else if (formType == AppConstants.FormType.CLOSE_FORM) {
                    showCloseForm();
                } else if (formType == AppConstants.FormType.ALLOCATE_FORM) {
                    showAllocateForm();
                } else if (formType == AppConstants.FormType.DE_ALLOCATE_FORM) {
                    showDeallocateForm();
                }
                break;

            case 17:
                if (formType == AppConstants.FormType.SUBSTITUTE_APPROVAL_FORM) {
                    showApproveSubstitute();
                } else if (formType == AppConstants.FormType.CLOSE_FORM) {
                    showCloseForm();
                } else if (formType == AppConstants.FormType.ALLOCATE_FORM) {
                    showAllocateForm();
                } else if (formType == AppConstants.FormType.DE_ALLOCATE_FORM) {
                    showDeallocateForm();
                }
                break;

            case 19:
                if (formType == AppConstants.FormType.FINAL_CLOSE_FORM) {
                    toolbar.setTitle("Final Close Request");
                    findViewById(R.id.cdtl_btn_final_close).setVisibility(View.VISIBLE);

                    showActionPanel(R.id.complaint_detail_final_close);

                    findViewById(R.id.cdtl_btn_final_close).setOnClickListener(new RdaFinalCloseListener(this));
                    findViewById(R.id.final_close_yes).setOnClickListener(new RdaFinalCloseYesListener(this));
                    findViewById(R.id.final_close_no).setOnClickListener(new RdaFinalCloseNoListener(this));
                    findViewById(R.id.final_close_save).setOnClickListener(new RdaFinalCloseSubmitListener(this));
                    findViewById(R.id.final_close_cancel).setOnClickListener(new RdaFinalCloseCancelListener(this));
                }
                break;

            // Any other status code offers no action, so the button row is hidden.
            default:
                findViewById(R.id.cdtl_button_layout).setVisibility(View.GONE);
                formHandled = false;
                break;
        }
        // For a handled form, formOpen decides whether the button row stays hidden (form open) or
        // is shown again.
        if (formHandled) {
            View actionForm = findViewById(-1);
            if (formOpen) {
                if (actionForm != null) {
                    actionForm.setVisibility(View.VISIBLE);
                }
                findViewById(R.id.cdtl_button_layout).setVisibility(View.GONE);
            } else {
                if (actionForm != null) {
                    actionForm.setVisibility(View.GONE);
                }
                findViewById(R.id.cdtl_button_layout).setVisibility(View.VISIBLE);
            }
        }
        // Opens RRA with the same complaint and form-type extras. Its request code 100 is not one
        // of the codes onActivityResult handles, so its result is ignored here.
        findViewById(R.id.req_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), RRA.class);
                i.putExtra("complaint.info", complaint);
                i.putExtra("Form_Code", formType);
                startActivityForResult(i, 100);
            }
        });

        // Every RDA attaches to the one SessionHandler, and the one SessionTimer is pointed at it.
        // onDestroy detaches again.
        SessionHandler sessionHandler = SessionHandler.getInstance();
        sessionHandler.attachListener(this);
        SessionTimer timer = SessionTimer.getInstance();
        timer.handler = sessionHandler;
        // The timer is started only if it is not already running, so later RDA instances reuse the
        // same timer.
        if (!timer.isAlive()) {
            timer.start();
        }
    }

    /**
     * The permission requests that ValidationUtils makes come back here with request codes 1, 101
     * and 102.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 only shows a toast, whose text depends on the grant. Code 101 (read storage)
        // reopens the gallery or PDF pick that asked for it. Code 102 reopens the camera only
        // when a camera pick was pending.
        if (requestCode == 1) {
            Toast.makeText(this,
                    getString(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            ? R.string.cdtl_error_no_contact
                            : R.string.cdtl_error_no_call_permission), Toast.LENGTH_SHORT).show();
        } else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && fileSource != AppConstants.FileSource.CAMERA_IMAGE) {
                pickAttachment(this, fileSource == AppConstants.FileSource.GALLERY_IMAGE
                        ? AppConstants.AttachmentType.GALLERY_IMAGE : AppConstants.AttachmentType.FILE_PDF);
            }
        } else if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && fileSource == AppConstants.FileSource.CAMERA_IMAGE) {
                openCamera();
            }
        }
    }

    /**
     * Downtime is close date-time minus request date-time minus the pause, shown as unpadded
     * h:m:s. A request at 10:00, a close at 13:30 the same day and a pause of "01:15:30" give
     * 12600 − 4530 = 8070 s, shown as "2:14:30".
     */
    public final void updateDowntime() {
        String endTime = closeTimeView.getText().toString();
        String endDateTime = closeDateView.getText().toString() + " " + endTime;
        String downtime;
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.getDefault());
            // The request date uses the same pattern as the close date and time, so both parse
            // alike.
            Date requestDate = format.parse(complaint.date);
            long diff = format.parse(endDateTime).getTime() - requestDate.getTime();
            // pause duration is stored as hours:minutes:seconds
            String[] parts = complaint.pauseDuration.split(":");
            // Pause parts are hours, minutes and seconds in that order, each turned into
            // milliseconds before they are subtracted from the difference.
            long seconds = (diff - (Integer.parseInt(parts[2]) * 1000 + Integer.parseInt(parts[1]) * 60000
                    + Integer.parseInt(parts[0]) * 3600000L)) / 1000L;
            long hours = 0L;
            long minutes;
            // Whole minutes are split off the seconds and whole hours off the minutes. Under 60 s,
            // the seconds are kept as they are.
            if (seconds >= 60L) {
                long remainingSeconds = seconds % 60L;
                long totalMinutes = seconds / 60L;
                if (totalMinutes >= 60L) {
                    minutes = totalMinutes % 60L;
                    hours = totalMinutes / 60L;
                } else {
                    minutes = totalMinutes;
                }
                seconds = remainingSeconds;
            } else if (seconds < 0L) {
                // A close time earlier than request plus pause shows "0:0:0" instead of a negative
                // value.
                seconds = 0L;
                minutes = 0L;
            } else {
                minutes = 0L;
            }
            // No zero padding: 3725 s shows as "1:2:5".
            downtime = hours + ":" + minutes + ":" + seconds;
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, including a pause without three colon-separated parts, leaves the
            // view empty. The close save reports an empty downtime when the status is close.
            downtime = "";
        }
        downtimeView.setText(downtime);
    }

    /**
     * Re-encodes the bitmap an ImageView shows as JPEG at quality 100, Base64-encodes it and
     * stores the text in the static field for the current section. CLOSE and SUBSTITUTE both land
     * in substituteImage.
     */
    public static String encodeImage(ImageView imageView) {
        ByteArrayOutputStream encodeByte = null;
        try {
            // A view that holds no bitmap drawable throws here. The catch then returns null and
            // leaves every stored string unchanged.
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            encodeByte = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, encodeByte);
            byte[] byteArray = encodeByte.toByteArray();
            // Base64.DEFAULT inserts line breaks every 76 characters, and that text is what ends
            // up in the posted objects.
            if (complaintAction == AppConstants.ComplaintAction.ATTEND) {
                attendImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                return attendImage;
            } else if (complaintAction == AppConstants.ComplaintAction.CLOSE2) {
                closeOtherImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                return closeOtherImage;
            } else if (complaintAction == AppConstants.ComplaintAction.INVCOPY) {
                invCopyImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                return invCopyImage;
            } else if (complaintAction == AppConstants.ComplaintAction.PARTPICT) {
                partImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                return partImage;
            } else {
                substituteImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                return substituteImage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (encodeByte != null) {
                try {
                    encodeByte.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception, so a null result means nothing was stored.
        return null;
    }

    /**
     * The employee fetch's success callback. It fills the shared engineer spinner unless the fetch
     * asked for a retry.
     */
    @Override
    public void onEmployeesLoaded(ArrayList<DetailedItem> items, boolean showRetry) {
        // Removing the fragment first lets the next fetchEmployees start a new fetch under the
        // same tag.
        removeEmployeeFragment();
        // showRetry true skips filling the spinner, so the old list and the old engineerList stay.
        if (!showRetry) {
            try {
                engineerList = items;
                AppUtils.populateSpinner(this, items, engineerSpinner, R.layout.spinner_item);
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(findViewById(R.id.activity_main),
                        String.format(getString(R.string.error_data_load),
                                getString(R.string.raise_emp_details)), Snackbar.LENGTH_SHORT).show();
            }
        }
        dismissProgress();
        // Position 0 is what the allocate and close listeners treat as no choice, so with exactly
        // two items the single other entry is selected.
        if (items.size() == 2) {
            engineerSpinner.setSelection(1);
        }
    }

    /**
     * Every path dismisses the progress dialog and removes the post fragment, so another submit
     * can add a new fragment.
     */
    @Override
    public void showPostResult(boolean success, String message) {
        try {
            if (success) {
                // On success a dialog that cannot be cancelled waits for OK, which sets result 987
                // with "complaint.view.result" true and finishes the activity.
                new AlertDialog.Builder(this)
                        .setTitle(AppUtils.fromHtml(String.format(getString(R.string.rq_update_title))))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("complaint.view.result", true);
                                // 987 is the result code the caller receives from this activity.
                                setResult(987, resultIntent);
                                finish();
                            }
                        })
                        .show();
                formOpen = false;
            } else {
                AppUtils.showMessageDialog(this, getString(R.string.error), message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessageDialog(this, getString(R.string.error), message);
        }
        // Runs after the dialog is shown, not after it is closed.
        dismissProgress();
        removeUpdateFragment();
    }

    /**
     * A cancelled detail fetch only clears the spinner and the message. The detail area stays as
     * it was.
     */
    @Override
    public void onDetailLoadCancelled() {
        removeDetailFragment();
        showMessage(null);
    }

    /**
     * Same cleanup as showPostResult, minus any dialog, so the form can be submitted again.
     */
    @Override
    public void onPostCancelled() {
        dismissProgress();
        removeUpdateFragment();
    }

    /**
     * Shows the message, re-enables the current section's buttons and resets the shared file name
     * and size, so the next pick does not see stale values.
     */
    public final void showToastAndReset(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        updateAttachmentButtons(true);
        // photoFileName becomes an empty string, not null.
        AppConstants.lastSyncTime = 0L;
        AppConstants.photoFileName = "";
    }

    @Override
    public void onEmployeeLoadCancelled() {
        removeEmployeeFragment();
    }

    /**
     * Points the shared engineerSpinner and contact fields at the allocate form's views. Whichever
     * form method ran last owns those fields.
     */
    public final void showAllocateForm() {
        toolbar.setTitle("Allocate Engineer");
        findViewById(R.id.cdtl_btn_allocate).setVisibility(View.VISIBLE);
        showActionPanel(R.id.complaint_detail_allocate);
        // Must be bound before fetchEmployees, because onEmployeesLoaded fills whatever
        // engineerSpinner points at.
        engineerSpinner = findViewById(R.id.allocate_service_engg);
        contactPhoneEdit = findViewById(R.id.alloc_engg_no_in);
        contactEmailEdit = findViewById(R.id.alloc_engg_email_in);
        // Type and mode 2 are the allocate values. The schedule and close forms use 3.
        fetchEmployees(2, 2);

        engineerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears both contact fields; any other position copies the engineer's
                // email and mobile into them.
                if (position > 0) {
                    DetailedItem engineer = (DetailedItem) engineerSpinner.getSelectedItem();
                    contactEmailEdit.setText(engineer.email);
                    contactPhoneEdit.setText(engineer.mobile);
                } else {
                    contactEmailEdit.getText().clear();
                    contactPhoneEdit.getText().clear();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Only marks the fields with errors; it does not block saving.
                contactEmailEdit.setError(getString(R.string.enter_email));
                contactPhoneEdit.setError(getString(R.string.enter_mob));
            }
        });

        // Reopens the panel and fetches the engineers again after a cancel.
        findViewById(R.id.cdtl_btn_allocate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                showActionPanel(R.id.complaint_detail_allocate);
                showActionPanel(R.id.complaint_detail_allocate);
                engineerSpinner = findViewById(R.id.allocate_service_engg);
                contactPhoneEdit = findViewById(R.id.alloc_engg_no_in);
                contactEmailEdit = findViewById(R.id.alloc_engg_email_in);
                fetchEmployees(2, 2);
            }
        });
        findViewById(R.id.allocate_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                DetailedItem engineer = (DetailedItem) engineerSpinner.getSelectedItem();
                String remarks = "";
                int count = 1;
                // A code of "-1" means no engineer is chosen. The contact fields are cleared, so
                // the empty-mobile line follows as item 2.
                if (engineer.code.trim().equalsIgnoreCase("-1")) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.mand_se_name);
                    contactPhoneEdit.getText().clear();
                    contactEmailEdit.getText().clear();
                }

                if (contactPhoneEdit.getText().toString().isEmpty()) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.mobile_cannot_empty);
                }

                // Unlike the schedule form, the format checks run even on empty fields, so an
                // empty mobile can also produce the invalid-number line.
                if (!ValidationUtils.isValidMobileNumber(contactPhoneEdit.getText().toString().trim())) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.invalid_no);
                }

                if (contactEmailEdit.getText().toString().isEmpty()) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.email_cannot_empty);
                }
                if (!ValidationUtils.isValidEmail(contactEmailEdit.getText().toString().trim())) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.invalid_email);
                }
                if (!contactEmailEdit.getText().toString().isEmpty()
                        && ValidationUtils.containsUnsafeInput(contactEmailEdit.getText().toString())) {
                    remarks = remarks + "\n" + count + ". " + getString(R.string.email_id)
                            + getString(R.string.script_validation_msg);
                }

                if (!remarks.isEmpty()) {
                    AppUtils.showMessageDialog(RDA.this, getString(R.string.raise_mandatory_title), remarks);
                } else {
                    // Built only when every check passed. Contact values are sent untrimmed.
                    ComplaintAllocation allocation = new ComplaintAllocation();
                    allocation.enggId = engineer.code;
                    allocation.complaintId = complaint.id;
                    allocation.barcode = complaint.barcode;
                    allocation.seatId = ValidationUtils.currentUser.seatId;
                    // The allocation's userId is the chosen engineer's user id, while seatId is
                    // the logged-in user's seat.
                    allocation.userId = engineer.office;
                    allocation.enggMob = contactPhoneEdit.getText().toString();
                    allocation.enggEmail = contactEmailEdit.getText().toString();
                    String data = allocation.toString();
                    submitRequest(RDA.this, getString(R.string.service_ip) + "/service/complaint/allocate", data,
                            complaintCode);
                }
            }
        });
        findViewById(R.id.allocate_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                cancelForm(RDA.this, R.id.complaint_detail_allocate);
            }
        });
    }

    /**
     * A disabled button is tinted gray and stops taking clicks; enabling removes the tint.
     */
    public final void setImageEnabled(boolean enabled, ImageView button) {
        if (enabled) {
            button.clearColorFilter();
        } else {
            button.setColorFilter(Color.GRAY);
        }
        button.setEnabled(enabled);
    }

    /**
     * A cancelled report load only shows a snackbar, and leaves the progress dialog up.
     */
    @Override
    public void onLoadCancelled() {
        Snackbar.make(findViewById(R.id.activity_main),
                String.format(getString(R.string.error_data_load),
                        getString(R.string.error_req_data)), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The attend/close form. It binds the file-name labels that the save treats as attachment
     * markers, fetches engineers and consumables, and sets up the checkboxes that show or hide the
     * condemn, consumable, punchnama and invoice rows.
     */
    public final void showCloseForm() {
        toolbar.setTitle("Attend/Close Request");
        findViewById(R.id.cdtl_btn_close).setVisibility(View.VISIBLE);
        showActionPanel(R.id.complaint_detail_close);

        // The save reads these labels' visibility to see which reports are attached, so they have
        // to be bound before any attachment arrives.
        closeFileNameView = findViewById(R.id.close_report_file_name);
        closeOtherFileNameView = findViewById(R.id.close_report_file_name_other);
        invCopyFileNameView = findViewById(R.id.close_report_file_name_invcopy);
        partFileNameView = findViewById(R.id.close_report_file_name_partpict);
        attendFileNameView = findViewById(R.id.close_report_file_name_nc);
        // The close form's own contact inputs; the engineer listener below fills them.
        contactPhoneEdit = findViewById(R.id.ser_contact_no_close);
        contactEmailEdit = findViewById(R.id.ser_contact_email_close);
        final TextView systemStatus = findViewById(R.id.equip_status_val);
        final CheckBox checkFunc = findViewById(R.id.is_working);
        final CheckBox checkAvail = findViewById(R.id.is_avail_nc);

        extConsumeView = findViewById(R.id.ext_consume_et);
        punchnamaCaseView = findViewById(R.id.is_punchnama_case_view_data);

        engineerSpinner = findViewById(R.id.close_service_engg);
        // The employee and consumable fetches run side by side. showLoading keeps whichever dialog
        // was created first, so only one message is shown.
        fetchEmployees(3, 3);
        fetchConsumables();

        final CheckBox checkPunchCase = findViewById(R.id.is_punchnama_case);
        punchnamaRemarkEdit = findViewById(R.id.punchnama_case_rem);

        final CheckBox checkExtCost = findViewById(R.id.is_ext_cost_occ);
        invoiceNoEdit = findViewById(R.id.ext_cost_invoice_no_et);
        invoiceCostEdit = findViewById(R.id.ext_cost_invoice_cost_et);

        // adjustViewBounds with CENTER_INSIDE scales a large preview down to fit inside the view
        // while keeping the whole picture visible.
        closeImageView = findViewById(R.id.close_img_report_view);
        closeImageView.setAdjustViewBounds(true);
        closeImageView.setMaxHeight(closeImageView.getHeight());
        closeImageView.setMaxWidth(closeImageView.getWidth());
        closeImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        closeOtherImageView = findViewById(R.id.close_img_report_view_other);
        closeOtherImageView.setAdjustViewBounds(true);
        closeOtherImageView.setMaxHeight(closeOtherImageView.getHeight());
        closeOtherImageView.setMaxWidth(closeOtherImageView.getWidth());
        closeOtherImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        invCopyImageView = findViewById(R.id.close_img_report_view_invcopy);
        invCopyImageView.setAdjustViewBounds(true);
        invCopyImageView.setMaxHeight(invCopyImageView.getHeight());
        invCopyImageView.setMaxWidth(invCopyImageView.getWidth());
        invCopyImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        partImageView = findViewById(R.id.close_img_report_view_partpict);
        partImageView.setAdjustViewBounds(true);
        partImageView.setMaxHeight(partImageView.getHeight());
        partImageView.setMaxWidth(partImageView.getWidth());
        partImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // fetchEmployees is called twice in this handler, but while the first fetch fragment is
        // still attached the tag check makes the second call add nothing.
        findViewById(R.id.cdtl_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                showActionPanel(R.id.complaint_detail_close);
                engineerSpinner = findViewById(R.id.close_service_engg);
                fetchEmployees(3, 3);
                String engineerId = complaint.engineerId;

                for (DetailedItem engineer : engineerList) {
                    if (engineer.code.equals(engineerId)) {
                        break;
                    }
                }
                closeImageView = findViewById(R.id.close_img_report_view);
                closeImageView.setAdjustViewBounds(true);
                closeImageView.setMaxHeight(closeImageView.getHeight());
                closeImageView.setMaxWidth(closeImageView.getWidth());
                closeImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                closeFileNameView = findViewById(R.id.close_report_file_name);
                closeOtherFileNameView = findViewById(R.id.close_report_file_name_other);
                invCopyFileNameView = findViewById(R.id.close_report_file_name_invcopy);
                partFileNameView = findViewById(R.id.close_report_file_name_partpict);
                attendFileNameView = findViewById(R.id.close_report_file_name_nc);
                extConsumeView = findViewById(R.id.ext_consume_et);

                engineerSpinner = findViewById(R.id.close_service_engg);
                fetchEmployees(3, 3);
                fetchConsumables();

                closeImageView = findViewById(R.id.close_img_report_view);
                closeImageView.setAdjustViewBounds(true);
                closeImageView.setMaxHeight(closeImageView.getHeight());
                closeImageView.setMaxWidth(closeImageView.getWidth());
                closeImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        });

        // Working means "Functional" and hides the condemnation row. Not working shows "Non
        // Functional Non Repairable" and the row.
        checkFunc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    systemStatus.setText("Functional");
                    findViewById(R.id.is_condemn_ll).setVisibility(View.GONE);
                } else {
                    systemStatus.setText("Non Functional Non Repairable");
                    findViewById(R.id.is_condemn_ll).setVisibility(View.VISIBLE);
                }
            }
        });

        // Ticking opens a multi-choice dialog over consumeNames and consumeChecked, so
        // showConsumeList has to have filled them. Unticking hides the consumable rows.
        checkAvail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    findViewById(R.id.ext_consume_spinner_head).setVisibility(View.VISIBLE);
                    findViewById(R.id.ext_consume_et).setVisibility(View.VISIBLE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(RDA.this);
                    builder.setTitle("Select External Consumable List ( max 5 items)");
                    MultiChoiceListener multiChoiceListener = new MultiChoiceListener(RDA.this, builder);
                    // setMultiChoiceItems needs the names and ticks arrays to have the same
                    // length; showConsumeList creates them together.
                    builder.setMultiChoiceItems(consumeNames, consumeChecked, multiChoiceListener);
                    builder.setPositiveButton(getString(R.string.btn_save), new SelectionDialogOkListener(RDA.this));
                    builder.setNegativeButton(getString(R.string.btn_cancel), new ClearSelectionListener(RDA.this));
                    builder.create();
                    builder.show();
                } else {
                    findViewById(R.id.ext_consume_spinner_head).setVisibility(View.GONE);
                    findViewById(R.id.ext_consume_et).setVisibility(View.GONE);
                }
            }
        });

        // Unticking the punchnama case also clears the remark, so the "$$" part of the report is
        // then empty.
        checkPunchCase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    findViewById(R.id.punchnama_rem).setVisibility(View.VISIBLE);
                    findViewById(R.id.punchnama_case_rem).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.punchnama_rem).setVisibility(View.GONE);
                    findViewById(R.id.punchnama_case_rem).setVisibility(View.GONE);
                    // The save asks for a remark only when the box is ticked, so the cleared text
                    // is never checked.
                    punchnamaRemarkEdit.getText().clear();
                }
            }
        });

        // Each selection copies the engineer's contacts and remarks. The remarks value "Yes" or
        // "No" decides whether the invoice and parts-picture rows appear.
        engineerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    DetailedItem engineerSelect = (DetailedItem) engineerSpinner.getSelectedItem();
                    contactPhoneEdit.setText(engineerSelect.mobile);
                    contactEmailEdit.setText(engineerSelect.email);
                } else {
                    contactPhoneEdit.getText().clear();
                    contactEmailEdit.getText().clear();
                }
                DetailedItem engineer = (DetailedItem) engineerSpinner.getSelectedItem();
                contactPhoneEdit.setText(engineer.mobile);
                contactEmailEdit.setText(engineer.email);
                punchnamaCaseView.setText(engineer.remarks);
                // A "Yes" engineer, or a ticked extra-cost box, shows the invoice number, cost,
                // invoice copy and parts picture rows with their attachment buttons.
                if (engineer.remarks.equals("Yes") || checkExtCost.isChecked()) {
                    Log.i("In IF", "onItemSelected: ");
                    findViewById(R.id.ext_cost_inv_no).setVisibility(View.VISIBLE);
                    findViewById(R.id.ext_cost_invoice_no_et).setVisibility(View.VISIBLE);
                    findViewById(R.id.ext_cost_inv_cost).setVisibility(View.VISIBLE);
                    findViewById(R.id.ext_cost_invoice_cost_et).setVisibility(View.VISIBLE);
                    findViewById(R.id.ext_cost_inv_copy).setVisibility(View.VISIBLE);

                    findViewById(R.id.close_report_add_camera_invcopy).setVisibility(View.VISIBLE);
                    findViewById(R.id.close_report_add_gal_invcopy).setVisibility(View.VISIBLE);
                    findViewById(R.id.close_report_add_pdf_invcopy).setVisibility(View.VISIBLE);

                    findViewById(R.id.ext_cost_parts_pic).setVisibility(View.VISIBLE);
                    findViewById(R.id.close_report_add_camera_partpict).setVisibility(View.VISIBLE);
                    findViewById(R.id.close_report_add_gal_partpict).setVisibility(View.VISIBLE);
                    findViewById(R.id.close_report_add_pdf_partpict).setVisibility(View.VISIBLE);
                } else if (engineer.remarks.equals("No")) {
                    // A "No" engineer hides all those rows. Only in this branch is the extra-cost
                    // checkbox wired to show or hide the invoice rows later.
                    findViewById(R.id.ext_cost_inv_no).setVisibility(View.GONE);
                    findViewById(R.id.ext_cost_invoice_no_et).setVisibility(View.GONE);
                    findViewById(R.id.ext_cost_inv_cost).setVisibility(View.GONE);
                    findViewById(R.id.ext_cost_invoice_cost_et).setVisibility(View.GONE);
                    findViewById(R.id.ext_cost_inv_copy).setVisibility(View.GONE);
                    findViewById(R.id.close_report_add_camera_invcopy).setVisibility(View.GONE);
                    findViewById(R.id.close_report_add_gal_invcopy).setVisibility(View.GONE);
                    findViewById(R.id.close_report_add_pdf_invcopy).setVisibility(View.GONE);
                    findViewById(R.id.ext_cost_parts_pic).setVisibility(View.GONE);
                    findViewById(R.id.close_report_add_camera_partpict).setVisibility(View.GONE);
                    findViewById(R.id.close_report_add_gal_partpict).setVisibility(View.GONE);
                    findViewById(R.id.close_report_add_pdf_partpict).setVisibility(View.GONE);

                    // This listener is set only after a "No" engineer has been selected at least
                    // once, so the box does nothing before that.
                    checkExtCost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                findViewById(R.id.ext_cost_inv_no).setVisibility(View.VISIBLE);
                                findViewById(R.id.ext_cost_invoice_no_et).setVisibility(View.VISIBLE);
                                findViewById(R.id.ext_cost_inv_cost).setVisibility(View.VISIBLE);
                                findViewById(R.id.ext_cost_invoice_cost_et).setVisibility(View.VISIBLE);
                                findViewById(R.id.ext_cost_inv_copy).setVisibility(View.VISIBLE);

                                invCopyCameraButton.setVisibility(View.VISIBLE);
                                invCopyGalleryButton.setVisibility(View.VISIBLE);
                                invCopyPdfButton.setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.ext_cost_inv_no).setVisibility(View.GONE);
                                findViewById(R.id.ext_cost_invoice_no_et).setVisibility(View.GONE);
                                findViewById(R.id.ext_cost_inv_cost).setVisibility(View.GONE);
                                findViewById(R.id.ext_cost_invoice_cost_et).setVisibility(View.GONE);
                                findViewById(R.id.ext_cost_inv_copy).setVisibility(View.GONE);
                                invCopyCameraButton.setVisibility(View.GONE);
                                invCopyGalleryButton.setVisibility(View.GONE);
                                invCopyPdfButton.setVisibility(View.GONE);
                                invoiceNoEdit.getText().clear();
                                invoiceCostEdit.getText().clear();
                                removeAttachment(RDA.this);
                            }
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Gathers every close check into one numbered list. The report object is built alongside,
        // but it is posted only when the list stays empty.
        findViewById(R.id.close_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                ComplaintServiceReport serviceReport = new ComplaintServiceReport();
                DetailedItem engineer = (DetailedItem) engineerSpinner.getSelectedItem();
                CheckBox checkFunc = findViewById(R.id.is_working);
                CheckBox checkRecCond = findViewById(R.id.is_rec_condemn);
                Spinner statusSpinner = findViewById(R.id.close_status);
                EditText sol = findViewById(R.id.sol_provided);
                EditText actual = findViewById(R.id.actual_prob_desc);
                // The key of the chosen status; "C" selects the close branch below.
                String status = ((KeyedOption) statusSpinner.getSelectedItem()).key;
                String remarks = "";
                int count = 1;

                // Here a true isFutureDateTime is the error, the reverse of the schedule form,
                // since an attend time cannot lie ahead of now.
                if (ValidationUtils.isFutureDateTime(attendDateView, attendTimeView)) {
                    remarks = remarks + "\n" + count++ + ". "
                            + "Attend Date and Time can not be greater than current date and time.";
                }
                // The attend and close times are each compared with complaint.date as stored.
                if (ValidationUtils.isDateAfterInput(attendDateView, attendTimeView, complaint.date)) {
                    remarks = remarks + "\n" + count++ + ".  "
                            + "Attend Date & Time should be greater than Request Date & Time.";
                }
                if (ValidationUtils.isDateAfterInput(closeDateView, closeTimeView, complaint.date)) {
                    remarks = remarks + "\n" + count++ + ". "
                            + "Close/Out Date and Time should be greater than Request date and time.";
                }
                // The close pair is passed first and the attend pair second, the same order the
                // schedule form uses.
                if (ValidationUtils.isSecondDateAfterFirst(closeDateView, closeTimeView, attendDateView,
                        attendTimeView)) {
                    remarks = remarks + "\n" + count++ + ". "
                            + "Out Date & Time should be greater than Attend Date and Time ";
                }

                if (contactPhoneEdit.getText().toString().trim().isEmpty()) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.mand_mobile);
                }
                if (contactEmailEdit.getText().toString().trim().isEmpty()) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.mand_email);
                }
                if (!contactPhoneEdit.getText().toString().trim().isEmpty()
                        && !ValidationUtils.isValidMobileNumber(contactPhoneEdit.getText().toString().trim())) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.invalid_no);
                }
                if (!contactEmailEdit.getText().toString().trim().isEmpty()
                        && !ValidationUtils.isValidEmail(contactEmailEdit.getText().toString().trim())) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.invalid_email);
                }
                if (!contactEmailEdit.getText().toString().isEmpty()
                        && ValidationUtils.containsUnsafeInput(contactEmailEdit.getText().toString())) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.email_id)
                            + getString(R.string.script_validation_msg);
                }

                // status is the selected key; an empty key counts as no status chosen.
                if (status.toString().trim().isEmpty()) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.sel_close_status);
                }

                // The script check runs only on non-empty text, so each field gives at most one
                // line.
                if (actual.getText().toString().trim().isEmpty()) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.actual_prob_desc_m);
                } else if (!actual.getText().toString().isEmpty()
                        && ValidationUtils.containsUnsafeInput(actual.getText().toString())) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.actual_prob_desc)
                            + getString(R.string.script_validation_msg);
                }

                if (sol.getText().toString().trim().isEmpty()) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.sol_provided_m);
                } else if (!sol.getText().toString().isEmpty()
                        && ValidationUtils.containsUnsafeInput(sol.getText().toString())) {
                    remarks = remarks + "\n" + count++ + ".   " + getString(R.string.sol_provided)
                            + getString(R.string.script_validation_msg);
                }

                // The remark is needed only for a punchnama case.
                if (checkPunchCase.isChecked() && punchnamaRemarkEdit.getText().toString().isEmpty()) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.punchnama_remark);
                }

                String closeAction;
                // Only a close requires downtime, the two report attachments and the invoice
                // details, and only a close sends the four attachment slots.
                if (status.equals("C")) {
                    if (downtimeView.getText().toString().trim().isEmpty()) {
                        remarks = remarks + "\n" + count++ + ". " + getString(R.string.close_downtime);
                    }
                    // A GONE file-name label means no attachment: setAttachmentImage and
                    // processPdfFile make it visible, and removeAttachment hides it.
                    if (closeFileNameView.getVisibility() == View.GONE) {
                        remarks = remarks + "\n" + count++ + ". " + getString(R.string.close_report_error);
                    }
                    if (closeOtherFileNameView.getVisibility() == View.GONE) {
                        remarks = remarks + "\n" + count++ + ". " + getString(R.string.close_machin_report_error);
                    }

                    // A "Yes" engineer needs the invoice number, cost, invoice copy and parts
                    // picture.
                    if (engineer.remarks.equals("Yes")) {
                        if (invoiceNoEdit.getText().toString().isEmpty()) {
                            remarks = remarks + "\n" + count++ + ". " + getString(R.string.invoice_no);
                        }
                        if (invoiceCostEdit.getText().toString().isEmpty()) {
                            remarks = remarks + "\n" + count++ + ". " + getString(R.string.invoice_cost);
                        }
                        if (invCopyFileNameView.getVisibility() == View.GONE) {
                            remarks = remarks + "\n" + count++ + ". "
                                    + getString(R.string.close_invcopy_report_error);
                        }
                        if (partFileNameView.getVisibility() == View.GONE) {
                            remarks = remarks + "\n" + count++ + ". "
                                    + getString(R.string.close_partpict_report_error);
                        }
                    }

                    // A "No" engineer with the extra-cost box ticked needs the invoice number,
                    // cost and copy, but no parts picture.
                    if (engineer.remarks.equals("No") && checkExtCost.isChecked()) {
                        if (invoiceNoEdit.getText().toString().isEmpty()) {
                            remarks = remarks + "\n" + count++ + ". " + getString(R.string.invoice_no);
                        }
                        if (invoiceCostEdit.getText().toString().isEmpty()) {
                            remarks = remarks + "\n" + count++ + ". " + getString(R.string.invoice_cost);
                        }
                        if (invCopyFileNameView.getVisibility() == View.GONE) {
                            remarks = remarks + "\n" + count + ". " + getString(R.string.close_invcopy_report_error);
                        }
                    }

                    serviceReport.closeDate = closeDateView.getText().toString().trim();
                    serviceReport.extConsumableList = extConsumeView.getText().toString();
                    serviceReport.downTime = downtimeView.getText().toString();
                    // The close report's Base64 comes from substituteImage, the slot encodeImage
                    // and storeEncodedImage fill for CLOSE.
                    serviceReport.imageAsString = substituteImage;
                    serviceReport.fileType = closeExt;
                    serviceReport.fileName = closeName;

                    serviceReport.imageAsString2 = closeOtherImage;
                    serviceReport.fileType2 = closeOtherExt;
                    serviceReport.fileName2 = closeOtherName;

                    serviceReport.imageAsString3 = invCopyImage;
                    serviceReport.fileType3 = invCopyExt;
                    serviceReport.fileName3 = invCopyName;

                    serviceReport.imageAsString4 = partImage;
                    serviceReport.fileType4 = partExt;
                    serviceReport.fileName4 = partName;
                    // "12" when the equipment works and "15" when it does not.
                    closeAction = checkFunc.isChecked() ? "12" : "15";
                } else {
                    // Any status other than "C" sends "14" and none of the four attachments.
                    closeAction = "14";
                }
                // equipStatus and the attend document fields are filled for both close and
                // not-close.
                serviceReport.equipStatus = closeAction;
                // The attend document fields are sent whatever the status, so an attend attachment
                // travels with either choice.
                serviceReport.suppDocFileType = attendExt;
                serviceReport.suppDocAsString = attendImage;
                serviceReport.suppDocFileName = attendName;
                String closeTime = closeTimeView.getText().toString().trim();
                String closeAmPm;
                // A close time with an a or A is sent as its first five characters plus the am
                // string; a p or P overrides that with the pm string. A plain 24-hour "15:15"
                // contains neither letter and is sent as it is.
                if (!closeTime.contains("a") && !closeTime.contains("A")) {
                    closeAmPm = closeTime;
                } else {
                    closeAmPm = closeTime.substring(0, 5) + " " + getString(R.string.am);
                }
                if (closeTime.contains("p") || closeTime.contains("P")) {
                    closeAmPm = closeTime.substring(0, 5) + " " + getString(R.string.pm);
                }
                serviceReport.closeTime = closeAmPm;
                serviceReport.closeDate = closeDateView.getText().toString().trim();
                // The punchnama remark travels inside extConsumableList after remarkPrefix and
                // "$$". Prefix "A,B" with remark "seal broken" gives "A,B$$seal broken".
                serviceReport.extConsumableList = remarkPrefix + "$$" + punchnamaRemarkEdit.getText().toString();
                serviceReport.isPunchnamaCase = checkPunchCase.isChecked();
                serviceReport.isExtConsumable = checkAvail.isChecked();

                // The error dialog comes only after the shared fields are set, and returning here
                // posts nothing.
                if (!remarks.isEmpty()) {
                    AppUtils.showMessageDialog(RDA.this, getString(R.string.raise_mandatory_title), remarks);
                    return;
                }
                // Identity fields come from the complaint, the chosen engineer and the logged-in
                // user.
                serviceReport.complaintId = complaint.id;
                serviceReport.barcode = complaint.barcode;
                serviceReport.empId = ValidationUtils.currentUser.empId;
                serviceReport.serviceEnggId = engineer.code;
                serviceReport.serviceEnggName = engineer.label;
                serviceReport.serviceEnggMob = contactPhoneEdit.getText().toString();
                serviceReport.serviceEnggEmail = contactEmailEdit.getText().toString();
                serviceReport.isWorking = checkFunc.isChecked();
                serviceReport.isCondemnation = checkRecCond.isChecked();
                // isExtCostOccCase is only set when the box is ticked; otherwise it keeps whatever
                // value ComplaintServiceReport starts with.
                if (checkExtCost.isChecked()) {
                    serviceReport.isExtCostOccCase = checkExtCost.isChecked();
                }
                // For an externalCost "Yes" engineer, or one who ticked the extra-cost box, an
                // empty invoice number or cost is sent as null rather than as "".
                if (engineer.remarks.equals("Yes") || checkExtCost.isChecked()) {
                    serviceReport.invoiceNo = invoiceNoEdit.getText().toString();
                    if (invoiceNoEdit.getText().toString().isEmpty()) {
                        serviceReport.invoiceNo = null;
                    }
                    serviceReport.invoiceCost = invoiceCostEdit.getText().toString();
                    if (invoiceCostEdit.getText().toString().isEmpty()) {
                        serviceReport.invoiceCost = null;
                    }
                }

                // Same conversion as the close time, but with the upper-case AM and PM strings. An
                // attend time without a marker is sent as it is.
                String text = attendTimeView.getText().toString().trim();
                String amPm;
                if (!text.contains("a") && !text.contains("A")) {
                    amPm = text;
                } else {
                    amPm = text.substring(0, 5) + " " + getString(R.string.AM);
                }
                if (text.contains("p") || text.contains("P")) {
                    amPm = text.substring(0, 5) + " " + getString(R.string.PM);
                }
                serviceReport.attendTime = amPm;
                serviceReport.attendDate = attendDateView.getText().toString().trim();

                serviceReport.attendStatus = ((KeyedOption) statusSpinner.getSelectedItem()).key;
                serviceReport.actualProbDesc = actual.getText().toString();
                serviceReport.solProvided = sol.getText().toString();
                serviceReport.seatId = ValidationUtils.currentUser.seatId;

                String data = serviceReport.toString();
                Log.i("json", "onClick: " + data);
                submitRequest(RDA.this, getString(R.string.service_ip) + "/service/complaint/close", data,
                        complaintCode);
            }
        });
        findViewById(R.id.close_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                cancelForm(RDA.this, R.id.complaint_detail_close);
            }
        });
    }

    /**
     * Creates an empty file named with the current "yyyy-MM-dd", an underscore and a random
     * suffix, ending ".jpg", in the app's external Pictures directory. The camera then writes into
     * it.
     */
    public final File createTempImageFile() {
        File image = null;
        try {
            // File.createTempFile adds the random part between prefix and suffix, so two photos on
            // the same day get different names.
            image = File.createTempFile(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_", ".jpg",
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            AppConstants.photoFileName = image.getName();
            // Each section keeps its own path; CLOSE and SUBSTITUTE share closePath.
            if (complaintAction == AppConstants.ComplaintAction.ATTEND) {
                attendPath = image.getPath();
            } else if (complaintAction == AppConstants.ComplaintAction.CLOSE2) {
                closeOtherPath = image.getPath();
            } else if (complaintAction == AppConstants.ComplaintAction.INVCOPY) {
                invCopyPath = image.getPath();
            } else if (complaintAction == AppConstants.ComplaintAction.PARTPICT) {
                partPath = image.getPath();
            } else {
                closePath = image.getPath();
            }
        } catch (Exception e) {
        }
        // null when creation failed; openCamera checks for it and shows the error toast.
        return image;
    }

    @Override
    public void onConsumeLoadStarted() {
        showLoading(getString(R.string.consume_details_fetch));
    }

    /**
     * De-allocation needs only remarks, which are trimmed before they are sent.
     */
    public final void showDeallocateForm() {
        toolbar.setTitle("De-Allocate Engineer");
        findViewById(R.id.cdtl_btn_de_allocate).setVisibility(View.VISIBLE);
        showActionPanel(R.id.complaint_detail_de_allocate);
        engineerSpinner = findViewById(R.id.allocate_service_engg);

        findViewById(R.id.cdtl_btn_de_allocate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                showActionPanel(R.id.complaint_detail_de_allocate);
            }
        });

        findViewById(R.id.de_allocate_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                EditText remarksEdit = findViewById(R.id.de_allocate_remarks);
                String remarks = "";
                int count = 1;

                // Empty remarks give one line; non-empty remarks go on to the script check.
                if (remarksEdit.getText().toString().isEmpty()) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.dealloc_rem);
                }

                if (!remarksEdit.getText().toString().isEmpty()
                        && ValidationUtils.containsUnsafeInput(remarksEdit.getText().toString())) {
                    remarks = remarks + "\n" + count + "." + getString(R.string.reamrks)
                            + getString(R.string.script_validation_msg);
                }

                if (!remarks.isEmpty()) {
                    AppUtils.showMessageDialog(RDA.this, getString(R.string.raise_mandatory_title), remarks);
                } else {
                    ComplaintAllocation allocation = new ComplaintAllocation();
                    allocation.complaintId = complaint.id;
                    allocation.barcode = complaint.barcode;
                    allocation.seatId = ValidationUtils.currentUser.seatId;
                    // Unlike allocate, the userId here is the logged-in user's, not an engineer's.
                    allocation.userId = ValidationUtils.currentUser.userId;
                    allocation.remarks = remarksEdit.getText().toString().trim();
                    String data = allocation.toString();
                    submitRequest(RDA.this, getString(R.string.service_ip) + "/service/complaint/deallocate", data,
                            complaintCode);
                }
            }
        });
        findViewById(R.id.de_allocate_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                cancelForm(RDA.this, R.id.complaint_detail_de_allocate);
            }
        });
    }

    /**
     * Reuses the approval panel for discarding: the yes and no choices and the heading are hidden,
     * and the remark label becomes the discard text.
     */
    public final void showDiscardForm() {
        toolbar.setTitle("Discard Substitute");
        findViewById(R.id.cdtl_btn_approval).setVisibility(View.VISIBLE);
        showActionPanel(R.id.complaint_detail_approve);
        // With both choices hidden, approveStatus is never set for a discard.
        findViewById(R.id.substitute_approval_no).setVisibility(View.GONE);
        findViewById(R.id.substitute_approval_yes).setVisibility(View.GONE);
        findViewById(R.id.approval_heading).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.substi_approval_remarks_tv)).setText(getString(R.string.discard_sub));

        findViewById(R.id.cdtl_btn_approval).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                showActionPanel(R.id.complaint_detail_approve);
            }
        });

        findViewById(R.id.substi_approval_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                EditText remarksEdit = findViewById(R.id.substi_approval_remarks);
                ComplaintEquipment approval = new ComplaintEquipment();
                approval.complaintId = complaint.id;
                approval.complaintType = complaint.type;
                approval.barcode = complaint.barcode;
                approval.remarks = remarksEdit.getText().toString();
                approval.seatId = ValidationUtils.currentUser.seatId;

                String remarks = "";
                // A discard always needs a reason; the script check runs only on a non-empty one.
                if (remarksEdit.getText().toString().isEmpty()) {
                    remarks = "\n" + 1 + ". " + getString(R.string.discard_reason);
                }

                if (!remarksEdit.getText().toString().isEmpty()
                        && ValidationUtils.containsUnsafeInput(remarksEdit.getText().toString())) {
                    remarks = remarks + "\n" + 1 + ". Discard Reason " + getString(R.string.script_validation_msg);
                }

                if (!remarks.isEmpty()) {
                    AppUtils.showMessageDialog(RDA.this, getString(R.string.raise_mandatory_title), remarks);
                } else {
                    // The reason is trimmed only here, after validation ran on the untrimmed text.
                    approval.remarks = remarksEdit.getText().toString().trim();
                    String data = approval.toString();
                    submitRequest(RDA.this, getString(R.string.service_ip) + "/service/complaint/discardSubstitute",
                            data, complaintCode);
                }
            }
        });

        findViewById(R.id.substi_approval_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                cancelForm(RDA.this, R.id.complaint_detail_approve);
            }
        });
    }

    /**
     * Enables or grays the camera, gallery and PDF buttons of the current section. The substitute
     * check guards the last branch, so an action with no buttons changes nothing.
     */
    public final void updateAttachmentButtons(boolean enabled) {
        ImageView lastButton;
        if (complaintAction == AppConstants.ComplaintAction.CLOSE) {
            setImageEnabled(enabled, closeCameraButton);
            setImageEnabled(enabled, closeGalleryButton);
            lastButton = closePdfButton;
        } else if (complaintAction == AppConstants.ComplaintAction.CLOSE2) {
            setImageEnabled(enabled, closeOtherCameraButton);
            setImageEnabled(enabled, closeOtherGalleryButton);
            lastButton = closeOtherPdfButton;
        } else if (complaintAction == AppConstants.ComplaintAction.INVCOPY) {
            setImageEnabled(enabled, invCopyCameraButton);
            setImageEnabled(enabled, invCopyGalleryButton);
            lastButton = invCopyPdfButton;
        } else if (complaintAction == AppConstants.ComplaintAction.PARTPICT) {
            setImageEnabled(enabled, partCameraButton);
            setImageEnabled(enabled, partGalleryButton);
            lastButton = partPdfButton;
        } else if (complaintAction == AppConstants.ComplaintAction.ATTEND) {
            setImageEnabled(enabled, attendCameraButton);
            setImageEnabled(enabled, attendGalleryButton);
            lastButton = attendPdfButton;
        } else {
            // An action outside the six sections returns before any button is touched.
            if (complaintAction != AppConstants.ComplaintAction.SUBSTITUTE) {
                return;
            }
            setImageEnabled(enabled, substituteCameraButton);
            setImageEnabled(enabled, substituteGalleryButton);
            lastButton = substitutePdfButton;
        }
        // The PDF button of the chosen section is handled last, through the shared lastButton.
        setImageEnabled(enabled, lastButton);
    }

    @Override
    public void onConsumeLoadCancelled() {
    }

    /**
     * Pre-API-24 camera target: a file in the external cache directory named after the current
     * "dd-MMM-yyyy HH:mm" plus ".jpg".
     */
    public final File createCacheImageFile() {
        // Stored globally so processCapturedImage can record it as the section's file name.
        AppConstants.photoFileName = new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(new Date()) + "." + "jpg";
        File imageFile = new File(getExternalCacheDir(), AppConstants.photoFileName);
        if (complaintAction == AppConstants.ComplaintAction.ATTEND) {
            attendPath = imageFile.getPath();
        }
        if (complaintAction == AppConstants.ComplaintAction.CLOSE2) {
            closeOtherPath = imageFile.getPath();
        }
        if (complaintAction == AppConstants.ComplaintAction.INVCOPY) {
            invCopyPath = imageFile.getPath();
        }
        if (complaintAction == AppConstants.ComplaintAction.PARTPICT) {
            partPath = imageFile.getPath();
        } else {
            closePath = imageFile.getPath();
        }
        return imageFile;
    }

    /**
     * Nulling the field lets the next showLoading create a new dialog with its own message.
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Handles request code 1: the camera has written to the path chosen before it started, which
     * is decoded and shown.
     */
    public final void processCapturedImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The bitmap that is shown and uploaded comes from the section's own path; CLOSE and
            // SUBSTITUTE share closePath, closeExt and closeName, which the substitute save sends.
            String photoPath;
            if (complaintAction == AppConstants.ComplaintAction.ATTEND) {
                // A camera photo is always recorded as "jpg", named after the file created for it.
                attendExt = "jpg";
                attendName = AppConstants.photoFileName;
                photoPath = attendPath;
            } else if (complaintAction == AppConstants.ComplaintAction.CLOSE2) {
                closeOtherExt = "jpg";
                closeOtherName = AppConstants.photoFileName;
                photoPath = closeOtherPath;
            } else if (complaintAction == AppConstants.ComplaintAction.INVCOPY) {
                invCopyExt = "jpg";
                invCopyName = AppConstants.photoFileName;
                photoPath = invCopyPath;
            } else if (complaintAction == AppConstants.ComplaintAction.PARTPICT) {
                partExt = "jpg";
                partName = AppConstants.photoFileName;
                photoPath = partPath;
            } else {
                closeExt = "jpg";
                closeName = AppConstants.photoFileName;
                photoPath = closePath;
            }
            // decodeFile returns null when the camera wrote nothing readable.
            // setAttachmentImage(null) then hides the section and re-enables its buttons.
            setAttachmentImage(BitmapFactory.decodeFile(photoPath, options));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a validated gallery pick: records the URI path, the name validateFile stored and
     * "jpg", then loads the full bitmap through the content resolver.
     */
    public final void processGalleryImage(Intent intent) {
        if (intent != null) {
            try {
                if (complaintAction == AppConstants.ComplaintAction.CLOSE) {
                    // For a content URI this is the URI's path, not a filesystem path; the bitmap
                    // itself is read from the URI.
                    closePath = intent.getData().getPath();
                    closeName = AppConstants.photoFileName;
                    closeExt = "jpg";
                } else if (complaintAction == AppConstants.ComplaintAction.CLOSE2) {
                    closeOtherPath = intent.getData().getPath();
                    closeOtherName = AppConstants.photoFileName;
                    closeOtherExt = "jpg";
                } else if (complaintAction == AppConstants.ComplaintAction.INVCOPY) {
                    invCopyPath = intent.getData().getPath();
                    invCopyName = AppConstants.photoFileName;
                    invCopyExt = "jpg";
                } else if (complaintAction == AppConstants.ComplaintAction.PARTPICT) {
                    partPath = intent.getData().getPath();
                    partName = AppConstants.photoFileName;
                    partExt = "jpg";
                } else if (complaintAction == AppConstants.ComplaintAction.ATTEND) {
                    attendPath = intent.getData().getPath();
                    attendName = AppConstants.photoFileName;
                    attendExt = "jpg";
                } else {
                    // SUBSTITUTE, and any other action, writes the shared close path, name and
                    // extension.
                    closePath = intent.getData().getPath();
                    closeName = AppConstants.photoFileName;
                    closeExt = "jpg";
                }
                // getBitmap decodes the whole image, and setAttachmentImage then writes, scales
                // and encodes it.
                setAttachmentImage(MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(),
                        intent.getData()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a validated PDF: reads the bytes, stores their Base64 for the section, and shows the
     * name with the size from getEncodedSizeInKb, e.g. "report.pdf   120".
     */
    public final void processPdfFile(Uri uri) {
        if (uri != null) {
            try {
                ImageView delete;
                if (complaintAction == AppConstants.ComplaintAction.CLOSE) {
                    closeFileNameView.setVisibility(View.VISIBLE);
                    // The bytes are read through the content resolver path in ValidationUtils; a
                    // read failure goes to the catch.
                    byte[] bytes = ValidationUtils.readUriBytes(this, Uri.parse(uri.toString()));
                    long encodedSize = ValidationUtils.getEncodedSizeInKb(bytes);
                    closePath = uri.getPath();
                    closeExt = "pdf";
                    // The name is the last segment of the URI path.
                    closeName = new File(uri.getPath()).getName();
                    if (closeName == null) {
                        closeFileNameView.setText(getString(R.string.err_file));
                        closeFileNameView.setTextColor(Color.RED);
                        delete = closeDeleteButton;
                        delete.setVisibility(View.GONE);
                    } else {
                        // The label shows the name, three spaces and the size value. The save only
                        // checks that the label is visible.
                        closeFileNameView.setText(closeName + "   " + encodedSize);
                        storeEncodedImage(bytes);
                        delete = closeDeleteButton;
                        delete.setVisibility(View.VISIBLE);
                    }
                } else if (complaintAction == AppConstants.ComplaintAction.CLOSE2) {
                    closeOtherFileNameView.setVisibility(View.VISIBLE);
                    Uri frontUri = Uri.parse(uri.toString());
                    byte[] bytes = ValidationUtils.readUriBytes(this, frontUri);
                    long encodedSize = ValidationUtils.getEncodedSizeInKb(bytes);
                    String name = new File(frontUri.getPath()).getName();
                    if (name == null) {
                        closeOtherFileNameView.setText(getString(R.string.err_file));
                        closeOtherFileNameView.setTextColor(Color.RED);
                        delete = closeOtherDeleteButton;
                        delete.setVisibility(View.GONE);
                    } else {
                        // The extension and name are stored only once a name exists.
                        closeOtherExt = "pdf";
                        closeOtherName = name;
                        closeOtherFileNameView.setText(name + "   " + encodedSize);
                        storeEncodedImage(bytes);
                        delete = closeOtherDeleteButton;
                        delete.setVisibility(View.VISIBLE);
                    }
                } else if (complaintAction == AppConstants.ComplaintAction.INVCOPY) {
                    invCopyFileNameView.setVisibility(View.VISIBLE);
                    Uri frontUri = Uri.parse(uri.toString());
                    byte[] bytes = ValidationUtils.readUriBytes(this, frontUri);
                    long encodedSize = ValidationUtils.getEncodedSizeInKb(bytes);
                    String name = new File(frontUri.getPath()).getName();
                    if (name == null) {
                        invCopyFileNameView.setText(getString(R.string.err_file));
                        invCopyFileNameView.setTextColor(Color.RED);
                        delete = invCopyDeleteButton;
                        delete.setVisibility(View.GONE);
                    } else {
                        invCopyExt = "pdf";
                        invCopyName = name;
                        invCopyFileNameView.setText(name + "   " + encodedSize);
                        storeEncodedImage(bytes);
                        delete = invCopyDeleteButton;
                        delete.setVisibility(View.VISIBLE);
                    }
                } else if (complaintAction == AppConstants.ComplaintAction.PARTPICT) {
                    partFileNameView.setVisibility(View.VISIBLE);
                    Uri frontUri = Uri.parse(uri.toString());
                    byte[] bytes = ValidationUtils.readUriBytes(this, frontUri);
                    long encodedSize = ValidationUtils.getEncodedSizeInKb(bytes);
                    String name = new File(frontUri.getPath()).getName();
                    if (name == null) {
                        invCopyFileNameView.setText(getString(R.string.err_file));
                        invCopyFileNameView.setTextColor(Color.RED);
                        delete = invCopyDeleteButton;
                        delete.setVisibility(View.GONE);
                    } else {
                        partExt = "pdf";
                        partName = name;
                        partFileNameView.setText(name + "   " + encodedSize);
                        storeEncodedImage(bytes);
                        delete = partDeleteButton;
                        delete.setVisibility(View.VISIBLE);
                    }
                } else if (complaintAction == AppConstants.ComplaintAction.ATTEND) {
                    attendFileNameView.setVisibility(View.VISIBLE);
                    byte[] bytes = ValidationUtils.readUriBytes(this, Uri.parse(uri.toString()));
                    long encodedSize = ValidationUtils.getEncodedSizeInKb(bytes);
                    attendPath = uri.getPath();
                    attendExt = "pdf";
                    attendName = new File(uri.getPath()).getName();
                    if (attendName != null) {
                        attendFileNameView.setText(attendName + "   " + encodedSize);
                        storeEncodedImage(bytes);
                        delete = attendDeleteButton;
                        delete.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The default branch serves SUBSTITUTE and writes the shared close extension
                    // and name, which the substitute save sends.
                    substituteFileNameView.setVisibility(View.VISIBLE);
                    Uri frontUri = Uri.parse(uri.toString());
                    byte[] bytes = ValidationUtils.readUriBytes(this, frontUri);
                    long encodedSize = ValidationUtils.getEncodedSizeInKb(bytes);
                    String name = new File(frontUri.getPath()).getName();
                    if (name == null) {
                        substituteFileNameView.setText(getString(R.string.err_file));
                        substituteFileNameView.setTextColor(Color.RED);
                        delete = substituteDeleteButton;
                        delete.setVisibility(View.GONE);
                    } else {
                        // "pdf" replaces any earlier "jpg", so the save labels the Base64 text
                        // with the right type.
                        closeExt = "pdf";
                        closeName = name;
                        substituteFileNameView.setText(name + "   " + encodedSize);
                        storeEncodedImage(bytes);
                        delete = substituteDeleteButton;
                        delete.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                // The file could not be read: the section shows no attachment.
                setAttachmentImage(null);
                updateAttachmentButtons(true);
                e.printStackTrace();
            }
        }
        // Ends with the current section's attachment buttons disabled, until removeAttachment
        // enables them.
        updateAttachmentButtons(false);
    }

    /**
     * Throws JSONException when the "DTL" object is missing. showComplaint turns that
     * into the load-error message.
     */
    public final void bindDetails(JSONObject detailsJson) throws JSONException {
        detailsJson.getJSONObject("DTL");
        findViewById(R.id.cdtl_main).setVisibility(View.VISIBLE);

        ((FloatingActionButton) findViewById(R.id.fab_calling)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar snackbar = Snackbar.make(view, getString(R.string.cdtl_error_no_contact),
                        Snackbar.LENGTH_LONG);
                snackbar.setAction(getString(R.string.action), null);
                snackbar.show();
            }
        });
        ((FloatingActionButton) findViewById(R.id.fab_mailing)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar snackbar = Snackbar.make(view, getString(R.string.cdtl_error_no_contact),
                        Snackbar.LENGTH_LONG);
                snackbar.setAction(getString(R.string.action), null);
                snackbar.show();
            }
        });
    }

    /**
     * Tab titles carry counts, e.g. "Allocation Details[3]", and the map is keyed by those exact
     * titles. Adding a tab therefore means adding both its title and its map entry.
     */
    public final void buildTabs() {
        tabTitles = new ArrayList<>();
        tabContents = new HashMap<>();
        tabTitles.add("Request Details");
        tabTitles.add("IVRS Details");
        // Every counted list has to be non-null here; onLoadFinished fills them just before
        // calling this.
        tabTitles.add("Allocation Details" + "[" + allocationItems.size() + "]");
        tabTitles.add("Schedule Details" + "[" + scheduleItems.size() + "]");
        tabTitles.add("Substitute Details" + "[" + substituteItems.size() + "]");
        tabTitles.add("Attend Details" + "[" + attendItems.size() + "]");
        tabTitles.add("Warranty Details" + "[" + warrantyItems.size() + "]");
        tabTitles.add("Maintenance Details" + "[" + maintenanceItems.size() + "]");
        // The map key is the full title with its count, so the adapter looks the lists up by
        // title.
        tabContents.put(tabTitles.get(0), requestItems);
        tabContents.put(tabTitles.get(1), ivrsItems);
        tabContents.put(tabTitles.get(2), allocationItems);
        tabContents.put(tabTitles.get(3), scheduleItems);
        tabContents.put(tabTitles.get(4), substituteItems);
        tabContents.put(tabTitles.get(5), attendItems);
        tabContents.put(tabTitles.get(6), warrantyItems);
        tabContents.put(tabTitles.get(7), maintenanceItems);
    }

    /**
     * Shows one panel, hides the button row and marks a form as open; cancelForm undoes all three.
     */
    public final void showActionPanel(int panelId) {
        findViewById(panelId).setVisibility(View.VISIBLE);
        findViewById(R.id.cdtl_button_layout).setVisibility(View.GONE);
        formOpen = true;
    }

    /**
     * Called when the post begins. needsRefresh lets a recreated activity restore the update
     * dialog.
     */
    @Override
    public void onPostStarted() {
        // Set before the dialog, so the flag is already true if the activity is recreated while
        // the dialog is showing.
        needsRefresh = true;
        showLoading(getString(R.string.msg_update));
    }

    /**
     * The schedule form. Saving goes through buildScheduleJson, which validates and builds the
     * payload and returns null on any error.
     */
    public final void showScheduleForm() {
        toolbar.setTitle("Schedule Request");
        findViewById(R.id.cdtl_btn_schedule).setVisibility(View.VISIBLE);
        showActionPanel(R.id.complaint_detail_schedule);
        final EditText phoneEdit = findViewById(R.id.ser_contact_no);
        final EditText emailEdit = findViewById(R.id.ser_contact_email);
        // The spinner has to be bound before fetchEmployees, because onEmployeesLoaded fills
        // engineerSpinner.
        engineerSpinner = findViewById(R.id.schedule_service_engg);
        fetchEmployees(3, 3);
        findViewById(R.id.cdtl_btn_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                showActionPanel(R.id.complaint_detail_schedule);
                engineerSpinner = findViewById(R.id.schedule_service_engg);
                fetchEmployees(3, 3);
            }
        });
        findViewById(R.id.schedule_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // The complaint's type, id and barcode are passed as type, id and transaction id.
                String data = buildScheduleJson(RDA.this, complaint.type, complaint.id,
                        complaint.barcode);
                // A null result means validation failed and the dialog is already shown.
                if (data != null && !data.isEmpty()) {
                    submitRequest(RDA.this, getString(R.string.service_ip) + "/service/complaint/schedule", data,
                            complaintCode);
                }
            }
        });
        findViewById(R.id.schedule_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                cancelForm(RDA.this, R.id.complaint_detail_schedule);
            }
        });
        // Every selection, position 0 included, copies that item's mobile and email.
        engineerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DetailedItem engineer = (DetailedItem) engineerSpinner.getSelectedItem();
                phoneEdit.setText(engineer.mobile);
                emailEdit.setText(engineer.email);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onLoadStarted() {
        showLoading("Loading Request Report...");
    }

    /**
     * A null or empty message hides both the text and its layout; anything else shows them.
     */
    public final void showMessage(String message) {
        int visibility;
        if (message != null && !message.isEmpty()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        messageView.setVisibility(visibility);
        messageLayout.setVisibility(visibility);
        // null is written as an empty string so the view never holds stale text.
        messageView.setText(message == null ? "" : message);
    }

    /**
     * Detail fetch success: the JSON is kept for saved state, then bound. A missing "DTL" shows
     * the load-error message.
     */
    @Override
    public void showComplaint(JSONObject complaintFull) {
        // Stored before binding, so even JSON that fails to bind is saved and retried in
        // onRestoreInstanceState.
        detailsJson = complaintFull;
        try {
            showMessage(null);
            bindDetails(complaintFull);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(String.format(getString(R.string.error_data_load), getString(R.string.complaint)));
        }
        // The fragment is removed on success and on failure alike, which also hides the spinner.
        removeDetailFragment();
    }

    /**
     * Shows a picked image in the current section. The full-quality JPEG is written to internal
     * storage, and a smaller copy is shown and encoded. A null bitmap hides the section instead.
     */
    public final void setAttachmentImage(Bitmap bitmap) {
        Bitmap displayBm;
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                // getName strips any folders from photoFileName, so "x/y/a.jpg" is written as
                // "a.jpg" directly in getFilesDir.
                File file = new File(getFilesDir(), new File(AppConstants.photoFileName).getName());
                boolean writeFile = true;
                // An existing file is overwritten; only failing to create a new one skips the
                // write.
                if (!file.exists() && !file.createNewFile()) {
                    Toast.makeText(this, getString(R.string.err_while_create), Toast.LENGTH_SHORT).show();
                    writeFile = false;
                }
                if (writeFile) {
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        fileOutputStream.write(byteArrayOutputStream.toByteArray());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset reuses the buffer for the display copy.
            byteArrayOutputStream.reset();
            // Scaled to exactly 768 × 1024 and compressed at quality 65 before it is decoded for
            // display.
            Bitmap.createScaledBitmap(bitmap, 768, 1024, false)
                    .compress(Bitmap.CompressFormat.JPEG, 65, byteArrayOutputStream);
            displayBm = BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0,
                    byteArrayOutputStream.toByteArray().length);
        } else {
            displayBm = null;
        }
        ImageView iv;
        // SUBSTITUTE and any other action use the substitute preview.
        if (complaintAction == AppConstants.ComplaintAction.CLOSE) {
            iv = closeImageView;
        } else if (complaintAction == AppConstants.ComplaintAction.CLOSE2) {
            iv = closeOtherImageView;
        } else if (complaintAction == AppConstants.ComplaintAction.INVCOPY) {
            iv = invCopyImageView;
        } else if (complaintAction == AppConstants.ComplaintAction.PARTPICT) {
            iv = partImageView;
        } else if (complaintAction == AppConstants.ComplaintAction.ATTEND) {
            iv = attendImageView;
        } else {
            iv = substituteImageView;
        }
        iv.setImageBitmap(displayBm);

        ImageView delete;
        if (bitmap != null) {
            if (complaintAction == AppConstants.ComplaintAction.CLOSE) {
                closeImageView.setVisibility(View.VISIBLE);
                // encodeImage reads the shown drawable, so the stored Base64 is the 768 × 1024
                // copy re-encoded at quality 100, not the file written above.
                encodeImage(closeImageView);
                closeFileNameView.setVisibility(View.VISIBLE);
                closeFileNameView.setText(closeName);
                delete = closeDeleteButton;
                delete.setVisibility(View.VISIBLE);
            } else if (complaintAction == AppConstants.ComplaintAction.CLOSE2) {
                closeOtherImageView.setVisibility(View.VISIBLE);
                encodeImage(closeOtherImageView);
                closeOtherFileNameView.setVisibility(View.VISIBLE);
                closeOtherFileNameView.setText(closeOtherName);
                delete = closeOtherDeleteButton;
                delete.setVisibility(View.VISIBLE);
            } else if (complaintAction == AppConstants.ComplaintAction.INVCOPY) {
                invCopyImageView.setVisibility(View.VISIBLE);
                encodeImage(invCopyImageView);
                invCopyFileNameView.setVisibility(View.VISIBLE);
                invCopyFileNameView.setText(invCopyName);
                delete = invCopyDeleteButton;
                delete.setVisibility(View.VISIBLE);
            } else if (complaintAction == AppConstants.ComplaintAction.PARTPICT) {
                partImageView.setVisibility(View.VISIBLE);
                encodeImage(partImageView);
                partFileNameView.setVisibility(View.VISIBLE);
                partFileNameView.setText(partName);
                delete = partDeleteButton;
                delete.setVisibility(View.VISIBLE);
            } else if (complaintAction == AppConstants.ComplaintAction.ATTEND) {
                attendImageView.setVisibility(View.VISIBLE);
                encodeImage(attendImageView);
                attendFileNameView.setVisibility(View.VISIBLE);
                attendFileNameView.setText(attendName);
                delete = attendDeleteButton;
                delete.setVisibility(View.VISIBLE);
            } else if (complaintAction == AppConstants.ComplaintAction.SUBSTITUTE) {
                substituteImageView.setVisibility(View.VISIBLE);
                encodeImage(substituteImageView);
                substituteFileNameView.setVisibility(View.VISIBLE);
                // The substitute label shows closeName, the name the substitute branches store.
                substituteFileNameView.setText(closeName);
                delete = substituteDeleteButton;
                delete.setVisibility(View.VISIBLE);
            }
        } else {
            if (complaintAction == AppConstants.ComplaintAction.CLOSE) {
                closeImageView.setVisibility(View.GONE);
                closeDeleteButton.setVisibility(View.GONE);
                closeFileNameView.setVisibility(View.GONE);
            } else if (complaintAction == AppConstants.ComplaintAction.CLOSE2) {
                closeOtherImageView.setVisibility(View.GONE);
                closeOtherDeleteButton.setVisibility(View.GONE);
                closeOtherFileNameView.setVisibility(View.GONE);
            } else if (complaintAction == AppConstants.ComplaintAction.INVCOPY) {
                invCopyImageView.setVisibility(View.GONE);
                invCopyDeleteButton.setVisibility(View.GONE);
                invCopyFileNameView.setVisibility(View.GONE);
            } else if (complaintAction == AppConstants.ComplaintAction.PARTPICT) {
                partImageView.setVisibility(View.GONE);
                partDeleteButton.setVisibility(View.GONE);
                partFileNameView.setVisibility(View.GONE);
            } else if (complaintAction == AppConstants.ComplaintAction.ATTEND) {
                attendImageView.setVisibility(View.GONE);
                attendDeleteButton.setVisibility(View.GONE);
                attendFileNameView.setVisibility(View.GONE);
            } else if (complaintAction == AppConstants.ComplaintAction.SUBSTITUTE) {
                substituteImageView.setVisibility(View.GONE);
                substituteDeleteButton.setVisibility(View.GONE);
                substituteFileNameView.setVisibility(View.GONE);
            }
        }
        // A shown attachment leaves the section's attachment buttons disabled until
        // removeAttachment; with none shown they stay enabled for another try.
        updateAttachmentButtons(bitmap == null);
    }

    /**
     * Loads the eight detail lists from the result map, builds the tabs and the adapter, and
     * dismisses progress at the end.
     */
    @Override
    public void onLoadFinished(HashMap results, boolean success) {
        if (!success) {
            try {
                // Each list comes from the map by an upper-case key; a missing key leaves that
                // list null.
                requestItems = (ArrayList) results.get("REQUEST");
                scheduleItems = (ArrayList) results.get("SCHEDULE");
                substituteItems = (ArrayList) results.get("SUBSTITUTE");
                attendItems = (ArrayList) results.get("ATTEND");
                warrantyItems = (ArrayList) results.get("WARRANTY");
                maintenanceItems = (ArrayList) results.get("MAINTENANCE");
                ivrsItems = (ArrayList) results.get("IVRS");
                allocationItems = (ArrayList) results.get("ALLOCATION");
                buildTabs();
                detailAdapter = new ServiceDetailAdapter(this, tabTitles, tabContents);
                // no list is bound to the adapter, so this always ends in the error branch below
                throw null;
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(findViewById(R.id.activity_main),
                        String.format(getString(R.string.error_data_load),
                                getString(R.string.error_req_data)), Snackbar.LENGTH_SHORT).show();
            }
        }
        // The progress dialog is dismissed whatever happened above.
        dismissProgress();
    }

    /**
     * Base64-encodes raw bytes, such as a PDF, into the current section's static field, with the
     * same routing as encodeImage, so CLOSE and SUBSTITUTE share substituteImage.
     */
    public void storeEncodedImage(byte[] bytes) {
        try {
            if (complaintAction == AppConstants.ComplaintAction.ATTEND) {
                attendImage = Base64.encodeToString(bytes, Base64.DEFAULT);
            } else if (complaintAction == AppConstants.ComplaintAction.CLOSE2) {
                closeOtherImage = Base64.encodeToString(bytes, Base64.DEFAULT);
            } else if (complaintAction == AppConstants.ComplaintAction.INVCOPY) {
                invCopyImage = Base64.encodeToString(bytes, Base64.DEFAULT);
            } else if (complaintAction == AppConstants.ComplaintAction.PARTPICT) {
                partImage = Base64.encodeToString(bytes, Base64.DEFAULT);
            } else {
                // SUBSTITUTE, CLOSE and any other action land here.
                substituteImage = Base64.encodeToString(bytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches picker results: 1 is the camera, 2 a gallery JPEG, 3 a PDF. Other codes, such as
     * 100 from RRA, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does nothing, so the section's buttons keep their current state.
        if (resultCode == RESULT_OK) {
            try {
                // Camera results skip validateFile; the photo is read from the path chosen before
                // the capture.
                if (requestCode == 1) {
                    processCapturedImage();
                } else {
                    String validation;
                    if (requestCode == 2) {
                        // A gallery file must end in .jpg, or .jpeg through validateFile's jpeg
                        // rule, and be at most 5 MB.
                        validation = validateFile(data, "jpg");
                        if (validation.equalsIgnoreCase("ok")) {
                            processGalleryImage(data);
                            return;
                        }
                    } else {
                        // Any code other than 1, 2 or 3 stops here.
                        if (requestCode != 3) {
                            return;
                        }
                        validation = validateFile(data, "pdf");
                        if (validation.equalsIgnoreCase("ok")) {
                            processPdfFile(data.getData());
                            System.out.println("Intenttt data is : " + data.getData());
                            return;
                        }
                    }
                    // Any validation message, for size or type, is toasted, and the shared name
                    // and size are reset.
                    showToastAndReset(validation);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while handling the result shows the generic file error and resets
                // the same state.
                showToastAndReset(getString(R.string.err_file));
            }
        }
    }

    /**
     * Detaches from the session handler and dismisses a showing progress dialog, so the dialog's
     * window does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching keeps the handler from calling updateUi on a destroyed activity.
        SessionHandler.getInstance().detachListener(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Clears the debug flag and retry count when the activity leaves the foreground; onStart and
     * onResume set the flag again.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppConstants.debugEnabled = false;
        AppConstants.retryCount = 0;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Runs after onCreate and onStart, so every bound view exists. It restores the detail JSON,
     * message, panel visibilities and the close and substitute date-time texts.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // An empty string is the saved value when no details were loaded, and then binding is
            // skipped.
            String detailsJsonString = savedInstanceState.getString(getString(R.string.details_json), "");
            try {
                if (!detailsJsonString.isEmpty()) {
                    detailsJson = new JSONObject(detailsJsonString);
                    // A parse or bind failure is only logged; the visibility flags below still
                    // apply.
                    bindDetails(detailsJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every key comes from a string resource, the same ones onSaveInstanceState writes.
            messageView.setText(savedInstanceState.getString(getString(R.string.details_msg), ""));
            messageView.setVisibility(savedInstanceState.getBoolean(getString(R.string.details_msg_vis), false)
                    ? View.VISIBLE : View.GONE);
            messageLayout.setVisibility(savedInstanceState.getBoolean(getString(R.string.dettails_msg_lay_vis), false)
                    ? View.VISIBLE : View.GONE);
            findViewById(R.id.cdtl_main).setVisibility(savedInstanceState.getBoolean(getString(R.string.cdtl_main),
                    false) ? View.VISIBLE : View.GONE);
            findViewById(R.id.cdtl_progress).setVisibility(savedInstanceState.getBoolean(
                    getString(R.string.cdtl_prog), false) ? View.VISIBLE : View.GONE);
            // Restores the texts a fresh start would have set to now, so the user's chosen close
            // and substitute times survive rotation.
            closeDateView.setText(savedInstanceState.getCharSequence(getString(R.string.close_date)));
            closeTimeView.setText(savedInstanceState.getCharSequence(getString(R.string.close_time)));
            substituteDateView.setText(savedInstanceState.getCharSequence(getString(R.string.sub_date)));
            substituteTimeView.setText(savedInstanceState.getCharSequence(getString(R.string.sub_time)));
            // These numeric strings are plain keys that must match exactly the ones written in
            // onSaveInstanceState.
            closeDeleteButton.setVisibility(savedInstanceState.getBoolean("2131230967") ? View.VISIBLE : View.GONE);
            closeOtherDeleteButton.setVisibility(savedInstanceState.getBoolean("2131230970")
                    ? View.VISIBLE : View.GONE);
            substituteDeleteButton.setVisibility(savedInstanceState.getBoolean("2131231626")
                    ? View.VISIBLE : View.GONE);
            findViewById(R.id.final_close_remarks_label_mandatory)
                    .setVisibility(savedInstanceState.getBoolean("2131231166") ? View.VISIBLE : View.GONE);
            findViewById(R.id.final_close_remarks_label_non_mandatory)
                    .setVisibility(savedInstanceState.getBoolean("2131231167") ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Re-attaching on each resume keeps this activity the session listener after another screen
     * has attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        SessionHandler.getInstance().attachListener(this);
        AppConstants.debugEnabled = true;
    }

    /**
     * Saves the detail JSON as a string, the message text and visibility, the main and progress
     * visibility, the chosen date-time texts and the delete-button and remark-label visibility.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A missing JSON is saved as "", which onRestoreInstanceState reads as nothing to bind.
        outState.putString(getString(R.string.details_json), detailsJson == null ? "" : detailsJson.toString());
        outState.putString(getString(R.string.details_msg), messageView.getText().toString());
        outState.putBoolean(getString(R.string.details_msg_vis), messageView.getVisibility() == View.VISIBLE);
        outState.putBoolean(getString(R.string.dettails_msg_lay_vis), messageLayout.getVisibility() == View.VISIBLE);
        outState.putBoolean(getString(R.string.cdtl_main),
                findViewById(R.id.cdtl_main).getVisibility() == View.VISIBLE);
        outState.putBoolean(getString(R.string.cdtl_prog),
                findViewById(R.id.cdtl_progress).getVisibility() == View.VISIBLE);
        outState.putCharSequence(getString(R.string.close_date), closeDateView.getText());
        outState.putCharSequence(getString(R.string.close_time), closeTimeView.getText());
        outState.putCharSequence(getString(R.string.sub_date), substituteDateView.getText());
        outState.putCharSequence(getString(R.string.sub_time), substituteTimeView.getText());
        outState.putCharSequence(getString(R.string.not_work_date), notWorkingDateView.getText());
        // The delete buttons' visibility is saved because it marks which sections hold an
        // attachment.
        outState.putBoolean("2131230967", closeDeleteButton.getVisibility() == View.VISIBLE);
        outState.putBoolean("2131230970", closeOtherDeleteButton.getVisibility() == View.VISIBLE);
        outState.putBoolean("2131231626", substituteDeleteButton.getVisibility() == View.VISIBLE);
        outState.putBoolean("2131231166",
                findViewById(R.id.final_close_remarks_label_mandatory).getVisibility() == View.VISIBLE);
        outState.putBoolean("2131231167",
                findViewById(R.id.final_close_remarks_label_non_mandatory).getVisibility() == View.VISIBLE);
    }

    /**
     * Turns the debug flag on again when the activity becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppConstants.debugEnabled = true;
    }

    /**
     * Shows a blocking progress dialog for the engineer fetch, dismissed in onEmployeesLoaded.
     */
    @Override
    public void onEmployeeLoadStarted() {
        showLoading(getString(R.string.fetch_alloc_engg));
    }

    /**
     * Creates one blocking dialog that cannot be cancelled. If one is already up, the new message
     * is dropped and the first stays.
     */
    public final void showLoading(String message) {
        // dismissProgress sets the field back to null, which is what allows a new dialog here.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Routes a picked time by timeField: 0 visit, 1 intimation, 2 attend, 3 not-working, 4 close,
     * which also recomputes downtime, and 5 substitute.
     */
    @Override
    public void onTimeChosen(String time) {
        // The ordinals follow the order of AppConstants.TimeField, so reordering that enum changes
        // which view gets the time.
        int ordinal = timeField.ordinal();
        TextView textView;
        if (ordinal == 0) {
            textView = visitTimeView;
        } else if (ordinal == 1) {
            textView = intimationTimeView;
        } else if (ordinal == 2) {
            textView = attendTimeView;
        } else if (ordinal == 3) {
            textView = notWorkingTimeView;
        } else if (ordinal == 4) {
            // Only a close time changes downtime, so this branch updates the view and returns
            // early.
            closeTimeView.setText(time);
            updateDowntime();
            return;
        } else if (ordinal == 5) {
            getSubstituteTime();
            textView = substituteTimeView;
        } else {
            return;
        }
        textView.setText(time);
    }

    /**
     * The substitute form. It binds its own preview and buttons, and its save checks the date,
     * name, model, serial and attachment before posting a ComplaintEquipment.
     */
    public final void showSubstituteForm() {
        toolbar.setTitle("Provide Substitute");
        findViewById(R.id.cdtl_btn_substitute).setVisibility(View.VISIBLE);
        showActionPanel(R.id.complaint_detail_substitute);

        // The save treats this label's visibility as the attachment marker, so it is bound before
        // any pick.
        substituteFileNameView = findViewById(R.id.sub_report_file_name_123);
        substituteImageView = findViewById(R.id.sub_img_report_view);
        substituteCameraButton = findViewById(R.id.sub_report_add_camera);
        substituteGalleryButton = findViewById(R.id.sub_report_add_gal);
        substitutePdfButton = findViewById(R.id.sub_report_add_pdf);
        substituteImageView.setAdjustViewBounds(true);
        substituteImageView.setMaxHeight(substituteImageView.getHeight());
        substituteImageView.setMaxWidth(substituteImageView.getWidth());
        substituteImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Reopens the panel and resets the preview's scaling after a cancel.
        findViewById(R.id.cdtl_btn_substitute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                showActionPanel(R.id.complaint_detail_substitute);
                substituteImageView = findViewById(R.id.sub_img_report_view);
                substituteImageView.setAdjustViewBounds(true);
                substituteImageView.setMaxHeight(substituteImageView.getHeight());
                substituteImageView.setMaxWidth(substituteImageView.getWidth());
                substituteImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        });

        // Validation lines are numbered as in the other forms. The last check uses count without
        // incrementing it.
        findViewById(R.id.substitute_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                String remarks = "";
                int count = 1;
                String subDate = substituteDateView.getText().toString().trim();
                // The select_date placeholder counts as no date.
                if (subDate.isEmpty() || subDate.equals(getString(R.string.select_date))) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.substitute_adddate);
                }

                // the substitute date must come after the request date, which may carry a 12-hour marker
                boolean invalidDate;
                try {
                    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.getDefault());
                    String substituteDate = substituteDateView.getText().toString();
                    String substituteTime = substituteTimeView.getText().toString();
                    String requestDate = complaint.date;
                    String requestDay = requestDate.split(" ")[0];
                    String[] requestTimeParts = requestDate.split(" ")[1].split(":");
                    substituteTime.split(":");
                    int hour = Integer.parseInt(requestTimeParts[0]);
                    int minute = Integer.parseInt(requestTimeParts[1]);
                    // A marker spelled "PM", "P.M.", "pm" or "p.m" adds 12 hours unless the hour
                    // is 12. A request time part "03:30 PM" gives hour 15, so "day 15:30" is
                    // parsed.
                    boolean isPm = requestDate.contains("PM") || requestDate.contains("P.M.")
                            || requestDate.contains("pm") || requestDate.contains("p.m");
                    Date requestDateTime = format.parse(requestDay + " "
                            + (hour != 12 && isPm ? hour + 12 : hour) + ":" + minute);
                    // The substitute date-time has to be strictly later: an equal time gives 0 and
                    // fails.
                    invalidDate = format.parse(substituteDate + " " + substituteTime).getTime()
                            - requestDateTime.getTime() <= 0L;
                } catch (Exception e) {
                    e.printStackTrace();
                    // If either date fails to parse, the date line is reported as well.
                    invalidDate = true;
                }
                if (invalidDate) {
                    remarks = remarks + "\n" + count++ + ". "
                            + "Substitute Add Date & Time should be greater than Request Date & Time.";
                }

                // Name, model and serial are trimmed before the checks, so text made only of
                // spaces counts as empty.
                String substituteName = ((TextView) findViewById(R.id.substitute_name)).getText().toString().trim();
                if (substituteName.isEmpty()) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.substitute_name_ph);
                } else if (ValidationUtils.containsUnsafeInput(substituteName)) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.substitute_name)
                            + getString(R.string.script_validation_msg);
                }

                String substituteModel = ((TextView) findViewById(R.id.substitute_model)).getText().toString().trim();
                if (substituteModel.isEmpty()) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.substitute_model_ph);
                } else if (ValidationUtils.containsUnsafeInput(substituteModel)) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.sub_mod)
                            + getString(R.string.script_validation_msg);
                }

                String substituteSerial = ((TextView) findViewById(R.id.substitute_serial)).getText().toString()
                        .trim();
                if (substituteSerial.isEmpty()) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.substitute_serial_ph);
                } else if (ValidationUtils.containsUnsafeInput(substituteSerial)) {
                    remarks = remarks + "\n" + count++ + ". " + getString(R.string.sub_sl)
                            + getString(R.string.script_validation_msg);
                }

                // A GONE label means no file was attached.
                if (substituteFileNameView.getVisibility() == View.GONE) {
                    remarks = remarks + "\n" + count + ". " + getString(R.string.substitute_report_ph);
                }
                if (!remarks.isEmpty()) {
                    AppUtils.showMessageDialog(RDA.this, getString(R.string.raise_mandatory_title), remarks);
                    return;
                }
                ComplaintEquipment equipment = new ComplaintEquipment();
                // For an image the shown bitmap is re-encoded into substituteImage. For a PDF the
                // view holds no bitmap, the call fails inside and returns null, and the PDF's
                // Base64 from storeEncodedImage stays.
                encodeImage(substituteImageView);
                equipment.complaintId = complaint.id;
                equipment.barcode = complaint.barcode;

                String subTime = getSubstituteTime();
                // The added date is the date text, a space and the substitute time text.
                equipment.addedDate = substituteDateView.getText().toString().trim() + " " + subTime.trim();

                ((RadioButton) findViewById(R.id.fulfill_yes)).isChecked();
                equipment.model = ((TextView) findViewById(R.id.substitute_model)).getText().toString().trim();
                equipment.name = ((TextView) findViewById(R.id.substitute_name)).getText().toString().trim();
                equipment.serialNo = ((TextView) findViewById(R.id.substitute_serial)).getText().toString().trim();
                equipment.seatId = ValidationUtils.currentUser.seatId;
                equipment.imageAsString = substituteImage;
                equipment.fileType = closeExt;
                equipment.fileName = closeName;

                // The Gson JSON is only logged. The posted payload is equipment.toString().
                Gson gson = new Gson();
                StringWriter writer = new StringWriter();
                gson.toJson(equipment, ComplaintEquipment.class, writer);
                Log.d("C", writer.toString());
                // The payload is built after the image, extension and name are set.
                String data = equipment.toString();
                submitRequest(RDA.this, getString(R.string.service_ip) + "/service/complaint/substitute", data,
                        complaintCode);
            }
        });

        findViewById(R.id.substitute_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                cancelForm(RDA.this, R.id.complaint_detail_substitute);
            }
        });
    }

    /**
     * Returns the substitute time view's text as it stands.
     */
    public final String getSubstituteTime() {
        String time = substituteTimeView.getText().toString();
        if (time.contains("a") || time.contains("A")) {
            time.substring(0, 5);
            getString(R.string.am);
        }
        if (time.contains("p") || time.contains("P")) {
            time.substring(0, 5);
            getString(R.string.pm);
        }
        return time;
    }

    /**
     * Routes a picked date by dateField, using the same ordinal order as onTimeChosen. A close
     * date also recomputes downtime.
     */
    @Override
    public void onDateChosen(String date) {
        // The ordinals follow AppConstants.DateField; 0 is the visit date and 5 the substitute
        // date.
        int ordinal = dateField.ordinal();
        TextView view;
        if (ordinal == 0) {
            view = visitDateView;
        } else if (ordinal == 1) {
            view = intimationDateView;
        } else if (ordinal == 2) {
            view = attendDateView;
        } else if (ordinal == 3) {
            view = notWorkingDateView;
        } else if (ordinal == 4) {
            // The close date feeds updateDowntime, so the view is updated first and downtime
            // recomputed from it.
            closeDateView.setText(date);
            updateDowntime();
            return;
        } else if (ordinal == 5) {
            view = substituteDateView;
        } else {
            return;
        }
        view.setText(date);
    }

    /**
     * The detail fetch has started: the main area is hidden and the inline spinner shown.
     */
    @Override
    public void showDetailProgress() {
        // The static flag lets a recreated activity show the spinner again in onCreate.
        detailsLoading = true;
        findViewById(R.id.cdtl_main).setVisibility(View.GONE);
        findViewById(R.id.cdtl_progress).setVisibility(View.VISIBLE);
    }
}
