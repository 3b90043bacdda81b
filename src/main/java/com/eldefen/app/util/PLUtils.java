/*
 * Mixed static helpers: zero-padded date strings, checking and decoding codes wrapped in <!-- and
 * -->, name-style capitalization, GMT timestamps shifted by five minutes, and a network check.
 * decodeQRCode strips the wrapper that validateQRCode accepts, Base64-decodes the rest and passes
 * it to decrypt. The GMT helpers set the two shared static formatters to GMT on every call, so
 * those formatters stay on GMT for any later user.
 */
package com.eldefen.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PLUtils {

    /**
     * The first formatter parses yyyy-MM-ddTHH:mm; the second writes fourteen digits whose seconds
     * are the literal 00.
     */
    public static final SimpleDateFormat formatDateUtcQr = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
    public static final SimpleDateFormat formatDateUtcQrASCII = new SimpleDateFormat("yyyyMMddHHmm00");

    public static String dateASCIIFromComponents(int year, int month, int day) {
        return pad(year) + pad(month) + pad(day);
    }

    public static String dateASCIIOfToday() {
        Calendar calendar = Calendar.getInstance();
        return pad(calendar.get(Calendar.YEAR)) + pad(calendar.get(Calendar.MONTH) + 1) + pad(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Adds one leading zero below 10, so 7 gives 07 and 12 gives 12.
     */
    public static String pad(int value) {
        if (value < 10)
            return "0" + value;
        return value + "";
    }

    /**
     * True only when the text starts with <!-- and ends with -->, ignoring case; strings shorter
     * than four characters are rejected.
     */
    public static boolean validateQRCode(String value) {
        if (value.length() < 4)
            return false;
        String firstFour = value.substring(0, 4);
        String lastThree = value.substring(value.length() - 3, value.length());
        if (firstFour.equalsIgnoreCase("<!--") && lastThree.equalsIgnoreCase("-->"))
            return true;
        return false;
    }

    /**
     * Assumes validateQRCode has passed: drops the four-character prefix and three-character
     * suffix, Base64-decodes the middle without line wrapping and decrypts it; a decryption
     * failure returns an empty string.
     */
    public static String decodeQRCode(String value) {
        value = value.substring(4, value.length());
        value = value.substring(0, value.length() - 3);

        String out = "";
        byte[] decoded = android.util.Base64.decode(value.getBytes(), android.util.Base64.NO_WRAP);

        try
        {
            out = PLUtils.decrypt(decoded);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return out;
    }


    /**
     * Lowercases everything, then uppercases the first letter at the start and after whitespace, a
     * dot or an apostrophe. A non-letter such as a digit does not end the search, so JOHN o'neil
     * becomes John O'Neil and 3rd becomes 3Rd.
     */
    public static String capitalizeString(String str)
    {
        str = str.toLowerCase();
        char[] chars = str.toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i]=='.' || chars[i]=='\'') { // You can add other chars here
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    private static final String PWD = "REPLACE_WITH_24_BYTE_KEY";

    public static String decrypt(byte[] message) throws Exception {
        final byte[] digestOfPassword = PWD.getBytes("UTF-8");

        // The constant's UTF-8 bytes serve directly as the triple-DES key; any cipher or padding
        // error is thrown to the caller, and decodeQRCode turns it into an empty string.
        final SecretKeySpec key = new SecretKeySpec(digestOfPassword, "DESede");
        final Cipher decipher = Cipher.getInstance("DESede/ECB/PKCS7Padding");
        decipher.init(Cipher.DECRYPT_MODE, key);
        final byte[] plainText = decipher.doFinal(message);
        return new String(plainText, "UTF-8");
    }

    /**
     * Reads the input as GMT yyyy-MM-ddTHH:mm and returns it five minutes earlier in
     * fourteen-digit form, so T00:02 becomes 2357 on the previous day, followed by 00.
     */
    public static String getUtcTimeMinusFiveMin(String localDate) {
        SimpleDateFormat tf = formatDateUtcQr; // LOCAL
        SimpleDateFormat tf2 = formatDateUtcQrASCII; // ASCII
        tf2.setTimeZone(TimeZone.getTimeZone("GMT"));
        tf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date out = null;
        try
        {
            out = tf.parse(localDate);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(out);
        calendar.add(Calendar.MINUTE, -5);
        return tf2.format(calendar.getTime());
    }

    public static String getUtcTimePlusFiveMin(String localDate) {
        SimpleDateFormat tf = formatDateUtcQr; // LOCAL
        SimpleDateFormat tf2 = formatDateUtcQrASCII; // ASCII
        tf2.setTimeZone(TimeZone.getTimeZone("GMT"));
        tf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Starts from the current time, so unparseable input yields now plus five minutes.
        Date out = new Date();
        try
        {
            out = tf.parse(localDate);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(out);
        calendar.add(Calendar.MINUTE, 5);
        return tf2.format(calendar.getTime());
    }

    /**
     * Returns the current instant in GMT as fourteen digits, with seconds fixed at 00.
     */
    public static String getUtcTimeNow() {
        SimpleDateFormat tf = formatDateUtcQr; // LOCAL
        SimpleDateFormat tf2 = formatDateUtcQrASCII; // ASCII
        tf2.setTimeZone(TimeZone.getTimeZone("GMT"));
        tf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = new Date();

        String utcDate = tf.format(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return tf2.format(calendar.getTime());
    }

    public static boolean connectionIsOn(Context ctx) {
        boolean outcome = false;
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as on; no active network gives false.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting())
            outcome = true;
        return outcome;
    }

    public static boolean internetIsAvailable(Context ctx) {
        if (!PLUtils.connectionIsOn(ctx)) {
            return false;
        }
        return true;
    }

    /**
     * Joins the full weekday name, a comma, then day, month name and year in the default locale.
     * capitalizeString then capitalizes each word, even where the locale writes these names in
     * lower case.
     */
    public static String GetCurrentFormattedDate()
    {
        SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE", Locale.getDefault());
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        String day = sdfDay.format(new Date());
        String date = sdfDate.format(new Date());
        DateFormat df = SimpleDateFormat.getDateInstance();
        String defaultDate = df.format(new Date());
        return capitalizeString(day + ", " +  date);
    }
}
