/*
 * Turns a 0–100 setting into a black dimming colour, and zero-pads numbers to two digits.
 */
package com.evrinia.daman.screenlantern.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;

public class Utility {

    /**
     * Alpha is the bucket's lower bound as a share of 255, in steps of 5. For example, 47 falls in
     * 45–49 and gives 0x73 (115), so 0x73000000. Values of 90 and above, and negatives, reach the
     * else branch at 0xE6 (230), so the layer is never fully opaque.
     */
    public static int getColorInt(int value) {
        String color;
        if (value >= 0 && value < 5) {
            color = "00";
        } else if (value >= 5 && value < 10) {
            color = "0D";
        } else if (value >= 10 && value < 15) {
            color = "1A";
        } else if (value >= 15 && value < 20) {
            color = "26";
        } else if (value >= 20 && value < 25) {
            color = "33";
        } else if (value >= 25 && value < 30) {
            color = "40";
        } else if (value >= 30 && value < 35) {
            color = "4D";
        } else if (value >= 35 && value < 40) {
            color = "59";
        } else if (value >= 40 && value < 45) {
            color = "66";
        } else if (value >= 45 && value < 50) {
            color = "73";
        } else if (value >= 50 && value < 55) {
            color = "80";
        } else if (value >= 55 && value < 60) {
            color = "8C";
        } else if (value >= 60 && value < 65) {
            color = "99";
        } else if (value >= 65 && value < 70) {
            color = "A6";
        } else if (value >= 70 && value < 75) {
            color = "B3";
        } else if (value >= 75 && value < 80) {
            color = "BF";
        } else if (value >= 80 && value < 85) {
            color = "CC";
        } else if (value >= 85 && value < 90) {
            color = "D9";
        } else {
            color = "E6";
        }
        return Color.parseColor("#" + color + "000000");
    }

    @SuppressLint("DefaultLocale")
    public static String doublePrecision(int value) {
        return String.format("%02d", value);
    }

}
