/*
 * A birthday dialog with three NumberPickers. onCreate sets them up from the year, month and day
 * fields, which setDate can change before the first show. The day picker's maximum is recomputed
 * whenever the year or month changes. OK sends the picked values to the listener and closes the
 * dialog. Cancel and taps on the outer area close it. Taps on the inner area do nothing.
 */
package com.renritix.monster.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renritix.monster.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 修改生日: year, month and day pickers; OK passes them as plain numbers ("1995", "1", "1").
 */
public class UKChangeBirthDialog extends Dialog implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    private View lyChangeBirth;
    private View lyChangeBirthChild;
    private NumberPicker wvYear;
    private NumberPicker wvMonth;
    private NumberPicker wvDay;
    private TextView btnSure;
    private TextView btnCancel;

    private OnBirthListener onBirthListener;

    /**
     * Used when setDate is not called before the dialog is first shown.
     */
    private int year = 1995;
    private int month = 1;
    private int day = 1;

    public interface OnBirthListener {
        /**
         * The values are decimal strings with no zero padding.
         */
        void onClick(String year, String month, String day);
    }

    public UKChangeBirthDialog(Context context) {
        super(context, R.style.DialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uk_dialog_changebirth);
        lyChangeBirth = findViewById(R.id.ly_myinfo_changebirth);
        lyChangeBirthChild = findViewById(R.id.ly_myinfo_changebirth_child);
        wvYear = (NumberPicker) findViewById(R.id.wv_birth_year);
        wvMonth = (NumberPicker) findViewById(R.id.wv_birth_month);
        wvDay = (NumberPicker) findViewById(R.id.wv_birth_day);
        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);

        // The outer layout is the backdrop; tapping it reaches dismiss in onClick.
        lyChangeBirth.setOnClickListener(this);
        lyChangeBirthChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // setDate must come before the first show, as with the other dialogs.
        wvYear.setMinValue(1900);
        // The maximum is the current year, raised to the preset year if that is later, so setValue
        // does not clamp the preset year.
        wvYear.setMaxValue(Math.max(Calendar.getInstance().get(Calendar.YEAR), year));
        // NumberPicker clamps values outside its range, so a preset year of 1890 shows as 1900.
        wvYear.setValue(year);
        wvMonth.setMinValue(1);
        wvMonth.setMaxValue(12);
        wvMonth.setValue(month);
        wvDay.setMinValue(1);
        // The day maximum is set before the day value, so a preset day such as 29 in February 1996
        // fits the range (29) and is not clamped.
        updateDays();
        wvDay.setValue(day);
        wvYear.setOnValueChangedListener(this);
        // The day picker has no listener, because changing the day does not change the number of
        // days in the month.
        wvMonth.setOnValueChangedListener(this);
    }

    private void updateDays() {
        // The picker's months are 1 to 12 but Calendar counts from 0, hence the -1. February gives
        // 28 in 2023 and 29 in 2024.
        wvDay.setMaxValue(new GregorianCalendar(wvYear.getValue(), wvMonth.getValue() - 1, 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Lowering the maximum clamps the current day: 31 stays within range in January, but
        // moving to February brings it down to 28 or 29.
        updateDays();
    }

    /**
     * Only stores the values. They are applied in onCreate, which runs on the first show, so calls
     * made after that do not move the pickers.
     */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setBirthdayListener(OnBirthListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    @Override
    public void onClick(View v) {
        if (v == btnSure) {
            if (onBirthListener != null) {
                // Example: the default date is sent as "1995", "1", "1".
                onBirthListener.onClick(wvYear.getValue() + "", wvMonth.getValue() + "", wvDay.getValue() + "");
            }
        } else if (v == lyChangeBirthChild) {
            // 点击对话框内容区域不关闭
            return;
        }
        // Reached by OK, Cancel and the outer area.
        dismiss();
    }
}
