/*
 * Static helpers shared by the app's screens: they format and convert date/time strings between
 * patterns, zero-pad numbers, check connectivity, show toasts and alerts, and open picker dialogs
 * that write their result into an EditText. Most methods are stateless and build a new formatter
 * on each call. The exception is the static valueAndDecimal field, which the number picker's
 * button handler rewrites on every click. Most date parsers catch ParseException, print it and
 * return null. twelveTo24Hours instead throws to its caller. Picker results arrive later through
 * dialog callbacks, not as return values.
 */
package com.syrorel.mconproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class GettingData {

    /**
     * Returns true only when an active network exists and reports itself connected and available;
     * a null NetworkInfo (no active network) short-circuits to false before any call on it.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null &&
                networkInfo.isConnected() &&
                networkInfo.isConnected() &&
                networkInfo.isAvailable();
    }

    /**
     * Current device time in the default zone, formatted "yyyy-MM-dd HH:mm:ss" with the default
     * locale.
     */
    public static String dateTime() {
        String CurrentTime = null;
        SimpleDateFormat DateClass1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        CurrentTime = DateClass1.format(new Date());
        return CurrentTime;
    }

    /**
     * Shows the custom toast_layout view pinned to the top edge at full width for the long
     * duration.
     */
    public static void toastMsg(Activity activity, String message) {
        LayoutInflater inflater = activity.getLayoutInflater();

        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) activity.findViewById(R.id.toastLLID));
        TextView textMessage = layout.findViewById(R.id.toastMsgTVID);
        // setHeight takes pixels, so the 130 is not scaled for screen density.
        textMessage.setHeight(130);
        textMessage.setText(message);
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Splits the millisecond gap into whole days, hours and minutes by repeated division and
     * remainder; e.g. a gap of 90,061,000 ms gives 1 day, remainder 3,661,000 gives 1 hour,
     * remainder 61,000 gives 1 minute, remainder 1,000 gives 1 second, returning "1-1-1".
     */
    public static String dateTimeDifference(Date dateStart, Date dateStop) {

        //milliseconds
        long different = dateStop.getTime() - dateStart.getTime();
        // 86,400,000 still fits in an int, so the int multiplication does not overflow before
        // widening to long.
        long daysInMilli = 1000 * 60 * 60 * 24;

        long days = different / daysInMilli;
        different = different % daysInMilli;
        long hours = different / (1000 * 60 * 60);
        different = different % (1000 * 60 * 60);
        long minutes = different / (1000 * 60);
        different = different % (1000 * 60);
        long seconds = different / 1000;

        // Each part is made positive, so a stop before start yields the same string as the reverse
        // order; seconds are printed but left out of the returned value.
        String value = Math.abs(Integer.parseInt(String.valueOf(days))) + "-" + Math.abs(Integer.parseInt(String.valueOf(hours))) + "-" + Math.abs(Integer.parseInt(String.valueOf(minutes)));

        System.out.printf(
                "%d days, %d hours, %d minutes, %d seconds%n",
                Math.abs(days),
                Math.abs(hours),
                Math.abs(minutes),
                seconds);
        return value;
    }

    /**
     * DecimalFormat pads but never truncates: 7 becomes "07", 123 stays "123", and -5 becomes
     * "-05".
     */
    public static String numberFormatTwo(int value) {
        DecimalFormat formatter = new DecimalFormat("00");
        String str = formatter.format(value);
        return str;
    }

    /**
     * Current date only, as "yyyy-MM-dd" in the default zone.
     */
    public static String getDate(){
        SimpleDateFormat DateClass1 = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        String CurrentTime = DateClass1.format(new Date());
        return CurrentTime;
    }

    /**
     * Pads to at least three digits, e.g. 42 becomes "042".
     */
    public static String numberFormatThree(int value){
        DecimalFormat formatter = new DecimalFormat("000");
        String str = formatter.format(value);
        return str;
    }

    /**
     * Pads to at least four digits, e.g. 42 becomes "0042".
     */
    public static String numberFormatFour(int value){
        DecimalFormat formatter = new DecimalFormat("0000");
        String str = formatter.format(value);
        return str;
    }

    /**
     * Pads to at least six digits, e.g. 42 becomes "000042".
     */
    public static String numberFormatSix(int value){
        DecimalFormat formatter = new DecimalFormat("000000");
        String str = formatter.format(value);
        return str;
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string for display, choosing 24-hour or 12-hour output
     * from the "24Hours" setting in the "LoginFile" preferences; a missing setting counts as
     * "enable". Returns null when the input does not parse.
     */
    public static String timeConversion24To12(Context ctx, String td){
        String strDate = null;

        String _24hours = ctx.getSharedPreferences("LoginFile", Context.MODE_PRIVATE).getString("24Hours", "enable");
        if (_24hours.equals("enable")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yy");
            try {
                Date date = dateFormat.parse(td);
                strDate = displayFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm:ss aa dd/MM/yy");
            try {
                Date date = dateFormat.parse(td);
                strDate = displayFormat.format(date);
                // Forces the AM/PM marker to upper case whatever case the locale gives it; e.g. a
                // 14:05:09 input ends as "02:05:09 PM" followed by the date.
                strDate = strDate.toUpperCase(Locale.ROOT);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return strDate;
    }

    /**
     * Tries a connection only when a network is up, and only if one is not already open; any
     * exception is printed and swallowed so callers at startup never see it.
     */
    public static void checkMqttConnectionOnStart(Context ctx){
        try {
            if(isNetworkConnected(ctx)){
                MQTTConnection mqt = new MQTTConnection();
                if(mqt.mqttIsConnected(ctx)){
                    Log.d("mqtest", "connected");
                }else{
                    MQTTConnection.mqttConnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the number picker's latest result; the click handler rebuilds it in steps, so its
     * value between clicks is whatever the last click produced.
     */
    static String valueAndDecimal;

    public static int generateRandomNumber() {
        Random random = new Random();
        // nextInt(90000) yields 0..89999, so the result is always a five-digit number from 10000
        // to 99999.
        return random.nextInt(90000) + 10000;
    }

    public static int generateRandomNumberTwoDigit() {
        Random random = new Random();
        // Yields 10..99, always two digits.
        return random.nextInt(90) + 10;
    }

    /**
     * Opens a TimePickerDialog seeded with hour and minute; the chosen time is written to the
     * EditText as "HH:mm" or as a padded 12-hour time with AM/PM, depending on is24Hours.
     */
    public static void timePicker(Context ctx, final EditText setTimeET, int hour, int minute, boolean is24Hours) {
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                if (is24Hours){
                    setTimeET.setText( numberFormatTwo(selectedHour) + ":" + numberFormatTwo(selectedMinute));
                }else {
                    // Hour 0 shows "12 AM"; hour 12 drops to 0 and shows "12 PM"; hour 15 drops to
                    // 3 and shows "03 PM".
                    if (selectedHour >= 12) {
                        selectedHour -= 12;
                        String _hour = (selectedHour == 0) ? "12" : numberFormatTwo(selectedHour);
                        setTimeET.setText( _hour + ":" + numberFormatTwo(selectedMinute) + " PM" );
                    }else{
                        String _hour = (selectedHour == 0) ? "12" : numberFormatTwo(selectedHour);
                        setTimeET.setText( _hour + ":" + numberFormatTwo(selectedMinute) + " AM" );
                    }
                }
            }
        }, hour, minute, is24Hours);
        mTimePicker.show();
    }

    /**
     * Parses "hh:mm a", e.g. "03:15 PM" becomes "15:15". The marker must match the default
     * locale's AM/PM text, and any mismatch throws.
     */
    public static String twelveTo24Hours(String time) throws Exception{
        SimpleDateFormat inSDF = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat outSDF = new SimpleDateFormat("HH:mm");
        return outSDF.format(inSDF.parse(time));
    }

    /**
     * Turns "H:mm" text into 12-hour form without padding the hour: "15:30" becomes "3:30 PM",
     * "09:00" becomes "9:00 AM", "12:05" becomes "12:05 PM" and "00:10" becomes "12:10 AM".
     */
    public static String twentyFourTo12Hours(String time){
        String twelveHrs;
        int hours;
        try {
            // A non-numeric hour part falls back to midnight ("00:00") so the parse below still
            // has valid input.
            hours = Integer.parseInt(time.split(":")[0]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            hours = 0;
            time = "00:00";
        }
        SimpleDateFormat date12 = new SimpleDateFormat("H:mm");
        // Pattern "K" gives hours 0..11, so noon and midnight both format as 0 and are fixed up
        // below.
        SimpleDateFormat date24 = new SimpleDateFormat("K:mm");
        Date dt = null;
        try {
            dt = date12.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        twelveHrs = date24.format(dt);
        String hourFormat = twelveHrs.split(":")[0];
        int hourFormat2 = Integer.parseInt(hourFormat);
        String min = twelveHrs.split(":")[1];
        // AM/PM is chosen from the original 24-hour value, since the K-formatted hour cannot tell
        // noon from midnight.
        if (hours >= 12){
            twelveHrs = twelveHrs+" PM";
            if (hours == 12){
                String zeroPM = "12:"+min+" PM";
                return zeroPM;
            }
        }else{
            twelveHrs = twelveHrs+" AM";
            if (hourFormat2 == 0){
                String zeroAM = "12:"+min+" AM";
                return zeroAM;
            }
        }
        return twelveHrs;
    }

    /**
     * The context must be a GetPacketInfo instance, because the refresh handler casts it. Each
     * pull reloads the four packet views in order.
     */
    public static void swipeToRefresh(SwipeRefreshLayout swipeRefreshLayout, Context context){
        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetPacketInfo gpi = (GetPacketInfo) context;
                gpi.setPacket1Data();
                gpi.setPacket2Data();
                gpi.setPacketLiveData();
                gpi.setPacket4Data();
                String cName = context.getClass().getSimpleName();
                // Only the UserSetting screen also publishes an "ID" command, and only while MQTT
                // reports connected.
                if(cName.equals("UserSetting")) {
                    MQTTConnection mqc = new MQTTConnection();
                    if(mqc.mqttIsConnected(context)){
                        MQTTConnection.publishCmdMQTT("ID", context, "no");
                    }
                }
            }
        });
    }

    /**
     * Opens a dialog whose main picker spans rightCount..leftCount and whose second picker spans
     * rightValue..leftValue, pre-filled from the EditText. leftCount 250 or leftValue 99 means
     * whole-number mode, with the second picker hidden.
     */
    public static void numberPicker(Context ctx, final EditText edit_text, final int leftCount,
                                    int rightCount, final int leftValue, final int rightValue,
                                    final String fromTempNP) {
        final Dialog dialog = new Dialog(ctx);
        View mLayout = LayoutInflater.from(ctx).inflate(R.layout.number_picker, null);
        dialog.setContentView(mLayout);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final NumberPicker numberPicker = dialog.findViewById(R.id.numPickerID);
        final NumberPicker numberPickerDecimal = dialog.findViewById(R.id.numPickerDecimalID);
        final View vp = dialog.findViewById(R.id.viewNumberPickerID);
        Button pickerBtn = dialog.findViewById(R.id.numberPickerBtnID);

        if (leftCount == 250 || leftValue == 99){
            numberPickerDecimal.setVisibility(View.GONE);
            vp.setVisibility(View.GONE);
        }
        // The maximum is set before the minimum, so the limits here come from the left arguments
        // and the lower limits from the right ones.
        numberPicker.setMaxValue(leftCount);
        numberPicker.setMinValue(rightCount);
        numberPickerDecimal.setMaxValue(leftValue);
        numberPickerDecimal.setMinValue(rightValue);
        int fltValues, fltDeciValue;
        String valueNow = edit_text.getText().toString();
        // Existing text must be integers, bare or split by '.' or ':'; any other text makes
        // Integer.parseInt throw. Empty text leaves both pickers at their defaults.
        if (!valueNow.isEmpty()) {
            if (valueNow.contains(".")) {
                fltValues = Integer.parseInt(valueNow.split("\\.")[0]);
                fltDeciValue = Integer.parseInt(valueNow.split("\\.")[1]);
                numberPickerDecimal.setValue(fltDeciValue);
            } else if (valueNow.contains(":")) {
                fltValues = Integer.parseInt(valueNow.split(":")[0]);
                fltDeciValue = Integer.parseInt(valueNow.split(":")[1]);
                numberPickerDecimal.setValue(fltDeciValue);
            } else {
                fltValues = Integer.parseInt(valueNow);
            }
            numberPicker.setValue(fltValues);
            numberPicker.setWrapSelectorWheel(true);
            numberPickerDecimal.setWrapSelectorWheel(true);
        }

        pickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits any value typed into the picker's field before getValue
                // reads it.
                numberPicker.clearFocus();
                // Builds "a.b" without padding, so 3 and 5 give "3.5". For the 99/59 ranges the
                // dot becomes a colon, so 5 and 30 give "5:30".
                if (leftCount == 250 || leftValue == 99) {
                    valueAndDecimal = numberPicker.getValue() + "";
                } else {
                    numberPickerDecimal.clearFocus();
                    valueAndDecimal = String.format("%s.%s", numberPicker.getValue(), numberPickerDecimal.getValue());
                    if (leftCount == 99 && leftValue == 59) {
                        valueAndDecimal = valueAndDecimal.replace(".", ":");
                    }
                }
                // Power factor ignores the second picker and divides by 100, so 85 is written as
                // "0.85".
                if (fromTempNP.equals("powerFactor")) {
                    valueAndDecimal = numberPicker.getValue() + "";
                    Double pf = (Double.parseDouble(valueAndDecimal)) / 100;
                    edit_text.setText(pf + "");
                } else {
                    edit_text.setText(valueAndDecimal);
                }
                // The blocks below run after the text was already set and overwrite it, so the
                // last matching block decides the final text; motor values are padded, so 7
                // becomes "007".
                if (fromTempNP.equals("ohtMotor") || fromTempNP.equals("sumpMotor")) {
                    valueAndDecimal = numberPicker.getValue() + "";
                    String value = GettingData.numberFormatThree(Integer.parseInt(valueAndDecimal));
                    edit_text.setText(value + "");
                }
                // Delay values are written as padded "mm:ss"-style pairs, e.g. 5 and 30 become
                // "05:30".
                if (fromTempNP.equals("powerOnDelay") || fromTempNP.equals("motorOnDelay") ||
                        fromTempNP.equals("dryResumeDelay")) {
                    String value = numberFormatTwo(numberPicker.getValue());
                    String dryValue = numberFormatTwo(numberPickerDecimal.getValue()) + "";
                    String timeVal = value + ":" + dryValue;
                    edit_text.setText(timeVal);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Reorders "yyyy-MM-dd HH:mm:ss" into "dd/MM/yy HH:mm:ss"; returns null when the input does
     * not parse.
     */
    static String dateTimeFormatConversion(String dateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        String strDate = null;
        try {
            Date date = dateFormat.parse(dateTime);
            strDate = displayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Plain system toast for the short duration, with no custom layout.
     */
    public static void normalToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Wires the EditText so each tap opens a DatePickerDialog. The shared Calendar starts at today
     * and keeps the last choice, so the next tap opens on it.
     */
    public static void datePicker(final Context ctx, final EditText editText){
        final Calendar myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.YEAR, year);
                // DatePicker months are zero-based, hence the +1: day 3 with month index 0 writes
                // "03/01/" followed by the four-digit year.
                String myFormat = numberFormatTwo(dayOfMonth)+"/"+ numberFormatTwo(monthOfYear + 1) + "/"+year;
                editText.setText(myFormat);
            }

        };

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(ctx, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Parses "dd/MM/yy"; a four-digit year like the one datePicker writes is taken literally by
     * "yy" parsing. Returns null when the text does not parse.
     */
    public static Date sdf(String date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
        Date empStartDate = null;
        try {
            empStartDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return empStartDate;
    }

    public static void hideKeyboardActivity(Activity activity){
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if in case there is no focused view
        View v = activity.getCurrentFocus();

        // A throwaway View stands in when nothing has focus, so getWindowToken is never called on
        // null.
        if (v == null)
            v = new View(activity);

        // to close the soft keyboard
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * General converter from one pattern to another; a parse failure returns null, while an
     * invalid pattern string throws from the constructor.
     */
    public static String dateFormat(String sdfFormat, String endFormat, String date){
        SimpleDateFormat dateFormat = new SimpleDateFormat(sdfFormat);
        SimpleDateFormat displayFormat = new SimpleDateFormat(endFormat);
        String strDate = null;
        try {
            Date mDate = dateFormat.parse(date);
            strDate = displayFormat.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Shows a message with an optional title and a single OK button; pressing OK only closes the
     * dialog.
     */
    public static void showSimpleAlert(Context ctx, String titleAlert, String messageAlert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(messageAlert); // AlertDialog Message
        if (titleAlert != null) { // setTitle if Title String is not null
            builder.setTitle(titleAlert);
        }
        // Positive Button (OK Button)
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Nothing happen
                    }
                });
        AlertDialog alert = builder.create(); //Creating AlertDialog
        alert.show(); // Displaying AlertDialog
    }

    /**
     * Today shifted by i1 days (negative goes back); Calendar.add rolls across month and year
     * boundaries.
     */
    public static String fromDate(int i1){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_YEAR, i1);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Expects "yyyy-MM-dd" and subtracts 1 from the month because Calendar months are zero-based,
     * e.g. "03" becomes index 2. The time of day stays at now but only the date is formatted.
     */
    public static String fromDateMilli(String date, int i1){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String[] date1 = date.split("-");
        int year = Integer.parseInt(date1[0]);
        int month = Integer.parseInt(date1[1]) - 1;
        int dateD = Integer.parseInt(date1[2]);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, dateD);
        calendar.add(Calendar.DAY_OF_YEAR, i1);
        return dateFormat.format(calendar.getTime());
    }

    //getting current date and time
    public static String getCurrentDateTime(){
        // Same shape as dateTime; last1hourToiso6 parses this exact string back, so the two
        // patterns must stay identical.
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = dateFormat.format(cal.getTime());
        return date;
    }

    String sample;

    /**
     * Space-separated time first, then date, as "HH mm ss dd MM yy".
     */
    public static String getCurrentDateTimeFormatted(){
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("HH mm ss dd MM yy");
        String date = dateFormat.format(cal.getTime());
        return date;
    }

    /**
     * The date 30 days before now as "yyyy-MM-dd". If formatting throws, Date.toString output is
     * used instead.
     */
    public static String last30thdaydate() {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -30);
        Log.d("TAG", "LogUrl: Date = " + cal.getTime());

        String strSeventhAgoDate = null;
        try {
            strSeventhAgoDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
            strSeventhAgoDate = String.valueOf(cal.getTime());
        }

        return strSeventhAgoDate;
    }

    /**
     * Reads a local "yyyy-MM-dd HH:mm:ss" time and writes it in UTC with a numeric offset; e.g. on
     * a +05:30 device, 10:00:00 becomes "T04:30:00+0000".
     */
    public static String CurrentdateToiso6(String date) {

        Date inputDate = null;
        String inputFormat = "yyyy-MM-dd HH:mm:ss";
        String outputFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
        SimpleDateFormat inputFormater = new SimpleDateFormat(inputFormat);
        SimpleDateFormat outputFormater = new SimpleDateFormat(outputFormat);
        outputFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            inputDate = inputFormater.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        String output = outputFormater.format(inputDate); //Date in decided format
        return output;
    }

    /**
     * The date seven days before now as "yyyy-MM-dd", with the same toString fallback as
     * last30thdaydate.
     */
    public static String lastseventhdate() {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -7);

        String strSeventhAgoDate = null;
        try {
            strSeventhAgoDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        } catch (Exception ex) {
            ex.printStackTrace();
            strSeventhAgoDate = String.valueOf(cal.getTime());
        }

        return strSeventhAgoDate;
    }

    /**
     * Round-trips the current time through its string form, which drops milliseconds, then
     * subtracts 3,600,000 ms; e.g. local 10:00:00 on a +05:30 device gives "T03:30:00+0000".
     */
    public static String last1hourToiso6() {
        String date = getCurrentDateTime();
        Date inputDate = null;
        String inputFormat = "yyyy-MM-dd HH:mm:ss";
        String outputFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
        SimpleDateFormat inputFormater = new SimpleDateFormat(inputFormat);
        SimpleDateFormat outputFormater = new SimpleDateFormat(outputFormat);
        outputFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            inputDate = inputFormater.parse(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        long lastOneHourTime = inputDate.getTime() - 3600*1000;
        Date lastOneHourTimeDate = new Date(lastOneHourTime);
        String output = outputFormater.format(lastOneHourTimeDate); //Date in decided format
        return output;
    }

    /**
     * Picks the offset pattern when a 'T' is present, otherwise the plain pattern. The result is
     * rendered in the zone ID "IST", or null when parsing fails.
     */
    public static String iso6todate(String timeStamp){
        Date inputDate = null;
        String inputFormat;
        if (timeStamp.contains("T")) {
            inputFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
        }else{
            inputFormat = "yyyy-MM-dd HH:mm:ss";
        }
        String outputFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputFormater = new SimpleDateFormat(inputFormat);
        SimpleDateFormat outputFormater = new SimpleDateFormat(outputFormat);
        // For the 'T' form the offset written in the string, such as "+0000", governs parsing; the
        // UTC zone applies only to the plain form.
        inputFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        outputFormater.setTimeZone(TimeZone.getTimeZone("IST"));
        try {
            inputDate = inputFormater.parse(timeStamp);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        String output = null;
        if (inputDate != null) {
            output = outputFormater.format(inputDate); //Date in decided format
        }
        return output;
    }

    /**
     * Reverses three dash-separated parts, e.g. "yyyy-MM-dd" becomes "dd-MM-yyyy"; input with
     * fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    public static String Dateformattch(String date){
        String[] date1 = date.split("-");
        return date1[2] +"-"+ date1[1] +"-"+ date1[0];
    }



}
