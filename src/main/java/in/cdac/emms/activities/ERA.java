/*
 * Drives the form for raising a complaint against one stock equipment item, which arrives in the
 * intent extras under "stockVO". Complaint descriptions load first through a DescriptionFragment
 * added by tag with no view. showDescriptions then starts an EmployeeListFragment, and each load
 * reports back through callback methods that fill the spinners and show or dismiss progress
 * dialogs. A report can be attached from the camera, the gallery or a PDF picker; onActivityResult
 * checks it with resolveReportFile and keeps it Base64-encoded in encodedReport. The save button
 * checks the fields, builds an EquipmentRecord and hands its string form to a
 * ComplaintSaveFragment, whose success dialog ends the activity with result code 986.
 */
package in.cdac.emms.activities;

import app.network.ApiClient;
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import com.google.android.material.snackbar.Snackbar;

import app.complaint.ComplaintSaveFragment;
import app.complaint.DescriptionFragment;
import app.complaint.EmployeeListFragment;
import app.complaint.model.Category;
import app.complaint.model.DetailedItem;
import app.complaint.model.StockItem;
import app.complaint.model2.EquipmentRecord;
import app.network.AppConstants;
import app.network.AppConstants.AttachmentType;
import app.network.AppConstants.DateField;
import app.network.AppConstants.FileSource;
import app.network.AppConstants.TimeField;
import app.network.DatePickerFragment;
import app.network.TimePickerFragment;
import app.network.ValidationUtils;
import app.session.SessionHandler;
import app.session.SessionListener;
import app.session.SessionTimer;
import app.util.AppUtils;
import in.cdac.eUpkaran.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * This activity is used for raising equipment request
 */
