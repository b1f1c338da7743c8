/*
 * Shows word images in ImageViews, reading local files when present and otherwise queuing a
 * download through MyImageDownloadRefreshThread. Each named request stamps the view with a new
 * integer tag, and fillImage draws only if the view still carries that tag, so a view given a
 * newer request is not overwritten by an older result. Lookups try the englishWordLearning path
 * before the default one.
 */
package hu.lanroto.learn;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.lanroto.R;
import hu.lanroto.db.MyWordData;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.File;
import java.util.Date;

public class MyImageDownload {

	public static final int maxImageLength = 300000;
	public static final int maxImageWidth  = 1500;

	private static int nextID = 0;

	public static void downloadAndFillImage(ImageView wordImageIV, String imageName, int noPicImage, int width, int height) {
		try {
			
			if (MyUtil.isEmpty(imageName)) {
				if (wordImageIV != null)
					wordImageIV.setImageResource(noPicImage);
			} else {	

				nextID = nextID + 1;

				int id = nextID;	
				
				if (wordImageIV != null)
					wordImageIV.setTag(id);


				// The englishWordLearning path is tried first, then the default path; an existing
				// file under either is drawn without downloading.
				File imageFile = new File(getImageFileName(imageName, true));			
				if (!(imageFile.exists()))
					imageFile = new File(getImageFileName(imageName));	
				if (imageFile.exists()) {

					fillImage(wordImageIV, imageName, id, width, height);
					
				} else {

					// Re-reads the tag just set; without a view the check compares id with itself,
					// so the request is queued anyway.
					int currentViewID = id;

					if (wordImageIV != null)
						currentViewID = (int) wordImageIV.getTag();

					if (currentViewID  == id) {
						if (wordImageIV != null)
							wordImageIV.setImageResource(noPicImage);

						MyImageDownloadRefreshThread.addDownload(wordImageIV, imageName, id, width, height);
					}
				}
			}	
			
		} catch (Throwable x) {
			
			MyUtil.msgError(x);
		}
	}
	
	
	
	/**
	 * The file path comes from the first argument, which the shown caller passes as the image
	 * name; a null array saves nothing.
	 */
	public static void saveImage(String webImageUrl, byte[] byteImage) throws Throwable {
		if (byteImage != null) {		
			byte[] pngImage = SpecUtil.convertBigImage(byteImage, maxImageWidth, maxImageLength);

			MyUtil.saveToFile(pngImage, getImageFileName(webImageUrl), false);
		}
	}

	

	/**
	 * Draws on the UI thread only while the view's tag still equals id, otherwise just logs; a
	 * missing or undecodable file shows R.drawable.icon_empty.
	 */
	public static void fillImage(ImageView wordImageIV, String imageName, int id, int width, int height) {

		Runnable actionOnUiThread = new Runnable() {
			@Override
			public void run() {
				try {	
					
		    		if (wordImageIV != null) {
						int currentViewID = (int) wordImageIV.getTag();

						if (currentViewID  == id) {
							BitmapDrawable bd = getScaledImage(imageName, width, height);
							if (bd != null)
								wordImageIV.setImageDrawable(bd);
							else
								wordImageIV.setImageResource(R.drawable.icon_empty);
						} else {

							Log.d("hu.lanroto", "fillImage: " + currentViewID + " <> " + id);
						}
					}
				} catch (Throwable x) {
					MyUtil.msgError(x);
				}
			}
		};

		// Runs inline on the main thread, so the image is set before returning; otherwise it is
		// posted.
		if (MyUtil.isInMainThread())
			actionOnUiThread.run();
		else
			MyUtil.post(actionOnUiThread);
	}


	// ------------------------------------

	public static void clearCache() {
		// Drops queued downloads by swapping in an empty queue; an entry the worker has already
		// taken out still completes.
		MyImageDownloadRefreshThread.toDownloadVV = new MyVector();
	}	

