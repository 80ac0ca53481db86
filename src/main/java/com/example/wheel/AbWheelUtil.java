/*
 * Configures AbWheelView pickers for height, age, weight, a work list and a year/month/day
 * birthday date. Each static method installs an adapter, sets cyclic scrolling, a unit label, an
 * initial selection and white label text with fixed sizes. The birthday setup links three wheels:
 * it registers change listeners on the year and month wheels that replace the day wheel's adapter,
 * so the day wheel offers 28, 29, 30 or 31 days. Numeric wheels are addressed by index, and the
 * listeners treat index i as the value start + i. The methods keep no state of their own and only
 * configure views the caller passes in.
 */
package com.example.wheel;

import android.content.Context;
import android.graphics.Color;

import com.rallemex.weight.R;
import com.rallemex.weight.wheel.AbNumericWheelAdapter;
import com.rallemex.weight.wheel.AbOnWheelChangedListener;
import com.rallemex.weight.wheel.AbStringWheelAdapter;
import com.rallemex.weight.wheel.AbWheelView;
import com.rallemex.weight.util.CommonUtil;
import com.rallemex.weight.util.LogUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AbWheelUtil {
    /**
     * Log tag for the day-count messages that the month listener writes.
     */
    private static final String TAG = "AbWheelUtil";

    public static void initWheelHeightPicker(AbWheelView wheelHeight, final int startHeight, final int endHeight) {
        AbNumericWheelAdapter adapter = new AbNumericWheelAdapter(startHeight, endHeight);
        wheelHeight.setAdapter(adapter);
        wheelHeight.setCyclic(true);
        wheelHeight.setLabel("  cm");
        // Starts at the middle index of the range. For 100 to 220 cm, (220 - 100) / 2 = 60, which
        // the code reads as 100 + 60 = 160 cm.
        wheelHeight.setCurrentItem((endHeight - startHeight) / 2);

        wheelHeight.setValueTextSize(24);
        wheelHeight.setLabelTextSize(24);
        wheelHeight.setLabelTextColor(Color.WHITE);
    }

    /**
     * setCurrentItem takes an index, so the initial age is startAge + 20. With a start of 0 the
     * wheel shows 20.
     */
    public static void initWheelAgePicker(AbWheelView wheelAge, final int startAge, final int endAge) {
        AbNumericWheelAdapter adapter = new AbNumericWheelAdapter(startAge, endAge);
        wheelAge.setAdapter(adapter);
        wheelAge.setCyclic(true);
        wheelAge.setLabel("岁");
        wheelAge.setCurrentItem(20);

        wheelAge.setValueTextSize(32);
        wheelAge.setLabelTextSize(28);
        wheelAge.setLabelTextColor(Color.WHITE);
    }

    public static void initWheelWeightPicker(AbWheelView wheelWeight, final int startWeight, final int endWeight) {
        AbNumericWheelAdapter adapter = new AbNumericWheelAdapter(startWeight, endWeight);
        wheelWeight.setAdapter(adapter);
        wheelWeight.setCyclic(true);
        wheelWeight.setLabel("kg");
        // Uses the same centering as the height wheel. For 30 to 150 kg the index is 60, so the
        // value is 90 kg.
        wheelWeight.setCurrentItem((endWeight - startWeight) / 2);

        wheelWeight.setValueTextSize(32);
        wheelWeight.setLabelTextSize(28);
        wheelWeight.setLabelTextColor(Color.WHITE);
    }

    public static void initWheelWorkPicker(AbWheelView wheelWork, List<String> workList) {
        AbStringWheelAdapter adapter = new AbStringWheelAdapter(workList);
        wheelWork.setAdapter(adapter);
        wheelWork.setCyclic(true);
        // Selects by text rather than by index, choosing the second entry of workList. The list
        // needs at least two entries, or List.get throws IndexOutOfBoundsException.
        wheelWork.setCurrentText(workList.get(1));

        wheelWork.setValueTextSize(32);
        wheelWork.setLabelTextSize(28);
        wheelWork.setLabelTextColor(Color.WHITE);
    }

    public static void initWheelBirthdayPicker(final Context context, final AbWheelView wheelYear, final int startYear, final int endYear, final AbWheelView wheelMonth, final AbWheelView wheelDay) {
        // 添加大小月
        final String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        // Month numbers are kept as strings so they can be compared with String.valueOf of a
        // 1-based month. February is in neither list, so it falls through to the leap-year branch.
        final String[] months_little = {"4", "6", "9", "11"};
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // 初始化时间
        wheelYear.setAdapter(new AbNumericWheelAdapter(startYear, endYear));
        wheelYear.setCyclic(false);// 不可循环滚动
        wheelYear.setLabel("年");// 添加文字
        // The year wheel does not wrap and starts mid-range. For 1950 to 2010 the index is 30,
        // which is the year 1980.
        wheelYear.setCurrentItem((endYear - startYear) / 2);

        wheelYear.setValueTextSize(24);
        wheelYear.setLabelTextSize(24);
        wheelYear.setLabelTextColor(Color.WHITE);
        wheelYear.setCenterSelectDrawable(context.getResources().getDrawable(R.drawable.birthday_selector));

        wheelMonth.setAdapter(new AbNumericWheelAdapter(1, 12));
        wheelMonth.setCyclic(true);
        wheelMonth.setLabel("月");
        // Index 0 is January, so the day wheel's initial 1 to 31 range below already fits the
        // starting month. The listeners are registered only after these initial selections, so
        // none of them runs during setup.
        wheelMonth.setCurrentItem(0);

        wheelMonth.setValueTextSize(24);
        wheelMonth.setLabelTextSize(24);
        wheelMonth.setLabelTextColor(Color.WHITE);
        wheelMonth.setCenterSelectDrawable(context.getResources().getDrawable(R.drawable.birthday_selector));

        wheelDay.setAdapter(new AbNumericWheelAdapter(1, 31));
        wheelDay.setCyclic(true);
        wheelDay.setLabel("  日");
        wheelDay.setCurrentItem(0);

        wheelDay.setValueTextSize(24);
        wheelDay.setLabelTextSize(24);
        wheelDay.setLabelTextColor(Color.WHITE);
        wheelDay.setCenterSelectDrawable(context.getResources().getDrawable(R.drawable.birthday_selector));

        // 添加"年"监听
        AbOnWheelChangedListener wheelListener_year = new AbOnWheelChangedListener() {
            public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
                // Rebuilds the day range from the month wheel's current index plus one and the
                // newly selected year. Only February's length depends on the year, so changing the
                // year in any other month reinstalls the same day count.
                int year_num = newValue + startYear;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wheelMonth.getCurrentItem() + 1))) { //判断是否是大月
                    //设置大月
                    wheelDay.setAdapter(new AbNumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wheelMonth.getCurrentItem() + 1))) { //判断是否是小月
                    // 设置小月
                    wheelDay.setAdapter(new AbNumericWheelAdapter(1, 30));
                } else {
                    // For February the count is 29 when CommonUtil.isLeapYear accepts the year,
                    // and 28 otherwise. For example, index 50 with a start of 1950 checks the year
                    // 2000.
                    if (CommonUtil.isLeapYear(year_num)) {
                        // 闰年
                        wheelDay.setAdapter(new AbNumericWheelAdapter(1, 29));
                    } else {
                        wheelDay.setAdapter(new AbNumericWheelAdapter(1, 28));
                    }
                }
            }

            // String changes are ignored; the numeric wheels here react only through onChanged.
            @Override
            public void onStringChanged(AbWheelView wheel, String oldValue, String newValue) {

            }
        };

        // 添加"月"监听
        AbOnWheelChangedListener wheelListener_month = new AbOnWheelChangedListener() {
            public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
                // Converts the new index to a month number. Index 1 becomes 2, which is in neither
                // list, so the year wheel's current value decides between 29 and 28 days.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    LogUtil.e(TAG, "31");
                    wheelDay.setAdapter(new AbNumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    LogUtil.e(TAG, "30");
                    wheelDay.setAdapter(new AbNumericWheelAdapter(1, 30));
                } else {
                    // Reads the year from the year wheel, because this event carries only the
                    // month index.
                    int year_num = wheelYear.getCurrentItem() + startYear;
                    if (CommonUtil.isLeapYear(year_num)) {
                        LogUtil.e(TAG, "29");
                        wheelDay.setAdapter(new AbNumericWheelAdapter(1, 29));
                    } else {
                        LogUtil.e(TAG, "28");
                        wheelDay.setAdapter(new AbNumericWheelAdapter(1, 28));
                    }
                }
            }

            @Override
            public void onStringChanged(AbWheelView wheel, String oldValue, String newValue) {

            }
        };

        // 添加"年"监听
        wheelYear.addChangingListener(wheelListener_year);
        // 添加"月"监听
        wheelMonth.addChangingListener(wheelListener_month);
    }
}
