/*
 * Shows a barcode on an Activity's screen and starts camera scans. The constructor finds the
 * barcode image and text views in the hosting Activity and clears them. set_menu later supplies
 * the action bar so the barcode item can be made visible. gen_barcode can save the text and format
 * id to preferences, sizes the image from the screen and a per-format width/height ratio, and
 * renders it through encodeAsBitmap with ZXing. The ids 0 to 16 map to ZXing formats in the same
 * order in get_format_id, get_format_id_int and get_format_ratio, and unknown ids or names fall
 * back to CODE_128.
 */
package com.brilatra.IRIS.Barcode;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.R;

import java.util.EnumMap;
import java.util.Map;

public class IRIS_Barcode_view {
    /**
     * Opaque ARGB colours written into each pixel: black for a set module, white otherwise.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private Context ctx;

    private ImageView img_barcode;
    private TextView txt_barcode;
    /**
     * Stays null until set_menu runs, so the constructor passes null to actionbar_set_visible, and
     * set_menu repeats that call with the real menu.
     */
    private Menu action_bar = null;

    public IRIS_Barcode_view(Context ctx){
        this.ctx = ctx;
        // ctx must be an Activity, or this cast throws ClassCastException.
        img_barcode = (ImageView)((Activity)this.ctx).findViewById(R.id.img_barcode);
        // Either view may be missing from the current layout; the null checks here and in
        // gen_barcode let the class work without it.
        if (img_barcode != null) img_barcode.setImageDrawable(null);
        txt_barcode = (TextView)((Activity)this.ctx).findViewById(R.id.txt_barcode);
        if (txt_barcode != null) txt_barcode.setText("");
        IRIS_Common.actionbar_set_visible(action_bar, IRIS_Common.ACTIONBAR_BARCODE, true);
    }

    public void set_menu(Menu action_bar){
        this.action_bar = action_bar;
        IRIS_Common.actionbar_set_visible(this.action_bar, IRIS_Common.ACTIONBAR_BARCODE, true);
    }


    public void scan(){
        // The scan result is delivered to the Activity's onActivityResult, not back to this class.
        IntentIntegrator scanIntegrator = new IntentIntegrator((Activity)ctx);
        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        scanIntegrator.setPrompt("Scan");
        scanIntegrator.setCameraId(0);
        scanIntegrator.setBarcodeImageEnabled(false);
        scanIntegrator.initiateScan();
    }


