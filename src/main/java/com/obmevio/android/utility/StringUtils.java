package com.obmevio.android.utility;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Request;
import okio.Buffer;

public class StringUtils {
    /** Day of a date, as stored for the daily login-continue event. */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /** Time stamp used in file names. */
    public static final DateFormat FILE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
    /** Elapsed time (milliseconds) as minutes and seconds. */
    public static final DateFormat TIMER_FORMAT = new SimpleDateFormat("mm:ss", Locale.ENGLISH);

    static {
        TIMER_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /** Accounts are 6 to 20 letters or digits. */
    public static boolean validAccount(String account) {
        return account != null && account.matches("[A-Za-z0-9]{6,20}");
    }

    /** Passwords are 6 to 20 characters without spaces. */
    public static boolean validPassword(String password) {
        return password != null && password.matches("\\S{6,20}");
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request's body as text; "" when it has none. */
    public static String bodyToString(Request request) {
        if (request.body() == null) {
            return "";
        }
        try {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "";
        }
    }

    /** "name=value" pairs joined by "&", in the map's order. */
    public static String queryString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    public static CharSequence fromHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
