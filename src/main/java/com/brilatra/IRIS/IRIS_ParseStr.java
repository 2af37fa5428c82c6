/*
 * Static helpers that turn server strings into numbers, colours, dates and URL-encoded text. Each
 * returns a default the caller supplies when the input is null, empty or unparsable. Parse
 * failures go through error_to_server: it shows the message as a toast unless it starts with '#',
 * logs it, and sends it with the user id to the error URL. The loc and detail arguments only label
 * that report. Other helpers read asset text files, pull a value from an app link, format dates
 * for display and build small XML tag strings.
 */
package com.brilatra.IRIS;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Toast;

import com.brilatra.IRIS.Login.IRIS_User_item;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IRIS_ParseStr {

    /**
     * In SimpleDateFormat, kk means hours 1–24, so midnight reads as 24 as well as 00. Times are
     * shown with HH, 00–23.
     */
    public static final String FORMATTER_STRING_TO_DATE = "yyyy-MM-dd'T'kk:mm:ss";
    public static final String FORMATTER_STRING_TO_DATE_CALENDAR = "dd-MM-yyyy";
    /**
     * Display formats for date_to_string and datetime_to_string; MMM gives the default locale's
     * short month name.
     */
    public static final String FORMATTER_DATE_TO_STRING = "dd MMM yyyy";
    public static final String FORMATTER_DATETIME_TO_STRING = "dd MMM yyyy - HH:mm";

    public static final String CDATA1 = "<![CDATA[";
    public static final String CDATA2 = "]]>";

    /**
     * The package's version name is parsed as a float; a name with two dots is not a valid float,
     * so it is reported and 0.0 is returned.
     */
    public static float get_app_version() {
        Context ctx = IRIS_Application.getAppContext();
        PackageManager manager = ctx.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            error_to_server("get_app_version / " + e.toString());
            return 0.0f;
        }
        return string_parse_float(info.versionName, 0.0f, "get_app_version", "set_version");
    }

    /**
     * Same parse, then the int cast truncates toward zero, so a parsed 3.9 gives 3.
     */
    public static int get_app_version_int() {
        Context ctx = IRIS_Application.getAppContext();
        PackageManager manager = ctx.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            error_to_server("get_app_version / " + e.toString());
            return 0;
        }
        return (int) string_parse_float(info.versionName, 0.0f, "get_app_version", "set_version");
    }

    /**
     * Shared pattern for the parse helpers: null or empty input returns the default without a
     * report, while malformed text such as "12a" throws, is reported with loc, detail and the
     * input, and then returns the default.
     */
    public static int string_parse_int(String str, int default_value, String loc, String detail) {

        if (!string_exists(str)) return default_value;

        int value;
        try {
            value = Integer.parseInt(str);
        } catch (Exception e) {
            error_to_server(loc + e.toString() + " / " + detail + " / " + str);
            return default_value;
        }
        return value;
    }

    public static float string_parse_float(String str, float default_value, String loc, String detail) {

        if (!string_exists(str)) return default_value;

        float value;
        try {
            value = Float.parseFloat(str);
        } catch (Exception e) {
            error_to_server(loc + e.toString() + " / " + detail + " / " + str);
            return default_value;
        }
        return value;
    }

    public static double string_parse_double(String str, double default_value, String loc, String detail) {

        if (!string_exists(str)) return default_value;

        double value;
        try {
            value = Double.parseDouble(str);
        } catch (Exception e) {
            error_to_server(loc + e.toString() + " / " + detail + " / " + str);
            return default_value;
        }
        return value;
    }

    public static long string_parse_long(String str, long default_value, String loc, String detail) {

        if (!string_exists(str)) return default_value;

        long value;
        try {
            value = Long.parseLong(str);
        } catch (Exception e) {
            error_to_server(loc + e.toString() + " / " + detail + " / " + str);
            return default_value;
        }
        return value;
    }

    /**
     * URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c".
     */
    public static String string_url_encode(String str, String default_value, String loc, String detail) {

        if (!string_exists(str)) return default_value;

        String value;
        try {
            value = URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            error_to_server(loc + e.toString() + " / " + detail + " / " + str);
            return default_value;
        }
        return value;
    }

    /**
     * Rewrites the input as "#AARRGGBB" before Color.parseColor: a missing '#' is added, then "ff"
     * goes right after it until the length is at least nine. "123456" becomes "#ff123456", an
     * opaque colour. "abc" grows "#abc", "#ffabc", "#ffffabc", "#ffffffabc", which is ten
     * characters, fails to parse, is reported and gives the default.
     */
    public static int string_parse_color(String color_str, int default_value, String loc, String detail) {

        if (!string_exists(color_str)) return default_value;

        String color = color_str;

        if (!color.startsWith("#")) color = "#" + color;
        while (color.length() < 9) {
            color = color.replaceFirst("#", "#ff");
        }

        int value;
        try {
            value = Color.parseColor(color);
        } catch (Exception e) {
            error_to_server(loc + e.toString() + " / " + detail + " / " + color);
            return default_value;
        }
        return value;
    }

    /**
     * The colour is written as eight hex digits. 0x80112233 gives "80112233", which is rewritten as
     * "#ff112233". On a parse error the input colour is returned unchanged.
     */
    public static  int opaque(int color) {

        // %08x prints all 32 bits as eight lowercase hex digits, and negative ints, those with
        // alpha 0x80 or more, show as their unsigned bits.
        String col = String.format("%08x", color);

        boolean has_opaque_alpha = col.startsWith("ff") || col.startsWith("FF");
        col = "#" + (has_opaque_alpha ? col : "ff" + col.substring(2));

        return IRIS_ParseStr.string_parse_color(col, color, "IRIS_PatrseStr", "opaque");
    }

    /**
     * Integer.toHexString drops leading zeros and adds no '#', so 0x00ff00 gives "ff00".
     */
    public static String color_to_hex(int color) {
        return Integer.toHexString(color);
    }

    /**
     * A new formatter per call means no SimpleDateFormat state is shared between threads; it uses
     * the default time zone and locale. Parsing must match from the start of the string, and any
     * text after the match is ignored.
     */
    public static Date string_parse_date(String str, Date default_date, String loc, String detail) {

        if (!string_exists(str)) return default_date;

        Date value;
        SimpleDateFormat format = new SimpleDateFormat(FORMATTER_STRING_TO_DATE);
        try {
            value = format.parse(str);
        } catch (ParseException e) {
            error_to_server(loc + e.toString() + " / " + detail + " / " + str);
            return default_date;
        }
        return value;
    }

    public static Date string_parse_date_calendar(String str, Date default_date, String loc, String detail) {

        if (!string_exists(str)) return default_date;

        Date value;
        SimpleDateFormat format = new SimpleDateFormat(FORMATTER_STRING_TO_DATE_CALENDAR);
        try {
            value = format.parse(str);
        } catch (ParseException e) {
            error_to_server(loc + e.toString() + " / " + detail + " / " + str);
            return default_date;
        }
        return value;
    }

    /**
     * A null date gives an empty string instead of a formatted one.
     */
    public static String date_to_string(Date d) {

        if (d == null) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat(FORMATTER_DATE_TO_STRING);
        return format.format(d);
    }

    public static String datetime_to_string(Date d) {
        SimpleDateFormat format = new SimpleDateFormat(FORMATTER_DATETIME_TO_STRING);
        return format.format(d);
    }

    /**
     * True only for a non-null string with at least one character, so a string of spaces counts as
     * present.
     */
    public static Boolean string_exists(String string) {
        return string != null && string.length() > 0;
    }

    /**
     * code must have at least one character, since its first character is read first.
     */
    public static void error_to_server(String code) {

        Context ctx = IRIS_Application.getAppContext();

        if (code.charAt(0) != '#') {
            Toast.makeText(ctx, code, Toast.LENGTH_SHORT).show();
        }

        IRIS_Common.Log_me(code);

        String url = IRIS_Common.URL_ERROR_TO_SERVER();

        String code_url;
        try {
            code_url = URLEncoder.encode(code, "utf-8");
        } catch (UnsupportedEncodingException use) {
            return;
        }

        String user_id = new IRIS_User_item().getIdUrlAes();
        url = IRIS_Common.url_append(url, "user_id", user_id);
        url = IRIS_Common.url_append(url, "code", code_url);

        // The request carries user_id and the URL-encoded code as query parameters added to the
        // error URL.
        new OkHttpGet(ctx, "ERROR_LOADED", url);
        IRIS_Common.Log_me("IRIS_ParseStr / error_to_server:" + code_url);
    }

    /**
     * Reads an asset file as UTF-8 text; an IOException, such as a missing file, is reported and
     * gives an empty string.
     */
    public static String read_text_file(String fileName) {
        AssetManager am = IRIS_Application.getAppContext().getResources().getAssets();
        InputStream instream = null;
        try {
            instream = am.open(fileName);
            return convertStreamToString(instream);
        } catch (IOException e) {
            error_to_server(e.toString() + " / read_text_file / " + fileName);
        }
        return "";
    }

    /**
     * Copies 2048 characters at a time until read returns -1, and the finally block closes the
     * input stream whether or not reading fails.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        final int bufferSize = 2048;
        final char[] buffer = new char[bufferSize];
        final Writer out = new StringWriter();
        try {
            Reader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            for (; ; ) {
                int rsz = in.read(buffer, 0, buffer.length);
                if (rsz < 0)
                    break;
                out.write(buffer, 0, rsz);
            }
            return out.toString();
        } finally {
            is.close();
        }
    }

    /**
     * If the package name is "a.b", then "x a.b/p?id=7" with suffix "id" keeps "/p?id=7", the part
     * after the last package match, and then "7", the part after the last "id=". Anything after
     * the value, such as "&k=1", stays attached. Text without the package name or without
     * "suffix=" gives "".
     */
    public static String get_link_data(String text, String suffix) {
        Context ctx = IRIS_Application.getAppContext();
        String pack = ctx.getPackageName();
        if (!IRIS_ParseStr.string_exists(text) || text.indexOf(pack) < 0) {
            return "";
        }

        String[] str = TextUtils.split(text, pack);
        String data = str[str.length - 1];
        if (data.indexOf(suffix + "=") < 0) {
            return "";
        }
        String[] main = TextUtils.split(data, suffix + "=");
        return main[main.length - 1];
    }

    /**
     * Puts a space on each side of every angle bracket, then collapses one doubled space: "a<b>c"
     * becomes "a <b> c", and "a <b>" goes "a  <b> " and then "a <b> ".
     */
    public static String clean_html_tags(String str) {
        return str.replace("<", " <").replace(">", "> ").replace("  <", " <").replace(">  ", "> ");
    }

    /**
     * Linear search with equals; a null needle matches the first null slot, and -1 means no match.
     */
    public static <T> int indexOf(T needle, T[] haystack) {
        for (int i = 0; i < haystack.length; ++i) {
            if (haystack[i] != null && haystack[i].equals(needle)
                    || needle == null && haystack[i] == null) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Removes every CDATA opener and closer anywhere in the string, not only at the ends, then
     * trims; a null input is reported and gives "".
     */
    public static String trim_cdata(String str) {
        try {
            return str.replace(CDATA1, "").replace(CDATA2, "").trim();
        } catch (Exception e) {
            error_to_server("trim_cdata / " + e.toString());
        }
        return "";
    }

    /**
     * An index at or past the end gives an empty string instead of throwing.
     */
    public static String get_from_string_array(String[] arr, int index) {
        if (index < arr.length) {
            return arr[index];
        }

        return "";
    }

    public static String xml_tag(String name) {
        return xml_tag(name, false);
    }

    /**
     * For example, ("item", true) gives "</item>" and ("item", false) gives "<item>".
     */
    public static String xml_tag(String name, Boolean end) {
        return "<" + (end ? "/" : "") + name + ">";
    }

}
