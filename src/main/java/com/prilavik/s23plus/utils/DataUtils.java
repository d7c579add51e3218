/*
 * Converts between raw device bytes, numbers and display text: hex dumps of packets, packing and
 * unpacking integers in either byte order, fixed-decimal formatting, and metric and imperial
 * conversions for distance, weight, height and running pace. Every method is static and keeps no
 * state. Number formatting uses Locale.US, so decimals always print with a dot. Distance text is
 * produced by AppDataParse.
 */
package com.prilavik.s23plus.utils;

import android.content.Context;

import com.prilavik.s23plus.core.AppDataParse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * Byte, number and unit conversions. Multi-byte device fields are little-endian.
 */
public class DataUtils {
    /**
     * Miles per kilometre: km2miStr turns 10 km into 6.213712, shown as 6.21.
     */
    private static final float KM_TO_MILE = 0.6213712f;
    /**
     * Pounds per kilogram; kg2Lbs multiplies by it and lbs2Kg divides, each rounding to a whole
     * number, so 70 kg gives 154 lbs and 154 lbs gives 70 kg.
     */
    private static final float KG_TO_LBS = 2.2046226f;

    public static String byteArray2String(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xFF prints a negative byte as two hex digits, so -1 becomes FF and not
            // a sign-extended value.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String byteArray2StringWithSpaces(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b & 0xFF));
        }
        // trim drops the single trailing space; an empty array gives an empty string.
        return sb.toString().trim();
    }

    /**
     * Assembles length unsigned bytes from offset, lowest byte first when littleEndian; four bytes
     * give a signed int.
     */
    public static int byteArray2Int(byte[] src, int offset, int length, boolean littleEndian) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            // Each byte is masked to 0..255 before shifting, so sign extension cannot set higher
            // bits; {0x58, 0x1B} little-endian gives 0x1B58 = 7000, and with length 4 a top byte
            // of 0x80 or more makes the result negative.
            int b = src[offset + i] & 0xFF;
            int shift = littleEndian ? 8 * i : 8 * (length - 1 - i);
            value |= b << shift;
        }
        return value;
    }

    public static short byteArray2Short(byte[] src, ByteOrder order) {
        // Only src[0] and src[1] are read; an array shorter than 2 makes ByteBuffer.wrap throw
        // IndexOutOfBoundsException.
        return ByteBuffer.wrap(src, 0, 2).order(order).getShort();
    }

    public static byte[] int2ByteArray(int value, ByteOrder order) {
        return ByteBuffer.allocate(4).order(order).putInt(value).array();
    }

    public static byte[] int2ByteArrayLSB(int value) {
        return int2ByteArray(value, ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Two bytes, low byte first: 7000 gives 0x58, 0x1B.
     */
    public static byte[] int2ByteArrayLSB2(int value) {
        // Bits above the low 16 are dropped, so 70000 gives the same two bytes as 4464.
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static int getNumberLength(long number) {
        // Counts digits and ignores the sign: 0 gives 1, -123 gives 3.
        return String.valueOf(Math.abs(number)).length();
    }

    public static String decimal2Point(float value, int digits) {
        // The pattern is built at run time, so digits 1 gives %.1f; Locale.US keeps the decimal
        // separator a dot whatever the device language.
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    public static String decimal2Point(float value) {
        return decimal2Point(value, 2);
    }

    public static float km2mi(float km) {
        return km * KM_TO_MILE;
    }

    public static String km2miStr(float km) {
        return decimal2Point(km2mi(km));
    }

    public static String formatDataForUnit_distance(Context context, int distance) {
        return AppDataParse.formatDataForUnit_distance(context, distance);
    }

    public static String formatDistance(int distance) {
        return AppDataParse.formatDistance(distance);
    }

    /**
     * metersPerHour is a speed in metres per hour; the result is the time for one kilometre, e.g.
     * 4000 gives 15'00".
     */
    public static String speed2Pace(int metersPerHour) {
        if (metersPerHour <= 0) {
            return "0'00\"";
        }
        // The result is rounded to whole seconds per kilometre: 9000 m/h gives 400 s, shown as
        // 6'40".
        int secondsPerKm = Math.round(3600000f / metersPerHour);
        return secondsPerKm / 60 + "'" + String.format(Locale.US, "%02d", secondsPerKm % 60) + "\"";
    }

    public static int kg2Lbs(int kg) {
        return Math.round(kg * KG_TO_LBS);
    }

    public static int lbs2Kg(int lbs) {
        return Math.round(lbs / KG_TO_LBS);
    }

    public static int ft2Cm(int ft) {
        return Math.round(ft * 30.48f);
    }

    public static int in2Cm(int in) {
        return Math.round(in * 2.54f);
    }

    /**
     * Parses text such as 5'6" into centimetres.
     */
    public static int ftIn2Cm(String ftIn) {
        // The text must contain an apostrophe and a double quote with an integer before each;
        // otherwise substring or parseInt throws.
        int ft = Integer.parseInt(ftIn.substring(0, ftIn.indexOf("'")).trim());
        int in = Integer.parseInt(ftIn.substring(ftIn.indexOf("'") + 1, ftIn.indexOf("\"")).trim());
        // Feet and inches are rounded separately: 5'6" gives 152 + 15 = 167 cm.
        return ft2Cm(ft) + in2Cm(in);
    }

    /**
     * Gives feet and inches as 5'6" with no spaces.
     */
    public static String cm2FtIn(int cm) {
        // Rounding to whole inches comes first: 167 cm is 65.75 inches, rounded to 66, which
        // prints as 5'6".
        int inches = Math.round(cm / 2.54f);
        return inches / 12 + "'" + inches % 12 + "\"";
    }
}
