/*
 * Shared helpers of the screens: messages, number and date parsing, money formatting, spinner
 * filling, dialogs, the PDF files that the server returns and the phone contacts' photos.
 */
package com.ralsadex.pedidosmovilesrest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    static final String DATE_FORMAT = "dd/MM/yyyy";

    private static RequestQueue requestQueue;

    /**
     * The app's one Volley queue, made on the application context the first time, so its
     * dispatcher threads start once instead of once per request.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    public static void showMessage(Context context, String msg) {
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("Aceptar", null).show();
    }

    public static void showHtmlDialog(Context context, String html) {
        new AlertDialog.Builder(context).setMessage(Html.fromHtml(html)).setPositiveButton("Aceptar", null).show();
    }

    /** An integer, or -1 when the text is not one. */
    public static int getInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception ex) {
            return -1;
        }
    }

    /** A number with a point or a comma as decimal separator, or 0 when the text is not one. */
    public static double getNum(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (Exception ex) {
            return 0;
        }
    }

    public static String FormatoMoneda(double importe) {
        return FormatoMoneda(importe, 2);
    }

    /** Money in the Argentine way: 1234.5 with 2 decimals gives "1.234,50". */
    public static String FormatoMoneda(double importe, int decimales) {
        DecimalFormat df = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(new Locale("es", "AR")));
        df.setMinimumFractionDigits(decimales);
        df.setMaximumFractionDigits(decimales);
        return df.format(importe);
    }

    /** Each row is {label, key}; rows that the caller left unfilled (such as other types' talonarios) are skipped. */
    public static void fillSpinner(Spinner spinner, String[][] datos) {
        fillSpinner(spinner, Arrays.asList(datos));
    }

    public static void fillSpinner(Spinner spinner, List<String[]> datos) {
        List<RegSpinner> items = new ArrayList<>();
        for (String[] d : datos) if (d[1] != null) items.add(new RegSpinner(d[0], d[1]));
        ArrayAdapter<RegSpinner> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /** Selects the row whose key is the given one; the selection stays when none is. */
    public static void setSpinner(Spinner spinner, String key) {
        for (int i = 0; i < spinner.getCount(); i++) {
            RegSpinner reg = (RegSpinner) spinner.getItemAtPosition(i);
            if (reg.key.equals(key)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    public static void setActivityTitle(Activity activity, String title) {
        activity.setTitle(title);
    }

    public static void hideKeyboardFrom(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** True for a real date written dd/MM/yyyy, such as 29/02/2024, and false for 30/02/2024. */
    public static boolean isDate(String fecha) {
        if (fecha == null || !fecha.matches("\\d{2}/\\d{2}/\\d{4}")) return false;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        sdf.setLenient(false);
        try {
            sdf.parse(fecha);
            return true;
        } catch (ParseException ex) {
            return false;
        }
    }

    public static String getCurrentDate() {
        return getCurrentDate(DATE_FORMAT);
    }

    public static String getCurrentDate(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    /** Opens a date picker on the field's date, or today, and writes the chosen date back. */
    public static void showDatePickerDialog(FragmentManager fm, final EditText editText) {
        Date fecha = new Date();
        try {
            if (isDate(editText.getText().toString()))
                fecha = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(editText.getText().toString());
        } catch (ParseException ignored) {
        }
        DatePickerFragment.newInstance(fecha, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                editText.setText(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
            }
        }).show(fm, "datePicker");
    }

    /** Writes the Base64 PDF to the download folder and opens it with the PDF viewer. */
    public static File writeToSDFile(Context context, String pdfBase64, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(pdfBase64, Base64.DEFAULT));
        } catch (IOException ex) {
            showMessage(context, "Error al grabar " + fileName);
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return file;
    }

    /** The id of the phone contact with this number, or -1 when there is none. */
    public static long getContactIDFromNumber(String number, Context context) {
        if (number == null || number.isEmpty()) return -1;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor c = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            if (c != null && c.moveToFirst()) return c.getLong(0);
        } catch (Exception ex) {
            return -1;
        }
        return -1;
    }

    public static Bitmap openPhoto(long contactId, Context context) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
        return in == null ? null : BitmapFactory.decodeStream(in);
    }

    /** The arrays one after the other. */
    public static byte[] byteArraysToBytes(byte[][] arrays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] a : arrays) out.write(a, 0, a.length);
        return out.toByteArray();
    }
}
