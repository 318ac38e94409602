/*
 * Shows a unit's motor log as daily calendar events and exports a chosen date range as a PDF
 * report. On each resume the cached JSON log is read from shared preferences and turned into two
 * events per day, electricity time and motor run time; picking an event opens MotorLogGraph for
 * that day. The print menu item checks the storage permission, opens a from/to date dialog,
 * expands the range into a day list, fetches the report with Volley and writes it as a table into
 * Downloads. Steps share state through fields: motorLogResponse feeds the calendar, while
 * allDatesArrayList, urlResponse and the two date fields feed createPdf, so findDate must fill the
 * day list before the request is sent.
 */
package com.syrorel.mconproject.logReport;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.github.tibolte.agendacalendarview.CalendarPickerController;
import com.github.tibolte.agendacalendarview.models.BaseCalendarEvent;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.models.DayItem;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.syrorel.mconproject.GettingData;
import com.syrorel.mconproject.JavaBean;
import com.syrorel.mconproject.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the calendar's picker controller, so it receives day, event and scroll callbacks from
 * AgendaCalendarView.
 */
public class MotorLog extends AppCompatActivity implements CalendarPickerController {

    /**
     * Rebuilt on every resume; each parsed log day adds two entries to it.
     */
    private List<CalendarEvent> eventList;
    private AgendaCalendarView mAgendaCalendarView;
    private ProgressDialog progressDialog;
    /**
     * The from/to date dialog; it is kept so lifecycle callbacks and previewPdf can close it.
     */
    Dialog dateSelection;
    private String unitId, getIpAddress, urlResponse;
    /**
     * Set from the activity layout in onCreate, then replaced by the dialog's own fields in
     * pdfDialog, which motorLogUrl and createPdf read.
     */
    EditText fromDateET, toDateET;
    /**
     * Cached log JSON for this unit, or "empty" when nothing is stored.
     */
    private String motorLogResponse;
    Boolean phaseSensing;
    /**
     * Report days as yyyy-MM-dd keys, one PDF row each, filled by findDate.
     */
    private ArrayList<String> allDatesArrayList;
    DatePickerDialog datePickerDialog;
    private String fieldName;
    /**
     * Created afresh for each report; its column count depends on phaseSensing.
     */
    PdfPTable table;
    private File pdfFile;
    /**
     * Request code that onRequestPermissionsResult matches to tell the storage request apart.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor_log);

        mAgendaCalendarView = findViewById(R.id.agenda_calendar_view);
        fromDateET = findViewById(R.id.fromDateId);
        toDateET = findViewById(R.id.toDateId);

        // requireNonNull makes a missing action bar fail here rather than later.
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        setTitle("Motor Log");
        progressDialog = new ProgressDialog(MotorLog.this);
        // Unit, field, server address and phase mode are read once and reused by the calendar, the
        // request URL and the PDF.
        unitId = JavaBean.getUnitID();
        fieldName = JavaBean.getFieldName();
        getIpAddress = JavaBean.getIpAddress(this);
        phaseSensing = JavaBean.isPhaseSensing();
        allDatesArrayList = new ArrayList<>();
    }

    /**
     * Must run after getResponse, since motorLogResponse is read here and a null value would throw
     * on equals.
     */
    private void initializeCalender() {
        final Calendar minDate = Calendar.getInstance();
        final Calendar maxDate = Calendar.getInstance();
        Calendar currentDate = Calendar.getInstance();

        // Calendar is lenient, so a day-of-month below 1 rolls back into the previous month; on
        // the 3rd, minDate lands 7 days earlier, in the prior month.
        minDate.set(Calendar.DATE, (currentDate.get(Calendar.DATE) - 7));
        // Adds as many days as the current day-of-month number, so on the 10th the range ends 10
        // days ahead.
        maxDate.add(Calendar.DATE, (currentDate.get(Calendar.DATE)));
        eventList = new ArrayList<>();
        // Only logs a separator; events are built the same way whether or not a log is cached.
        if (!motorLogResponse.equals("empty")) {
            print("====================");
        }
        fillEventList();
        mAgendaCalendarView.init(eventList, minDate, maxDate, Locale.getDefault(), this);
        mAgendaCalendarView.addEventRenderer(new DrawableEventRenderer());
    }

