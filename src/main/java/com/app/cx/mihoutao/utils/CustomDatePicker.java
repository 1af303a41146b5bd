package com.app.cx.mihoutao.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A bottom dialog with year, month, day, hour and minute wheels limited to start..end; 确定 hands
 * the chosen time to the ResultHandler as "yyyy-MM-dd HH:mm".
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final Dialog dialog;
    private boolean loop = true;

    public CustomDatePicker(Context context, final ResultHandler handler, String startDate, String endDate) {
        try {
            start.setTime(format.parse(startDate));
            end.setTime(format.parse(endDate));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(context, "取消", Gravity.LEFT);
        TextView ok = button(context, "确定", Gravity.RIGHT);
        bar.addView(cancel);
        bar.addView(ok);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                select();
            }
        };
        for (int i = 0; i < pickers.length; i++) {
            final boolean isMonth = FIELDS[i] == Calendar.MONTH;
            pickers[i] = new NumberPicker(context);
            pickers[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (i > 0) {
                pickers[i].setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return String.format(Locale.CHINA, "%02d", isMonth ? value + 1 : value);
                    }
                });
            }
            pickers[i].setOnValueChangedListener(onChange);
            wheels.addView(pickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.handle(format.format(selected.getTime()));
                dialog.dismiss();
            }
        });
    }

    private static TextView button(Context context, String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        view.setTextColor(Color.parseColor("#1E90FF"));
        view.setGravity(gravity);
        view.setPadding(40, 30, 40, 30);
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    /** Whether the hour and minute wheels show. */
    public void showSpecificTime(boolean show) {
        pickers[3].setVisibility(show ? View.VISIBLE : View.GONE);
        pickers[4].setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Whether the wheels wrap around at their ends (applied by show). */
    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }

    /** Shows the dialog at date, "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" (now if unreadable). */
    public void show(String date) {
        Date d;
        try {
            d = new SimpleDateFormat(date.contains(" ") ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA).parse(date);
        } catch (Exception e) {
            d = new Date();
        }
        selected.setTime(d);
        clampAndRefresh();
        dialog.show();
    }

    /** Reads the wheels into selected, the day kept within the chosen month. */
    private void select() {
        selected.clear();
        selected.set(Calendar.YEAR, pickers[0].getValue());
        selected.set(Calendar.MONTH, pickers[1].getValue());
        selected.set(Calendar.DAY_OF_MONTH, Math.min(pickers[2].getValue(),
                selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        selected.set(Calendar.HOUR_OF_DAY, pickers[3].getValue());
        selected.set(Calendar.MINUTE, pickers[4].getValue());
        clampAndRefresh();
    }

    /** Keeps selected within start..end and sets each wheel's range and value. */
    private void clampAndRefresh() {
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        if (selected.before(start)) {
            selected.setTime(start.getTime());
        } else if (selected.after(end)) {
            selected.setTime(end.getTime());
        }
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < pickers.length; i++) {
            int field = FIELDS[i];
            int value = selected.get(field);
            NumberPicker picker = pickers[i];
            picker.setMinValue(0);
            picker.setMaxValue(atEnd ? end.get(field) : selected.getActualMaximum(field));
            picker.setMinValue(atStart ? start.get(field) : selected.getActualMinimum(field));
            picker.setValue(value);
            picker.setWrapSelectorWheel(loop);
            atStart &= value == start.get(field);
            atEnd &= value == end.get(field);
        }
    }
}
