package hu.lanroto.downloadimage;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyImageSearchDownload {

  /**
   * Each request increments this and stores the new value as the view's tag.
   */
  private static int nextID;

  /**
   * Stores a fresh id as the view's tag, then either shows cached bytes at once or shows the resID
   * placeholder and queues a background download with that id.
   */
  public static void downloadAndFillImage(final ImageView target, String httpSrc, int resID) {
    try {
      nextID++;
      final int tmpID = nextID;
      target.setTag(tmpID);
      byte[] ba = (byte[])MyImageSearchDownloadRefreshThread.downloadedUrlHashMap.get(httpSrc);
      if (ba != null) {
        fillImage(target, ba, tmpID);
      }
      else if ((Integer)target.getTag() == tmpID) {
        target.setImageResource(resID);
        MyImageSearchDownloadRefreshThread.addDownload(target, httpSrc, tmpID);
      }
    } catch (Throwable e) {
      MyUtil.msgError(e);
    }
  }

  /**
   * Applies the bytes on the main thread, posting when called elsewhere; if the tag no longer
   * matches tmpID, the view was reused for a later request and is left alone, and undecodable
   * bytes show icon_empty.
   */
  public static void fillImage(final ImageView target, final byte[] ba, final int tmpID) {
    Runnable r = () -> {
      try {
        final int tagID = (Integer)target.getTag();
        if (tagID == tmpID) {
          BitmapDrawable bd = SpecUtil.convertByteArrayToImage(ba);
          if (bd != null) target.setImageDrawable(bd);
          else            target.setImageResource(R.drawable.icon_empty);
        }
        else {
          Log.d("hu.lanroto", "fillImage: " + tagID + " <> " + tmpID);
        }
      } catch (Throwable e) {
        MyUtil.msgError(e);
      }
    };
    if (MyUtil.isInMainThread()) r.run();
    else                         MyUtil.post(r);
  }

  /**
   * Replaces the queue and the cache with empty ones; queued requests the worker has not yet taken
   * are dropped.
   */
  public static void clearCache() {
    MyImageSearchDownloadRefreshThread.toDownloadVV = new MyVector();
    MyImageSearchDownloadRefreshThread.downloadedUrlHashMap = new MyHashMap();
  }

}
