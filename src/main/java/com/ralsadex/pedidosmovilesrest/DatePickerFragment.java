/*
 * Dialog fragment that shows a DatePickerDialog preset to a given Date and reports the chosen date
 * to a listener. It has to be built through newInstance, because onCreateDialog reads the "fecha"
 * argument that newInstance stores. The listener is a plain field and not an argument, so after
 * the system recreates the fragment it is null unless setListener is called again.
 */
package com.ralsadex.pedidosmovilesrest;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;

    public static DatePickerFragment newInstance(Date fecha, DatePickerDialog.OnDateSetListener listener) {

        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setListener(listener);
        // Kept in the arguments, so the date is still there when the system restores the dialog.
        Bundle args = new Bundle();
        args.putSerializable("fecha", fecha);
        fragment.setArguments(args);

        return fragment;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Calendar calendar = Calendar.getInstance();

        // Needs the "fecha" argument to be present. Without it setTime receives null and fails.
        calendar.setTime((Date) getArguments().getSerializable("fecha"));
        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed
        // unchanged.
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        // requireNonNull throws at once if the fragment is not attached to an activity.
        return new DatePickerDialog(Objects.requireNonNull(getActivity()), listener, year, month, day);

    }
}