    private int get_screen_w(){
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }
    private int get_screen_h(){
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    private boolean camera_exists(){
        PackageManager pm = ctx.getPackageManager();
        // The front-camera check is limited to API 9 and above because FEATURE_CAMERA_FRONT exists
        // only from Gingerbread on.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) return true; //if back camera exists
        return
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) &&
            pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /*
    - user define a barcode to text
    - program generate a barcode on screen from text
     */
    public void gen_barcode(String barcode_txt, int barcode_format_id, Boolean saveUserBarcodeChanges) {
        IRIS_preferences pref = new IRIS_preferences();
        // With the scan preference set to "1", text that fails string_exists or equals "-" aborts
        // before anything is saved or drawn; otherwise such text continues.
        if (pref.getUserBarcodeScan().equals("1")) {
            if (!IRIS_ParseStr.string_exists(barcode_txt) || barcode_txt.equals("-")) {
                return;
            }
        }

        BarcodeFormat format = get_format_id(barcode_format_id);

        // Saving happens before the image-view check, so preferences are updated even when there
        // is nowhere to draw.
        if (saveUserBarcodeChanges) {
            pref.saveUserBarcode(barcode_txt, "" + barcode_format_id);
            pref.saveAllUsers();
        }

        if (img_barcode == null) return;

        if (txt_barcode != null) txt_barcode.setText(barcode_txt);

        Resources resources = ctx.getResources();
        int screen_width = get_screen_w();
        // Available height excludes the min_button dimension and the text view's measured height,
        // which is 0 if the view has not been laid out yet.
        int screen_height = get_screen_h() - resources.getDimensionPixelSize(R.dimen.min_button) - (txt_barcode != null ? txt_barcode.getMeasuredHeight() : 0);
        float ratio = get_format_ratio(barcode_format_id);

        float width = 0, height = 0;
        // The first guess takes 3/4 of the shorter side, then the clamps below keep both sides
        // within 3/4 of the space. For example, in a 1920x900 landscape area with CODE_128 (ratio
        // 4.4), height is 675 and width is 2970. The width clamp then gives width 1440 and height
        // about 327.
        if (screen_width < screen_height) {
            width = screen_width * 3f/4;
            height = width / ratio;
        } else {
            height = screen_height * 3f/4;
            width = height * ratio;
        }

        if (width > 3f/4 * screen_width) {
            width = 3f/4 * screen_width;
            height = width / ratio;
        }

        if (height > 3f/4 * screen_height) {
            height = 3f/4 * screen_height;
            width = height * ratio;
        }

        try {
            // The float sizes are truncated to int, and a null bitmap from encodeAsBitmap clears
            // the image.
            img_barcode.setImageBitmap(encodeAsBitmap(barcode_txt, format, (int)width, (int)height));
        } catch (com.google.zxing.WriterException e) {
            // Encoding failures are only logged, and the previous image stays shown.
            IRIS_Common.Log_me(e.toString());
        }
    }



    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
        if (contents == null) {
            return null;
        }
        // Hints stay null unless the text needs UTF-8, leaving the charset to ZXing's default.
        Map<EncodeHintType,Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // The requested size is only a preference to the writer; the loop below uses the
            // matrix's own width and height.
            result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are stored row-major, so (x, y) is at y*width + x, which is the layout setPixels
        // expects with stride width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Any char above 0xFF cannot be represented in ISO-8859-1, so UTF-8 is requested. For example,
     * "é" (0xE9) returns null and "€" (0x20AC) returns UTF-8.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    private BarcodeFormat get_format_id(int id){
        // Id order must match get_format_id_int and get_format_ratio, because gen_barcode passes
        // the same int to this method and to get_format_ratio.
        if (id == 0) return BarcodeFormat.AZTEC;
        if (id == 1) return BarcodeFormat.CODABAR;
        if (id == 2) return BarcodeFormat.CODE_39;
        if (id == 3) return BarcodeFormat.CODE_93;
        if (id == 4) return BarcodeFormat.CODE_128;
        if (id == 5) return BarcodeFormat.DATA_MATRIX;
        if (id == 6) return BarcodeFormat.EAN_8;
        if (id == 7) return BarcodeFormat.EAN_13;
        if (id == 8) return BarcodeFormat.ITF;
        if (id == 9) return BarcodeFormat.MAXICODE;
        if (id == 10) return BarcodeFormat.PDF_417;
        if (id == 11) return BarcodeFormat.QR_CODE;
        if (id == 12) return BarcodeFormat.RSS_14;
        if (id == 13) return BarcodeFormat.RSS_EXPANDED;
        if (id == 14) return BarcodeFormat.UPC_A;
        if (id == 15) return BarcodeFormat.UPC_E;
        if (id == 16) return BarcodeFormat.UPC_EAN_EXTENSION;
        return BarcodeFormat.CODE_128; //default
    }

    public int get_format_id_int(String format){
        // Names are matched case-insensitively against ZXing enum names, and a null name throws
        // NullPointerException.
        if (format.equalsIgnoreCase("AZTEC")) return 0;
        if (format.equalsIgnoreCase("CODABAR")) return 1;
        if (format.equalsIgnoreCase("CODE_39")) return 2;
        if (format.equalsIgnoreCase("CODE_93")) return 3;
        if (format.equalsIgnoreCase("CODE_128")) return 4;
        if (format.equalsIgnoreCase("DATA_MATRIX")) return 5;
        if (format.equalsIgnoreCase("EAN_8")) return 6;
        if (format.equalsIgnoreCase("EAN_13")) return 7;
        if (format.equalsIgnoreCase("ITF")) return 8;
        if (format.equalsIgnoreCase("MAXICODE")) return 9;
        if (format.equalsIgnoreCase("PDF_417")) return 10;
        if (format.equalsIgnoreCase("QR_CODE")) return 11;
        if (format.equalsIgnoreCase("RSS_14")) return 12;
        if (format.equalsIgnoreCase("RSS_EXPANDED")) return 13;
        if (format.equalsIgnoreCase("UPC_A")) return 14;
        if (format.equalsIgnoreCase("UPC_E")) return 15;
        if (format.equalsIgnoreCase("UPC_EAN_EXTENSION")) return 16;
        return 4; //default CODE_128
    }

    // width / height ratio of each format
    private float get_format_ratio(int id){
        if (id == 0) return 1f / 1; //BarcodeFormat.AZTEC
        if (id == 1) return 3f / 1; //BarcodeFormat.CODABAR
        if (id == 2) return 3.5f / 1; //BarcodeFormat.CODE_39
        if (id == 3) return 4.4f / 1; //BarcodeFormat.CODE_93
        if (id == 4) return 4.4f / 1; //BarcodeFormat.CODE_128
        if (id == 5) return 1f / 1; //BarcodeFormat.DATA_MATRIX ->square
        if (id == 6) return 1.2f / 1; //BarcodeFormat.EAN_8
        if (id == 7) return 1.5f / 1; //BarcodeFormat.EAN_13
        if (id == 8) return 3f / 1; //BarcodeFormat.ITF
        if (id == 9) return 1f / 1; //BarcodeFormat.MAXICODE
        if (id == 10) return 3f / 1; //BarcodeFormat.PDF_417
        if (id == 11) return 1f / 1; //BarcodeFormat.QR_CODE
        if (id == 12) return 2.7f / 1; //BarcodeFormat.RSS_14
        if (id == 13) return 3f / 1; //BarcodeFormat.RSS_EXPANDED
        if (id == 14) return 3.5f / 1; //BarcodeFormat.UPC_A
        if (id == 15) return 0.75f / 1; //BarcodeFormat.UPC_E
        if (id == 16) return 3f / 1; //BarcodeFormat.UPC_EAN_EXTENSION
        return 4.4f / 1; //default CODE_128
    }



}