    /**
     * Reads the "log" array, where each entry holds dt1 as yyyy-MM-dd and each runtime field as
     * "electricity-run" times in hours.minutes.
     */
    private void fillEventList() {
        JSONArray jsonArray = new JSONArray();
        int logListLength = 0;
        // If the text is not valid JSON, such as the "empty" default, the catch leaves the length
        // at 0 and no events are added.
        try {
            JSONObject jsonObject = new JSONObject(motorLogResponse);
            jsonArray = jsonObject.getJSONArray("log");
            logListLength = jsonArray.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int logListPos = 0; logListPos < logListLength; logListPos++) {
            try {
                JSONObject logListObj = jsonArray.getJSONObject(logListPos);
                String date = logListObj.getString("dt1");
                String phase3Time = logListObj.getString("ph3_runtime");
                String phase2Time = logListObj.getString("ph2_runtime");
                // A value like "2.30-1.15" splits into electricity time 2.30 and run time 1.15.
                String phase3ElecTime = phase3Time.split("-")[0];
                String phase3RunTime = phase3Time.split("-")[1];
                String phase2ElecTime = phase2Time.split("-")[0];
                String phase2RunTime = phase2Time.split("-")[1];
                String totalElecTime = addTwoTime(phase3ElecTime, phase2ElecTime);
                String totalRunTime = addTwoTime(phase3RunTime, phase2RunTime);
                // In phase-sensing mode the totals are the 3-phase times alone, with the dot
                // turned into a colon, so "2.30" shows as "2:30"; this reads JavaBean again rather
                // than the phaseSensing field.
                if (JavaBean.isPhaseSensing()) {
                    totalElecTime = phase3ElecTime.replace(".", ":");
                    totalRunTime = phase3RunTime.replace(".", ":");
                }
                String[] logDate = date.split("-");
                // Start and end share the log day and keep the current hour; the events are
                // flagged all-day, so only the date matters.
                Calendar startTime1 = Calendar.getInstance();
                Calendar endTime1 = Calendar.getInstance();
                startTime1.set(Calendar.DATE, Integer.parseInt(logDate[2]));
                startTime1.set(Calendar.MONTH, Integer.parseInt(logDate[1]) - 1);
                startTime1.set(Calendar.MINUTE, 0);
                startTime1.set(Calendar.YEAR, Integer.parseInt(logDate[0]));
                endTime1.set(Calendar.DATE, Integer.parseInt(logDate[2]));
                endTime1.set(Calendar.MONTH, Integer.parseInt(logDate[1]) - 1);
                endTime1.set(Calendar.MINUTE, 0);
                endTime1.set(Calendar.YEAR, Integer.parseInt(logDate[0]));
                BaseCalendarEvent event1 = new BaseCalendarEvent("Electricity available time", "", totalElecTime +
                        " mins", ContextCompat.getColor(this, R.color.blue_dark), startTime1, endTime1, true);
                BaseCalendarEvent event2 = new BaseCalendarEvent("Motor run time", "", totalRunTime +
                        " mins", ContextCompat.getColor(this, R.color.green_dark), startTime1, endTime1, true);
                // Each day gets both events in this order, electricity first.
                eventList.add(event1);
                eventList.add(event2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds hours and minutes separately, then lets carryMinutes carry extra minutes into hours. The
     * part after the dot is read as whole minutes, so "1.5" means 1 h 5 min, not 1 h 30. For
     * example, "1.45" + "0.30" gives hour 1 and min 75, which becomes 2 hours 15 minutes.
     */
    String addTwoTime(String time1, String time2) {
        String[] timeArr1 = time1.split("\\.");
        String[] timeArr2 = time2.split("\\.");
        int hour = Integer.parseInt(timeArr1[0]) + Integer.parseInt(timeArr2[0]);
        int min = Integer.parseInt(timeArr1[1]) + Integer.parseInt(timeArr2[1]);
        return carryMinutes(hour, min);
    }

    /**
     * Converts to seconds and back so minutes above 59 move into hours; hour 0 with 130 minutes
     * gives 7800 seconds, which yields "02:10". Hours are not wrapped at 24.
     */
    String carryMinutes(int hour, int min) {
        int totalSeconds = (hour * 60 + min) * 60;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        return GettingData.numberFormatTwo(hours) + ":" + GettingData.numberFormatTwo(minutes);
    }

    @Override
    public void onDaySelected(DayItem dayItem) {
    }

    /**
     * Reads the date from the event's string form as its second comma-separated field and hands it
     * to MotorLogGraph; the calendar's "No events" placeholder is ignored.
     */
    @Override
    public void onEventSelected(CalendarEvent event) {
        if (!String.valueOf(event).contains("No events")) {
            String eventDate = String.valueOf(event).split(",")[1];
            Intent intent = new Intent(this, MotorLogGraph.class);
            intent.putExtra("date", eventDate);
            startActivity(intent);
        }
    }

    /**
     * Shows the month being scrolled to as the action bar title.
     */
    @Override
    public void onScrollToDate(Calendar calendar) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()));
        }
    }

