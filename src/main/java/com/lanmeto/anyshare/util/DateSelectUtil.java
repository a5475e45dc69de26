/*
 * Holds the year, month and day shown by a date picker layout and wires its six arrow buttons to
 * one shared DateClick. The constructor splits the given millisecond time into the three fields,
 * then looks up and fills the views, so the fields must be set before initViews runs. Afterwards
 * DateClick changes the fields and texts, and callers read the current choice through the getters.
 */
package com.lanmeto.anyshare.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.util.DateUtil;

import java.util.Date;

/**
 * 选择日期
 */
public class DateSelectUtil {
    private ImageView yearUpButton,yearDownButton,monthUpButton,monthDownButton,dayUpButton,dayDownButton;
    /**
     * Package-visible so DateClick can rewrite these texts after each change.
     */
    TextView titleText,yearText,monthText,dayText;
    /**
     * Current-date defaults, replaced by the constructor's date before any view is filled.
     */
    int year = DateUtil.getYear(new Date(System.currentTimeMillis()));
    int month = DateUtil.getMonth(new Date(System.currentTimeMillis()));
    int day = DateUtil.getDay(new Date(System.currentTimeMillis()));
    private Context context;

    public DateSelectUtil(Context context,View view, long date){
        year = DateUtil.getYear(new Date(date));
        month = DateUtil.getMonth(new Date(date));
        day = DateUtil.getDay(new Date(date));
        this.context=context;
        initViews(view);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    private void initViews(View view) {
        titleText = (TextView) view.findViewById(R.id.time_title);

        yearUpButton = (ImageView) view.findViewById(R.id.iv_year_up);
        yearDownButton = (ImageView) view
                .findViewById(R.id.iv_year_down);
        monthUpButton = (ImageView) view.findViewById(R.id.iv_month_up);
        monthDownButton = (ImageView) view.findViewById(R.id.iv_month_down);
        dayUpButton = (ImageView) view.findViewById(R.id.iv_day_up);
        dayDownButton = (ImageView) view.findViewById(R.id.iv_day_down);

        yearText = (TextView) view.findViewById(R.id.tv_year);
        monthText = (TextView) view.findViewById(R.id.tv_month);
        dayText = (TextView) view.findViewById(R.id.tv_day);
        titleText.setText(new StringBuilder("" + year).append("年").append(month)
                .append("月").append(day).append("日"));
        yearText.setText(new StringBuilder("" + year));
        monthText.setText(new StringBuilder("" + (month)));
        dayText.setText(new StringBuilder("" + (day)));
        // One listener serves all six buttons and tells them apart by view id.
        DateClick dc = new DateClick(DateSelectUtil.this);

        yearUpButton.setOnClickListener(dc);
        yearDownButton.setOnClickListener(dc);
        monthUpButton.setOnClickListener(dc);
        monthDownButton.setOnClickListener(dc);
        dayDownButton.setOnClickListener(dc);
        dayUpButton.setOnClickListener(dc);
    }

    public boolean isLeapYear(int year)
    {
        // Gregorian rule: && binds before ||, so a year is a leap year when it is divisible by
        // 400, or by 4 but not by 100; 2000 is a leap year, 1900 is not.
        return (year%400==0)||(year%4==0)&&(year%100!=0);
    }
}
