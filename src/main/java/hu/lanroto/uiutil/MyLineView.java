/*
 * Thin decorative line view whose background is either a gradient or a single solid color,
 * depending on the constructor used.
 */
package hu.lanroto.uiutil;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class MyLineView extends View {

    public MyLineView(Context context) {
        super(context);
        // The default gradient runs left to right from fully transparent (0) to one fixed opaque
        // color and back to transparent, with square corners.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { 0, 0xffD4D09C, 0 });
        gd.setCornerRadius(0f);
        setBackgroundDrawable(gd);
    }

    public MyLineView(Context context, GradientDrawable.Orientation orientation, int[] intArray) {
        super(context);
        GradientDrawable gd = new GradientDrawable(orientation, intArray);
        gd.setCornerRadius(0f);
        setBackgroundDrawable(gd);
    }

    public MyLineView(Context context, int color) {
        super(context);
        setBackgroundDrawable(new ColorDrawable(color));
    }
}
