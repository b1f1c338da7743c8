package hu.lanroto.textstyle;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import hu.lanroto.prgutil.AppUtil;

public class MySpanImage extends ImageSpan {

	/**
	 * An <img> of the HTML text; src is written back out by MyDocument.toHtml.
	 */
	public MySpanImage(Drawable drawable, String src) {
		super(drawable, src);
	}

	/**
	 * An icon attribute, drawn from a resource bitmap.
	 */
	public MySpanImage(Bitmap bitmap, int verticalAlignment) {
		super(AppUtil.mainAppContext, bitmap, verticalAlignment);
	}
}
