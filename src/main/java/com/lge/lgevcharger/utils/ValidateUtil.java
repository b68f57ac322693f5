package com.lge.lgevcharger.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ValidateUtil {
    private static final String TAG = ValidateUtil.class.getSimpleName();

    /**
     * Checks an app password: 0 when valid; 5 shorter than 8, 6 longer than 20, 8 a space or a
     * character outside printable ASCII, 7 fewer than two of letters, digits and symbols, 3 a
     * character three times in a row, 4 three ascending or descending characters in a row.
     */
    public static int password(String pwd) {
        // The checks run in this order and the first failure wins. For example, "abc12" gives 5
        // before its characters are looked at.
        if (pwd.length() < 8) return 5;
        if (pwd.length() > 20) return 6;

        boolean letter = false, digit = false, symbol = false;
        for (char c : pwd.toCharArray()) {
            // Below or equal to space covers the space and control characters. Above '~' covers
            // everything outside ASCII.
            if (c <= ' ' || c > '~') return 8;
            if (Character.isLetter(c)) letter = true;
            else if (Character.isDigit(c)) digit = true;
            else symbol = true;
        }
        if ((letter ? 1 : 0) + (digit ? 1 : 0) + (symbol ? 1 : 0) < 2) return 7;

        // The check slides a window of three characters. "111" has steps 0,0 and gives 3; "123" or
        // "cba" has steps of ±1 and gives 4.
        for (int i = 0; i + 2 < pwd.length(); i++) {
            int step1 = pwd.charAt(i + 1) - pwd.charAt(i);
            int step2 = pwd.charAt(i + 2) - pwd.charAt(i + 1);
            if (step1 == 0 && step2 == 0) return 3;
            if (step1 == step2 && Math.abs(step1) == 1) return 4;
        }
        return 0;
    }

    public static String getDateTime() {
        // Locale.US keeps the digits ASCII whatever language the app shows.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Appends the message as a dated line to the log file in external storage.
     */
    public static void dataSaveLog(String msg) {
        File file = new File(Environment.getExternalStorageDirectory(), "charger_log.txt");
        // True appends to the file. A write failure is only logged.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(getDateTime() + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "failed to save log : " + e);
        }
    }
}
