/*
 * Runs one background worker over a shared queue of image requests. addDownload adds a request and
 * starts a new worker when none is alive; the worker takes requests from the front, uses the URL
 * cache or downloads the bytes, stores them in the cache and passes them to fillImage. When the
 * queue is empty the worker clears imageThread and exits, with both steps done under the same
 * lock.
 */
package hu.lanroto.downloadimage;

import android.widget.ImageView;

import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.IOException;

public class MyImageSearchDownloadRefreshThread extends Thread {

  /**
   * Each entry is a three-element vector holding the view, the URL and the request id.
   */
  public static  MyVector toDownloadVV = new MyVector();
  public static  MyHashMap downloadedUrlHashMap = new MyHashMap();
  public static MyImageSearchDownloadRefreshThread imageThread = null;

  private MyImageSearchDownloadRefreshThread() {
    // ezt csak ebbol hivhatjuk meg
  }

  public static void addDownload(final ImageView target, final String httpSrc, final int tmpID) {
    synchronized ("syncVar") {
      MyVector v = new MyVector(3);
      v.add(target); // 0=ImageView "target", 1=String httpSrc, 2=ínteger tmpID
      v.add(httpSrc);
      v.add(tmpID);
      // With fifteen or more requests waiting, a new request goes to the front, so the newest ones
      // are served before the backlog.
      if (toDownloadVV.size() > 14) toDownloadVV.insertElementAt(v,0);
      else                          toDownloadVV.add(v);

      // Starts a worker if none exists or the previous one has finished.
      if (imageThread == null || !imageThread.isAlive()) {
        imageThread = new MyImageSearchDownloadRefreshThread();
        imageThread.start();
      }
    }
  }

  public void run() {
      while (true) {
        MyVector v;
        synchronized ("syncVar") {
          // The empty check and clearing imageThread happen under the lock, so addDownload sees
          // either a live worker or null and starts a new one.
          if (toDownloadVV.size() == 0) { imageThread = null; break; }
          v = (MyVector) toDownloadVV.get(0);
          toDownloadVV.removeAt(0);
        }
       try {
        ImageView target = (ImageView)v.get(0);
        String httpSrc = (String)v.get(1);
        int tmpID = (int)v.get(2);

        if (!MyUtil.isEmpty(httpSrc)) {

          // de ha van a hash map-ban akkor onnan vesszuk
          //----------------------------------------------
          byte[] ba = (byte[])downloadedUrlHashMap.get(httpSrc);

          // ha nincs akkor downloadoljuk
          //------------------------------
          if (ba == null) {
            // A failed download throws IOException, which the catch below ignores; nothing is
            // cached and the view keeps its placeholder.
            ba = MyUtil.getHttpUrlFile(httpSrc);
          }
          if (ba != null) {
            downloadedUrlHashMap.put(httpSrc, ba);
            MyImageSearchDownload.fillImage(target, ba, tmpID);
          }
        }
       }
       catch(IOException e) { }
       catch(Throwable e) { MyUtil.msgError(e); }
      }

  }

}