public class ERA extends AppCompatActivity
        implements DescriptionFragment.DescriptionCallback,
        DatePickerFragment.OnDateChosenListener,
        TimePickerFragment.OnTimeChosenListener,
        ComplaintSaveFragment.SaveComplaintListener,
        EmployeeListFragment.EmployeeListener,
        SessionListener {
    /**
     * Static, so it outlives a recreated instance. showDescriptionProgress sets it and
     * removeDescriptionFragment clears it. onCreate reads it when savedInstanceState is non-null,
     * to show the description progress dialog again on the new window.
     */
    public static boolean descDialogPending;

    /* variables */
    public ProgressDialog progressDialog;

    /**
     * Read from the "user.id" extra and carried through onSaveInstanceState. The saved record
     * takes its user id from ValidationUtils.currentUser instead.
     */
    public String userId;
    /**
     * Copied from the equipment. It is passed as the "store" argument to the employee fetch
     * fragment and kept across state saves.
     */
    public int storeCode;
    /**
     * Its items are Category objects. Code that reads the selection casts it without a check, and
     * position 0 counts as "nothing chosen" at save time.
     */
    public Spinner complaintSpinner;
    /**
     * Its items are DetailedItem objects. The last position stands for a contact person typed by
     * hand, and position 0 means no employee.
     */
    public Spinner employeeSpinner;
    /**
     * Hold the date and time as display strings. onCreate gives them defaults, and the save
     * handler copies them into the record only when the "working" answer is not Yes.
     */
    public TextView notWorkingDateView,notWorkingTimeView;
    /**
     * Their checked state decides whether the not-working fields are shown and sent.
     */
    public RadioButton workingYesButton,workingNoButton;
    /**
     * Contact number and email are filled from the chosen employee or typed by hand. Both are
     * checked on every save attempt.
     */
    public EditText contactNoField,contactEmailField,otherDescField,otherContactField,remarksField;
    /**
     * Describe the current attachment. reportType is "jpg" for a camera shot, empty for a gallery
     * image, "pdf" for a PDF, and null after delete. It goes into the record as fileType.
     */
    public String reportPath, reportName, reportType;
    /**
     * Set only by onEmployeesLoaded. The employee spinner listener compares positions against its
     * last index.
     */
    public ArrayList<DetailedItem> employeeList;
    /**
     * Static. It is set to NOT_WORKING_DATE before the date picker opens, and onDateChosen checks
     * it when the picker reports back.
     */
    public static DateField dateField;
    /**
     * Static. It is set before the time picker opens, and onTimeChosen checks it.
     */
    public static TimeField timeField;
    /**
     * Shows the scaled preview. setReportBitmap also reads its drawable back to produce
     * encodedReport.
     */
    public ImageView reportView;
    /**
     * Static Base64 text of the attachment. For an image it is the 300x300 preview; for a PDF it
     * is the full file bytes. The delete button clears it.
     */
    public static String encodedReport;
    /**
     * Visible only while an attachment is shown. Pressing it clears every report field and
     * re-enables the add buttons.
     */
    public ImageView reportDeleteButton;
    /**
     * True when the last employee entry is chosen. Save then takes the name from otherContactField
     * and sends employee code "999".
     */
    public boolean otherEmployeeSelected;

    /**
     * Its visibility is part of the save rule: attachment data is sent only while this view is
     * visible.
     */
    public TextView reportNameView;
    /**
     * Set for every OK activity result and cleared by the delete button. Together with
     * reportNameView's visibility, it decides whether an attachment goes into the record.
     */
    public boolean reportAttached;
    /**
     * Makes updateUi show the expiry dialog once per instance, even if the session handler reports
     * expiry again.
     */
    public boolean sessionExpired;

    /**
     * Flag
     * During SpinnerView creation, onItemSelected may be fired
     */
    public static boolean complaintSpinnerTouched;

    /**
     * Flag
     * During SpinnerView creation, onItemSelected may be fired
     */
    public static boolean employeeSpinnerTouched;

    /*flag*/
    public static boolean saving;


    /**
     * Remembered before any permission check. onRequestPermissionsResult uses it to resume the
     * right picker, setReportBitmap uses it to decide whether to overwrite the file, and delete
     * uses it to decide whether to remove the file.
     */
    public FileSource reportSource;

    /**
     * After clicking remark info icon, displays list of solutions
     */
    public static void showSolutions(ERA activity) {
        // Assumes the selected item is a Category. The solutions are that category's tags list.
        Category category = (Category) activity.complaintSpinner.getSelectedItem();
        ArrayList<String> solutionList = category.tags;
        // If the list is null or empty, no dialog appears.
        if (solutionList != null && solutionList.size() > 0) {
            // Tags are joined with a blank line between them and nothing after the last one, so
            // ["A","B"] becomes "A\n\nB".
            String solution = "";
            for (int index = 0; index < solutionList.size(); index++) {
                solution = new StringBuilder(solution)
                        .append(solutionList.get(index))
                        .append((index == solutionList.size() - 1) ? ("") : ("\n\n"))
                        .toString();
            }
            AppUtils.showMessageDialog(activity, activity.getString(R.string.raise_solutions_title),
                    solution);
        }
    }

    /**
     * Remembers the chosen report source and, if the needed permission
     * is already granted, launches the matching action
     */
    public static void onReportSourceChosen(ERA activity, AttachmentType attachmentType) {
        // reportSource is recorded before the permission check. If permission still has to be
        // asked for, the permission callback needs it to know which action to resume.
        switch (attachmentType) {
            case CAMERA_IMAGE:
                activity.reportSource = FileSource.CAMERA_IMAGE;
                if (ValidationUtils.checkCameraPermission(activity)) {
                    // have permission, do the thing!
                    activity.openCamera();
                }
                // otherwise the permission result arrives in onRequestPermissionsResult()
                break;
            case GALLERY_IMAGE:
                activity.reportSource = FileSource.GALLERY_IMAGE;
                // Gallery and PDF share the read-storage permission. Its result (request code 101)
                // tells them apart only by reportSource.
                if (ValidationUtils.checkReadStoragePermission(activity)) {
                    activity.openGallery();
                }
                break;
            case FILE_PDF:
                activity.reportSource = FileSource.FILE_PDF;
                if (ValidationUtils.checkReadStoragePermission(activity)) {
                    activity.openPdfPicker();
                }
                break;
        }
    }

    /**
     * Show session expired message
     *
     * @param expired - flag
     */
    @Override
    public void updateUi(boolean expired) {
        // The first expired report shows the dialog and sets sessionExpired. Later calls, and
        // calls with expired false, do nothing.
        if (expired && !sessionExpired) {
            AlertDialog.Builder tempbuilder = new AlertDialog.Builder(this);
            tempbuilder.setTitle("Time Out!!!");
            tempbuilder.setMessage("Your Session has been expired!!! Login Again");
            // The dialog cannot be cancelled, so the Ok button is the only way out of it.
            tempbuilder.setCancelable(false);
            tempbuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above ULA when ULA is
                    // already in the task, instead of stacking a second copy.
                    Intent i = new Intent(getApplicationContext(), ULA.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            });
            tempbuilder.create();
            tempbuilder.show();
            sessionExpired = true;
        }
    }

    /**
     * Open camera to take photos
     * After taking photos, redirect to onActivityResult
     */
    public final void openCamera() {
        // Without the resolveActivity check, startActivityForResult would throw
        // ActivityNotFoundException on a device with no camera app. In that case nothing happens.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // createImageFile also sets reportPath and reportName. loadCapturedImage later
                // decodes the camera output from reportPath.
                photoFile = createImageFile();
            } catch (Exception ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.example.android.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 1 sends the result to loadCapturedImage.
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    /**
     * Validate size and type of the given file
     */
    public final String resolveReportFile(Intent data, String valid_format) {
        // Works out the file's name, size and extension, and leaves name and size in the shared
        // AppConstants.photoFileName and AppConstants.lastSyncTime. Callers read these afterwards,
        // and showFileError resets them.
        Uri imageUri = data.getData();
        File imageFile;
        String selectedImagePath = imageUri.toString();
        imageFile = new File(selectedImagePath);
        imageFile.getAbsolutePath();
        String fileExtension = "";

        // For a content URI, the provider is asked for its display-name and size columns. For a
        // file URI, the File itself is read. For any other scheme, nothing is read, and the checks
        // below use whatever the shared fields already hold.
        if (selectedImagePath.startsWith("content://")) {
            Cursor returnCursor = null;
            try {
                returnCursor = getContentResolver().query(imageUri, null, null, null, null);
                if (returnCursor != null && returnCursor.moveToFirst()) {
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex >= 0)
                        AppConstants.photoFileName = returnCursor.getString(nameIndex);

                    // A null size column counts as 0 bytes, which passes the size limit.
                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                    if (sizeIndex >= 0)
                        AppConstants.lastSyncTime = returnCursor.isNull(sizeIndex) ? 0L : Long.valueOf(returnCursor.getString(sizeIndex));

                    // The extension is the text after the last dot. A name with no dot gives
                    // lastIndexOf -1, so substring(0) returns the whole name; "report" yields
                    // "report".
                    fileExtension = AppConstants.photoFileName.substring(AppConstants.photoFileName.lastIndexOf(".") + 1);
                }
            } finally {
                if (returnCursor != null) {
                    // Closed in finally, so the cursor is released even if reading a column
                    // throws.
                    returnCursor.close();
                }
            }
        } else if (selectedImagePath.startsWith("file://")) {
            imageFile = new File(imageUri.getPath());
            AppConstants.photoFileName = imageFile.getName();
            AppConstants.lastSyncTime = imageFile.length();
            fileExtension = AppConstants.photoFileName.substring(AppConstants.photoFileName.lastIndexOf(".") + 1);
        }
        // A .jpeg name passes a "jpg" request, because the expected suffix becomes the file's own
        // extension.
        if (valid_format.equals("jpg") && fileExtension.equalsIgnoreCase("jpeg"))
            valid_format = fileExtension;
        // 5242880 bytes is 5 × 1024 × 1024. A 6,000,000-byte file gets the size message before the
        // type is looked at.
        if (AppConstants.lastSyncTime > 5242880L)
            return "File size is more than 5Mb";
        else {
            // The name, lower-cased, has to end with "." plus the expected format. So "Scan.PDF"
            // passes a "pdf" request, and "photo.png" fails a "jpg" request.
            if (AppConstants.photoFileName != null && AppConstants.photoFileName.equalsIgnoreCase("") || !AppConstants.photoFileName.toLowerCase().endsWith("." + valid_format)) {
                return "This file type is Invalid";
            }
            // The caller compares this literal with equalsIgnoreCase. Any other returned text is
            // shown as the error.
            return "ok";
        }
    }

    /**
     * Remove description list fragment from FragmentManager lifecycle
     */
    public final void removeDescriptionFragment() {
        // The flag is cleared before the removal is tried, so a recreated instance will not show
        // the description dialog again even if the removal throws.
        descDialogPending = false;
        try {
            FragmentManager fm = getSupportFragmentManager();
            DescriptionFragment fragment = (DescriptionFragment)
                    fm.findFragmentByTag("complaint.description.fetch.fragment");
            if (fragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                // commitAllowingStateLoss is used because load callbacks can arrive after
                // onSaveInstanceState, where plain commit() would throw IllegalStateException.
                ft.commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            // Failures are only logged. The callbacks go on to fill the spinners either way.
            ex.printStackTrace();
        }
    }

    /**
     * Remove employee details fetch fragment from FragmentManager life cycle
     */
    public final void removeEmployeeFragment() {
        // Unlike the description and save versions, this one clears no flag. The employee progress
        // dialog is dismissed by onEmployeesLoaded instead.
        try {
            FragmentManager fm = getSupportFragmentManager();
            EmployeeListFragment fragment = (EmployeeListFragment) fm.findFragmentByTag("complaint.empdetails.fetch.fragment");
            if (fragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Remove complaint save fragment from FragmentManager lifecycle
     */
    public final void removeSaveFragment() {
        // Clearing saving lets the next save click add a new ComplaintSaveFragment.
        saving = false;
        try {
            FragmentManager fm = getSupportFragmentManager();
            ComplaintSaveFragment fragment = (ComplaintSaveFragment)
                    fm.findFragmentByTag("complaint.save.fragment");
            if (fragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set and display the captured camera image bitmap
     */
    public final void setReportBitmap(Bitmap bitmap) {
        // With a null bitmap, preview stays null. The view is then cleared and hidden further
        // down.
        Bitmap preview = null;
        if (bitmap != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                Bitmap originalBitmap = bitmap;

                //For Storing
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);

                // For a camera shot, the JPEG at quality 50 replaces the contents of reportPath, the
                // temp file the camera just wrote. A picked image's file is the user's and stays.
                File file = new File(reportPath);
                // If no file exists at reportPath, one is created. If that fails, a toast is shown
                // and the write is skipped, but the preview is still built.
                boolean fileErrorFlag = false;

                if (!file.exists()) {
                    if (!file.createNewFile()) {
                        Toast.makeText(ERA.this, "Error in creating File",
                                Toast.LENGTH_SHORT).show();
                        fileErrorFlag = true;
                    }
                }

                /*Write file*/
                if (!fileErrorFlag && reportSource == FileSource.CAMERA_IMAGE) {
                    // Write the bytes in file
                    FileOutputStream fos = new FileOutputStream(file);
                    // The stream is not closed if write throws. The outer catch only logs the
                    // exception.
                    fos.write(outputStream.toByteArray());
                    fos.close();
                }
                // reportName becomes the last segment of reportPath, replacing any name set before
                // this call.
                reportName = file.getName();
            } catch (Exception e) {
                // Errors while storing the file are logged and do not stop the preview or the
                // encoding below.
                e.printStackTrace();
            }
            /*Prepare Preview*/
            outputStream.reset();
            Bitmap previewBitmap = bitmap;
            // Scaled to exactly 300x300 with no filtering, whatever the aspect ratio. A 4000x3000
            // photo is squashed to a square.
            previewBitmap = Bitmap.createScaledBitmap(previewBitmap, 300, 300, false);
            previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            // The preview is round-tripped through JPEG at quality 100 before display.
            preview = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
        /* set the image into preview imageview */
        reportView.setImageBitmap(preview);

        if (bitmap != null) {
            reportView.setVisibility(View.VISIBLE);
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                // encodedReport comes from the ImageView's drawable. The sent image is therefore
                // the 300x300 preview recompressed at quality 50, not the full picture or the
                // stored file.
                Bitmap bitmapImg = ((BitmapDrawable) reportView.getDrawable()).getBitmap();
                byteArrayOutputStream = new ByteArrayOutputStream();
                bitmapImg.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                byte[] byteArrayImg = byteArrayOutputStream.toByteArray();
                // Base64.DEFAULT inserts line breaks every 76 characters.
                encodedReport = android.util.Base64.encodeToString(byteArrayImg,
                        Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (byteArrayOutputStream != null)
                        byteArrayOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            reportNameView.setVisibility(View.VISIBLE);
            reportNameView.setText(reportName);

            reportDeleteButton.setVisibility(View.VISIBLE);
        } else {
            // On a null bitmap the name view is left as it was; only the preview and the delete
            // button are hidden.
            reportView.setVisibility(View.GONE);
            reportDeleteButton.setVisibility(View.GONE);
        }
        // The three add buttons are disabled in both branches. Only the delete button or
        // showFileError turns them back on.
        setReportButtonsEnabled(false);
    }

    /**
     * On loading complaint descriptions
     * <p>Start loading employee details fetch fragment</p>
     */
    @Override
    public void showDescriptions(ArrayList<Category> descriptions, boolean error) {
        // Removing the fragment also clears descDialogPending, so a later recreation will not show
        // the description dialog again.
        removeDescriptionFragment();
        if (error) {
            Snackbar.make(findViewById(R.id.activity_main),
                    String.format(getString(R.string.error_data_load),
                            getString(R.string.raise_description)),
                    Snackbar.LENGTH_SHORT).show();
        } else {
            try {
                // An "Other" entry with key "-1" is appended last. Choosing it shows the free-text
                // description field, and save sends code "-1".
                descriptions.add(new Category("-1", getString(R.string.other)));
                AppUtils.populateSpinner(this, descriptions, complaintSpinner,
                        R.layout.spinner_item);
            } catch (Exception ex) {
                ex.printStackTrace();
                Snackbar.make(findViewById(R.id.activity_main),
                        String.format(getString(R.string.error_data_load),
                                getString(R.string.raise_description)),
                        Snackbar.LENGTH_SHORT).show();
            }
        }
        // Dismisses the dialog shown by showDescriptionProgress.
        dismissProgress();

        /*if only two items are present, choose the second one automatically*/
        if (descriptions.size() == 2) {
            // The size is counted after "Other" was appended. Selecting index 1 fires
            // onItemSelected, but no solutions dialog appears because the spinner was not touched.
            complaintSpinner.setSelection(1);
        }

        /*check for an existing employee details fragment*/
        FragmentManager fm = getSupportFragmentManager();
        // The employee fetch starts only after descriptions arrive, so the two loads run one after
        // the other. The tag lookup stops a second fragment from being added.
        EmployeeListFragment fragment = (EmployeeListFragment) fm.findFragmentByTag("complaint.empdetails.fetch.fragment");
        if (fragment == null) {
            fragment = new EmployeeListFragment();
            // Store code, id "0", mode "1" and employee_type 1 go to the fragment as its query
            // arguments.
            Bundle args = new Bundle(1);
            args.putInt("store", storeCode);
            args.putString("id", "0");
            args.putString("mode", "1");
            args.putInt("employee_type", 1);
            fragment.setArguments(args);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, "complaint.empdetails.fetch.fragment");
            ft.commit();
        }
    }

    /**
     * On receiving camera photos, gallery images and pdf
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results do nothing at all, not even touching reportAttached.
        if (resultCode == RESULT_OK) {
            // Code 1 comes from openCamera. Code 4 is handled the same way, by decoding whatever
            // file reportPath names.
            if ((requestCode == 1) || (requestCode == 4)) {
                loadCapturedImage();
            } else if (requestCode == 2) {
                // A gallery pick has to be a .jpg or .jpeg name of at most 5 MB.
                String validation = resolveReportFile(data, "jpg");
                if (validation.equalsIgnoreCase("ok")) {
                    if (data != null) {
                        try {
                            // This is the URI's path segment, not necessarily a readable
                            // filesystem path. setReportBitmap takes reportName from it.
                            reportPath = data.getData().getPath();
                            new File(reportPath);
                            // An empty type marks a gallery image, while the camera path sets
                            // "jpg".
                            reportType = "";
                            reportName = AppConstants.photoFileName;
                            // The bitmap is read through the content resolver from the URI, not
                            // from reportPath.
                            Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(
                                    getApplicationContext()
                                            .getContentResolver(), data.getData());
                            setReportBitmap(originalBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else
                    showFileError(validation);
            } else if (requestCode == 3) {
                // A PDF has to end in .pdf and be at most 5 MB.
                String validation = resolveReportFile(data, "pdf");
                if (validation.equalsIgnoreCase("ok")) {
                    Uri pdfUri = data.getData();
                    if (pdfUri != null) {
                        try {

                            byte[] pdfByteArray = ValidationUtils.readUriBytes(this,
                                    Uri.parse(pdfUri.toString()));

                            // The returned size is not used.
                            ValidationUtils.getEncodedSizeInKb(pdfByteArray);

                            reportPath = pdfUri.getPath();
                            File pdfFile = new File(reportPath);

                            reportType = "pdf";
                            reportName = pdfFile.getName();
                            reportNameView.setVisibility(View.VISIBLE);
                            if (reportName != null) {
                                reportNameView.setText(reportName);
                                try {
                                    // Unlike images, the PDF is sent as its full original bytes,
                                    // Base64-encoded with no resizing.
                                    encodedReport = Base64.encodeToString(pdfByteArray, Base64.DEFAULT);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                reportDeleteButton.setVisibility(View.VISIBLE);
                            } else {
                                reportNameView.setText("Error File");
                                reportNameView.setTextColor(Color.RED);
                                reportDeleteButton.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Add buttons are disabled once a PDF passes validation, whether or not
                    // reading it succeeded.
                    setReportButtonsEnabled(false);
                } else
                    showFileError(validation);
            }
            // Set for every OK result in every branch. The save handler also requires
            // reportNameView to be visible before it sends the attachment.
            reportAttached = true;
        }
    }

    /**
     * Handle app system functions
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below.
        setContentView(R.layout.activity_raise);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        /* Enables the action bar back button */
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Extras are assumed present; a missing bundle throws on the next line.
        Bundle bundle = getIntent().getExtras();

        /* retrieve stockEquipment details from intent data */
        StockItem equipment = (StockItem) bundle.getParcelable("stockVO");
        // Without equipment, a message dialog is shown and setup stops. No listeners or fetch
        // fragments are set up, but the activity stays open.
        if (equipment == null) {
            AppUtils.showMessageDialog(this, getString(R.string.label_message),
                    getString(R.string.error_no_hospital_store));
            return;
        }

        /* session timer init */
        SessionHandler sessionHandler = SessionHandler.getInstance();
        // Lets updateUi receive expiry. onResume attaches again and onDestroy detaches.
        sessionHandler.attachListener(this);
        SessionTimer sessionTimer = SessionTimer.getInstance();
        // The timer singleton's handler is pointed at the session handler each time. The timer is
        // started only if it is not already running.
        sessionTimer.handler = sessionHandler;
        if (!sessionTimer.isAlive()) {
            sessionTimer.start();
        }

        userId = bundle.getString("user.id");
        storeCode = equipment.storeCode;
        // Kept for the description fetch further down.
        int equipId = equipment.equipmentId;

        TextView name = findViewById(R.id.hospital_name);
        name.setText(equipment.hospitalName);

        //Displaying hospital and store names
        name = findViewById(R.id.store_name);
        name.setText(equipment.storeName);

        name = findViewById(R.id.stock_equip_barcode);
        // Each detail line is a formatted string resource passed through fromHtml, so the
        // resources can hold markup.
        String text = String.format(getString(R.string.raise_barcode), equipment.barcode);
        name.setText(AppUtils.fromHtml(text));

        name = findViewById(R.id.stock_equip_slno);
        text = String.format(getString(R.string.raise_slno), equipment.serialNo);
        name.setText(AppUtils.fromHtml(text));

        name = findViewById(R.id.stock_manuf_name);
        text = String.format(getString(R.string.stock_manuf_name), equipment.manufacturerName);
        name.setText(AppUtils.fromHtml(text));

        name = findViewById(R.id.stock_install_date);
        text = String.format(getString(R.string.stock_install_date), equipment.installDate);
        name.setText(AppUtils.fromHtml(text));

        name = findViewById(R.id.stock_install_location);
        text = String.format(getString(R.string.stock_install_location), equipment.installLocation);
        name.setText(AppUtils.fromHtml(text));
        name = findViewById(R.id.stock_dr_in_charge);
        text = String.format(getString(R.string.stock_dr_in_charge), equipment.doctorInCharge);
        name.setText(AppUtils.fromHtml(text));

        // This screen does not use the raise button; saving goes through save_btn.
        findViewById(R.id.raise_button).setVisibility(View.GONE);

        /*setup spinners*/
        complaintSpinner = findViewById(R.id.raise_complaint_desc);
        complaintSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The touch listener sets the flag before the selection event. Solutions are
                // therefore shown only for a choice the user made, and the flag is reset at once.
                if (complaintSpinnerTouched) {
                    showSolutions(ERA.this);
                    complaintSpinnerTouched = false;
                }

                //if other is selected, show the description text
                Category category = (Category) complaintSpinner.getSelectedItem();

                // Matched against the literal "other" ignoring case, while the save handler
                // compares against the localized R.string.other.
                if (category.label.equalsIgnoreCase("other")) {
                    findViewById(R.id.other_comp_desc_layout)
                            .setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.other_comp_desc_layout)
                            .setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                complaintSpinnerTouched = false;
            }
        });
        complaintSpinner.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        complaintSpinnerTouched = true;
                        // Returning false leaves the event unconsumed, so the spinner still opens
                        // its dropdown.
                        return false;
                    }
                }
        );


        /*setup spinners*/
        employeeSpinner = findViewById(R.id.raise_emp_spinner);
        employeeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (employeeSpinnerTouched) {
                    employeeSpinnerTouched = false;
                }
                // With five entries, position 4 shows all three contact layouts and clears number
                // and email for manual entry. Positions 1 to 3 fill them from the employee and
                // hide layout1. Position 0 hides all three.
                if (i == (employeeList.size() - 1)) {
                    findViewById(R.id.contact_details_layout1).setVisibility(View.VISIBLE);
                    findViewById(R.id.contact_details_layout2).setVisibility(View.VISIBLE);
                    findViewById(R.id.contact_details_layout3).setVisibility(View.VISIBLE);
                    DetailedItem employee = (DetailedItem) employeeSpinner
                            .getSelectedItem();
                    otherEmployeeSelected = true;
                    contactEmailField.getText().clear();
                    contactNoField.getText().clear();
                } else if (i > 0) {
                    otherEmployeeSelected = false;
                    findViewById(R.id.contact_details_layout2).setVisibility(View.VISIBLE);
                    findViewById(R.id.contact_details_layout3).setVisibility(View.VISIBLE);
                    findViewById(R.id.contact_details_layout1).setVisibility(View.GONE);
                    DetailedItem employee = (DetailedItem) employeeSpinner
                            .getSelectedItem();
                    // The chosen employee's stored email and mobile are copied into the editable
                    // fields; the user may still change them.
                    contactEmailField.setText(employee.email);
                    contactNoField.setText(employee.mobile);
                } else {
                    findViewById(R.id.contact_details_layout1).setVisibility(View.GONE);
                    findViewById(R.id.contact_details_layout2).setVisibility(View.GONE);
                    findViewById(R.id.contact_details_layout3).setVisibility(View.GONE);
                    // At position 0 the contact fields are hidden but keep their text. Save clears
                    // them when it reports the missing employee.
                    otherEmployeeSelected = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                employeeSpinnerTouched = false;
            }
        });
        employeeSpinner.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        employeeSpinnerTouched = true;
                        return false;
                    }
                }
        );

        //click even for remark info action button
        findViewById(R.id.raise_complaint_desc_info)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSolutions(ERA.this);
                    }
                });

        /* get today date */
        Calendar calendar = Calendar.getInstance();

        /* working radio buttons */
        workingYesButton = findViewById(R.id.raise_item_working_yes);
        workingNoButton = findViewById(R.id.raise_item_working_no);
        workingYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both radio buttons share this handler, which reads the checked state after the
                // click.
                updateWorkingFields();
            }
        });
        workingNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWorkingFields();
            }
        });


        /* not working date */
        notWorkingDateView = findViewById(R.id.raise_not_working_date);
        notWorkingDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*this will switch on dialog with the date chosen */
                dateField = DateField.NOT_WORKING_DATE;
                // The max date is taken from the Calendar captured when onCreate ran, so dates
                // after that moment cannot be picked. A min of -1 is passed as the lower bound.
                DialogFragment fragment = new DatePickerFragment();
                Bundle args = new Bundle(1);
                args.putString(getString(R.string.date), notWorkingDateView.getText().toString());
                args.putLong(getString(R.string.min_date), -1L);
                args.putLong(getString(R.string.max_date), calendar.getTimeInMillis());
                fragment.setArguments(args);
                // The pickers are platform DialogFragments, so they use getFragmentManager rather
                // than the support manager.
                fragment.show(getFragmentManager(), getString(R.string.date_dialog));
            }
        });

        /* not working time */
        notWorkingTimeView = findViewById(R.id.raise_not_working_time);
        notWorkingTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks which time field the picker result belongs to before the dialog opens.
                timeField = TimeField.NOT_WORKING_TIME;
                DialogFragment fragment = new TimePickerFragment();
                Bundle args = new Bundle(1);
                args.putString(getString(R.string.time), notWorkingTimeView.getText().toString());
                fragment.setArguments(args);
                fragment.show(getFragmentManager(), getString(R.string.date_dialog));
            }
        });

        /* contact and remarks edit texts */
        contactNoField=(EditText) findViewById(R.id.raise_contact_no);
        contactEmailField=(EditText)findViewById(R.id.raise_contact_email);
        otherDescField=(EditText)findViewById(R.id.other_comp_desc_et);
        otherContactField=(EditText)findViewById(R.id.other_contact_person);
        remarksField = findViewById(R.id.raise_remarks);
        // Clears focus so the remarks field does not grab focus when the screen opens.
        remarksField.clearFocus();

        reportNameView = findViewById(R.id.raise_report_file_name);

        /*report view*/
        reportView = findViewById(R.id.raise_img_report_view);
        // CENTER_INSIDE with adjusted bounds keeps the preview's proportions inside the view.
        reportView.setAdjustViewBounds(true);
        reportView.setMaxHeight(reportView.getHeight());
        reportView.setMaxWidth(reportView.getWidth());
        reportView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        reportDeleteButton = findViewById(R.id.raise_report_delete);
        findViewById(R.id.raise_report_add_camera)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onReportSourceChosen(ERA.this, AttachmentType.CAMERA_IMAGE);
                    }
                });


        /*on click listener of gallery*/
        findViewById(R.id.raise_report_add_gal)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onReportSourceChosen(ERA.this, AttachmentType.GALLERY_IMAGE);
                    }
                });

        /*on click listener of pdf*/
        findViewById(R.id.raise_report_add_pdf)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onReportSourceChosen(ERA.this, AttachmentType.FILE_PDF);
                    }
                });

        /*on click listener of report delete*/
        reportDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add buttons come back first, so a new attachment can be chosen after
                // clearing.
                setReportButtonsEnabled(true);
                //Delete the camera's file from phone memory; a picked file stays the user's.
                if (reportPath != null && reportSource == FileSource.CAMERA_IMAGE) {
                    File file = new File(reportPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                reportPath = null;
                reportName = null;
                encodedReport = null;
                reportType = null;
                reportView.setImageBitmap(null);
                reportView.setVisibility(View.GONE);
                reportDeleteButton.setVisibility(View.GONE);
                reportNameView.setVisibility(View.GONE);
                // Clearing this along with the name view keeps any attachment out of the next
                // saved record.
                reportAttached = false;
            }
        });


        /*setup buttons*/
        findViewById(R.id.save_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each failed check appends "\n<index>. <message>" to warning. Missing
                        // description and employee give "\n1. …\n2. …". Any text at all stops the
                        // save.
                        boolean mandatoryFields = true;
                        int index = 1;
                        String warning = "";
                        String hyperlink = "\n";
                        boolean invalidText=false;
                        Category complaintDescription = (Category) complaintSpinner
                                .getSelectedItem();
                        EditText otherDescText = (EditText)
                                findViewById(R.id.other_comp_desc_et);
                        EditText remarks =(EditText)
                                findViewById(R.id.raise_remarks);


                        // complaint description
                        if (complaintSpinner.getSelectedItemPosition() == 0) {
                            warning = warning + hyperlink + index + ". "
                                    + getString(R.string.complaint_desc_title);
                            index++;
                        }

                        /* other complaint text validation */
                        if(complaintDescription.label.equalsIgnoreCase("other")) {
                            if (otherDescText.getText().toString().isEmpty()) {
                                warning = warning + hyperlink + index + ". "
                                        + getString(R.string.complaint_desc_title_other);
                                index++;
                            }
                            if(!otherDescText.getText().toString().isEmpty()) {
                                if (ValidationUtils.containsUnsafeInput(otherDescText.getText().toString())) {
                                    invalidText = true;
                                }
                            }

                        }

                        /*employee name*/

                        if(employeeSpinner.getSelectedItemPosition() == 0){
                            warning = warning + hyperlink + index + ". "
                                    + getString(R.string.complaint_emp_title);
                            index++;
                            contactEmailField.getText().clear();
                            contactNoField.getText().clear();
                        }

                        /*other contact person*/
                        if(otherEmployeeSelected==true){
                            if(otherContactField.getText().toString().isEmpty()){
                                warning = warning + hyperlink + index + ". "
                                        + getString(R.string.other_contact_person);
                                index++;
                            }
                        }

                        /*contact no*/
                        if(contactNoField.getText().toString().trim().isEmpty()
                                ||!ValidationUtils.isValidMobileNumber(contactNoField.getText().toString().trim())){
                            // mobile number validation
                            warning = warning + hyperlink + index + ". "
                                    + getString(R.string.invalid_no);
                            index++;
                        }

                        /* contact email*/
                        if(contactEmailField.getText().toString().trim().isEmpty()
                                ||!ValidationUtils.isValidEmail(contactEmailField.getText().toString().trim())){
                            //email validation
                            warning = warning + hyperlink + index + ". "
                                    + getString(R.string.invalid_email);
                            index++;
                        }

                        /* remarks validation */

                        if(!remarks.getText().toString().isEmpty()){
                            if(ValidationUtils.containsUnsafeInput(remarks.getText().toString())){
                                invalidText=true;
                            }
                        }

                        // Unsafe text in either the description or the remarks adds a single
                        // script warning line at the end.
                        if(invalidText){
                            mandatoryFields = false;
                        }

                        if (!mandatoryFields) {
                            warning = warning + hyperlink + index + ". "
                                    + getString(R.string.script_validation_msg);
                        }

                        boolean prepareOrderFlag = false;
                        // Any warning shows the mandatory-fields dialog and returns before a
                        // record is built.
                        if (!warning.isEmpty()) {
                            AppUtils.showMessageDialog(ERA.this,
                                    getString(R.string.raise_mandatory_title), warning);
                            return;
                        } else {
                            prepareOrderFlag = true;
                        }

                        /*validation success*/
                        if (prepareOrderFlag) {
                            /* request value object */
                            EquipmentRecord value = new EquipmentRecord();
                            /*fill the value object from fields*/
                            DetailedItem employee = (DetailedItem) employeeSpinner
                                    .getSelectedItem();
                            Category category = (Category) complaintSpinner
                                    .getSelectedItem();
                            // Equipment identity fields are copied from the stock item that came
                            // with the intent.
                            value.hospitalCode = equipment.hospitalCode;
                            value.storeCode = equipment.storeCode;

                            value.equipmentId = equipment.equipmentId;
                            value.modelId = equipment.modelId;
                            value.slno = equipment.serialNo;
                            value.batchNo = equipment.batchNo;
                            value.barcode = equipment.barcode;

                            value.status = equipment.status;
                            value.compDescCode = category.key;

                            // The attachment is sent only while reportAttached is set and its name
                            // is visible. Otherwise imageAsString is null and uploaded is false.
                            if (reportAttached && reportNameView.getVisibility() == View.VISIBLE) {
                                value.imageAsString = encodedReport;
                                value.fileType = reportType;
                                value.fileName = reportName;
                                value.uploaded = true;

                            } else {
                                value.imageAsString = null;
                                value.uploaded = false;
                            }

                            // Choosing "Other" sends the typed text with code "-1", replacing the
                            // key set earlier. Otherwise the text is null and the category key is
                            // kept.
                            if(category.label.equalsIgnoreCase(getString(R.string.other))){
                                value.compDescStr=otherDescField.getText().toString().trim();
                                value.compDescCode="-1";
                            }
                            else{
                                value.compDescStr=null;
                                value.compDescCode=category.key;
                            }
                            value.working = workingYesButton.isChecked();
                            // Not-working date and time are sent only when Yes is not checked.
                            // Otherwise both are empty strings.
                            if (!workingYesButton.isChecked()) {
                                value.notWorkingDate =
                                        notWorkingDateView.getText().toString();
                                value.notWorkingTime =
                                        notWorkingTimeView.getText().toString();
                            } else {
                                value.notWorkingDate = "";
                                value.notWorkingTime = "";
                            }
                            value.vendorId = equipment.vendorId;
                            // Manual entry sends the typed name with employee code "999".
                            // Otherwise the spinner entry's label and code are sent.
                            if(otherEmployeeSelected==true){
                                value.empName=otherContactField.getText().toString();
                                value.empCode="999";
                            }
                            else{
                                value.empName=employee.label;
                                value.empCode=employee.code;
                            }

                            value.remarks=remarksField.getText().toString().trim();
                            value.empMob=contactNoField.getText().toString().trim();
                            value.empEmail=contactEmailField.getText().toString().trim();

                            // The user id comes from ValidationUtils.currentUser, not from this
                            // activity's userId field.
                            value.userId = ValidationUtils.currentUser.userId;
                            // Appending to a StringBuilder turns the value into text. A null
                            // reference becomes "null".
                            value.warrantySl = new StringBuilder("")
                                            .append(equipment.warrantySl)
                                    .toString();
                            value.maintenanceSl =
                                    new StringBuilder("")
                                                   .append(equipment.maintenanceSl)
                                    .toString();
                            value.remarks=remarksField.getText().toString().trim();

                            // The record goes to the save fragment as the string from
                            // EquipmentRecord.toString.
                            String tempData = value.toString();

                            // With no network, a long snackbar is shown and nothing is sent.
                            if (ApiClient.isNetworkAvailable(getApplicationContext())) {


                                // Both the saving flag and the tag lookup stop a second save
                                // fragment while one is in progress. onSaveStarted sets saving,
                                // not this handler.
                                if (!saving) {
                                    FragmentManager fm = getSupportFragmentManager();
                                    ComplaintSaveFragment fragment = (ComplaintSaveFragment)
                                            fm.findFragmentByTag("complaint.save.fragment");
                                    if (fragment == null) {
                                        fragment = new ComplaintSaveFragment();
                                        Bundle args = new Bundle(1);
                                        args.putString("data", tempData);
                                        fragment.setArguments(args);
                                        FragmentTransaction ft = fm.beginTransaction();
                                        ft.add(fragment, "complaint.save.fragment");
                                        ft.commit();
                                    }
                                }
                            } else {
                                Snackbar.make(getWindow().getDecorView()
                                                .getRootView(),
                                        getString(R.string.error_no_network),
                                        Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }



                });
        findViewById(R.id.btn_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing here sets no result, so the caller does not see a raised
                        // complaint.
                        finish();
                    }
                });
        //keyboard dismiss action added
        AppUtils.setupKeyboardDismiss(ERA.this,findViewById(R.id.content_raise));

        // Only a fresh start fetches descriptions and sets the default date and time. After
        // recreation, onRestoreInstanceState restores the fields and the static flags bring back
        // progress dialogs.
        if (savedInstanceState == null) {
            /*check for an existing description fragment*/
            FragmentManager fm = getSupportFragmentManager();
            DescriptionFragment fragment = (DescriptionFragment)
                    fm.findFragmentByTag("complaint.description.fetch.fragment");
            if (fragment == null) {
                fragment = new DescriptionFragment();
                Bundle args = new Bundle(1);
                // The description list is fetched for this equipment id.
                args.putInt("equipmentId", equipId);
                fragment.setArguments(args);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(fragment, "complaint.description.fetch.fragment");
                ft.commit();
            }
            //default date;
            notWorkingDateView.setText(DatePickerFragment.getTodayString());

            //default time;
            notWorkingTimeView.setText((new SimpleDateFormat("HH:mm"))
                    .format(new Date()));
        } else {
            /*restore pending progress dialogs*/
            if (descDialogPending) {
                // A ProgressDialog belongs to the old window, so a pending load or save needs a
                // new one on the recreated activity.
                showProgress(getString(R.string.raise_dialog_desc_list));
            }
            if (saving) {
                showProgress(getString(R.string.msg_save));
            }
        }
    }

    /**
     * Shows a progress dialog while the complaint is being saved
     */
    @Override
    public void onSaveStarted() {
        // saving is set before the dialog, so a recreation during the save shows the dialog again
        // and blocks a second save.
        saving = true;
        showProgress(getString(R.string.msg_save));
    }

    /**
     * On loading employee details
     * <p>Fills the employee spinner with the loaded list</p>
     */
    @Override
    public void onEmployeesLoaded(ArrayList<DetailedItem> employees, boolean error) {
        // The fragment is removed first, whatever the outcome.
        removeEmployeeFragment();
        if (error) {
            Snackbar.make(findViewById(R.id.activity_main),
                    String.format(getString(R.string.error_data_load),
                            getString(R.string.raise_emp_details)),
                    Snackbar.LENGTH_SHORT).show();
        } else {
            try {
                // The list is stored before populating the spinner, because the selection listener
                // may fire during population and reads employeeList.
                this.employeeList=employees;
                AppUtils.populateSpinner(this, employees, employeeSpinner,
                        R.layout.spinner_item);
            } catch (Exception ex) {
                ex.printStackTrace();
                Snackbar.make(findViewById(R.id.activity_main),
                        String.format(getString(R.string.error_data_load),
                                getString(R.string.raise_emp_details)),
                        Snackbar.LENGTH_SHORT).show();
            }
        }
        // Dismisses the dialog shown by onEmployeeLoadStarted.
        dismissProgress();
    }

    /**
     * Shows a progress dialog while waiting for description data
     */
    @Override
    public void showDescriptionProgress() {
        // The flag is set first so a recreation during the fetch can show the dialog again.
        descDialogPending = true;
        showProgress(getString(R.string.raise_dialog_desc_list));
    }

    /**
     * Display file error
     */
    public final void showFileError(String selectedFile_Error) {
        Toast.makeText(getApplicationContext(),
                selectedFile_Error,Toast.LENGTH_LONG).show();
        // The add buttons are enabled again so the user can pick another file after a rejection.
        setReportButtonsEnabled(true);
        // Resetting the shared size and name means the next resolveReportFile run does not start
        // from the rejected file's values.
        AppConstants.lastSyncTime= 0L;
        AppConstants.photoFileName = "";
    }

    /**
     * Sets report button state
     */
    public final void setReportButtonState(boolean enable, ImageView button) {
        if (enable) {
            button.clearColorFilter();
        } else {
            // A gray filter marks the button as disabled, and setEnabled stops clicks.
            button.setColorFilter(Color.GRAY);
        }
        button.setEnabled(enable);
    }

    /**
     * Create a file Object for saving image
     *
     * @return a file object
     */
    public final File createImageFile() {
        File answer = null;

        // Create an image file name
        try {
            // The prefix is the date as yyyy-MM-dd plus "_". createTempFile adds a unique number
            // and the ".jpg" suffix.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd")
                    .format(new Date());
            String imageFileName = timeStamp + "_";

            // App-specific external pictures folder. If it is null, File.createTempFile uses the
            // system temp directory.
            File storageDir = getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES);

            answer = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            // Save a file: path for use with ACTION_VIEW intents
            AppConstants.photoFileName = answer.getName();
            // reportPath is where loadCapturedImage reads the photo and what delete removes.
            reportPath = answer.getAbsolutePath();
            reportName = answer.getName();

        } catch (Exception ex) {
        }
        // Returns null on any failure, and openCamera then skips launching the camera.
        return answer;
    }

    /**
     * Enable/disable report attachment buttons of this
     * activity based given flag.
     */
    public final void setReportButtonsEnabled(boolean flag) {
        // Applies the same state to all three add buttons.
        setReportButtonState(flag, (ImageView)
                findViewById(R.id.raise_report_add_camera));
        setReportButtonState(flag, (ImageView)
                findViewById(R.id.raise_report_add_gal));
        setReportButtonState(flag, (ImageView)
                findViewById(R.id.raise_report_add_pdf));
    }

    /**
     * Upon employee details load error...
     * <p>Remove the employee details fetch fragment.</p>
     */
    @Override
    public void onEmployeeLoadCancelled() {
        // Only the fragment is removed; any employee progress dialog is left as it is.
        removeEmployeeFragment();
    }

    /**
     * Open gallery
     */
    public final void openGallery() {
        Intent i = new Intent();
        // Only JPEG images are offered, matching the "jpg" check in onActivityResult.
        i.setType("image/jpeg");
        i.setAction(Intent.ACTION_PICK);
        // Request code 2 sends the result to the gallery branch of onActivityResult.
        startActivityForResult(Intent.createChooser(i, getString(R.string
                .photo_select_gallery)), 2);
    }

    /**
     * Dismiss the progress dialog
     */
    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field makes a second call do nothing.
            progressDialog = null;
        }
    }

    /**
     * To load captured image in activity on Ok button
     */
    public final void loadCapturedImage() {

        try {
            // Marks the attachment as a camera JPEG before decoding.
            reportType = "jpg";
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null for a missing or unreadable file. setReportBitmap then hides
            // the preview but still disables the add buttons.
            Bitmap bitmap = BitmapFactory.decodeFile(reportPath, options);
            setReportBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create a chooser intent to select pdf.
     * <p/>
     * Lists the local apps that handle PDF files, leaving out
     * a few Google apps and the system documents UI.
     */
    public final void openPdfPicker() {
        // Each listed app gets its own intent aimed at its package. The first becomes the chooser
        // target and the rest are added as initial intents; with none listed, the plain pick
        // intent is the target.
        ArrayList<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent();
        pickIntent.setType("application/pdf");
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
        // EXTRA_LOCAL_ONLY asks handlers to return only data already on the device.
        pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(pickIntent, 0);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Four named packages, the system documents UI among them, are left out of the list.
            if (packageName.equals("com.google.android.apps.docs")
                    || packageName.equals("com.google.android.apps.photos")
                    || packageName.equals("com.google.android.apps.plus")
                    || packageName.equals("com.android.documentsui")) {
                continue;
            }

            Intent intent = new Intent();
            intent.setType("application/pdf");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setPackage(packageName);

            intentList.add(intent);
        }

        // With three remaining apps A, B and C, A's intent becomes the chooser target and B and C
        // become initial intents.
        Intent chooserIntent = Intent.createChooser(intentList.isEmpty() ? pickIntent : intentList.remove(0),
                getString(R.string.pdf_select));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                intentList.toArray(new Parcelable[intentList.size()]));
        // Request code 3 sends the result to the PDF branch of onActivityResult.
        startActivityForResult(chooserIntent, 3);
    }

    /**
     * Upon description load error...
     * <p>Remove the description list fetch fragment.</p>
     */
    @Override
    public void onDescriptionLoadCancelled() {
        // Removing the fragment also clears descDialogPending.
        removeDescriptionFragment();
    }

    /**
     * toggle visibility of 'not working' fields when
     * working status value is changed
     */
    public final void updateWorkingFields() {
        // If neither button is checked, visibility is left unchanged.
        if (workingYesButton.isChecked()) {
            findViewById(R.id.raise_not_working_label).setVisibility(View.GONE);
            findViewById(R.id.raise_not_working_value).setVisibility(View.GONE);
        } else if (workingNoButton.isChecked()) {
            findViewById(R.id.raise_not_working_label).setVisibility(View.VISIBLE);
            findViewById(R.id.raise_not_working_value).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Showing the status of save in alert dialog
     */
    @Override
    public void showSaveResult(JSONObject json, boolean error) {
        // Cleared first, so a new save is possible even if building the message throws.
        saving = false;
        String alertmsgstr = "";
        String alerttitlestr = "";


        if (!error) {
            try {
                // On success, the dialog body comes from AppUtils.getErrorMessage applied to the
                // response JSON.
                alertmsgstr = AppUtils.getErrorMessage(json);
                alerttitlestr = json.getString("MSG");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (error) {
            String errorstr = "";
            try {
                // On error, the "MSG" value is shown. A null or malformed response is caught, and
                // an empty message is shown.
                errorstr = json.getString("MSG");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            AppUtils.showMessageDialog(this, this.getString(R.string.error), errorstr);
        } else {
            // A fixed HTML title rendered through fromHtml.
            String title="<font color='blue'><b> Request Registered!!!</b></font>";
            new AlertDialog.Builder(this)
                    .setTitle(AppUtils.fromHtml(String.format(title)))
                    .setMessage(AppUtils.fromHtml(alertmsgstr))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.btn_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent complaintRaiseResultIntent = new Intent();
                                    complaintRaiseResultIntent.putExtra("complaint.raise.result",
                                            true);
                                    // Returns result code 986 with "complaint.raise.result" set to
                                    // true, then finishes. This happens only after the user
                                    // presses Ok.
                                    setResult(986, complaintRaiseResultIntent);
                                    ERA.this.finish();
                                }
                            })
                    .show();
        }
        // The fragment is removed and progress dismissed after the result dialog is built, on both
        // paths.
        removeSaveFragment();
        dismissProgress();
    }

    /**
     * Presents a non-cancellable progress dialog to user to wait for fetching data
     */
    public final void showProgress(String message) {
        // The field holds only the latest dialog. dismissProgress closes whichever one is stored.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Upon save data error...
     * <p>Remove the complaint save fragment</p>
     */
    @Override
    public void onSaveCancelled() {
        // The dialog is dismissed here; removeSaveFragment clears saving.
        dismissProgress();
        removeSaveFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching stops the session handler from calling updateUi on a destroyed activity.
        SessionHandler.getInstance().detachListener(this);
        if (null != progressDialog && progressDialog.isShowing()) {
            // Dismisses a dialog still showing, so its window is not left attached to a finished
            // activity.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shared AppConstants flags are reset when leaving the screen. onStart and onResume set
        // debugEnabled back to true.
        AppConstants.debugEnabled = false;
        AppConstants.retryCount = 0;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after onRestoreInstanceState, so the not-working fields match the
        // restored radio state.
        updateWorkingFields();
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Handle camera and storage permission results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 101 is the storage request. A grant reopens the gallery or PDF picker according
            // to reportSource.
            case 101: {
                // A denied or empty result does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (reportSource == FileSource.GALLERY_IMAGE) {
                        openGallery();
                    } else if (reportSource == FileSource.FILE_PDF) {
                        openPdfPicker();
                    }
                }
                return;
            }
            // Code 102 is the camera request. A grant opens the camera only if the camera was the
            // chosen source.
            case 102: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (reportSource == FileSource.CAMERA_IMAGE) {
                        openCamera();
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Each key matches one written in onSaveInstanceState. Most keys are resource id
            // values turned into strings.
            AppUtils.restoreSpinner(this, savedInstanceState, complaintSpinner,
                    R.id.raise_complaint_desc,
                    R.layout.spinner_item);
            notWorkingDateView.setText(savedInstanceState
                    .getCharSequence(String.valueOf(R.id.raise_not_working_date)));
            notWorkingTimeView.setText(savedInstanceState
                    .getCharSequence(String.valueOf(R.id.raise_not_working_time)));
            // Uses the same literal key that onSaveInstanceState writes for the preview's
            // visibility.
            reportView.setVisibility(savedInstanceState
                    .getBoolean("2131231431") ? View.VISIBLE : View
                    .GONE);
            // The preview bitmap comes back from the bundle. reportPath, reportName and
            // reportNameView are not restored.
            reportView.setImageBitmap((Bitmap) savedInstanceState
                    .getParcelable(getString(R.string.image)
                            + R.id.raise_img_report_view));
            reportDeleteButton.setVisibility(savedInstanceState
                    .getBoolean(String.valueOf(R.id.raise_report_delete))
                    ? View.VISIBLE : View
                    .GONE);
            // The key strings come from resources, matching those used when saving.
            userId = savedInstanceState.getString(getString(R.string.uId));
            storeCode = savedInstanceState.getInt(getString(R.string.storeCode));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching again here lets expiry reach this screen after another screen held the
        // listener.
        SessionHandler.getInstance().attachListener(this);
        AppConstants.debugEnabled = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The spinner's state goes into the bundle through AppUtils.saveSpinner under the
        // spinner's id.
        AppUtils.saveSpinner(outState,
                complaintSpinner,
                R.id.raise_complaint_desc);
        outState.putCharSequence(
                String.valueOf(R.id.raise_not_working_date),
                notWorkingDateView.getText());
        outState.putCharSequence(
                String.valueOf(R.id.raise_not_working_time),
                notWorkingTimeView.getText());
        outState.putCharSequence(getString(R.string.uId),
                userId);
        outState.putInt(getString(R.string.storeCode),
                storeCode);
        outState.putBoolean(
                "2131231431",
                reportView.getVisibility() == View.VISIBLE);
        // The cast assumes the drawable is a BitmapDrawable or null, which is what setReportBitmap
        // and delete leave there.
        BitmapDrawable drawable = (BitmapDrawable) reportView
                .getDrawable();
        Bitmap image = null;
        if (drawable != null) {
            image = drawable.getBitmap();
        }
        // The preview bitmap goes into the bundle itself, so its size adds to the saved state.
        outState.putParcelable(getString(R.string.image) +
                        R.id.raise_img_report_view,
                image);
        outState.putBoolean(
                String.valueOf(R.id.raise_report_delete),
                reportDeleteButton.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the shared debug flag that onPause clears.
        AppConstants.debugEnabled = true;
    }

    /**
     * Shows a non-cancellable progress dialog to notify employee details fetch
     */
    @Override
    public void onEmployeeLoadStarted() {
        // The employee dialog is shown without a pending flag, so a recreation does not show it
        // again.
        showProgress(getString(R.string.raise_dialog_emp_list));
    }

    /**
     * Set the chosen time
     */
    @Override
    public void onTimeChosen(String time) {
        // The chosen time is applied only when timeField's ordinal is 6. Any other value ignores
        // the result.
        if (timeField.ordinal() == 6) {
            notWorkingTimeView.setText(time);
        }
    }

    /**
     * Set the chosen date
     */
    @Override
    public void onDateChosen(String date) {
        // The chosen date is applied only when dateField's ordinal is 6. Any other value ignores
        // the result.
        if (dateField.ordinal() == 6) {
            notWorkingDateView.setText(date);
        }
    }
}
