/*
 * Selectable background item: an int picture, a name, and a flag that starts false.
 */
package com.rallemex.weight.bean;

public class Backgrounds {

    public int pic;
    public String name;
    public boolean isSelected = false;
}
