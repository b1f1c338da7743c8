/*
 * Builds one image search result cell by loading layout_imagesearch_item and centering it in this
 * layout. myValueInit sizes the image to a share of the screen and starts loading the row's
 * preview image through MyImageSearchDownload.
 */
package hu.lanroto.downloadimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;

public class MyImageSearchItemLayout extends LinearLayout {

  public LinearLayout categoryItemLayout;
  public ImageView    imageSearchItemImageButton;

  public MyImageSearchItemLayout(Context context) {
    super(context);
    myLayoutInit();
  }

  public MyImageSearchItemLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    myLayoutInit();
  }

  public MyImageSearchItemLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    myLayoutInit();
  }

  public MyImageSearchItemLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    myLayoutInit();
  }

  /**
   * Called by every constructor, so the child views are set however the cell is created.
   */
  public void myLayoutInit() {

    // a layout fajlbol betoltjuk a kivalasztott targy-catagoryitem-et
    //-----------------------------------------------------------------
    categoryItemLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_imagesearch_item);

    imageSearchItemImageButton = (ImageView)categoryItemLayout.findViewById(R.id.imageSearchItemImageButton);

    // hozzaadjuk a betoltott layout-ot this-hez
    //--------------------------------------------
    SpecUtil.addSubviewInCenter(this, categoryItemLayout);

  }

  /**
   * Width is half the smaller screen side in portrait and a third of the larger side in landscape,
   * with height at width / 1.5. For example a 1080-pixel portrait width gives 540 × 360, and a
   * 1920-pixel landscape side gives 640 × 426 after integer truncation.
   */
  public void myValueInit(MyImageSearchDataStore ds, int iSearchItemRow) {

    // ezt a layout-hoz itt allitjuk be dinamikusan
    //----------------------------------------------
    int w, h;

    int smallFactor = 2; // allo tajolasnal a kepernyo ennyed resze
    int largeFactor = 3; // fekvo tajolasnal a kepernyo ennyed resze

    int dim1 = SpecUtil.getScreenWidthInPxMin();
    int dim2 = SpecUtil.getScreenHeightInPxMax();
    if (SpecUtil.isPortraitScreenOrientation()) {
      w = Math.min(dim1, dim2) / smallFactor;
    }
    else {
      w = Math.max(dim1, dim2) / largeFactor;
    }

    h = (int)(w / 1.5D);
    SpecUtil.setLayoutWidthHeight(imageSearchItemImageButton, w, h);

    String previewUrl = ds.getStringValueAt(iSearchItemRow, MyImageSearchDataStore.nPREVIEW_URL);
    // Shows icon_empty until the preview arrives, and a reused cell drops the image of its earlier
    // row through the tag check.
    MyImageSearchDownload.downloadAndFillImage(imageSearchItemImageButton, previewUrl, R.drawable.icon_empty);

  }

}
