/*
 * Defines a table of image search results with four string columns; each n constant is the index
 * of the column added in the same order in the constructor.
 */
package hu.lanroto.downloadimage;

import hu.lanroto.util.MyDataStore;

public class MyImageSearchDataStore extends  MyDataStore {

  final public static int nID             = 0;
  final public static int nPREVIEW_URL    = 1;
  final public static int nIMAGE_URL      = 2;
  final public static int nIMAGE_AUTHOR   = 3;

  public MyImageSearchDataStore() {
    addColumn("ID"          , String.class);
    addColumn("PREVIEW_URL" , String.class);
    addColumn("IMAGE_URL"   , String.class);
    addColumn("IMAGE_AUTHOR", String.class);
  }

}
