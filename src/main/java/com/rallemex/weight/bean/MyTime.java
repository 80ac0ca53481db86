/*
 * Pairs a month string with its days; dayList starts as an empty list.
 */
package com.rallemex.weight.bean;

import java.util.ArrayList;
import java.util.List;

public class MyTime {
    public String month;

    public List<Day> dayList = new ArrayList<>();

}
