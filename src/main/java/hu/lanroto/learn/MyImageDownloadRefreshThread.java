/*
 * Runs one background worker that drains a shared queue of image requests, each a five-element
 * vector of view, name, id, width and height. addDownload adds under the "syncVar" lock and starts
 * a worker when none is alive; the worker takes entries from the front, downloads and saves
 * missing files through MyImageDownload and passes each to fillImage. On an empty queue it clears
 * imageThread and ends.
 */
package hu.lanroto.learn;

import android.widget.ImageView;

import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.File;

public class MyImageDownloadRefreshThread extends Thread {
	
	public static MyVector toDownloadVV = new MyVector();

	public static MyImageDownloadRefreshThread imageThread;

	public static void addDownload(ImageView wordImageIV, String imageName, int id, int width, int heigth) {
		synchronized ("syncVar") {
			MyVector toDownloadV = new MyVector(5);
			
			toDownloadV.add(wordImageIV);
			toDownloadV.add(imageName);
			toDownloadV.add(id);
			toDownloadV.add(width);
			toDownloadV.add(heigth);
			
			// Once 15 or more requests are waiting, a new one goes to the front, so the latest
			// requests are served first.
			if (toDownloadVV.size() > 14)
				toDownloadVV.insertElementAt(toDownloadV, 0);
			else
				toDownloadVV.add(toDownloadV);
		
			if (imageThread == null || !imageThread.isAlive()) {
				imageThread = new MyImageDownloadRefreshThread();
				imageThread.start();
			}
		}
	}
	
	
	private MyImageDownloadRefreshThread() {
		super();
	}
	
	public void run() {
		
		try {

			while (true) {
				
				MyVector rowElement;
				
				synchronized ("syncVar") {
					// Clearing imageThread inside the lock lets the next addDownload see no worker
					// and start a new one.
					if (toDownloadVV.size() == 0) { imageThread = null; break; }
					rowElement = (MyVector) toDownloadVV.get(0);
					toDownloadVV.removeAt(0);
				}

				ImageView wordImageIV 	= (ImageView) rowElement.get(0);
				String imageName      	= (String)    rowElement.get(1);
				int id                	= (int)       rowElement.get(2);
				int width             	= (int)       rowElement.get(3);
				int heigth            	= (int)       rowElement.get(4);

				File imageFile = new File(MyImageDownload.getImageFileName(imageName, true));			
				if (!(imageFile.exists()))
					imageFile = new File(MyImageDownload.getImageFileName(imageName));	
				if (imageFile.exists()) {

					MyImageDownload.fillImage(wordImageIV, imageName, id, width, heigth);
					
				} else {

					String webImageUrl = MyImageDownload.getImageWebUrl(imageName);
					
					// A failed download or save skips only this entry; the loop goes on with the
					// next one.
					if (!MyUtil.isEmpty(imageName)) {
						try {
							byte[] byteImage = MyUtil.getHttpUrlFile(webImageUrl);

							MyImageDownload.saveImage(imageName, byteImage);
							
							MyImageDownload.fillImage(wordImageIV, imageName, id, width, heigth);							
						} catch (Throwable x) {
							
						}
					} 
				}
			}
		} catch (Throwable x) {
			MyUtil.msgError(x);
		}
	}
}