	/**
	 * Returns null only for a null name; after stripping a leading "@@", "http" names come back as
	 * they are, "Pixa-" and "IMG_" names get a fixed site folder prepended, and others are
	 * unchanged.
	 */
	public static String getImageWebUrl(String imageName) throws Throwable {
		String imageUrl = null;
		if (imageName != null) {

			if ("@@".equals(MyUtil.left(imageName, 2)))
				imageName = imageName.substring(2);
			
			if (imageName.startsWith("http"))
				return imageName;
			else
				if (imageName.startsWith("Pixa-"))
					return "http://www.vocab-site.example/syncimages/" + imageName;
				else
					if (imageName.startsWith("IMG_"))
						return "http://www.vocab-site.example/online_IMG/" + imageName;
					else
						return imageName;
			
		}
		return imageUrl;
	}

	public static String getImageFileName(String imageName) throws Throwable {
		return getImageFileName(imageName, false);
	}

	/**
	 * IMG_ names resolve into the image cache folder and ignore englishWordLearning; every other
	 * name goes into the sync folder chosen by that flag.
	 */
	public static String getImageFileName(String imageName, boolean englishWordLearning) throws Throwable {
		String imageFileName = null;
			
		if ("@@".equals(MyUtil.left(imageName, 2)))
			imageName = imageName.substring(2);
		
		if (imageName.startsWith("IMG_")) {
			imageFileName = MyDbUtil.getImageCachePath() + File.separator +  imageName;
		} else
			if (imageName.startsWith("http:") || imageName.startsWith("https:")) {
				// Flattens a URL into one file name by replacing ':', '/', '?', '&' and ';' with
				// '_', so the address does not create subfolders.
				imageName = MyUtil.replaceAll(imageName, ":", "_");
				imageName = MyUtil.replaceAll(imageName, "/", "_");
				imageName = MyUtil.replaceAll(imageName, "/", "_");
				imageName = MyUtil.replaceAll(imageName, "?", "_");
				imageName = MyUtil.replaceAll(imageName, "&", "_");
				imageName = MyUtil.replaceAll(imageName, ";", "_");
				
				imageFileName = MyDbUtil.getImagePathForSync(englishWordLearning)  + File.separator + imageName;		
			}  else {
				imageFileName = MyDbUtil.getImagePathForSync(englishWordLearning)  + File.separator + imageName;	
			}

		return imageFileName;
	}

	/**
	 * Returns null when no file exists under either path or its bytes come back null; otherwise
	 * scaling is left to SpecUtil.getScaledImage.
	 */
	public static BitmapDrawable getScaledImage(String imageName, int width, int height) throws Throwable {
		BitmapDrawable bd = null;
		String imageFileName = getImageFileName(imageName, true);
		
	    File imageFile = new File(imageFileName);
		if (!(imageFile.exists())) {
			imageFileName = getImageFileName(imageName);
			imageFile = new File(imageFileName);
		}
		
		if (imageFile.exists()) {
			byte[] byteImage = MyUtil.getFileInByte(imageFileName, -1);
			if (byteImage != null) {		

				bd = SpecUtil.getScaledImage(byteImage, width, height);
			}
		}
		return bd;
	}	

	public static void displayImage(MyWordData wordData, int imageNo, ImageView imageIV, LinearLayout imageLL) {
		displayImage(wordData.getImage(imageNo), imageIV, imageLL);
	}
	