    /**
     * Reads from the "LoginFile" preferences under a key of unitId plus "motorLog"; "empty" stands
     * for no cached log.
     */
    private void getResponse() {
        SharedPreferences sharedpreferences = getSharedPreferences("LoginFile", MODE_PRIVATE);
        motorLogResponse = sharedpreferences.getString(unitId + "motorLog", "empty");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.print_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up arrow closes the screen; the print item starts the chain of permission check, date
     * dialog, request and PDF.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.printID:
                checkPermission();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the from/to date dialog; the date fields only exist once the dialog is shown, so they
     * are looked up after show().
     */
    private void pdfDialog() {
        final View view = getLayoutInflater().inflate(R.layout.date_selection, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MotorLog.this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The toast covers only both fields empty; with just one empty, motorLogUrl's own
                // check makes the click do nothing.
                if (fromDateET.getText().toString().isEmpty() && toDateET.getText().toString().isEmpty()) {
                    Toast.makeText(MotorLog.this, "Please enter date", Toast.LENGTH_SHORT).show();
                } else {
                    motorLogUrl();
                }
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(view);
        dateSelection = builder.create();
        dateSelection.show();
        // Replacing the fields means motorLogUrl and createPdf read the dates typed into this
        // dialog.
        fromDateET = dateSelection.findViewById(R.id.fromDateId);
        toDateET = dateSelection.findViewById(R.id.toDateId);
        fromDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFromAndToDate(fromDateET);
            }
        });
        toDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFromAndToDate(toDateET);
            }
        });
    }

    /**
     * Entered dates are dd/MM/yyyy; the server takes yyyy-MM-dd, so both are converted before the
     * URL is built.
     */
    public void motorLogUrl() {
        String fromDate = fromDateET.getText().toString();
        String toDate = toDateET.getText().toString();
        if (!fromDate.isEmpty() && !toDate.isEmpty()) {
            fromDate = changeFormat(fromDate, "dd/MM/yyyy", "yyyy-MM-dd");
            toDate = changeFormat(toDate, "dd/MM/yyyy", "yyyy-MM-dd");
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            long differenceInDays = 0;
            try {
                Date fromDateCheck = myFormat.parse(fromDate);
                Date toTimeCheck = myFormat.parse(toDate);
                // To minus from in whole days, so the same date on both sides gives 0 and is
                // accepted.
                differenceInDays = dateTimeDifference(toTimeCheck, fromDateCheck);
                if (differenceInDays >= 0) {
                    // The endpoint and query parameters are appended directly to the stored server
                    // address.
                    String responseURL = getIpAddress + "cal_report" + "&serial_no=" + unitId + "&from=" + fromDate + "&to=" + toDate;
                    // Uses the original dd/MM/yyyy text, and runs before the request so the day
                    // list is ready when the response reaches createPdf.
                    findDate(fromDateET.getText().toString(), toDateET.getText().toString());
                    makeServiceCall(responseURL);
                    // The progress dialog is dismissed in the error listener, by createPdf when
                    // the report cannot be written or, on success, by previewPdf.
                    createProgressDialog();
                } else {
                    Toast.makeText(this, " From date should be less than To date", Toast.LENGTH_SHORT).show();
                }
                print("differenceInDays" + differenceInDays);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Integer division drops partial days, so a gap of 36 hours counts as 1 day.
     */
    private long dateTimeDifference(Date startDate, Date endDate) {
        long diff = startDate.getTime() - endDate.getTime();
        return diff / (24 * 60 * 60 * 1000);
    }

    /**
     * Not cancelable, so it stays up until one of the paths listed in motorLogUrl closes it.
     */
    void createProgressDialog() {
        progressDialog.setTitle("Loading..");
        progressDialog.setMessage("please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Sends one GET request; the response is stored in urlResponse for createPdf.
     */
    private void makeServiceCall(String responseURL) {
        print("url" + responseURL);
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, responseURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        urlResponse = response;
                        print(response);
                        // The PDF is built only while the device reports a network connection.
                        if (GettingData.isNetworkConnected(MotorLog.this)) {
                            createPdf();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
        // A new queue is made for each call and stopped once its request has finished.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    /**
     * With the storage permission already granted the date dialog opens at once; otherwise, on API
     * 23 and above, the permission is requested and onRequestPermissionsResult continues.
     */
    private void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_ASK_PERMISSIONS);
                    return;
                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        } else {
            pdfDialog();
        }
    }

    /**
     * Builds the PDF from urlResponse and allDatesArrayList, then hands off to previewPdf; any
     * failure lands in the final catch, which closes the progress dialog and shows a toast.
     */
    private void createPdf() {
        // A field named "North Field" gives a file like "NorthField_yyyyMMdd_HHmmss.pdf" once
        // spaces are removed below.
        String fileName = fieldName + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        fileName = fileName.replace(" ", "");
        if (android.os.Build.VERSION.SDK_INT >= 10) {
            pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                    "/" + fileName + ".pdf");
        } else {
            pdfFile = new File(Environment.getExternalStorageDirectory().getPath(), "/" + fileName + ".pdf");
        }
        // try-with-resources closes the output stream even when building the document throws.
        try (FileOutputStream fOut = new FileOutputStream(pdfFile)) {
            print("AbsolutePath => " + pdfFile);
            // A4 page with 50-point margins on every side.
            Document document = new Document(PageSize.A4, 50, 50, 50, 50);
            PdfWriter.getInstance(document, fOut);
            document.open();
            // The logo is re-encoded as PNG bytes so iText can load it, then drawn at 180 by 120
            // points.
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            Image myImg = Image.getInstance(outputStream.toByteArray());
            myImg.setAlignment(Image.MIDDLE);
            myImg.scaleAbsolute(180f, 120f);
            document.add(myImg);
            Paragraph paragraphField = new Paragraph();
            paragraphField.setAlignment(Paragraph.ALIGN_CENTER);
            paragraphField.setSpacingBefore(10f);
            paragraphField.setSpacingAfter(10f);
            paragraphField.add(fieldName);
            document.add(paragraphField);
            Paragraph paragraphDate = new Paragraph();
            paragraphDate.setIndentationLeft(50);
            paragraphDate.add("From Date: " + fromDateET.getText().toString());
            paragraphDate.add("\b\b\bTo Date: " + toDateET.getText().toString());
            document.add(paragraphDate);
            // The header count must match the cells added per row: 7 here, because rows skip the
            // two 2-phase cells in this mode, and 9 otherwise.
            if (phaseSensing) {
                table = new PdfPTable(7);
                table.setSpacingBefore(25);
                table.setSpacingAfter(25);
                table.addCell("#");
                table.addCell("Date");
                table.addCell("3 Phase Electricity Time");
                table.addCell("3 Phase Motor RunTime");
                table.addCell("Total Electricity Time");
                table.addCell("Total RunTime");
                table.addCell("kWh");
            } else {
                table = new PdfPTable(9);
                table.setSpacingBefore(25);
                table.setSpacingAfter(25);
                table.addCell("#");
                table.addCell("Date");
                table.addCell("3 Phase Electricity Time");
                table.addCell("3 Phase Motor RunTime");
                table.addCell("2 Phase Electricity Time");
                table.addCell("2 Phase Motor RunTime");
                table.addCell("Total Electricity Time");
                table.addCell("Total RunTime");
                table.addCell("kWh");
            }
            String totalTime, totalRunTime, totalKw, Ph3RunTime, Ph3ElecTime, Ph2ElecTime, Ph2RunTime;
            try {
                JSONObject jsonObj = new JSONObject(urlResponse);
                // A response with a "status" key is treated as no data; the PDF is still written,
                // holding only the header row.
                if (jsonObj.has("status")) {
                    String status = jsonObj.getString("status");
                    if (status == null || TextUtils.equals(status, "null")) {
                        GettingData.toastMsg(this, "No data available..!!");
                    }
                } else {
                    // One row per requested day, in range order, keyed by yyyy-MM-dd in the
                    // response object.
                    for (int list = 0; list < allDatesArrayList.size(); list++) {
                        if (jsonObj.has(allDatesArrayList.get(list))) {
                            JSONObject logListObj = jsonObj.getJSONObject(allDatesArrayList.get(list));
                            Ph3ElecTime = logListObj.getString("3ph_pow");
                            Ph3RunTime = logListObj.getString("3ph_mot");
                            Ph2ElecTime = logListObj.getString("2ph_pow");
                            Ph2RunTime = logListObj.getString("2ph_mot");
                            totalTime = logListObj.getString("pow");
                            totalRunTime = logListObj.getString("mot");
                            totalKw = logListObj.getString("kw");
                        } else {
                            // Days missing from the response still get a row, with "-" in every
                            // data cell.
                            Ph3ElecTime = Ph3RunTime = Ph2ElecTime = Ph2RunTime = totalTime = totalRunTime = totalKw = "-";
                        }
                        table.addCell("" + (list + 1));
                        // Row dates are shortened to dd/MM/yy, so a yyyy-MM-dd key ending in year
                        // 25 becomes .../25.
                        table.addCell(changeFormat(allDatesArrayList.get(list), "yyyy-MM-dd", "dd/MM/yy"));
                        table.addCell(Ph3ElecTime);
                        table.addCell(Ph3RunTime);
                        if (!phaseSensing) {
                            table.addCell(Ph2ElecTime);
                            table.addCell(Ph2RunTime);
                        }
                        table.addCell(totalTime);
                        table.addCell(totalRunTime);
                        table.addCell(totalKw);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Rethrown so the outer catch closes the progress dialog and reports the failure.
                throw e;
            }
            document.add(table);
            Paragraph paragraphAuthorized = new Paragraph();
            paragraphAuthorized.add("Authorized Signature");
            paragraphAuthorized.setIndentationRight(50);
            paragraphAuthorized.setAlignment(Paragraph.ALIGN_RIGHT);
            document.add(paragraphAuthorized);
            document.close();
            previewPdf(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            print("previewPdf => " + e);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            GettingData.toastMsg(this, "Unable to save the report..!!");
        }
    }

    /**
     * Expands an inclusive dd/MM/yyyy range into yyyy-MM-dd keys; a three-day range yields three
     * keys.
     */
    private void findDate(String date1, String date2) {
        allDatesArrayList.clear();
        Date date = null;
        List<Date> dates = new ArrayList<>();
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date fromDate = null, toDate = null;
        try {
            fromDate = formatter.parse(date1);
            toDate = formatter.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A date that failed to parse stops here with an exception instead of producing an empty
        // list.
        Objects.requireNonNull(toDate);
        long toLong = toDate.getTime();
        long fromLong = fromDate.getTime();
        // Steps by a fixed 24 hours in milliseconds starting from the from date's midnight.
        long oneDay = 86400000;
        for (long i = fromLong; i <= toLong; i = i + oneDay)
            dates.add(new Date(i));
        for (int j = 0; j < dates.size(); j++) {
            date = dates.get(j);
            String text = formatter.format(date);
            // Formatting to text and then converting gives the yyyy-MM-dd key form that createPdf
            // looks up.
            allDatesArrayList.add(changeFormat(text, "dd/MM/yyyy", "yyyy-MM-dd"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only the first result is checked, since the request asks for a single
                // permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pdfDialog();
                } else {
                    GettingData.toastMsg(this, "WRITE_EXTERNAL Permission Denied");
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Closes the date dialog and progress dialog before the success message; the file name is not
     * used here.
     */
    private void previewPdf(String fileName) {
        if (dateSelection != null) {
            dateSelection.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showAlert();
    }

    /**
     * Re-formats a date string from fromPattern to toPattern. Returns null if the input does not
     * match fromPattern.
     */
    private String changeFormat(String date, String fromPattern, String toPattern) {
        SimpleDateFormat input = new SimpleDateFormat(fromPattern);
        SimpleDateFormat output = new SimpleDateFormat(toPattern);
        Date parsedDate = null;
        try {
            parsedDate = input.parse(date);
            date = output.format(parsedDate);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Not cancelable, so the user must press OK, which restarts the screen with its original
     * intent and reloads the calendar from the cache.
     */
    void showAlert() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("File downloaded successfully please check in downloads");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                startActivity(getIntent());
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dateSelection != null) {
            dateSelection.dismiss();
        }
    }

    /**
     * Dialogs are closed when the screen leaves the foreground so they are not left attached to a
     * paused activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        if (dateSelection != null) {
            dateSelection.cancel();
        }
    }

    /**
     * Reloading here means the calendar reflects the latest cached log each time the screen comes
     * back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getResponse();
        initializeCalender();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dateSelection != null) {
            dateSelection.cancel();
        }
    }

    private void print(String s) {
        Log.d("motorLog", s);
    }

    /**
     * Opens a date picker prefilled from the field's dd/MM/yyyy text, or today when the field is
     * empty; "05/03/yyyy" sets month index 2, because the picker counts months from 0.
     */
    private void getFromAndToDate(final TextView textView) {
        Calendar newCalendar = Calendar.getInstance();
        String[] textViewDate;
        int mYear, mMonth, mDay;
        String fieldDate = textView.getText().toString();
        if (fieldDate.isEmpty()) {
            mYear = newCalendar.get(Calendar.YEAR);
            mMonth = newCalendar.get(Calendar.MONTH);
            mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        } else {
            textViewDate = fieldDate.split("/");
            mYear = Integer.parseInt(textViewDate[2]);
            mMonth = Integer.parseInt(textViewDate[1]) - 1;
            mDay = Integer.parseInt(textViewDate[0]);
        }

        datePickerDialog = new DatePickerDialog(this, R.style.DialogTheme,
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The picker month is 0-based, so 1 is added before padding; month index 2
                        // becomes "03".
                        String month = GettingData.numberFormatTwo(monthOfYear + 1);
                        String day = GettingData.numberFormatTwo(dayOfMonth);
                        String date = day + "/" + month + "/" + year;
                        textView.setText(date);
                    }

                }, mYear, mMonth, mDay);

        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                datePickerDialog.dismiss();
            }
        });
        // The picker can only be closed through its buttons.
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();
        // No date after now can be picked.
        datePickerDialog.getDatePicker().setMaxDate(newCalendar.getTimeInMillis());
        // Only the last 30 days can be picked
        Date minDate = new Date(System.currentTimeMillis() - ((long) 30 * 24 * 60 * 60 * 1000));
        datePickerDialog.getDatePicker().setMinDate(minDate.getTime());

        // Buttons are only available after show(), so their colours are set here.
        datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    }
}
