/*
 * Date field split into year, month and day boxes, each of which opens a dropdown list when
 * tapped. The chosen parts live in year, month and day, with 0 meaning not chosen. Every list is
 * trimmed to the range between minDate and maxDate, which default to 99 years before now and to
 * now. After a pick, the parts are re-clamped where needed and the boxes are redrawn; once all
 * three parts are set, the listener receives the date as an eight-digit year-month-day string.
 */
package com.wellevia.global.core.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.utils.ColorResourceUtils;
import com.wellevia.global.base.utils.DensityUtils;
import com.wellevia.global.core.adapter.RegisterAgreementAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DatePickerView extends ConstraintLayout {

    private TextView title;
    private View layoutDay, layoutMonth, layoutYear;
    private TextView tvYear, tvMonth, tvDay;
    private TextView tvYearLabel, tvMonthLabel, tvDayLabel;
    /**
     * Month is 1-based here, unlike Calendar.MONTH, hence the plus or minus one wherever the two
     * meet.
     */
    private int year = 0, month = 0, day = 0;
    private Calendar minDate;
    private Calendar maxDate;
    private OnDateSelectedListener dateSelectedListener;
    /**
     * Rows shown in a dropdown before it scrolls; each row is budgeted 30dp, so 6 gives a popup
     * 180dp tall.
     */
    private int maxVisibleCount = 6;

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minDate = createMinDate();
        maxDate = Calendar.getInstance();
        init();
    }

    /**
     * 创建最小日期
     */
    private static Calendar createMinDate() {
        // Writing the current year as Y, the minimum is the same moment in Y - 99, so getYearList
        // offers 100 years.
        Calendar minDate;
        minDate = Calendar.getInstance();
        // 从当前年份向前推99年
        minDate.add(Calendar.YEAR, -(100 - 1));
        return minDate;
    }

    /**
     * 修复超过范围天数
     */
    private void fixDayOverflow() {
        // Nothing is clamped until both year and month are chosen; a day on its own is kept as
        // picked.
        if (year == 0 || month == 0) {
            return;
        }

        // Caps the day at the month's length; for example, day 31 in February becomes 28, or 29 in
        // a leap year.
        int maxDay = getDaysInMonth(year, month);
        if (day > maxDay) {
            day = maxDay;
        }

        // 修复年月日超过时间范围问题
        Calendar current = Calendar.getInstance();
        // Whole-date range check: a date before minDate or after maxDate is replaced by that
        // bound's year, month and day.
        current.set(year, month - 1, day);
        if (current.getTimeInMillis() < minDate.getTimeInMillis()) {
            year = minDate.get(Calendar.YEAR);
            month = minDate.get(Calendar.MONTH) + 1;
            day = minDate.get(Calendar.DAY_OF_MONTH);
        }

        if (current.getTimeInMillis() > maxDate.getTimeInMillis()) {
            year = maxDate.get(Calendar.YEAR);
            month = maxDate.get(Calendar.MONTH) + 1;
            day = maxDate.get(Calendar.DAY_OF_MONTH);
        }
    }


    private List<Integer> getDayList() {
        // Without both a year and a month, the day list is a plain 1 to 31.
        if (year == 0 || month == 0) {
            List<Integer> days = new ArrayList<>();
            for (int i = 1; i <= 31; i++) {
                days.add(i);
            }
            return days;
        }

        List<Integer> days = new ArrayList<>();
        int max = getDaysInMonth(year, month);

        // 最小日期限制
        int startDay = 1;
        // Only the boundary months are trimmed: in the minimum's month the list starts at its day,
        // and in the maximum's month it stops at its day.
        if (year == minDate.get(Calendar.YEAR) && month == (minDate.get(Calendar.MONTH) + 1)) {
            startDay = minDate.get(Calendar.DAY_OF_MONTH);
        }

        // 最大日期限制
        if (year == maxDate.get(Calendar.YEAR) && month == (maxDate.get(Calendar.MONTH) + 1)) {
            max = Math.min(max, maxDate.get(Calendar.DAY_OF_MONTH));
        }

        for (int i = startDay; i <= max; i++) {
            days.add(i);
        }
        return days;
    }

    private int getDaysInMonth(int y, int m) {
        // Months 1, 3, 5, 7, 8, 10 and 12 have 31 days, months 4, 6, 9 and 11 have 30, and
        // February depends on isLeap; any other value falls through to 30.
        switch (m) {
            case 1:
            case 3:
            case 5:
            case 10:
            case 12:
            case 7:
            case 8:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                return isLeap(y) ? 29 : 28;
            default:
                return 30;
        }
    }

    private List<Integer> getMonthList() {
        // Same idea as the day list: all twelve months until a year is chosen, then only the
        // months inside the range for the minimum and maximum years.
        if (year == 0) {
            List<Integer> months = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                months.add(i);
            }
            return months;
        }

        List<Integer> months = new ArrayList<>();
        int startMonth = 1;
        int endMonth = 12;

        // 开始日期限制
        if (year == minDate.get(Calendar.YEAR)) {
            startMonth = minDate.get(Calendar.MONTH) + 1;
        }

        // 结束日期限制
        if (year == maxDate.get(Calendar.YEAR)) {
            endMonth = maxDate.get(Calendar.MONTH) + 1;
        }

        for (int i = startMonth; i <= endMonth; i++) {
            months.add(i);
        }

        return months;
    }

    private List<Integer> getYearList() {
        List<Integer> years = new ArrayList<>();
        int start = minDate.get(Calendar.YEAR);
        int end = maxDate.get(Calendar.YEAR);
        for (int i = start; i <= end; i++) {
            years.add(i);
        }
        return years;
    }


    private void init() {
        inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "global_agreement_date_picker"), this);

        title = findViewById(ResourceUtils.getViewId(getContext(), "date_title"));
        layoutDay = findViewById(ResourceUtils.getViewId(getContext(), "select_day"));
        layoutMonth = findViewById(ResourceUtils.getViewId(getContext(), "select_month"));
        layoutYear = findViewById(ResourceUtils.getViewId(getContext(), "select_year"));

        tvDay = layoutDay.findViewById(ResourceUtils.getViewId(getContext(), "tv_value"));
        tvMonth = layoutMonth.findViewById(ResourceUtils.getViewId(getContext(), "tv_value"));
        tvYear = layoutYear.findViewById(ResourceUtils.getViewId(getContext(), "tv_value"));

        tvDayLabel = layoutDay.findViewById(ResourceUtils.getViewId(getContext(), "tv_label"));
        tvMonthLabel = layoutMonth.findViewById(ResourceUtils.getViewId(getContext(), "tv_label"));
        tvYearLabel = layoutYear.findViewById(ResourceUtils.getViewId(getContext(), "tv_label"));
        tvYearLabel.setText("YYYY");
        tvMonthLabel.setText("MM");
        tvDayLabel.setText("DD");

        updateDisplay();

        // 点击日
        layoutDay.setOnClickListener(v -> showList(v, getDayList(), day, selected -> {
            // Day picks skip fixDayOverflow, because once year and month are set the offered days
            // already lie within the range.
            day = selected;
            updateDisplay();
            if (!TextUtils.isEmpty(getDate()) && dateSelectedListener != null) {
                dateSelectedListener.onDateSelected(getDate());
            }
        }));

        // 点击月
        layoutMonth.setOnClickListener(v -> showList(v, getMonthList(), month, selected -> {
            month = selected;
            // Changing the month or year can leave the day past the month's end or the date
            // outside the range, so it is clamped before redrawing and notifying.
            fixDayOverflow();
            updateDisplay();
            if (!TextUtils.isEmpty(getDate()) && dateSelectedListener != null) {
                dateSelectedListener.onDateSelected(getDate());
            }
        }));

        // 点击年
        layoutYear.setOnClickListener(v -> showList(v, getYearList(), year, selected -> {
            year = selected;
            fixDayOverflow();
            updateDisplay();
            if (!TextUtils.isEmpty(getDate()) && dateSelectedListener != null) {
                dateSelectedListener.onDateSelected(getDate());
            }
        }));
    }

    /**
     * Gregorian rule: 2000 is a leap year because it divides by 400, while 1900 is not because it
     * divides by 100 but not by 400.
     */
    private boolean isLeap(int y) {
        return (y % 4 == 0 && y % 100 != 0) || (y % 400 == 0);
    }

    private void showList(View anchor, List<Integer> list, int currentValue, OnSelectListener listener) {
        // A fresh list and popup are built on every tap, so they always reflect the current range
        // and parts.
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        RegisterAgreementAdapter adapter = RegisterAgreementAdapter.create(getContext(), list);
        recyclerView.setAdapter(adapter);

        // The popup is as wide as the tapped box and is focusable, so it takes focus and closes on
        // an outside touch.
        PopupWindow popupWindow = new PopupWindow(recyclerView,
                anchor.getWidth(),
                DensityUtils.dp2px(maxVisibleCount * 30),
                true
        );

        adapter.setOnItemClickListener(data -> { // data 是 Integer
            listener.onSelect(data);
            popupWindow.dismiss();
        });

        // 设置背景
        popupWindow.setBackgroundDrawable(ColorResourceUtils.getDrawable(getContext(),
                ResourceUtils.getDrawableId(getContext(), "global_base_corners_white_background")));
        popupWindow.setOutsideTouchable(true);

        // 滚动到当前选中项，未选中时滚动到 2000
        int index = list.indexOf(currentValue);
        // Scrolling is posted so that it runs after the RecyclerView has been laid out inside the
        // shown popup.
        if (index >= 0) {
            recyclerView.post(() -> ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(index, 0));
        } else {
            recyclerView.post(() -> ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(list.indexOf(2000), 0));
        }

        popupWindow.showAsDropDown(anchor, 0, DensityUtils.dp2px(4.0F));
    }

    private void updateDisplay() {
        tvYear.setText(year == 0 ? "" : String.valueOf(year));
        tvMonth.setText(month == 0 ? "" : String.valueOf(month));
        tvDay.setText(day == 0 ? "" : String.valueOf(day));
    }

    public String getDate() {
        // Any unset part gives an empty string; otherwise the parts are zero-padded, so month 3
        // appears as 03 in the eight-digit result.
        if (year == 0 || month == 0 || day == 0) {
            return "";
        }
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }

    public void setDate(Calendar calendar) {
        // Null clears all three parts; a given date is then pulled into the range between min and
        // max.
        year = calendar == null ? 0 : calendar.get(Calendar.YEAR);
        month = calendar == null ? 0 : calendar.get(Calendar.MONTH) + 1;
        day = calendar == null ? 0 : calendar.get(Calendar.DAY_OF_MONTH);
        fixDayOverflow();
        updateDisplay();
    }

    public void setMaxDate(Calendar max) {
        // Only stores the bound; it affects later lists and clamping but does not redraw.
        this.maxDate = max;
    }

    /**
     * 设置可视的条目
     */
    public void setMaxVisibleCount(int count) {
        this.maxVisibleCount = count;
    }

    /**
     * 设置最小时间
     */
    public void setMinDate(Calendar min) {
        // Null keeps the previous minimum; the current parts are then re-clamped to the new range
        // and redrawn.
        this.minDate = min == null ? minDate : min;
        fixDayOverflow();
        updateDisplay();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }

    public void setTitle(String title) {
        // An empty title hides the title view entirely.
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        this.title.setText(title);
        this.title.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String dateStr);
    }

    private interface OnSelectListener {
        void onSelect(int value);
    }
}
