/*
 * Static helpers for an Android app's screen metrics, icon sizing, bitmap handling, keyboard,
 * window flags, clipboard and view layout. Most of them take no context and instead use
 * AppUtil.mainAppContext or, when it is an AppCompatActivity, MyUtil.curContext. Icon sizing is
 * lazy: the first size getter reads the ICONSIZE property from the system data store, turns it
 * into an integer step and caches both the step and its scale multiplier in static fields. Screen
 * density and the default icon dimensions are cached the same way on first use. Window-flag
 * helpers do their work inside a Runnable that runs on the main thread, either directly or by
 * posting it through MyUtil.
 */
package hu.lanroto.prgutil;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.R;
import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.reg.MyRegRecord;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.uiutil.MyTextView;
import hu.lanroto.uiutil.MyToolBarButton;
import hu.lanroto.util.MyColor;
import hu.lanroto.util.MyUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class SpecUtil {

    /**
     * Sentinel -1 means the density has not been read yet; getDensity fills it on first use and
     * leaves it at -1, and returns -1, while AppUtil.mainAppContext is null.
     */
    public static float internalDensity = -1;
    /**
     * Public flag with a getter and setter pair; no code here derives it from the system
     * configuration.
     */
    public static boolean _isNightMode;

    public static boolean isNightMode() {
        return _isNightMode;
    }

    public static void setNightMode(boolean nightMode) {
        _isNightMode = nightMode;
    }

    /**
     * The value 100 marks "not initialised yet". None of the named ICONSIZE values maps to 100, so
     * each size getter compares against it and calls initIconRelativeSize on first use.
     */
    private static int iconSize = 100;

    /**
     * Returns the cached step, reading the stored setting first if the sentinel is still in place;
     * any failure from the data store propagates to the caller.
     */
    public static int getIconRelativeSize() throws Throwable {
        if (iconSize == 100) {
            initIconRelativeSize();
        }
        return iconSize;
    }

    /**
     * The step must be resolved before the multiplier, because the multiplier is looked up from
     * the freshly stored iconSize. Calling this again re-reads the setting, which is how a changed
     * ICONSIZE takes effect.
     */
    public static void initIconRelativeSize() throws Throwable {
        iconSize = getIconRelativeSize(AppUtil.getSysDataDb().getProperty("ICONSIZE", "DEFAULT"));
        iconSizeMultiplier = getIconSizeMultiplier(iconSize);
    }

    /**
     * Maps the stored setting to a step. The named values cover -5 to +5, DEFAULT picks a step
     * from the physical screen diagonal, and any other text is handed to MyUtil.stringToInt. For
     * example, a 5.5-inch phone fails the 7-inch test and passes the 5-inch test, so DEFAULT
     * becomes 0.
     */
    private static int getIconRelativeSize(String iconSizeStr) {
        if ("-5".equals(iconSizeStr)) {
            return -5;
        } else if ("-4".equals(iconSizeStr)) {
            return -4;
        } else if ("-3".equals(iconSizeStr)) {
            return -3;
        } else if ("-2".equals(iconSizeStr)) {
            return -2;
        } else if ("-1".equals(iconSizeStr)) {
            return -1;
        } else if ("0".equals(iconSizeStr)) {
            return 0;
        } else if ("DEFAULT".equals(iconSizeStr)) {
            // Tests run from the largest size down, and the first match wins. An 8-inch tablet
            // therefore gets 3, and a 3.2-inch screen falls through to the 3-inch test and gets
            // -2.
            if (isMin7Inch()) {
                return 3;
            } else if (isMin5Inch()) {
                return 0;
            } else if (isMin4Inch()) {
                return -1;
            } else if (isMin3Inch()) {
                return -2;
            } else {
                return -3;
            }
        } else if ("+1".equals(iconSizeStr)) {
            return 1;
        } else if ("+2".equals(iconSizeStr)) {
            return 2;
        } else if ("+3".equals(iconSizeStr)) {
            return 3;
        } else if ("+4".equals(iconSizeStr)) {
            return 4;
        } else if ("+5".equals(iconSizeStr)) {
            return 5;
        } else {
            return MyUtil.stringToInt(iconSizeStr);
        }
    }

    /**
     * Stays 1.0 until initIconRelativeSize runs; it is only assigned there, together with
     * iconSize.
     */
    private static float iconSizeMultiplier = 1.0f;

    /**
     * Lookup from step to scale factor. Step 0 and any value outside -5..5 give 1. The table is
     * not symmetric around 1: -1 gives 0.95 while +1 gives 1.1.
     */
    private static float getIconSizeMultiplier(int iconSize) {
        if (iconSize == -5) {
            return 0.65f;
        } else if (iconSize == -4) {
            return 0.7f;
        } else if (iconSize == -3) {
            return 0.75f;
        } else if (iconSize == -2) {
            return 0.8f;
        } else if (iconSize == -1) {
            return 0.95f;
        } else if (iconSize == 1) {
            return 1.1f;
        } else if (iconSize == 2) {
            return 1.15f;
        } else if (iconSize == 3) {
            return 1.2f;
        } else if (iconSize == 4) {
            return 1.25f;
        } else if (iconSize == 5) {
            return 1.3f;
        } else {
            return 1f;
        }
    }

    /**
     * Lazily initialises in the same way as getIconRelativeSize, so either getter may be called
     * first.
     */
    public static float getIconSizeMultiplier() throws Throwable {
        if (iconSize == 100) {
            initIconRelativeSize();
        }
        return iconSizeMultiplier;
    }

    /**
     * Scales a 16-unit base and truncates. For example, step -3 gives 0.75 * 16 = 12, and step +1
     * gives 1.1 * 16 = 17.6, which becomes 17.
     */
    public static int getIconFontSize() throws Throwable {
        if (iconSize == 100) {
            initIconRelativeSize();
        }
        return (int) (iconSizeMultiplier * 16f);
    }

    /**
     * Physical diagonal in inches: each axis is pixels divided by that axis's dpi. For example,
     * 1080x1920 at 420 dpi gives 2.571 and 4.571 inches, and sqrt(6.61 + 20.90) is about 5.25
     * inches.
     */
    public static float getDiameter() {
        DisplayMetrics dm = AppUtil.mainAppContext.getResources().getDisplayMetrics();
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * Each threshold sits below its nominal size, so a 2.8-inch diagonal already counts as at
     * least 3 inches; the 7- and 10-inch tests use 6.6 and 9.5.
     */
    public static boolean isMin3Inch() {
        return getDiameter() >= 2.7f;
    }

    public static boolean isMin4Inch() {
        return getDiameter() >= 3.7f;
    }

    public static boolean isMin5Inch() {
        return getDiameter() >= 4.7f;
    }

    public static boolean isMin7Inch() {
        return getDiameter() >= 6.6f;
    }

    public static boolean isMin10Inch() {
        return getDiameter() >= 9.5f;
    }

    public static void fillIconResizeParam(LinearLayout.LayoutParams par,
                                           MyToolBarButton button) throws Throwable {
        // Toolbar buttons use 80 percent of the default icon size before padding and the user
        // multiplier are applied.
        fillIconResizeParam(par, button, 0.8f);
    }

    /**
     * Size is built in three steps: the default icon size scaled by sizeMultiplier, then the
     * view's padding added, then the whole result scaled by the user icon multiplier. For example,
     * a 48 px icon at 0.8 gives 38, padding of 4+4 gives 46, and a multiplier of 1.1 gives 50.6,
     * which the compound assignment truncates to 50.
     */
    public static void fillIconResizeParam(LinearLayout.LayoutParams par, View view,
                                           float sizeMultiplier) throws Throwable {
        par.width = (int) (SpecUtil.getDefaultIconWidth() * sizeMultiplier);
        par.height = (int) (SpecUtil.getDefaultIconHeight() * sizeMultiplier);
        par.width += view.getPaddingLeft() + view.getPaddingRight();
        par.height += view.getPaddingTop() + view.getPaddingBottom();
        par.width *= SpecUtil.getIconSizeMultiplier();
        par.height *= SpecUtil.getIconSizeMultiplier();
    }

    /**
     * Keyboard elrejtese
     */
    public static void hideKeyboard() {
        // Prefers the current activity when MyUtil.curContext is one, and otherwise falls back to
        // the main activity.
        AppCompatActivity activity = AppUtil.mainAppContext;
        if (MyUtil.curContext instanceof AppCompatActivity) {
            activity = (AppCompatActivity) MyUtil.curContext;
        }
        hideKeyboard(activity);
    }

    public static void hideKeyboard(AppCompatActivity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                AppCompatActivity.INPUT_METHOD_SERVICE);
        // The focused view supplies the window token. With no focused view, or when the input
        // method is not accepting text, nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null && inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Same as the activity variant, but the caller chooses which view's window token is used.
     */
    public static void hideKeyboard(final Context context, final View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                AppCompatActivity.INPUT_METHOD_SERVICE);
        if (view != null && inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(final Context context, final View view) {
        // The show request runs after a 100 ms delay through MyUtil.postDelayed, not immediately.
        // A null view makes it do nothing.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                        AppCompatActivity.INPUT_METHOD_SERVICE);
                if (view != null) {
                    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        };
        MyUtil.postDelayed(r, 100);
    }

    /**
     * Drops the alpha byte and keeps RGB; for example 0x80FF0000 becomes 0xFF0000. A null input
     * returns null.
     */
    public static Integer getBaseColor(Integer color) {
        if (color == null) {
            return null;
        }
        return new Integer(color & 0xFFFFFF);
    }

    public static int getScreenOrientation(AppCompatActivity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int orientation = display.getOrientation();
        // The configuration orientation is the value used from here on. On API 24 and above,
        // multi-window mode resets it to undefined so that the window's own shape decides.
        orientation = activity.getResources().getConfiguration().orientation;
        if (Build.VERSION.SDK_INT >= 24) {
            if (activity.isInMultiWindowMode()) {
                orientation = Configuration.ORIENTATION_UNDEFINED;
            }
        }
        // For undefined orientation, a square display counts as portrait, and landscape needs
        // width of at least 1.2 times height. For example, 1000x900 gives 1000 < 1080, so
        // portrait; 1200x900 gives 1200 >= 1080, so landscape.
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            if (display.getWidth() == display.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else { // if widescreen mode
                if (display.getWidth() < display.getHeight() * 1.2) {
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                } else {
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
                }
            }
        }
        return orientation;
    }

    /**
     * Allo (portrait) tajolasu-e a kepernyo?
     */
    public static boolean isPortraitScreenOrientation() {
        // Uses the same activity choice as hideKeyboard: the current activity if MyUtil.curContext
        // is one, else the main one.
        AppCompatActivity activity = AppUtil.mainAppContext;
        if (MyUtil.curContext instanceof AppCompatActivity) {
            activity = (AppCompatActivity) MyUtil.curContext;
        }
        int orientation = SpecUtil.getScreenOrientation(activity);
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static String getDeviceId() throws Throwable {
        return getDeviceId(true, true);
    }

    /**
     * Joins the optional random host id and the ANDROID_ID with a dash, which is added only when
     * something already precedes it. With both parts present the result is "random-androidid";
     * with only the random id and an empty ANDROID_ID it is "random-"; with neither it is the
     * empty string.
     */
    public static String getDeviceId(boolean addRandomId, boolean addAndroidId) throws Throwable {
        String s = "";
        String randomId;
        if (addRandomId && !MyUtil.isEmpty(randomId = MyUtil.getHostNameRandomID())) {
            s += randomId;
        }
        if (addAndroidId) {
            // String concatenation turns a null result into the text "null", so androidId is never
            // a null reference here.
            String androidId = "" + Settings.Secure.getString(
                    AppUtil.mainAppContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (!MyUtil.isEmpty(s)) {
                s += "-";
            }
            if (!MyUtil.isEmpty(androidId)) {
                s += androidId;
            }
        }
        return s;
    }

    /**
     * Returns the URL-encoded id. If encoding throws UnsupportedEncodingException, the error is
     * reported and the unencoded id is returned instead.
     */
    public static String getHtmlDeviceId() throws Throwable {
        String s = getDeviceId();
        try {
            s = MyUtil.getURLEncoded(s);
        } catch (UnsupportedEncodingException e) {
            MyUtil.msgError(e);
        }
        return s;
    }

    /**
     * Reads the display density once and caches it. Later calls return the cached value even if
     * the configuration changes.
     */
    public static float getDensity() {
        if (internalDensity <= 0) {
            if (AppUtil.mainAppContext != null) {
                DisplayMetrics metrics = AppUtil.mainAppContext.getResources().getDisplayMetrics();
                internalDensity = metrics.density;
            }
        }
        return internalDensity;
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at density
     * 2.625 is 7.875, plus 0.5 gives 8.375, so 8. Negative values are truncated toward zero after
     * the shift: -10 dp at density 2 gives -19.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * getDensity() + 0.5f);
    }

    public static float dpToPxFloat(float dp) {
        return dp * getDensity();
    }

    /**
     * DP --> PX
     */
    public static float dpToPx2(float dpValue) {
        // Derives the scale from densityDpi / 160 on every call instead of the cached density; for
        // example, densityDpi 420 gives a factor of 2.625.
        return dpValue * (AppUtil.mainAppContext.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * PX --> Dp
     */
    public static float pxToDp(float px) {
        // Inverse of dpToPx2, using the same densityDpi / 160 factor, with no rounding.
        return (px / (AppUtil.mainAppContext.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    public static int getScreenWidthInPx() {
        return AppUtil.mainAppContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Width in dp is pixels divided by density; for example, 1080 px at density 2.625 is about 411
     * dp.
     */
    public static float getScreenWidthInDp() {
        DisplayMetrics displayMetrics = AppUtil.mainAppContext.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels / displayMetrics.density;
    }

    public static int getScreenHeightInPx() {
        return AppUtil.mainAppContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenHeightInDp() {
        DisplayMetrics displayMetrics = AppUtil.mainAppContext.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels / displayMetrics.density;
    }

    /**
     * Returns the shorter screen side whatever the current orientation, for example 1080 for a
     * 1080x1920 display either way round; getScreenHeightInPxMax returns the longer side.
     */
    public static int getScreenWidthInPxMin() {
        return Math.min(SpecUtil.getScreenWidthInPx(), getScreenHeightInPx());
    }

    public static int getScreenHeightInPxMax() {
        return Math.max(SpecUtil.getScreenWidthInPx(), getScreenHeightInPx());
    }

    /**
     * scaledDensity includes the user's font scale, so the same sp value gives more pixels when
     * larger system text is selected.
     */
    public static float spToPx(float sp) {
        return (sp * AppUtil.mainAppContext.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Despite its parameter name, the input is treated as pixels and divided by scaledDensity.
     */
    public static float pxToSp(float dp) {
        return (dp / AppUtil.mainAppContext.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The factor scaledDensity / density equals the user's font scale; for example, at a font
     * scale of 1.3, 10 becomes 13.
     */
    public static float spToDp(float dp) {
        DisplayMetrics metrics = AppUtil.mainAppContext.getResources().getDisplayMetrics();
        float spToDpFactor = metrics.scaledDensity / metrics.density;
        return dp * spToDpFactor;
    }

    /**
     * Uses the reverse factor, density / scaledDensity, so at a font scale of 1.3, 13 becomes 10.
     */
    public static float dpToSp(float sp) {
        DisplayMetrics metrics = AppUtil.mainAppContext.getResources().getDisplayMetrics();
        float dpToSpFactor = metrics.density / metrics.scaledDensity;
        return sp * dpToSpFactor;
    }

    /**
     * Copies the text size, scale and typeface of the given TextView, or of a fresh MyTextView
     * when it is null, into a new Paint and returns the width of the tight glyph bounds.
     * Paint.getTextBounds measures drawn pixels, so the result can be smaller than the advance
     * width that measureText reports.
     */
    public static int getStringWidth(TextView textview, String text) {
        if (textview == null) {
            textview = new MyTextView(AppUtil.mainAppContext);
        }
        Paint textPaint = new Paint();
        Rect textBounds = new Rect();
        textPaint.setTextSize(textview.getTextSize());
        textPaint.setTextScaleX(textview.getTextScaleX());
        textPaint.setTypeface(textview.getTypeface());
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.width();
    }

    /**
     * Same measurement as getStringWidth, but returns the bounds' height, which depends on the
     * actual glyphs: "ace" is shorter than "Ag".
     */
    public static int getStringHeight(TextView textview, String text) {
        if (textview == null) {
            textview = new MyTextView(AppUtil.mainAppContext);
        }
        Paint textPaint = new Paint();
        Rect textBounds = new Rect();
        textPaint.setTextSize(textview.getTextSize());
        textPaint.setTextScaleX(textview.getTextScaleX());
        textPaint.setTypeface(textview.getTypeface());
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.height();
    }

    /**
     * Zero means the intrinsic size of the About icon has not been read yet. Both dimension fields
     * are filled together by either getter.
     */
    private static int defaultIconWidthWithoutPadding = 0;

    /**
     * The About icon is the reference for the default icon size. Loading it once fills both the
     * width and height caches.
     */
    public static int getDefaultIconWidth() {
        if (defaultIconWidthWithoutPadding == 0) {
            Drawable d = AppUtil.mainAppContext.getResources().getDrawable(SpecUtil.getAboutIcon());
            defaultIconWidthWithoutPadding = d.getIntrinsicWidth();
            defaultIconHeightWithoutPadding = d.getIntrinsicHeight();
        }
        return defaultIconWidthWithoutPadding;
    }

    /**
     * Filled alongside the width by whichever of the two getters runs first.
     */
    private static int defaultIconHeightWithoutPadding = 0;

    public static int getDefaultIconHeight() {
        // Tests the width field because both fields are always written together, so a zero width
        // means neither has been loaded.
        if (defaultIconWidthWithoutPadding == 0) {
            Drawable d = AppUtil.mainAppContext.getResources().getDrawable(SpecUtil.getAboutIcon());
            defaultIconWidthWithoutPadding = d.getIntrinsicWidth();
            defaultIconHeightWithoutPadding = d.getIntrinsicHeight();
        }
        return defaultIconHeightWithoutPadding;
    }

    /**
     * Scales the image down to maxWidth, then lowers the JPEG quality (80..40)
     * until it fits into maxImageSize bytes.
     */
    public static byte[] convertBigImage(byte[] imageArray, int maxWidth, int maxImageSize) {
        // When the image is no wider than maxWidth and already fits maxImageSize bytes, the
        // original array is returned unchanged.
        byte[] imageArrayConverted = imageArray;
        BitmapDrawable bitmap = SpecUtil.convertByteArrayToImage(imageArrayConverted);
        // Wider images are scaled to maxWidth, with height derived from the aspect ratio, and
        // re-encoded as JPEG at quality 80 before the size test.
        if (bitmap.getBitmap().getWidth() > maxWidth) {
            bitmap = SpecUtil.getScaledResourceDrawable(bitmap, maxWidth, -1);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, bos);
            imageArrayConverted = bos.toByteArray();
        }
        boolean compress = imageArrayConverted.length > maxImageSize;
        int quality = 80;
        // Tries quality 80, 70, 60, 50 and 40 in turn, stopping at the first encoding that fits,
        // so there are at most five attempts. If even quality 40 is too large, that last encoding
        // is returned although it exceeds maxImageSize.
        while (compress) {
            if (quality >= 40) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.getBitmap().compress(Bitmap.CompressFormat.JPEG, quality, bos);
                imageArrayConverted = bos.toByteArray();
                compress = imageArrayConverted.length > maxImageSize;
                quality -= 10;
            } else {
                break;
            }
        }
        return imageArrayConverted;
    }

    /**
     * Fills a maxWidth x maxHeight box and crops the overflow. For example, for a 200x100 box
     * (ratio 2), an 800x200 image (ratio 4) is scaled to 400x100 and cropped from x = 100, keeping
     * the centre; a 400x400 image (ratio 1) is scaled to 200x200 and keeps its top 100 rows. With
     * maxHeight <= 0 both ratios stay 0, so the image is only scaled to maxWidth and not cropped.
     */
    public static BitmapDrawable getScaledImage(byte[] imageArray, int maxWidth, int maxHeight) {
        BitmapDrawable bitmap = SpecUtil.convertByteArrayToImage(imageArray);
        float imageRatio = 0f;
        float viewRatio = 0f;
        if (maxHeight > 0) {
            viewRatio = (float) maxWidth / (float) maxHeight;
            imageRatio = (float) bitmap.getBitmap().getWidth() / (float) bitmap.getBitmap().getHeight();
        }
        if (viewRatio < imageRatio) {
            bitmap = SpecUtil.getScaledResourceDrawable(bitmap, -1, maxHeight);
            if (maxHeight > 0) {
                int bitmapWidth = bitmap.getBitmap().getWidth();
                int x = 0;
                if (bitmapWidth > maxWidth) {
                    x = (bitmapWidth - maxWidth) / 2;
                }
                bitmap = SpecUtil.cropImage(bitmap, x, 0, maxWidth, maxHeight);
            }
        } else {
            bitmap = SpecUtil.getScaledResourceDrawable(bitmap, maxWidth, -1);
            if (maxHeight > 0) {
                bitmap = SpecUtil.cropImage(bitmap, 0, 0, maxWidth, maxHeight);
            }
        }
        return bitmap;
    }

    /**
     * A null array returns null. Otherwise the bytes are decoded and the drawable's bounds are set
     * to its intrinsic size so that it can be drawn without further setup.
     */
    public static BitmapDrawable convertByteArrayToImage(byte[] imageArray) {
        if (imageArray == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
        BitmapDrawable bmdraw = new BitmapDrawable(
                AppUtil.mainAppContext.getResources(), bitmap);
        bmdraw.setBounds(0, 0, bmdraw.getIntrinsicWidth(), bmdraw.getIntrinsicHeight());
        return bmdraw;
    }

    /**
     * A BitmapDrawable's own bitmap is returned directly. Any other drawable is rendered at its
     * intrinsic size into a new ARGB_4444 bitmap, which also resets that drawable's bounds to the
     * bitmap size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static BitmapDrawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    public static Drawable getScaledResourceDrawable(int resid, float multiplier) {
        Drawable d = AppUtil.mainAppContext.getResources().getDrawable(resid);
        return getScaledResourceDrawable(d, multiplier);
    }

    /**
     * The multiplier is relative to a density of 1.5, so the same call gives proportionally larger
     * bitmaps on denser screens. For example, a 100x50 bitmap with multiplier 1 on a density-3
     * device becomes 200x100.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, float multiplier) {
        // scaled relative to a 1.5 density device
        multiplier *= SpecUtil.getDensity() / 1.5f;
        Bitmap drawable = Bitmap.createScaledBitmap(bitmap,
                (int) (bitmap.getWidth() * multiplier), (int) (bitmap.getHeight() * multiplier), true);
        return drawable;
    }

    /**
     * Applies the same density-1.5 baseline as getScaledBitmap to the drawable's intrinsic size,
     * then delegates to the width-and-height overload.
     */
    public static Drawable getScaledResourceDrawable(Drawable d, float multiplier) {
        // scaled relative to a 1.5 density device
        multiplier *= SpecUtil.getDensity() / 1.5f;
        return getScaledResourceDrawable(d, (int) (d.getIntrinsicWidth() * multiplier),
                (int) (d.getIntrinsicHeight() * multiplier));
    }

    /**
     * A non-positive height is derived from the width and the aspect ratio, and vice versa. For
     * example, a 400x300 drawable asked for width 200 and height -1 gets height 200 / 1.333 = 150.
     * Bitmap drawables are scaled directly; other drawables are first drawn into an ARGB_8888
     * bitmap of the target size.
     */
    public static BitmapDrawable getScaledResourceDrawable(Drawable d, int width, int height) {
        Drawable drawableAfter = d;
        if (height <= 0) {
            height = (int) (width / ((float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight()));
        }
        if (width <= 0) {
            width = (int) (height * ((float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight()));
        }
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            drawableAfter = new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, width, height, true));
        } else {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
            // The source drawable is left with bounds equal to the target size after this call.
            d.setBounds(0, 0, width, height);
            drawableAfter = new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, width, height, true));
        }
        return (BitmapDrawable) drawableAfter;
    }

    /**
     * Clamps the crop so that it never runs past the right or bottom edge. For example, on a 300
     * px wide source, left 100 with width 250 is cut to width 200.
     */
    public static BitmapDrawable cropImage(BitmapDrawable src, int left, int top, int width,
                                           int height) {
        // Create an identical bitmap the dimensions of the crop rectangle
        Bitmap sourceBitmap = src.getBitmap();
        if (left + width > sourceBitmap.getWidth()) {
            width = sourceBitmap.getWidth() - left;
        }
        if (top + height > sourceBitmap.getHeight()) {
            height = sourceBitmap.getHeight() - top;
        }
        Bitmap croppedBitmap = Bitmap.createBitmap(sourceBitmap, left, top, width, height, null,
                false);
        return new BitmapDrawable(croppedBitmap);
    }

    /**
     * Both -1 and 0 are treated as "no resource" and yield null instead of a resource lookup.
     */
    public static Drawable getDrawable(int resid) {
        if (resid != -1 && resid != 0) {
            return AppUtil.mainAppContext.getResources().getDrawable(resid);
        }
        return null;
    }

    public static Drawable getColorizedDrawable(int resid, int color) {
        Drawable d = SpecUtil.getDrawable(resid);
        return getColorizedDrawable(d, color);
    }

    /**
     * newDrawable().mutate() gives this drawable its own state, so the colour filter does not tint
     * other drawables loaded from the same resource. SRC_ATOP keeps the drawable's alpha and
     * replaces its colour. A null drawable returns null.
     */
    public static Drawable getColorizedDrawable(Drawable d, int color) {
        if (d == null) {
            return null;
        }
        d = d.getConstantState().newDrawable().mutate();
        d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return d;
    }

    /**
     * Uses the older android.text.ClipboardManager API. A null text is stored as an empty string,
     * which replaces whatever was on the clipboard.
     */
    public static void clipboardCopy(CharSequence text) {
        if (text == null) {
            text = "";
        }
        ClipboardManager clipboard = (ClipboardManager) AppUtil.mainAppContext.getSystemService(
                Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

    public static CharSequence getClipboardContent() {
        ClipboardManager clipboard = (ClipboardManager) AppUtil.mainAppContext.getSystemService(
                Context.CLIPBOARD_SERVICE);
        return clipboard.getText();
    }

    /**
     * Returns true as soon as any loaded word-learning file reports isSharewareModuleExt. A null
     * list or null entries count as false.
     */
    public static boolean isWithExtraModule() throws Throwable {
        if (MyDbUtil.getInstance().wlV != null) {
            for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
                MyWordLearningDbFile wl = MyDbUtil.getInstance().wlV.get(i);
                if (wl != null && wl.isSharewareModuleExt()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only records that already have an expiration date, and whose date differs from d, are
     * changed, so records without a date stay without one. Changes are saved once after the loop.
     * A null d does nothing.
     */
    public static void setExtraModulesExpirationdate(Date d) throws Throwable {
        if (d != null) {
            for (Map.Entry entry : (Set<Map.Entry>) MyRegUtil.getMyReg().recordHashMap.entrySet()) {
                MyRegRecord rec = (MyRegRecord) entry.getValue();
                if (rec.expirationDate != null && MyUtil.compare(rec.expirationDate, d) != 0) {
                    rec.expirationDate = d;
                    MyRegUtil.getMyReg().updateRecord(rec);
                }
            }
            MyRegUtil.getMyReg().saveRecordsIfChanged();
        }
    }

    /**
     * Sets the keep-screen-on window flag and acquires the shared wake lock if one exists and is
     * not already held. The work runs inline on the main thread, otherwise it is posted; any error
     * is reported through MyUtil.msgError rather than thrown.
     */
    public static void addFlagKeepScreenOn() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    AppCompatActivity activity = AppUtil.mainAppContext;
                    if (MyUtil.curContext instanceof AppCompatActivity) {
                        activity = (AppCompatActivity) MyUtil.curContext;
                    }
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (AppUtil.wakeLock != null) {
                        if (!AppUtil.wakeLock.isHeld()) {
                            AppUtil.wakeLock.acquire();
                        }
                    }
                } catch (Throwable th) {
                    MyUtil.msgError(th);
                }
            }
        };
        if (MyUtil.isInMainThread()) {
            r.run();
        } else {
            MyUtil.post(r);
        }
    }

    public static void clearFlagKeepScreenOn() {
        try {
            // Returns early when the system data store is missing or throws, because the Runnable
            // below needs it to read KEEP_SCREEN_ON.
            if (AppUtil.getSysDataDb() == null) {
                return;
            }
        } catch (Throwable t1) {
            t1.printStackTrace();
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    AppCompatActivity activity = AppUtil.mainAppContext;
                    if (MyUtil.curContext instanceof AppCompatActivity) {
                        activity = (AppCompatActivity) MyUtil.curContext;
                    }
                    // The window flag is kept when the user's KEEP_SCREEN_ON setting is true, but
                    // the wake lock is released in either case.
                    if (!MyUtil.stringToBoolean(
                            AppUtil.getSysDataDb().getProperty("KEEP_SCREEN_ON", "N"))) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    if (AppUtil.wakeLock != null) {
                        if (AppUtil.wakeLock.isHeld()) {
                            AppUtil.wakeLock.release();
                        }
                    }
                } catch (Throwable th) {
                    MyUtil.msgError(th);
                }
            }
        };
        if (MyUtil.isInMainThread()) {
            r.run();
        } else {
            MyUtil.post(r);
        }
    }

    public static void addFlagFullScreen() {
        // Unlike the keep-screen-on helpers, this always goes through MyUtil.post, even when
        // called on the main thread. It sets FLAG_FULLSCREEN and removes
        // FLAG_FORCE_NOT_FULLSCREEN.
        MyUtil.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AppCompatActivity activity = AppUtil.mainAppContext;
                    if (MyUtil.curContext instanceof AppCompatActivity) {
                        activity = (AppCompatActivity) MyUtil.curContext;
                    }
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                } catch (Throwable th) {
                    MyUtil.msgError(th);
                }
            }
        });
    }

    public static void clearFlagFullScreen() {
        MyUtil.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AppCompatActivity activity = AppUtil.mainAppContext;
                    if (MyUtil.curContext instanceof AppCompatActivity) {
                        activity = (AppCompatActivity) MyUtil.curContext;
                    }
                    // Leaves full screen only when the FULL_SCREEN setting is false. Adding
                    // FORCE_NOT_FULLSCREEN as well as clearing FULLSCREEN makes the window show
                    // the status bar.
                    if (!MyUtil.stringToBoolean(AppUtil.getSysDataDb().getProperty("FULL_SCREEN", "N"))) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                } catch (Throwable th) {
                    MyUtil.msgError(th);
                }
            }
        });
    }

    public static boolean isOriginalIconset = true;

    /**
     * The progress drawable is replaced only at the start of a run (value 0 or 1) or when
     * forceChange is set. For example, value 5 only updates max and progress. The old drawable's
     * bounds are copied onto the new one so it draws in the same place.
     */
    public static void updateProgressBar(ProgressBar pb, int count, int value, int drawableResId,
                                         boolean forceChange) {
        Drawable d = null;
        if (value <= 1 || forceChange) {
            d = AppUtil.mainAppContext.getResources().getDrawable(drawableResId);
            Rect bounds = pb.getProgressDrawable().getBounds();
            pb.setProgressDrawable(d);
            pb.getProgressDrawable().setBounds(bounds);
        }
        pb.setMax(count);
        pb.setProgress(value);
    }

    /**
     * Shifts the base colour by 10 steps through MyColor.getColorPlus: +10 for a dark base and -10
     * otherwise.
     */
    public static int getSeparatorBackgroundColor() {
        int baseColor = Color.WHITE;
        int plus = 10;
        if (!MyColor.isDarkColor(baseColor)) {
            plus = -plus;
        }
        return MyColor.getColorPlus(baseColor, plus);
    }

    public static Drawable getSeparatorDrawable() {
        int color = SpecUtil.getSeparatorBackgroundColor();
        return new ColorDrawable(color);
    }

    // A QwertyKeyListener$Replaced tipusu span-ek torlese a szovegbol
    public static void removeBackspaceReplacedSpans(Editable text) {
        // Collects every span and removes those whose toString contains the
        // QwertyKeyListener$Replaced class name; the match is on that text, not on a type check.
        Object[] spans = text.getSpans(0, text.length(), java.lang.Object.class);
        if (spans != null) {
            for (int i = spans.length - 1; i >= 0; i--) {
                Object span = spans[i];
                if (("" + span).indexOf("QwertyKeyListener$Replaced") != -1) {
                    text.removeSpan(span);
                }
            }
        }
    }

    /**
     * Inflates with MyUtil.curContext, so the current activity's theme applies.
     */
    public static View loadViewFromXML(int resourceid) {
        return SpecUtil.loadViewFromXML(MyUtil.curContext, resourceid);
    }

    public static View loadViewFromXML(Context context, int resourceid) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the XML root element's layout_ attributes are not applied; callers
        // must set layout params when adding the view.
        return inflater.inflate(resourceid, null);
    }

    public static LinearLayout loadLayoutFromXML(int resourceid) {
        // Throws ClassCastException if the layout's root element is not a LinearLayout.
        return (LinearLayout) loadViewFromXML(resourceid);
    }

    public static LinearLayout loadLayoutFromXML(Context context, int resourceid) {
        return (LinearLayout) loadViewFromXML(context, resourceid);
    }

    public static void addSubviewInCenter(ViewGroup parent, View newView) {
        addSubviewInCenter(parent, newView, false);
    }

    /**
     * Removes every existing child first, so newView becomes the parent's only child. It is given
     * MATCH_PARENT in both directions, or WRAP_CONTENT height when frameLayout is true.
     */
    public static void addSubviewInCenter(ViewGroup parent, View newView, boolean frameLayout) {
        parent.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if (frameLayout) {
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        parent.addView(newView, params);
    }

    public static void addSubviewBelowFinish(ViewGroup parent) {
    }

    /**
     * Appends at full width with wrapped height, always using LinearLayout params whatever the
     * parent's type.
     */
    public static void addSubviewBelow(ViewGroup parent, View newView) {
        parent.addView(newView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    // kerekitett sarkok beallitasa
    public static void setViewRoundedCorner(View view) {
        // The default radius is 5 dp, applied to all four corners.
        float cornerRadiusDP = 5.0f;
        setViewRoundedCorner(view, cornerRadiusDP);
    }

    public static void setViewRoundedCorner(View view, final float cornerRadiusDP) {
        boolean leftop = true;
        boolean righttop = true;
        boolean rightbottom = true;
        boolean leftbottom = true;
        setViewRoundedCorner(view, cornerRadiusDP, leftop, righttop, rightbottom, leftbottom);
    }

    /**
     * @param cornerRadiusDP
     *            kerekites merteke
     * @param leftop
     *            bal felso kerekites
     * @param righttop
     *            jobb felso
     * @param rightbottom
     *            jobb also
     * @param leftbottom
     *            bal also
     */
    public static void setViewRoundedCorner(View view, final float cornerRadiusDP,
                                            final boolean leftop, final boolean righttop, final boolean rightbottom,
                                            final boolean leftbottom) {
        // On API levels below 21 the view is left unchanged, because outlines are not available
        // there.
        if (Build.VERSION.SDK_INT >= 21) {
            ViewOutlineProvider p = new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    // The radius is converted from dp each time the outline is computed, using
                    // MyUtil.curContext's display metrics.
                    float cornerRadiusPixels = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, cornerRadiusDP,
                            MyUtil.curContext.getResources().getDisplayMetrics());
                    int w = v.getWidth();
                    int h = v.getHeight();
                    // Size fallbacks run in order: the laid-out size, then the layout params
                    // (MATCH_PARENT and WRAP_CONTENT are negative, so they fail the next test),
                    // then an unconstrained measure.
                    if (w <= 0 || h <= 0) {
                        w = SpecUtil.getLayoutWidth(v);
                        h = SpecUtil.getLayoutHeight(v);
                    }
                    if (w <= 0 || h <= 0) {
                        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        w = v.getMeasuredWidth();
                        h = v.getMeasuredHeight();
                    }
                    // a nem kerekitett oldalakon a kerekitest kitoljuk a kepbol
                    int leftinc = 0;
                    int topinc = 0;
                    int rightinc = 0;
                    int bottominc = 0;
                    // An edge is pushed out by the radius only when both of its corners are
                    // square, which moves those rounded corners outside the clipped area. For
                    // example, with only leftop true, the right and bottom edges are extended and
                    // only the top-left corner appears rounded.
                    if (leftop == true || leftbottom == true) {
                        leftinc = 0;
                    } else {
                        leftinc = -(int) cornerRadiusPixels;
                    }
                    if (righttop == true || rightbottom == true) {
                        rightinc = 0;
                    } else {
                        rightinc = (int) cornerRadiusPixels;
                    }
                    if (rightbottom == true || leftbottom == true) {
                        bottominc = 0;
                    } else {
                        bottominc = (int) cornerRadiusPixels;
                    }
                    if (righttop == true || leftop == true) {
                        topinc = 0;
                    } else {
                        topinc = -(int) cornerRadiusPixels;
                    }
                    outline.setRoundRect(0 + leftinc,
                            topinc,
                            rightinc + w,
                            bottominc + h,
                            cornerRadiusPixels);
                }
            };
            // clipToOutline makes the view and its children draw clipped to the rounded rectangle.
            view.setOutlineProvider(p);
            view.setClipToOutline(true);
        }
    }

    /**
     * Returns the layout params value, which can be negative for MATCH_PARENT or WRAP_CONTENT; the
     * view must already have layout params.
     */
    public static int getLayoutWidth(View view) {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        return params.width;
    }

    public static int getLayoutHeight(View view) {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        return params.height;
    }

    /**
     * Passing the same params object back through setLayoutParams makes the view request a new
     * layout with the changed size.
     */
    public static void setLayoutWidth(View view, int width) {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(view.getLayoutParams());
    }

    public static void setLayoutHeight(View view, int height) {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(view.getLayoutParams());
    }

    public static void setLayoutWidthHeight(View view, int width, int height) {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(view.getLayoutParams());
    }

    /**
     * Returns the module_layout_size_450dp dimension converted to pixels for the current context.
     */
    public static int getModuleLayoutWidth() {
        return MyUtil.curContext.getResources().getDimensionPixelSize(R.dimen.module_layout_size_450dp);
    }

    /**
     * Requires MyUtil.curContext to be an AppCompatActivity with a support action bar. Optionally
     * adds the gap between the content view's top and the visible frame's top; if that lookup
     * throws, 20 dp is added instead.
     */
    public static int getActionBarHeightInPx(boolean withStatusbarHeight) {
        int actionBarHeight = (((AppCompatActivity) MyUtil.curContext).getSupportActionBar()).getHeight();
        if (withStatusbarHeight) {
            try {
                Rect rectangle = new Rect();
                Window window = ((AppCompatActivity) MyUtil.curContext).getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                int statusBarHeight = rectangle.top;
                int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                actionBarHeight += contentViewTop - statusBarHeight;
            } catch (Throwable th1) {
                actionBarHeight += dpToPx(20);
            }
        }
        return actionBarHeight;
    }

    public static void setActionBarColorResource() {
        setActionBarColorResource(R.color.MyBlue3);
    }

    /**
     * Colours both the action bar background and, on API 21 and above, the status bar with the
     * same resource colour.
     */
    public static void setActionBarColorResource(int colorResource) {
        AppCompatActivity activity = (AppCompatActivity) MyUtil.curContext;
        ColorDrawable colorDrawable = new ColorDrawable(getResourceColor(colorResource));
        activity.getSupportActionBar().setBackgroundDrawable(colorDrawable);
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(getResourceColor(colorResource));
        }
    }

    public static void hideActionBar() {
        // Turning off the hide animation makes the bar disappear at once. A failure here is
        // ignored, so hide() still runs.
        try {
            ((AppCompatActivity) MyUtil.curContext).getSupportActionBar().setShowHideAnimationEnabled(false);
        } catch (Throwable th1) {
        }
        ((AppCompatActivity) MyUtil.curContext).getSupportActionBar().hide();
    }

    public static void showActionBar() {
        ((AppCompatActivity) MyUtil.curContext).getSupportActionBar().show();
    }

    public static int getResourceColor(int colorId) {
        return MyUtil.curContext.getResources().getColor(colorId);
    }

    public static int getGray1() {
        return MyUtil.curContext.getResources().getColor(R.color.MyGray1);
    }

    public static int getGray2() {
        return MyUtil.curContext.getResources().getColor(R.color.MyGray2);
    }

    /**
     * Returns the MyGray4 colour resource.
     */
    public static int getGray3() {
        return MyUtil.curContext.getResources().getColor(R.color.MyGray4);
    }

    public static int getGray5() {
        return MyUtil.curContext.getResources().getColor(R.color.MyGray5);
    }

    public static int getWhite1() {
        return MyUtil.curContext.getResources().getColor(R.color.MyWhite1);
    }

    public static int getWhite2() {
        return MyUtil.curContext.getResources().getColor(R.color.MyWhite2);
    }

    public static int getWhite3() {
        return MyUtil.curContext.getResources().getColor(R.color.MyWhite3);
    }

    public static int getWhite4() {
        return MyUtil.curContext.getResources().getColor(R.color.MyWhite4);
    }

    public static int getWhite5() {
        return MyUtil.curContext.getResources().getColor(R.color.MyWhite5);
    }

    /**
     * Cycles through seven colours by index modulo 7; for example, 9 gives 2, which is purple. A
     * negative index keeps its sign under Java's %, so it falls to the final branch and gives red.
     */
    public static int getColorForIndex(int index) {
        int colorResource = -1;
        index = index % 7;
        if (index == 0) {
            colorResource = getResourceColor(R.color.MyBlue4);
        } else if (index == 1) {
            colorResource = getResourceColor(R.color.MyCyan4);
        } else if (index == 2) {
            colorResource = getResourceColor(R.color.MyPurple4);
        } else if (index == 3) {
            colorResource = getResourceColor(R.color.MyGreen4);
        } else if (index == 4) {
            colorResource = getResourceColor(R.color.MyBrown4);
        } else if (index == 5) {
            colorResource = getResourceColor(R.color.MyOrange4);
        } else {
            colorResource = getResourceColor(R.color.MyRed4);
        }
        return colorResource;
    }

    /**
     * This and the following icon getters return drawable resource ids, not loaded drawables; pass
     * them to getDrawable or getColorizedDrawable.
     */
    public static int getArrowPrevious2_32Icon() {
        return R.drawable.icon_arrow_previous2_32;
    }

    public static int getArrowNext2_32Icon() {
        return R.drawable.icon_arrow_next2_32;
    }

    public static int getArrowDown2_32Icon() {
        return R.drawable.icon_arrow_down2_32;
    }

    public static int getArrowNext2_24Icon() {
        return R.drawable.icon_arrow_next2_24;
    }

    public static int getArrowDown2_24Icon() {
        return R.drawable.icon_arrow_down2_24;
    }

    public static int getRegistrationIcon() {
        return R.drawable.icon_menu_registration;
    }

    /**
     * Also the reference icon whose intrinsic size defines the default icon width and height.
     */
    public static int getAboutIcon() {
        return R.drawable.icon_menu_about;
    }

    public static int getLanguageIcon() {
        return R.drawable.icon_menu_language;
    }

    public static int getBlogIcon() {
        return R.drawable.icon_menu_blog;
    }

    public static int getSettingsIcon() {
        return R.drawable.icon_menu_settings;
    }

    public static int getExitIcon() {
        return R.drawable.icon_menu_exit;
    }

    public static int getInternetIcon() {
        return R.drawable.icon_menu_internet;
    }

    public static int getFacebookIcon() {
        return R.drawable.icon_menu_facebook;
    }

    public static int getSyncIcon() {
        return R.drawable.icon_menu_sync;
    }

    public static int getRefreshIcon() {
        return R.drawable.icon_refresh;
    }

    public static int getSaveIcon() {
        return R.drawable.alt_save;
    }

    public static int getCancelIcon() {
        return R.drawable.icon_cancel;
    }

    public static int getEdittextCancelIcon() {
        return R.drawable.icon_edittext_cancel;
    }

    public static int getCancel32Icon() {
        return R.drawable.icon_cancel32;
    }

    public static int getOkIcon() {
        return R.drawable.icon_ok;
    }

    public static int getEmptyIcon() {
        return R.drawable.icon_empty;
    }

    /**
     * True only when there is an active network and it reports itself as connected; with no active
     * network it returns false.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyUtil.curContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public static String getOSName() {
        // Reads the Java system property, which on Android describes the underlying Linux system
        // rather than the Android release.
        return System.getProperty("os.name");
    }

    public static String getOSVersion() {
        return System.getProperty("os.version");
    }
}
