package hu.lanroto.textstyle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import hu.lanroto.db.MyDb;
import hu.lanroto.prgutil.AppUtil;

import java.io.File;

/**
 * Loads the image of an <img src> from a local file. A relative src is looked up beside the
 * module file of myDb; myDb may be null.
 */
public class MyDocumentImageGetter {
	private MyDb myDb;

	public MyDocumentImageGetter(MyDb myDb) {
		this.myDb = myDb;
	}

	/**
	 * Returns null when there is no such image, so the caller puts its placeholder in.
	 */
	public Drawable getDrawable(String src) {
		if ((src == null) || (src.length() == 0)) return null;

		File file = new File(src);

		if (!file.isAbsolute() && (myDb != null) && (myDb.fileName != null)) {
			file = new File(new File(myDb.fileName).getParentFile(), src);
		}

		if (!file.isFile()) return null;

		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

		if (bitmap == null) return null;

		Drawable drawable = new BitmapDrawable(AppUtil.mainAppContext.getResources(), bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

		return drawable;
	}
}
