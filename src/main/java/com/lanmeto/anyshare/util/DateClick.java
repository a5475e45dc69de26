/*
 * Click handler for the date picker's six arrow buttons. It edits DateSelectUtil's package-visible
 * year, month and day fields directly, clamps the day to the length of the resulting month, then
 * rewrites all four text views. Year steps up without limit and down no lower than 1970, month
 * wraps between 1 and 12, and day wraps within the current month.
 */
package com.lanmeto.anyshare.util;

import android.view.View;

import com.lanmeto.anyshare.R;

public class DateClick implements View.OnClickListener{
    final DateSelectUtil dateSelectUtil;

    public DateClick(final DateSelectUtil dateSelectUtil) {
        this.dateSelectUtil = dateSelectUtil;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_year_up:
                dateSelectUtil.year = dateSelectUtil.year + 1;
                break;
            case R.id.iv_year_down:
                if (dateSelectUtil.year > 1970)
                    dateSelectUtil.year = dateSelectUtil.year - 1;
                break;
            // Month arrows change only the month; an out-of-range day is fixed by the clamp after
            // the switch.
            case R.id.iv_month_up:
                dateSelectUtil.month = dateSelectUtil.month + 1;
                if (dateSelectUtil.month == 13)
                    dateSelectUtil.month = 1;
                break;
            case R.id.iv_month_down:
                dateSelectUtil.month = dateSelectUtil.month - 1;
                if (dateSelectUtil.month == 0)
                    dateSelectUtil.month = 12;
                break;
            // Day up wraps to 1 one past the month's last day; for example, 30 April becomes 1
            // April, and 28 February of a non-leap year becomes 1 February.
            case R.id.iv_day_up:
                dateSelectUtil.day = dateSelectUtil.day + 1;
                if (dateSelectUtil.month == 4 || dateSelectUtil.month == 6
                        || dateSelectUtil.month == 9 || dateSelectUtil.month == 11) {
                    if (dateSelectUtil.day == 31)
                        dateSelectUtil.day = 1;
                } else if (dateSelectUtil.month == 2) {
                    if (dateSelectUtil.isLeapYear(dateSelectUtil.year)) {
                        if (dateSelectUtil.day == 30)
                            dateSelectUtil.day = 1;
                    } else {
                        if (dateSelectUtil.day == 29)
                            dateSelectUtil.day = 1;
                    }
                } else {
                    if (dateSelectUtil.day == 32)
                        dateSelectUtil.day = 1;
                }
                break;
            case R.id.iv_day_down:
                dateSelectUtil.day = dateSelectUtil.day - 1;
                // Stepping below 1 wraps to the month's last day: 30, 31, or 28 or 29 in February
                // depending on isLeapYear.
                if (dateSelectUtil.day == 0) {
                    if (dateSelectUtil.month == 4 || dateSelectUtil.month == 6
                            || dateSelectUtil.month == 9 || dateSelectUtil.month == 11) {
                        dateSelectUtil.day = 30;
                    } else if (dateSelectUtil.month == 2) {
                        if (dateSelectUtil.isLeapYear(dateSelectUtil.year)) {
                            dateSelectUtil.day = 29;
                        } else {
                            dateSelectUtil.day = 28;
                        }
                    } else {
                        dateSelectUtil.day = 31;
                    }
                }
                break;
            default:
                break;
        }
        // Clamp after any change, since a year or month step can leave a day the new month lacks;
        // for example, 29 February 2024 with year up gives 2025, which is not a leap year, so the
        // day becomes 28.
        if (dateSelectUtil.day == 29 && !dateSelectUtil.isLeapYear(dateSelectUtil.year)
                && dateSelectUtil.month == 2) {
            dateSelectUtil.day = 28;
        }
        // Days 30 and 31 are cut to 30 in April, June, September and November, and to 28 or 29 in
        // February; for example, 31 January with month up becomes 28 or 29 February.
        if (dateSelectUtil.day == 31 || dateSelectUtil.day == 30) {
            if (dateSelectUtil.month == 4 || dateSelectUtil.month == 6
                    || dateSelectUtil.month == 9 || dateSelectUtil.month == 11)
                dateSelectUtil.day = 30;
            if (dateSelectUtil.month == 2) {
                if (dateSelectUtil.isLeapYear(dateSelectUtil.year))
                    dateSelectUtil.day = 29;
                else
                    dateSelectUtil.day = 28;
            }
        }
        // All four texts are rewritten on every click, including clicks whose ids match no case.
        dateSelectUtil.yearText.setText(new StringBuilder(dateSelectUtil.year+""));
        dateSelectUtil.monthText.setText(new StringBuilder(dateSelectUtil.month+""));
        dateSelectUtil.dayText.setText(new StringBuilder(dateSelectUtil.day+""));
        dateSelectUtil.titleText.setText(new StringBuilder("" + dateSelectUtil.year).append("年").append(dateSelectUtil.month)  .append("月").append(dateSelectUtil.day).append("日"));
    }
}
