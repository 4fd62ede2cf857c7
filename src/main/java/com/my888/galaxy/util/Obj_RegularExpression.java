/*
 * Groups stateless helpers for input validation, number and string conversion, hashing, Base64 and
 * device queries. The validators compile their pattern on each call and require the whole string
 * to match. The number parsers let parse exceptions reach the caller. The encoders catch checked
 * exceptions, print the stack trace and return null or an empty string.
 */
package com.my888.galaxy.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Obj_RegularExpression {
    //Use %20 to replace space
    public String replaceSpace(String string) {
        // Only plain spaces are replaced; tabs and other characters pass through unchanged.
        string = string.replaceAll(" ", "%20");
        return string;
    }

    //Check the object is empty
    public boolean isEmpty(String string) {
        return TextUtils.isEmpty(string);
    }

    public boolean isDigits(String string) {
        return TextUtils.isDigitsOnly(string);
    }

    //Check the object is valid name
    public boolean isNameValid(String name) {
        // Accepts only lowercase letters, digits and spaces, with at least one character: "john 2"
        // matches, "John" does not.
        String regex = "^[a-z0-9 ]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(name);

        return matcher.matches();
    }

    //Check the object is valid email
    public boolean isEmailValid(String email) {
        String regex = "\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    //Check the object is valid URL
    public boolean isURLValid(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    //Check the object is valid password
    public boolean isPasswordValid(String password) {
        // Accepts six to twenty lowercase letters or digits; "abc12" fails because it has only
        // five characters.
        String regex = "^[a-z0-9]{6,20}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);

        return matcher.matches();
    }

    //Check the object is valid telephone
    public boolean isTelephoneValid(String telephone) {
        String regex = "^\\d+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(telephone);

        return matcher.matches();
    }

    //Check the object is valid identity card
    public boolean isICNumberValid(String icNumber) {
        // Requires exactly twelve digits with no separators; "123456-12-1234" fails on the dashes.
        String regex = "^\\d{12}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(icNumber);

        return matcher.matches();
    }

    //Check the app is installed
    public boolean isInstalledAPP(Context context, String package_name) {
        PackageManager packageManager = context.getPackageManager();
        Intent it;
        // Returns null when the package is absent or has no launcher activity, so an installed app
        // without a launcher activity also reports false.
        it = packageManager.getLaunchIntentForPackage(package_name);

        return it != null;
    }

    /**
     * Big-endian order, with the most significant byte first: 0x01020304 yields {1, 2, 3, 4}.
     */
    public byte[] toBytesArray(int a){
        byte[] ret = new byte[4];
        ret[3] =  (byte) (a & 0xFF);
        ret[2] =  (byte) ((a >> 8) & 0xFF);
        ret[1] =  (byte) ((a >> 16) & 0xFF);
        ret[0] =  (byte) ((a >> 24) & 0xFF);

        return ret;
    }

    public double toDouble(String string) {
        return Double.parseDouble(string);
    }

    public int toINT(String string) {
        return Integer.parseInt(string);
    }

    public Long toLong(String string) {
        return  Long.valueOf(string);
    }

    public String toString(Double num) {
        return Double.toString(num);
    }

    public String toString(int num) {
        return String.valueOf(num);
    }

    public String toString(Long num) {
        return String.valueOf(num);
    }

    public String toUTF8(String content) {
        String result = null;
        try {
            // Produces form-style URL encoding, in which a space becomes "+" rather than the "%20"
            // used by replaceSpace.
            result = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return  result;
    }

    public String toSHA256(String text) {
        String result = "";
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            byte[] bytes = text.getBytes();
            md.update(bytes, 0, bytes.length);
            result = new BigInteger(1, md.digest()).toString(16);
            // BigInteger drops leading zero digits, so the hex string is padded on the left back
            // to 64 characters, which is 32 bytes.
            while(result.length() < 64){
                result = "0"+result;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String toMD5(String text) {
        String result = "";
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] bytes = text.getBytes();
            md.update(bytes, 0, bytes.length);
            result = new BigInteger(1, md.digest()).toString(16);
            // Applies the same padding to MD5's 16-byte digest, giving 32 hex characters.
            while(result.length() < 32){
                result = "0"+result;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getUnixTime() {
        // Truncates to whole seconds: 12345678 ms gives "12345".
        long unixTime = System.currentTimeMillis() / 1000L;
        return Long.toString(unixTime);
    }

    public String toBase64(String text) {
        // Base64.DEFAULT wraps long output and appends a line break, so the result ends with a
        // newline.
        return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
    }

    public String DecodeBase64(String text) {
        String result = "";
        try {
            // Malformed input makes Base64.decode throw IllegalArgumentException, which this
            // method does not catch.
            byte[] decodedBytes = Base64.decode(text, Base64.DEFAULT);
            result = new String(decodedBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getIMEI(Context context) {
        String result = "";
        TelephonyManager m_telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The switch has only a default branch, so getDeviceId is called for every phone type.
        switch (m_telephonyManager.getPhoneType()) {
            default:
                result = m_telephonyManager.getDeviceId();
        }
        return result;
    }
}
