/*
 * Pushes locally held images to the sync server and pulls the search setup at the end of a sync.
 * syncImageUpload runs three passes in order: files waiting in the sync upload folder, then
 * learncategory rows, then learnwordext rows whose image_url carries the @@ marker. Each image
 * goes out as one request with Base64- and URL-encoded name, data and length plus device
 * identifiers, and the first reply that displayErrorMsgError flags stops the whole method with
 * false. syncSpecEnd fetches searchinit data for the program type and imports it into the given
 * MySync.
 */
package hu.lanroto.sync;

import hu.lanroto.downloadshared.MySearchSharedThread;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.File;

public class MySyncSpec {

  
  
  public static boolean syncImageUpload() throws Throwable {

    /////////////////////////////////////////////////
    // letöltések feltöltése     
    //      original_images könyvtár
    String imageUploadFolder = MyDbUtil.getImagePathForSync(true);

    File imageUploadDir = new File(imageUploadFolder);
    
    // File.list returns null when the path is not a readable directory, which the next test treats
    // like an empty folder.
    String[] myFilenameArray = imageUploadDir.list();

    if  ( myFilenameArray != null && myFilenameArray.length != 0 ) {
      for (int i=0; i<myFilenameArray.length; i++) {
        String sourceFileName = myFilenameArray[i];        
        String sourceFullFileName = imageUploadDir.getPath() + File.separator + sourceFileName;
        String targetFullFileName = MyImageDownload.getImageFileName(sourceFileName);

        // A null read skips the file and leaves it in the folder for a later run.
        byte []imageBA = MyUtil.getFileInByte(sourceFullFileName, -1);
        if ( imageBA != null ) {

          StringBuilder url = new StringBuilder(500);
          url.append("https://www.vocabtrainer.example/" + "sync/imageupload.php");       
          url.append("?image_url="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(sourceFileName)));
          url.append("&image_data="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(imageBA))); 
          url.append("&image_length="+MyUtil.getURLEncoded(""+imageBA.length)); 
          url.append(MySearchSharedThread.getDeviceIdentifiersForURL());  

          String data = MyUtil.getHttpUrlData(url.toString(), "UTF-8", null, true);        

          // On an error reply the method stops at once; this file and all later ones stay in the
          // upload folder, while files already sent earlier in the loop have been moved out of it.
          if (MySearchSharedThread.displayErrorMsgError(data)) {
            return false;
          }


          // a feltöltött kép a downloads könyvtárba is bekerül
          MyUtil.copyFile(sourceFullFileName, targetFullFileName);
          (new File(sourceFullFileName)).delete();
        }
      }
    }
    
    
    
     
    //////////////////////////////////////////////////////
    // képek feltöltése
    String sql =         
        "SELECT module_code, category_code, image_url, image_author  " 
            + "  FROM learncategory "
            + " WHERE image_url like '@@%' "
            + " ORDER BY module_code, category_code, order_num";

    // One type entry per selected column, four here for the four columns of the query.
    MyVector dataTypeV = new MyVector().addAgain(3).addAgain(3).addAgain(3).addAgain(3);


    MyDataStore data = AppUtil.getSysDataDb().query(sql, dataTypeV);


    for (int i=0; i<data.getRowCount(); i++) {

      String module_code = data.getStringValueAt(i, "module_code");
      String category_code = data.getStringValueAt(i, "category_code");

      String image_url = data.getStringValueAt(i, "image_url");
      String image_author = data.getStringValueAt(i, "image_author");


      // The marker is cut off: an image_url of @@tree.jpg gives the file name tree.jpg, which is
      // both the uploaded name and the value handed to the update.
      if ("@@".equals(MyUtil.left(image_url, 2))) { // eredeti kép
        String filename = image_url.substring(2); // @@ nélkül

        String imageFilename = MyImageDownload.getImageFileName(filename);

        // Csak akkor küldhető ha létezik!!!
        if ((new File(imageFilename)).exists() ) {

          // Rows whose file is missing or unreadable are skipped without error and are not
          // updated, so they still match the query in a later sync.
          byte []imageBA = MyUtil.getFileInByte(imageFilename, -1);
          if ( imageBA != null ) {

            StringBuilder url = new StringBuilder(500);
            url.append("https://www.vocabtrainer.example/" + "sync/imageupload.php");       
            url.append("?image_url="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(filename)));
            url.append("&image_data="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(imageBA)));
            url.append("&image_length="+MyUtil.getURLEncoded(""+imageBA.length)); 
            url.append(MySearchSharedThread.getDeviceIdentifiersForURL()); 

            String imageUploadResponseData = MyUtil.getHttpUrlData(url.toString(), "UTF-8", null, true);        

            if (MySearchSharedThread.displayErrorMsgError(imageUploadResponseData)) {
              return false;
            }

            // Runs only after a reply without error, passing the name without the marker along
            // with the unchanged author.
            AppUtil.getSysDataDb().updateLearnCategoryImageUrl(module_code, category_code, filename, image_author);
          } 
        }
      }
    }




    // képek feltöltése
    sql =         
        "SELECT word_code, image_url, image_author  " 
            + "  FROM learnwordext "
            + " WHERE image_url like '@@%' "
            + " ORDER BY word_code";


    // Three entries for the three columns of the learnwordext query.
    dataTypeV = new MyVector().addAgain(3).addAgain(3).addAgain(3); 


    data = AppUtil.getSysDataDb().query(sql, dataTypeV);  


    for (int i=0; i<data.getRowCount(); i++) {

      String word_code = data.getStringValueAt(i, "word_code");

      String image_url = data.getStringValueAt(i, "image_url");
      String image_author = data.getStringValueAt(i, "image_author");


      if ("@@".equals(MyUtil.left(image_url, 2))) { // eredeti kép
        String filename = image_url.substring(2); // @@ nélkül

        String imageFilename = MyImageDownload.getImageFileName(filename);


        // Csak akkor küldhető ha létezik!!!
        if ((new File(imageFilename)).exists() ) {


          byte []imageBA = MyUtil.getFileInByte(imageFilename, -1);
          if ( imageBA != null ) {

            StringBuilder url = new StringBuilder(500);
            url.append("https://www.vocabtrainer.example/" + "sync/imageupload.php");       
            url.append("?image_url="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(filename)));
            url.append("&image_data="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(imageBA)));
            url.append("&image_length="+MyUtil.getURLEncoded(""+imageBA.length)); 
            url.append(MySearchSharedThread.getDeviceIdentifiersForURL());  


            String imageUploadResponseData = MyUtil.getHttpUrlData(url.toString(), "UTF-8", null, true);        

            // As in the category pass, an error reply ends the method, and category rows already
            // updated stay updated.
            if (MySearchSharedThread.displayErrorMsgError(imageUploadResponseData)) {
              return false;
            }      


            AppUtil.getSysDataDb().updateLearnWordExtImageUrl(word_code, filename, image_author); 
          }  
        }
      }  
    }
    
    
    
    // Reached only when every image that was read got a reply without error; skipped files do not
    // make the result false.
    return true;
  }



  
  
  
  /**
   * Sends the program type to searchinit, hands the raw reply to sync.importXML, and then shows
   * the errors the MySync object collected, if any.
   */
  public static void syncSpecEnd(MySync sync) throws Throwable {
    
    String complete_url = "https://www.vocabtrainer.example/" + "sync/searchinit.php";

    complete_url += ("?programtype="+MyUtil.getURLEncoded(AppUtil.getProgramType()));

    String ret = MyUtil.getHttpUrlData(complete_url);

    sync.importXML(ret);


    if (sync.isError()) {
      MyUtil.msgError(MyUtil.fordit("Synchronization"), sync.getErrors());
    }

  }
   
  
}