	/**
	 * A String is loaded asynchronously by name; any other value is cast to byte[] and decoded at
	 * once, so another type throws ClassCastException.
	 */
	public static void displayImage(Object wordImage, ImageView imageIV, LinearLayout imageLL) {
		if (wordImage instanceof String) {
			String imageName = (String) wordImage;

			// Size falls back from layout parameters to the current size, then to measuring the
			// parent unbounded when the view is not laid out yet.
			int           imageWidth = SpecUtil.getLayoutWidth (imageIV);
			int           imageHeight = SpecUtil.getLayoutHeight (imageIV);
			if (imageWidth <= 0 || imageHeight <= 0) {
				imageWidth  = imageIV.getWidth();
				imageHeight = imageIV.getHeight();
			}		
			if (imageWidth <= 0 || imageHeight <= 0) {
				imageLL.measure(ViewGroup.MeasureSpec.makeMeasureSpec(0, ViewGroup.MeasureSpec.UNSPECIFIED), ViewGroup.MeasureSpec.makeMeasureSpec(0, ViewGroup.MeasureSpec.UNSPECIFIED));
                imageWidth  = imageIV.getMeasuredWidth();
                imageHeight = imageIV.getMeasuredHeight();
			}			

			MyImageDownload.downloadAndFillImage(imageIV, imageName, R.drawable.icon_empty, imageWidth, imageHeight);
		} else {	
			byte[] byteImage =  (byte[]) wordImage;	
			BitmapDrawable bd = SpecUtil.convertByteArrayToImage(byteImage);
			imageIV.setImageDrawable(bd);
		}
	}

	/**
	 * Does nothing while the cache folder holds fewer than haveRealFiles entries of any kind.
	 * Otherwise each numbered IMG_ file is dated by modification time, replaced by the word's
	 * displayed_datetime when parsable, then sorted by date and code.
	 */
	public static void deleteUnnecessaryImageCache(int numberOfCache, int haveRealFiles) throws Throwable{
		File dir = new File (MyDbUtil.getImageCachePath());		

		String[] fileList = dir.list();
		if (fileList == null)
			fileList = new String[0];

		if (fileList.length < haveRealFiles)
			return;

		MyHashMap wordCodeAndDate = new MyHashMap(fileList.length);
		for (int i = 0; i < fileList.length; i++) {
			String fileName = fileList[i];



			// Only files whose name between "IMG_" and ".png" is a numeric word code take part, so
			// other files are never deleted here.
			if (fileName.startsWith("IMG_")) {
				String wordCode = fileName.substring(4);
				wordCode = MyUtil.replaceAll(wordCode, ".png", "");

				if (MyLearnUtil.isNumericWordCode(wordCode)) {
					File img_CacheFile = new File(dir.getCanonicalPath() + File.separator + fileList[i]);

					wordCodeAndDate.put(wordCode, img_CacheFile.lastModified());				
				}
			} 
		}


		MyDataStore learnWordsDS;

		learnWordsDS = AppUtil.getSysDataDb().getLearnWords(null, null, null, null, true, false, true, true, 
 				true, true, -1, -1, true, true,
 				true, true, true, -1);

		int ncode = learnWordsDS.getColumnNumber("word_code");
		int ndate = learnWordsDS.getColumnNumber("displayed_datetime");

		for (int i = 0; i < learnWordsDS.getRowCount(); i++) {  
			String wordCode = learnWordsDS.getStringValueAt(i, ncode);

			if (wordCodeAndDate.containsKey(wordCode)) {

				String displayed_datetime = learnWordsDS.getStringValueAt(i, ndate);
				Date installDate = MyUtil.getInstallDateTime(displayed_datetime);

				if (installDate != null) {			    
					wordCodeAndDate.put(wordCode, installDate.getTime());	
				}
			}
		}

		MyVector wordCodeAndDate2D = wordCodeAndDate.entriesToMyVector2D();
		MyUtil.sortVectorTwoDimension(wordCodeAndDate2D, new MyVector().addAgain(1).addAgain(0));
		// Example: 120 dated files with numberOfCache 100 delete the first 20 in sorted order; 80
		// files give max(0, -20) = 0 deletions.
		for (int i = 0; i < Math.max(0, wordCodeAndDate2D.size() - numberOfCache); i++) {
			String wordCode = (String) ((MyVector) wordCodeAndDate2D.get(i)).get(0);

			File file = new File(getImageFileName("IMG_" + wordCode + ".png"));

			file.delete();
		}
	}	
}
