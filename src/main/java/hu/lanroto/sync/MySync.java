/*
 * Synchronizes the rows of a list of local tables with a web service over HTTP in one long run.
 * The run connects, reserves ids, uploads deletions and changed rows, then downloads remote
 * changes page by page. Each response text goes through importXML, which resets and refills the
 * import_* fields and the error list that sync reads next, so each check in sync refers only to
 * the latest response. Device ids and the upload counter are loaded from and saved back to system
 * properties. Rows are stamped with mod_dev_id and mod_up_id to mark what has been sent, and local
 * writes run in blocks synchronized on the "syncVar" literal.
 */
package hu.lanroto.sync;

import hu.lanroto.R;
import hu.lanroto.db.MyDbSQL;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.reg.MyRegCodeLoginDialog;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyHashSet;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyStopInterface;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MySync {
    /**
     * Marker mod_up_id value for rows that must stay local; the stamping step in sync only touches
     * rows whose mod_up_id is exactly 0, so rows holding this value keep it.
     */
    public static final long MOD_UP_ID_DONOTSEND = -100;
    public static final long MOD_UP_ID_TEMPRESERVED = -2;
    /**
     * Rows with this mod_up_id are new or changed since the last run; sync stamps them with the
     * current server_up_id before uploading.
     */
    public static final long MOD_UP_ID_NEEDTOSEND = 0;

    public static final String webUrlStr ="https://www.wordsync.example/";

    /**
     * Credentials read from system properties in the constructor; an absent email or pwbc becomes
     * an empty string, and an empty email makes sync stop before any request.
     */
    private String email;
    private String pwbc;
    /**
     * Sent with CONNECT; replaced and persisted when a response carries a non-empty email_random,
     * and may be null if the property was never set.
     */
    private String email_random;

    /**
     * Device id sent with CONNECT; sync replaces it with the id from the response and writes it to
     * the DEV_ID property.
     */
    private int dev_id   = 0;
    //old_dev_id is 0 on a device that has not synchronized yet
    private int old_dev_id   = 0;
    /**
     * Upload counter of the last completed run; rows whose mod_up_id is above it are uploaded, and
     * at the end of a run it becomes server_up_id. The negative DEV_UP_ID_RESTORE_* values select
     * restore behavior instead.
     */
    private long dev_up_id = 0;

    /**
     * Id of the current upload round, taken from the CONNECT response; every later request of the
     * run sends it together with server_up_id_random.
     */
    private long server_up_id = 0;
    private String server_up_id_random;

    private MyStopInterface stopInterface;
    /**
     * Error texts of the most recent response; importXML replaces the vector on each call, so
     * isError reflects only the last request.
     */
    private MyVector errorV = new MyVector(1);

//importált


    private int import_dev_id = 0;

    /**
    dev_up_id can be 0;
     */
    private long import_dev_up_id = 0;

    /**
    reg_email_id cannot be 0;
     */
    private int import_reg_email_id = 0;

    /**
    server_up_id cannot be 0;
     */
    private long import_server_up_id = 0;

    private String import_email_random;

    private String import_server_up_id_random;

    /**
    The client must send all of its data after import
    */
    private boolean import_full_upload  = false;

    /**
    More rows must be downloaded
     */
    private  boolean import_mustcontinue = false;


    /**
     * Bounds of the id range the server reserves in PREPARE_UPLOAD_RESERVE; zero means the reserve
     * tag was absent from the response.
     */
    private long import_reserve_from = 0;
    private long import_reserve_to = 0;
    /**
     * Set by an ask_for_delete tag in the response, or forced on in sync when the
     * SYNC_ASK_FOR_DELETE property already holds ASK.
     */
    private boolean import_ask_for_delete = false;

    /**
     * Rows decoded from the xml_data elements of the last response, in document order; the
     * download step applies them in that order.
     */
    private MyVector importRowV;

    /**
     * Short table name to server row count, filled from tablecount tags; sync sums the values to
     * decide whether a first sync must ask before merging.
     */
    private MyHashMap import_tablecountMap;

    /**
     * Stored in DEV_UP_ID to request a restore: sync adopts the server device id, clears
     * sync_deleted, skips the row upload and only downloads.
     */
    public static final long DEV_UP_ID_RESTORE_WITH_NO_UPLOAD_FULL_DOWNLOAD  = -2;
    public static final long DEV_UP_ID_RESTORE_WITH_DELETE_SYNC              = -3;

    /**
     * MySyncTable descriptors to synchronize. Order matters: uploads flush on the last row of the
     * last table, and downloaded rows go to the first table whose short name matches.
     */
    MyVector syncTableV;
    
    /**
     * Only reads stored settings; no network work happens until sync is called. old_dev_id keeps
     * the stored DEV_ID so sync can later tell a device that has never synchronized.
     */
    public MySync(MyVector syncTableParamV , MyStopInterface stopInterfaceParam) throws Throwable{
       syncTableV = syncTableParamV;
       stopInterface = stopInterfaceParam;

       email   = AppUtil.getSysDataDb().getProperty("USEREMAIL");
       if (email==null) email = "";
       pwbc = AppUtil.getSysDataDb().getProperty("USERPWBC");
       if (pwbc==null) pwbc = "";


       email_random = AppUtil.getSysDataDb().getProperty("EMAIL_RANDOM");


       // A missing property defaults to "0", so a fresh device starts with dev_id 0 and dev_up_id
       // 0.
       old_dev_id = MyUtil.stringToInt(AppUtil.getSysDataDb().getProperty("DEV_ID", "0"));
       dev_id = old_dev_id;
       dev_up_id = MyUtil.stringToLong(AppUtil.getSysDataDb().getProperty("DEV_UP_ID", "0"));

    }

    /**
     * Normal entry point; a full upload is only started later if the server requests it.
     */
    public void sync() throws Throwable{
      sync(false);
      return;
    }
    
    /**
     * Runs one complete synchronization, returning early with an error message at the first failed
     * step. Steps: CONNECT, optional restore or full-upload handling, the ask-for-delete check, id
     * reservation, row stamping, deletion upload, row upload, then the paged download. Each
     * response is parsed by importXML before the next request is built. param_full_upload is true
     * only on the recursive call made after the server asks for a full upload.
     */
    public void sync(boolean param_full_upload) throws Throwable{
      if (MyUtil.isEmpty(email)){
        MyUtil.msgError(MyUtil.fordit("Synchronization"), MyUtil.fordit(R.string.You_must_fill_in_the_email_field_));
        return;
      }
      MySyncTable t;
      int i;
      MyVector tempV;
      MyVector typeV;
      
      String host1 = MyUtil.getHostName();
      String host2 = MyUtil.getHostName2();
      String computerName = MyUtil.getComputerName(); 

      if (stopInterface != null){
         stopInterface.displayMessage("Sync", "CONNECT", MyUtil.fordit(R.string.Email)+": "+this.email, null);
      }

      // Builds a pipe separated list of short names in syncTableV order, for example short names w
      // and x give "w|x"; the empty check keeps a separator off the front.
      String tempAllShortTableNames   = "";
      for (i=0;i<syncTableV.size();i++){
         t = (MySyncTable)syncTableV.get(i);
         if ("".equals(tempAllShortTableNames)){

         }
         else
           tempAllShortTableNames = tempAllShortTableNames + "|";

         tempAllShortTableNames = tempAllShortTableNames + t.short_table_name;
      }

      // The CONNECT request carries credentials, device ids, the table list and client details as
      // URL-encoded query parameters; full_upload=Y is added only on the recursive full-upload
      // pass.
      StringBuilder sb = new StringBuilder(500);
      sb.append(webUrlStr);
      sb.append("index.php?option=com_mzscontent&tmpl=component&code=prgsync");

      sb.append("&operation=CONNECT");
      sb.append("&email=" + MyUtil.getURLEncoded(this.email));
      sb.append("&pwbc=" + MyUtil.getURLEncoded(pwbc));
      sb.append("&email_random=" + MyUtil.getURLEncoded(email_random));
      sb.append("&all_short_table_names=" + MyUtil.getURLEncoded(tempAllShortTableNames));
      sb.append("&dev_id=" + dev_id);
      sb.append("&dev_up_id=" + dev_up_id);
      sb.append("&host1=" + MyUtil.getURLEncoded(host1));
      sb.append("&host2=" + MyUtil.getURLEncoded(host2));
      sb.append("&language=" + MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode()));
      sb.append("&hostlanguage=" + MyUtil.getURLEncoded(MyLanguageUtil.getLocaleLanguage()));
      sb.append("&platform=" + MyUtil.getURLEncoded(getPlatformStr()));
      sb.append("&programversion=" + MyUtil.getURLEncoded("13.3.0"));
      sb.append("&programtype=" + MyUtil.getURLEncoded(AppUtil.getProgramType()));
      sb.append("&computer=" + MyUtil.getURLEncoded(computerName));
      sb.append("&dbstruversion=" + MyUtil.getURLEncoded(AppUtil.getSysDataDb().getDefStruVersion() ));
      if (param_full_upload)
       sb.append("&full_upload=Y");

      // The CONNECT response fills import_dev_id, import_server_up_id and the other import_*
      // fields read by the following steps.
      String tempXmlStr = MyUtil.getHttpUrlData(sb.toString());
      this.importXML(tempXmlStr);

      if (isError()){
        String strErrors = this.getErrors(); 
        // A password error opens the registration login dialog inside a runnable handed to
        // MyUtil.post, with an empty completion runnable; an error while opening it is reported as
        // a synchronization error.
        if (strErrors.indexOf("Incorrect password")!=-1){

           MyUtil.post(() -> {
               try {
                   Runnable r = () -> {

                   };
                   MyRegCodeLoginDialog d = new MyRegCodeLoginDialog(MyUtil.curContext, r);

                   d.show();

               } catch (Throwable e) {
                   MyUtil.msgError(MyUtil.fordit("Synchronization"), e);
               }
           });

        }
        else 
           MyUtil.msgError(MyUtil.fordit("Synchronization"), this.getErrors());
        // Returns after either kind of error, so no table is touched when CONNECT fails.
        return; 
      }

      // Restore mode: the device takes the server's id and drops locally recorded deletions, and
      // rows never stamped (mod_dev_id 0) are claimed for this device, so only the download step
      // changes data.
      if (dev_up_id == DEV_UP_ID_RESTORE_WITH_NO_UPLOAD_FULL_DOWNLOAD){
         if (this.import_dev_id != 0)
            if (dev_id != this.import_dev_id)
               dev_id = this.import_dev_id;

         // Synchronizing on a string literal locks its interned instance, so every block in the
         // program locked on the same literal text shares one monitor.
         synchronized ("syncVar") {
            for (i=0;i<syncTableV.size();i++){
                t = (MySyncTable)syncTableV.get(i);
                t.db.execSQL("DELETE FROM sync_deleted");
                String sql = "UPDATE "+t.table+" SET mod_dev_id = "+dev_id+" WHERE mod_dev_id = 0";
                if (!MyUtil.isEmpty(t.plusWhere))
                  sql = sql + " and " + t.plusWhere;
                t.db.execSQL(sql);
            }
         }
      }

      // On a server request for a full upload, every row is stamped with this device id and the
      // run restarts with param_full_upload true. That flag makes this condition false on the
      // second pass, which stops the recursion.
      if (!param_full_upload && import_full_upload){

        // Only a positive counter is reset to 0, so a restore marker such as -2 survives the
        // restart; with 0 the upload query selects every row with mod_up_id of 1 or more.
        if (dev_up_id > 0){
            dev_up_id = 0;
            AppUtil.getSysDataDb().setProperty("DEV_UP_ID", ""+dev_up_id);
        }

        synchronized ("syncVar") {
        try{         
          for (i=0;i<syncTableV.size();i++){
            t = (MySyncTable)syncTableV.get(i);
            String sql = "UPDATE "+t.table+" SET mod_dev_id = "+dev_id+" WHERE mod_dev_id <> "+dev_id;
            if (!MyUtil.isEmpty(t.plusWhere))
               sql = sql + " and " + t.plusWhere;

            t.db.execSQL(sql);
          }
        }
        catch (Throwable e){
           MyUtil.msgError(MyUtil.fordit("Synchronization"), e);
           return;
        }
        }//synchronized

      // The recursive call performs the whole remaining run itself; this call then returns without
      // doing anything more.
      sync(true);
      return;
      }


      // From here the CONNECT response must carry a device id, a registration id and an upload
      // round; a missing one stops the run before any data changes.
      if (import_dev_id<=0){
         MyUtil.msgError(MyUtil.fordit("Synchronization"), "ERROR: imported dev_id can not be 0");
         return;
      }
      if (import_reg_email_id==0){
         MyUtil.msgError(MyUtil.fordit("Synchronization"), "ERROR: imported reg_email_id can not be 0");
         return;
      }
      if (import_server_up_id<=0){
         MyUtil.msgError(MyUtil.fordit("Synchronization"), "ERROR: imported server_up_id can not be 0");
         return;
      }

      if (import_dev_id!=0){
         if (dev_id!=this.import_dev_id){
            dev_id = this.import_dev_id;
         }
      }

      // A zero import_dev_up_id keeps the local counter, so a response without dev_up_id does not
      // change which rows count as sent.
      if (import_dev_up_id!=0){
         if (dev_up_id!=this.import_dev_up_id){
          dev_up_id = this.import_dev_up_id;
         }
      }
      
      if (import_reg_email_id!=0)
         AppUtil.getSysDataDb().setProperty("REG_EMAIL_ID", ""+this.import_reg_email_id);
      
      if (import_server_up_id!=0){
         server_up_id = this.import_server_up_id;
      }

      // server_up_id_random is kept only for this run, while email_random is also saved, so the
      // next CONNECT sends the new value.
      if (!MyUtil.isEmpty(this.import_server_up_id_random)){
          server_up_id_random = this.import_server_up_id_random;      
      }

      if (!MyUtil.isEmpty(this.import_email_random)){
         email_random = this.import_email_random;
         AppUtil.getSysDataDb().setProperty("EMAIL_RANDOM", ""+email_random);
      }


//ask for delete
        String s = AppUtil.getSysDataDb().getProperty("SYNC_ASK_FOR_DELETE", "");
        // An empty property means no question is pending; the remote counts are then summed, for
        // example tablecount entries 5 and 7 give 12. With ASK stored, import_ask_for_delete is
        // forced true, so each run stops here until the property holds another value.
        if ("ASK".equals(s) || "".equals(s)){
            int total_remote_count = 0;

            if ("ASK".equals(s)){
                import_ask_for_delete = true;
            }
            else{
                Set set = import_tablecountMap.entrySet();
                Iterator it = set.iterator();
                Map.Entry me;

                while(it.hasNext()){
                    me = (Map.Entry)it.next();
                    total_remote_count += (Integer)me.getValue();
                }
            }

            // Local counts, keyed like the remote ones by short name, are passed together with the
            // remote counts to the dialog.
            MyHashMap localTablesCountHMap    = this.getLocalTablesCount();

            // The question is raised when the server asks, or when a device that has never
            // synchronized (old_dev_id 0) meets a server holding rows; the run stops and ASK is
            // stored for later runs.
            if (import_ask_for_delete || (this.old_dev_id==0 && total_remote_count>0)){
                AppUtil.getSysDataDb().setProperty("SYNC_ASK_FOR_DELETE", "ASK");
                MySyncDisplayThread.showSyncAskForDelete(import_tablecountMap, localTablesCountHMap);
                return;
            }
        }
//ask for delete


//PREPARE UPLOAD RESERVE

        AppUtil.getSysDataDb().setProperty("SYNC_ASK_FOR_DELETE", "");
        // Tables flagged needNewID get their new local rows (mod_dev_id 0) moved into an id range
        // reserved on the server. Only a single unique column is supported, because renumbering
        // works on one id value.
        for (i=0;i<syncTableV.size();i++){
           t = (MySyncTable)syncTableV.get(i);
           if (t.needNewID){

              if (t.uniqueColumnV.size()!=1){
                 MyUtil.msgError(MyUtil.fordit("Synchronization"),"Internal ERROR: "+t.table+" : too many UNIQUE fields!");
                 return;
              }

              String uniquecolumn = (String)t.uniqueColumnV.get(0);

              tempV = new MyVector();
              typeV = tempV.addAgain(1);

              // The ascending order fixes which row gets which reserved id: the j-th smallest old
              // id becomes import_reserve_from + j.
              String sql = "SELECT "+uniquecolumn+" FROM "+t.table+" WHERE mod_dev_id=0 " +
                           " ORDER by "+uniquecolumn;
              MyDataStore resultMaxID = t.db.query(sql, typeV);



              int resultMaxID_rowCount = 0;

              if (resultMaxID!=null){
                 resultMaxID_rowCount = resultMaxID.getRowCount();
              }

              // Tables without new rows send no reservation request.
              if (resultMaxID_rowCount>0){

                 sql = "SELECT max("+t.uniqueColumnV.get(0)+") FROM "+t.table+" WHERE mod_dev_id=0";
                 tempV = new MyVector();
                 typeV = tempV.addAgain(1);

                 // The largest new id is sent as table_max_id together with the number of ids to
                 // reserve.
                 long tempMax = 0;
                 MyDataStore maxRowResult = t.db.query(sql, typeV);
                 if (maxRowResult!=null && maxRowResult.getRowCount()>0){

                    tempMax = maxRowResult.getLongValueAt(0, 0);
                 }
                 
                 sb = new StringBuilder(500); 
                 sb.append(webUrlStr);
                 sb.append("index.php?option=com_mzscontent&tmpl=component&code=prgsync");

                 sb.append("&operation=PREPARE_UPLOAD_RESERVE");
                 sb.append("&server_up_id=" + server_up_id);
                 sb.append("&server_up_id_random="+MyUtil.getURLEncoded(server_up_id_random));
                 sb.append("&programtype="+MyUtil.getURLEncoded(AppUtil.getProgramType()));
                                                 
                 sb.append("&table_max_id="+tempMax);
                 sb.append("&reserve_count="+resultMaxID_rowCount);
                 sb.append("&short_table_name="+MyUtil.getURLEncoded(t.short_table_name));


                 tempXmlStr = MyUtil.getHttpUrlData(sb.toString());

                 this.importXML(tempXmlStr);

                 if (isError()){
                    MyUtil.msgError(MyUtil.fordit("Synchronization"), this.getErrors());
                    return;
                 }

                  // A zero bound means the response had no usable reserve tag, so renumbering
                  // cannot proceed.
                  if (import_reserve_from==0){
                     MyUtil.msgError(MyUtil.fordit("Synchronization"), "Internal ERROR: import_reserve_from == 0");
                     return;
                  }
                  if (import_reserve_to==0){
                     MyUtil.msgError(MyUtil.fordit("Synchronization"), "Internal ERROR: import_reserve_to == 0");
                     return;
                  }
                  
//renumber

             //move the new rows into the id range reserved on the server
         for(int j=resultMaxID_rowCount-1;j>=0;j--){

                       // Walks from the largest old id down. Example: old ids 3, 5, 9 with
                       // import_reserve_from 100 become 9 to 102, 5 to 101, 3 to 100. With old ids
                       // 1, 2 and a range starting at 2, moving 2 to 3 before 1 to 2 avoids a
                       // collision with a row not yet moved; ids already equal to their target are
                       // skipped.
                       long tempOldID = resultMaxID.getLongValueAt(j, 0); 
                       long tempNewID = import_reserve_from + j;

                       if (tempOldID!=tempNewID){
                          MySyncTables.renumberTableID(t, tempOldID, tempNewID);
                       }
         }//end for

                  
//renumber end

                 sql = "UPDATE "+t.table+" SET mod_dev_id = "+dev_id+" WHERE mod_dev_id = 0";
                 if (!MyUtil.isEmpty(t.plusWhere))
                    sql = sql + " and " + t.plusWhere;
                 // Once renumbered, the rows are claimed for this device, so the next run's
                 // mod_dev_id=0 query no longer picks them up.
                 t.db.execSQL(sql);
              }
           }//need new id

        }//end for

//PREPARE UPLOAD RESERVE END

        synchronized ("syncVar") {
        // Unsent rows (mod_up_id 0) get the current round and this device. Rows carrying a round
        // above server_up_id are lowered to it, so every row uploaded later has mod_up_id at most
        // server_up_id. Remaining unclaimed rows get this device id.
        try{
            for(i=0;i<syncTableV.size();i++){
              t = (MySyncTable)syncTableV.get(i);

              String modUpIdStr = "" + MOD_UP_ID_DONOTSEND;

              String sql = "UPDATE "+t.table+" SET mod_up_id = "+server_up_id+
                      ", mod_dev_id = "+dev_id+" "+
                      " WHERE mod_up_id = 0 and mod_up_id <> "+modUpIdStr;

              if (!MyUtil.isEmpty(t.plusWhere))
                 sql = sql + " and " + t.plusWhere;
              t.db.execSQL(sql);

              // Example: with server_up_id 50, a row stored with mod_up_id 57 becomes 50 and is
              // still uploaded when dev_up_id is below 50.
              sql = "UPDATE "+t.table+" SET mod_up_id = "+server_up_id+
                      " WHERE mod_up_id > "+server_up_id;

              if (!MyUtil.isEmpty(t.plusWhere))
                 sql = sql + " and " + t.plusWhere;
              t.db.execSQL(sql);


              sql = "UPDATE "+t.table+" SET mod_dev_id = "+dev_id+" WHERE mod_dev_id = 0";
              if (!MyUtil.isEmpty(t.plusWhere))
                 sql = sql + " and " + t.plusWhere;

              t.db.execSQL(sql);

           }
        }
        catch(Throwable e){
            MyUtil.msgError(MyUtil.fordit("Synchronization"), e);
            return;
        }
        finally{
           // The finally block saves the adopted device id and counter even when stamping failed,
           // so the next CONNECT reports the ids from this response.
           AppUtil.getSysDataDb().setProperty("DEV_ID", ""+dev_id);
           AppUtil.getSysDataDb().setProperty("DEV_UP_ID", ""+dev_up_id);
        }
        }//synchronized ("syncVar")

//TABLE DELETE


      for (i=0;i<syncTableV.size();i++){
         t = (MySyncTable)syncTableV.get(i);
         // For tables allowing local deletes, the keys recorded in sync_deleted are uploaded in
         // batches. Each key becomes a base64 encoded short_table/unique fragment, and fragments
         // are joined by "|".
         if (t.canDeleteInLocal){
              tempV = new MyVector();
              String sql = "SELECT table_unique_code FROM sync_deleted WHERE table_name="+
                           MyDbSQL.quote(t.table);
              typeV = tempV.addAgain(3);
              MyDataStore resultDelete  = t.db.query(sql, typeV);
              StringBuilder tempDeleteXmlStrBuilder = new StringBuilder(500);
              MyVector execSQLV = new MyVector();
              for(int j=0;j<resultDelete.getRowCount();j++){
                  String tempUniqueCode =resultDelete.getStringValueAt(j, 0);


                  if (stopInterface != null && j==0){
                     stopInterface.displayMessage("Sync", "DELETE", ""+resultDelete.getRowCount(), null);
                  }

                  // A key containing markup characters or quotes is wrapped in CDATA, so the
                  // fragment still parses as XML.
                  String xmlUniqueCode = tempUniqueCode;
                  if (tempUniqueCode!=null && MyUtil.isContains(tempUniqueCode, "=<>&\n\r\"'"))
                     xmlUniqueCode = "<![CDATA[" + tempUniqueCode + "]]>";


                  StringBuilder tempBigImportStrBuilder = new StringBuilder(500);
                  tempBigImportStrBuilder.append("<short_table>"+t.short_table_name+"</short_table>");
                  tempBigImportStrBuilder.append("<unique>"+xmlUniqueCode+"</unique>");
                  String base64 = MyUtil.officialStringToBase64(tempBigImportStrBuilder.toString());
                  tempBigImportStrBuilder = new StringBuilder(base64);
                  if (tempDeleteXmlStrBuilder.length() != 0) tempDeleteXmlStrBuilder.append("|");                  

                  tempDeleteXmlStrBuilder.append(tempBigImportStrBuilder);

                  sql = "DELETE FROM sync_deleted WHERE "+
                          " table_name="+MyDbSQL.quote(t.table)+
                          " and table_unique_code="+MyDbSQL.quote(tempUniqueCode);

                  // The sync_deleted row is removed only after the batch holding it is accepted,
                  // so a failed upload leaves the remaining keys for the next run.
                  execSQLV.add(sql);

                  // A batch is sent once the joined text reaches 10000 characters. The whole batch
                  // is base64 encoded again and each '+' is replaced with '.' before URL encoding.
                  if (tempDeleteXmlStrBuilder.length()>=10000){
                     StringBuilder uploadDeleteStrBuilder = new StringBuilder(MyUtil.officialStringToBase64(tempDeleteXmlStrBuilder.toString()));

                     uploadDeleteStrBuilder = MyUtil.replaceAll(uploadDeleteStrBuilder, "+", ".");


                     sb = new StringBuilder(500);
                     sb.append(webUrlStr);
                     sb.append("index.php?option=com_mzscontent&tmpl=component&code=prgsync");
                     sb.append("&operation=DELETE_UPLOAD");
                     sb.append("&server_up_id=" + server_up_id);
                     sb.append("&server_up_id_random="+MyUtil.getURLEncoded(server_up_id_random));


                     sb.append("&xml_data="+MyUtil.getURLEncoded(uploadDeleteStrBuilder.toString()));

                    sb.append("&programtype="+MyUtil.getURLEncoded(AppUtil.getProgramType()));


                     tempXmlStr = MyUtil.getHttpUrlData(sb.toString(), "UTF-8", null, true);
                     this.importXML(tempXmlStr);

                     if (this.isError()){
                        MyUtil.msgError(MyUtil.fordit("Synchronization"), this.getErrors());
                        return;
                     }

            // Applies the queued sync_deleted removals for the batch the server just accepted,
            // then empties both buffers for the next batch.
            synchronized ("syncVar") {

                for (int ii=0;ii<execSQLV.size();ii++){
                    sql = (String)execSQLV.get(ii);
                    t.db.execSQL(sql);
                }

            }//synchronized ("syncVar")
                     execSQLV.removeAllElements();
                     tempDeleteXmlStrBuilder.setLength(0);

                  }//tempDeleteXmlStrBuilder.length()>=10000
              }//end of for


              // Sends the final partial batch, if any, with the same encoding and the same
              // remove-after-success rule.
              if (tempDeleteXmlStrBuilder.length()>0){
                 StringBuilder uploadDeleteStrBuilder = new StringBuilder(MyUtil.officialStringToBase64(tempDeleteXmlStrBuilder.toString()));


                 uploadDeleteStrBuilder = MyUtil.replaceAll(uploadDeleteStrBuilder, "+", ".");


                     sb = new StringBuilder(500);
                     sb.append(webUrlStr);
                     sb.append("index.php?option=com_mzscontent&tmpl=component&code=prgsync");
                     sb.append("&operation=DELETE_UPLOAD");
                     sb.append("&server_up_id=" + server_up_id);
                     sb.append("&server_up_id_random="+MyUtil.getURLEncoded(server_up_id_random));


                     sb.append("&xml_data="+MyUtil.getURLEncoded(uploadDeleteStrBuilder.toString()));

                    sb.append("&programtype="+MyUtil.getURLEncoded(AppUtil.getProgramType()));


                  tempXmlStr = MyUtil.getHttpUrlData(sb.toString(), "UTF-8", null, true);
                  this.importXML(tempXmlStr);

                  if (this.isError()){
                     MyUtil.msgError(MyUtil.fordit("Synchronization"), this.getErrors());
                     return;
                  }

                  synchronized ("syncVar") {

                      for (int ii=0;ii<execSQLV.size();ii++){
                            sql = (String)execSQLV.get(ii);
                            t.db.execSQL(sql);
                      }

                  }//synchronized ("syncVar")
                  execSQLV.removeAllElements();
                  uploadDeleteStrBuilder.setLength(0);
              }//datadelete length>0

         }//can delete
      }//end of for


//TABLE DELETE (END)

    if (dev_up_id != DEV_UP_ID_RESTORE_WITH_NO_UPLOAD_FULL_DOWNLOAD){

        // Row upload, skipped in restore mode. Rows of all tables share one buffer, so a batch can
        // hold rows of several tables.
        StringBuilder tempBigExportStrBuilder = new StringBuilder(5000);
        int reportCount = 0;


        for(i=0;i<syncTableV.size();i++){
          t = (MySyncTable)syncTableV.get(i);
          
          tempV = new MyVector();

          int j;
          String uniqueColumnName;
          boolean isUnique;

          // Precomputes for each column position whether the column is one of the table's unique
          // columns, compared ignoring case; the flags build each row's unique code.
          for(j=0;j<t.columnV.size();j++){
            uniqueColumnName = (String)t.columnV.get(j);
            isUnique = false;
            for(int k=0;k<t.uniqueColumnV.size();k++){
                    if (uniqueColumnName .equalsIgnoreCase((String)t.uniqueColumnV.get(k)))
                      {isUnique = true; break;}
            }

            tempV.add(isUnique);

          }//end of for

          String sql = "SELECT ";
          for(j=0;j<t.columnV.size();j++){
            if (j!=0) sql = sql + ", ";
            sql = sql + (String)t.columnV.get(j);
          }


          // Selects rows stamped after the last completed run: with dev_up_id 41, rows with
          // mod_up_id 42 or more are sent.
          sql = sql + " FROM "+t.table+" WHERE mod_up_id >= "+(dev_up_id+1);

          if (!MyUtil.isEmpty(t.plusWhere))
            sql = sql + " and " + t.plusWhere;


          MyDataStore resultSQL = t.db.query(sql, t.typeV);

          int columnCount = t.columnV.size();

          int togetherCount = 0;
          for(int r=0;r<resultSQL.getRowCount();r++){
            reportCount++;
              
            togetherCount++;
            String tempUniqueCode = "";

            StringBuilder rowStrBuilder = new StringBuilder(500);
            for(int c=0;c<columnCount;c++){

              uniqueColumnName = (String)t.columnV.get(c);


              // Each value is written as SQL literal text: null as null, strings via
              // MyDbSQL.quote, byte arrays as x'hex', other objects by their string form. Strings
              // holding markup characters or quotes are also wrapped in CDATA.
              Object valueObj = resultSQL.getValueAt(r, c);

              String value = valueObj + "";

              int t_type = 0;
              if (valueObj==null) {
                  value = "null";
                  t_type = 0;
              }
              else if (valueObj instanceof String) {
                  value = MyDbSQL.quote(value);
                  if (valueObj != null && MyUtil.isContains((String)valueObj, "=<>&\n\r\"'"))
                        t_type = 1;
                  else
                        t_type = 0;
              }
              else if (valueObj instanceof byte[]) {
                   value = "x'"+MyUtil.toHexFromBytes((byte[]) valueObj)+"'";
                   t_type = 0;
              }

              rowStrBuilder.append("<c n=\""+uniqueColumnName+"\">");

              if (t_type==1)
                  rowStrBuilder.append("<![CDATA["); 
              rowStrBuilder.append(value);

              if (t_type==1)
                  rowStrBuilder.append("]]>");

              rowStrBuilder.append("</c>\n");




              // The unique code joins the raw values of the unique columns with "|", for example
              // key values 7 and ab give "7|ab"; a null key value appears as the text null.
              isUnique = (Boolean)tempV.get(c);
              if (isUnique){
                  if (!"".equals(tempUniqueCode)) tempUniqueCode = tempUniqueCode + "|";

                  tempUniqueCode = tempUniqueCode + valueObj;
              }//isUnique

            }//end of for c


            if (tempUniqueCode!=null && MyUtil.isContains(tempUniqueCode, "=<>&\n\r\"'")){
                tempUniqueCode = "<![CDATA[" + tempUniqueCode + "]]>";}

            rowStrBuilder.append("<short_table>"+t.short_table_name+"</short_table>\n");
            rowStrBuilder.append("<unique>"+tempUniqueCode+"</unique>");

            // Each row is base64 encoded on its own and appended to the batch after a "|"
            // separator.
            String base64 = MyUtil.officialStringToBase64(rowStrBuilder.toString());
            rowStrBuilder = new StringBuilder(base64);

            if (tempBigExportStrBuilder.length() != 0) tempBigExportStrBuilder.append("|");

            tempBigExportStrBuilder.append(rowStrBuilder);

            
            // A batch is sent when it reaches 40000 characters or at the last row of the last
            // table. If the last table has no rows, that second condition never fires, and the
            // block after the loop sends what is left.
            if (tempBigExportStrBuilder.length()>=40000 ||
               (i==syncTableV.size()-1 && (r == resultSQL.getRowCount()-1))){



               StringBuilder uploadStrBuilder = new StringBuilder(MyUtil.officialStringToBase64(tempBigExportStrBuilder.toString()));

               if (stopInterface != null){
                  // togetherCount counts rows handled so far in the current table, not the rows in
                  // this batch.
                  stopInterface.displayMessage("Sync", "UPLOAD", ""+togetherCount+"/"+resultSQL.getRowCount(), null);
               }

               uploadStrBuilder = MyUtil.replaceAll(uploadStrBuilder, "+", ".");


                     sb = new StringBuilder(uploadStrBuilder.length()+100);
                     sb.append(webUrlStr);
                     sb.append("index.php?option=com_mzscontent&tmpl=component&code=prgsync");

                     sb.append("&operation=UPLOAD");
                     sb.append("&server_up_id=" + server_up_id);
                     sb.append("&server_up_id_random="+MyUtil.getURLEncoded(server_up_id_random));

                     sb.append("&xml_data="+MyUtil.getURLEncoded(uploadStrBuilder.toString()));

                     sb.append("&programtype="+MyUtil.getURLEncoded(AppUtil.getProgramType()));


                  tempXmlStr = MyUtil.getHttpUrlData(sb
                           .toString(), "UTF-8", null, true);
                  this.importXML(tempXmlStr);

                  if (this.isError()){
                     MyUtil.msgError(MyUtil.fordit("Synchronization"), this.getErrors());
                     return;
                  }


                  // Clearing the buffer only after a successful send puts each row into exactly
                  // one batch.
                  tempBigExportStrBuilder.setLength(0);
                  reportCount = 0;
            }
          }//end of for r

        }//end of for i

                  
        // Sends rows still buffered when the last table returned no rows, with the same encoding
        // as the batches above.
        if (tempBigExportStrBuilder.length()>0){
                  StringBuilder uploadStrBuilder = new StringBuilder( MyUtil.officialStringToBase64(tempBigExportStrBuilder.toString()));
                  if (stopInterface != null){
                   stopInterface.displayMessage("Sync", "UPLOAD", ""+reportCount, null);
                  }
                  



                   uploadStrBuilder = MyUtil.replaceAll(uploadStrBuilder, "+", ".");

                  sb = new StringBuilder(uploadStrBuilder.length()+100);
                  sb.append(webUrlStr);
                  sb.append("index.php?option=com_mzscontent&tmpl=component&code=prgsync");

                  sb.append("&operation=UPLOAD");
                  sb.append("&server_up_id=" + server_up_id);
                  sb.append("&server_up_id_random="+MyUtil.getURLEncoded(server_up_id_random));

                  sb.append("&xml_data="+MyUtil.getURLEncoded(uploadStrBuilder.toString()));

                  sb.append("&programtype="+MyUtil.getURLEncoded(AppUtil.getProgramType()));

                  tempXmlStr = MyUtil.getHttpUrlData(sb.toString(), "UTF-8", null, true);
                  this.importXML(tempXmlStr);

                  if (this.isError()){
                     MyUtil.msgError(MyUtil.fordit("Synchronization"), this.getErrors());
                     return;
                  }
                  

                  tempBigExportStrBuilder.setLength(0);
        }//end of if

    }//dev_up_id != DEV_UP_ID_RESTORE_WITH_NO_UPLOAD_FULL_DOWNLOAD


//DOWNLOAD

        String lastShortTable       = "";
        // Download cursor: the short table name and unique code of the last applied row; once set,
        // each request asks the server to continue after it.
        String lastUniqueCode       = "";


/**
Caches which columns are key columns for a table and column list
*/

        MyHashMap columnKeyV = new MyHashMap();

/**
Marks the tables already reported as changed
*/
        MyHashSet  tableSet = new MyHashSet();


        int reportCount = 0;

        // Fetches pages until a response lacks the mustcontinue tag; each page is fully applied
        // before the next request.
        while(true){

            sb = new StringBuilder(500);
            sb.append(webUrlStr);
            sb.append("index.php?option=com_mzscontent&tmpl=component&code=prgsync");
            sb.append("&operation=DOWNLOAD");
            sb.append("&server_up_id=" + server_up_id);
            sb.append("&server_up_id_random="+MyUtil.getURLEncoded(server_up_id_random));

            sb.append("&programtype="+MyUtil.getURLEncoded(AppUtil.getProgramType()));


            if (!"".equals(lastUniqueCode)){
                  sb.append("&last_short_table_name="+MyUtil.getURLEncoded(lastShortTable));
                  sb.append("&last_table_unique_code="+MyUtil.getURLEncoded(lastUniqueCode));
            }

           tempXmlStr = MyUtil.getHttpUrlData(sb.toString());


            this.importXML(tempXmlStr);

            if (this.isError()){
               MyUtil.msgError(MyUtil.fordit("Synchronization"), this.getErrors());
               return;
            }


// Rows are applied in one transaction per database: when a row targets a different db than the
// previous row, the earlier transaction is committed and a new one begins. The finally block
// commits the last one, including when validation returns early.
synchronized ("syncVar") {
//import data
            MyDbSQL tosearchSQL = null;

try{
reportCount += importRowV.size();
            for(i=0;i<importRowV.size();i++){

              if (stopInterface != null && i==0){
                  stopInterface.displayMessage("Sync", "DOWNLOAD", ""+reportCount, null);
              }


                 StringBuilder setSB               = new StringBuilder(50);
                 StringBuilder insertFieldSB       = new StringBuilder(100);
                 StringBuilder insertValueSB       = new StringBuilder(100);
                 StringBuilder whereSB             = new StringBuilder(10);

                  ImportRow importRow = (ImportRow) importRowV.get(i);

                  MySyncTable importRowSyncTable = null;

                  // The table is matched by short name ignoring case; a row naming no configured
                  // table stops the download.
                  for(int j=0;j<syncTableV.size();j++){

                      t = (MySyncTable) syncTableV.get(j);
                      if (t.short_table_name.equalsIgnoreCase(importRow.short_table)) {
                          importRowSyncTable = t;
                          break;
                      }//if
                  }//end for j

                  if (importRowSyncTable == null) {
                      MyUtil.msgError(MyUtil.fordit("Synchronization"), "ERROR: missing short_table in imported row");
                      return;
                  }


                  MyVector oneRowKeyColumnV = null;

                  // Key flags are cached per table name plus column list text, so rows with the
                  // same column layout reuse them.
                  String tosearchSQLText = importRowSyncTable.table + importRow.columnV.toString();

                  if (!columnKeyV.containsKey(tosearchSQLText)) {
                     oneRowKeyColumnV = new MyVector();
                     int columnCount = importRow.columnV.size();

                     int j;

                     for(j=0;j<columnCount;j++){
                      
                        String uniqueColumnName = (String) importRow.columnV.get(j);
                        boolean isUnique = false;
                        for(int k=0;k<importRowSyncTable.uniqueColumnV.size();k++){
                                if (uniqueColumnName .equalsIgnoreCase((String)importRowSyncTable.uniqueColumnV.get(k)))
                                  {isUnique = true; break;}
                        }

                        oneRowKeyColumnV.add(isUnique);

                     }//end of for j

                     columnKeyV.put(tosearchSQLText, oneRowKeyColumnV);

                     
                  }//key column not contains


                  // CHANGEDTABLE is reported only for the first row of each table during this run.
                  if (!tableSet.contains(importRowSyncTable.table)){
                    tableSet.add(importRowSyncTable.table);
                    if (stopInterface != null){
                        stopInterface.displayMessage("Sync", "CHANGEDTABLE", importRowSyncTable.table, importRowSyncTable);
                    }
                  }

                  oneRowKeyColumnV = (MyVector) columnKeyV.get(tosearchSQLText);

                  if (tosearchSQL != importRowSyncTable.db){
                     if (tosearchSQL != null)
                       tosearchSQL.commitTransaction();
                     tosearchSQL = importRowSyncTable.db;
                     tosearchSQL.beginTransaction();
                  }

                  int columnCount = importRow.columnV.size();
                  for(int j=0;j<columnCount;j++){

                    String uniqueColumnName = (String) importRow.columnV.get(j);
                    String value = (String) importRow.sqlValueV.get(j);
                    // Each column name must be a plain identifier and each value must pass
                    // isSqlLiteral, because both are placed directly into the statements built
                    // below; anything else stops the download.
                    if (uniqueColumnName == null || !uniqueColumnName.matches("[A-Za-z_][A-Za-z0-9_]*") || !isSqlLiteral(value)) {
                        MyUtil.msgError(MyUtil.fordit("Synchronization"), "ERROR: invalid column data in imported row");
                        return;
                    }

                    boolean isUnique = (Boolean) oneRowKeyColumnV.get(j);

                    // Non-key columns form the SET list for updates, all columns form the INSERT
                    // lists when inserts are allowed, and key columns form the WHERE clause, where
                    // a null key becomes "is null".
                    if (!isUnique){
                       if (setSB.length() != 0) setSB.append(", ");
                       setSB.append(uniqueColumnName +"="+value);
                    }// !isUnique

                    if (importRowSyncTable.canInsertIntoLocal){

                        if (j != 0) insertFieldSB.append(", ");
                        insertFieldSB.append(uniqueColumnName);

                        if (j != 0) insertValueSB.append(", ");
                        insertValueSB.append(value);
                    }

                    if (isUnique){
                          if (whereSB.length() != 0) whereSB.append(" and ");
                          if ("null".equals(value))
                              whereSB.append(uniqueColumnName + " is null");
                          else
                              whereSB.append(uniqueColumnName +"="+value);
                    }

                  }//end of for j

                  // The cursor advances for every row, including rows that end up skipped.
                  lastShortTable = importRow.short_table;
                  lastUniqueCode = importRow.table_unique_code;

                  // A deleted row is removed only if the table allows local deletes and, when
                  // localDeleteMustContains is set, the WHERE text contains it.
                  if (importRow.isDeleted){
                           if (importRowSyncTable.canDeleteInLocal){

                               boolean b = true;
                               if (!MyUtil.isEmpty(importRowSyncTable.localDeleteMustContains))
                                   if (whereSB.indexOf(importRowSyncTable.localDeleteMustContains) == -1) b = false;

                               if (b) {


                                   String sql = "DELETE FROM " + importRowSyncTable.table + " WHERE " + whereSB;

                                   if (!MyUtil.isEmpty(importRowSyncTable.plusWhere))
                                       sql = sql + " and " + importRowSyncTable.plusWhere;

                                   importRowSyncTable.db.execSQL(sql);
                               }

                           }
                  }//end of if isDeleted
                  else{
                      // A non-deleted row is inserted when no local row matches its keys and
                      // updated otherwise. Example: key id=7 with no matching row and
                      // canInsertIntoLocal true gives an INSERT; with a match, the non-key columns
                      // are overwritten.
                      String sql = "SELECT count(*) FROM " + importRowSyncTable.table + " WHERE " + whereSB;
                      MyVector typeV2 = new MyVector().addAgain(1);
                      MyDataStore result = importRowSyncTable.db.query(sql, typeV2);

                      int resultCount = 0;
                      if (result != null && result.getRowCount() != 0) {
                          resultCount = result.getIntegerValueAt(0, 0).intValue();
                      }

                      if (resultCount == 0) {
//row not present locally: insert

                          if (importRowSyncTable.canInsertIntoLocal) {

                              boolean b = true;
                              if (!MyUtil.isEmpty(importRowSyncTable.localInsertMustContains))
                                  if (whereSB.indexOf(importRowSyncTable.localInsertMustContains) == -1) b = false;

                              if (b) {

                                  sql = "INSERT INTO " + importRowSyncTable.table + " (" + insertFieldSB + ") VALUES (" + insertValueSB + ")";

                                  importRowSyncTable.db.execSQL(sql);
                              }
                          }//canInsert
                      }//insert end


                      else {
                          // UPDATE and DELETE add the table's plusWhere, while the existence count
                          // and the INSERT do not.
                          sql = "UPDATE " + importRowSyncTable.table + " SET " + setSB + " WHERE " + whereSB;
                          if (!MyUtil.isEmpty(importRowSyncTable.plusWhere))
                              sql = sql + " and " + importRowSyncTable.plusWhere;

                          importRowSyncTable.db.execSQL(sql);
                      }
                  }//not deleted : insert or update
            }//end for i importRowV


}//try
finally{
if (tosearchSQL != null)
       tosearchSQL.commitTransaction();
}

} //synchronized("syncVar")

            // importXML clears the flag before each parse, so the loop ends at the first page
            // without mustcontinue.
            if (!import_mustcontinue) break;

        }//end of while

//DOWNLOAD (END)

   MySyncSpec.syncSpecEnd(this);

   // The counter moves to this round only after the download loop has finished.
   dev_up_id = server_up_id;
   AppUtil.getSysDataDb().setProperty("DEV_UP_ID", ""+dev_up_id);

   if (stopInterface != null){
       stopInterface.displayMessage("Sync", "END", "", null);
   }

   // Records the completion time in LAST_SYNC_DATETIME.
   Date now = MyUtil.getTodayNow();   
   AppUtil.getSysDataDb().setProperty("LAST_SYNC_DATETIME", MyUtil.getInstallDateTimeString(now));

} //end of sync

    /**
     * Parses one server response into the import_* fields, importRowV and errorV. All of them are
     * reset first, so flags such as mustcontinue or full_upload hold only if the current response
     * contains them.
     */
    public void importXML(String inputStr) throws Throwable{

        errorV = new MyVector(1);
        import_dev_id = 0;

        import_dev_up_id = 0;
        import_reg_email_id = 0;

        import_email_random = "";
        import_server_up_id = 0;
        import_server_up_id_random = "";


        import_full_upload    = false;
        import_mustcontinue   = false;
        import_reserve_from  = 0;
        import_reserve_to     = 0;

        importRowV          = new MyVector();
        import_tablecountMap    = new MyHashMap();
        import_ask_for_delete   = false;

        // Server or proxy failure pages are recognized by these text fragments and become a
        // connection error holding the page as plain text; parsing still continues.
        if ((inputStr.indexOf("Fatal error")!=-1 && inputStr.indexOf(".php")!=-1) ||
            (inputStr.indexOf("Parse error")!=-1 && inputStr.indexOf(".php")!=-1) ||
           (inputStr.indexOf("error was encountered while trying to use an ErrorDocument")!=-1) ||
           (inputStr.indexOf("414 Request-URI Too Long")!=-1) ||
           (inputStr.indexOf("503 Service Unavailable")!=-1)){

            String errorStr = MyUtil.fordit("Please check your internet connection and try it again.")+"\n\n"+
                               MyUtil.htmlToPlain(inputStr);
            if (!MyUtil.isEmpty(errorStr)) errorV.add(errorStr);
        }




       // Two parsers: one for the response and one for the decoded xml_data payloads, both
       // decoding HTML entities.
       MyHTMLParser cellParser = new MyHTMLParser();
       cellParser.isDecodeHtml = true;


       MyHTMLParser parser = new MyHTMLParser();
       parser.isDecodeHtml = true;

        parser.parse(inputStr);

        if (stopInterface != null){
            stopInterface.displayMessage("Sync", "IMPORTSTART", "", null);
        }

        ImportRow importRow;
        String value;

        for (int i=0;i<parser.elemV.size();i++){
            MyHtmlElement elem = parser.getElem(i);

          if (elem.isStartTag){

            // Value tags take the text of the following element and then skip it; a value tag that
            // is the last element is ignored.
            if ("dev_id".equals(elem.tagName)){
                value = null;
                if (i+1>parser.elemV.size()-1) continue;
                value = parser.getElem(i+1).text;
                import_dev_id = MyUtil.stringToInt(value);
                i++;
            }
            else if ("dev_up_id".equals(elem.tagName)){
                value = null;
                if (i+1>parser.elemV.size()-1) continue;
                value = parser.getElem(i+1).text;
                import_dev_up_id = MyUtil.stringToLong(value);
                i++;
            }
            else if ("reg_email_id".equals(elem.tagName)){
                value = null;
                if (i+1>parser.elemV.size()-1) continue;
                value = parser.getElem(i+1).text;
                import_reg_email_id = MyUtil.stringToInt(value);
                i++;
            }
            else if ("server_up_id".equals(elem.tagName)){
                value = null;
                if (i+1>parser.elemV.size()-1) continue;
                value = parser.getElem(i+1).text;
                import_server_up_id = MyUtil.stringToLong(value);
                i++;
            }
            else if ("server_up_id_random".equals(elem.tagName)){
                value = null;
                if (i+1>parser.elemV.size()-1) continue;
                value = parser.getElem(i+1).text;
                import_server_up_id_random = value;
                i++;
            }
            else if ("email_random".equals(elem.tagName)){
                value = null;
                if (i+1>parser.elemV.size()-1) continue;
                value = parser.getElem(i+1).text;
                import_email_random = value;
                i++;
            }
            else if ("full_upload".equals(elem.tagName)){
                // full_upload, mustcontinue and ask_for_delete count by presence alone; their
                // content is not read.
                import_full_upload = true;
            }
            else if ("mustcontinue".equals(elem.tagName)){
                import_mustcontinue = true;
            }
            else if ("reserve".equals(elem.tagName)){
                // The range comes from the from and to attributes of the reserve tag.
                import_reserve_from = MyUtil.stringToLong(elem.getAttributeValue("from"));
                import_reserve_to   = MyUtil.stringToLong(elem.getAttributeValue("to"));
            }
            else if ("xml_data".equals(elem.tagName)){

            // An xml_data element holds one row: its del attribute marks a deletion, and its text
            // is base64 of c, short_table and unique elements.
            importRow           = new ImportRow();

            importRow.columnV    = new MyVector();
            importRow.sqlValueV  = new MyVector();

            if ("Y".equalsIgnoreCase((elem.getAttributeValue("del")))){
               importRow.isDeleted = true;
            }


            value = null;
            // When xml_data is the last element, the row is added empty; an empty text is skipped
            // and adds no row.
            if (i+1>parser.elemV.size()-1){
                importRowV.add(importRow);
                continue;
            }
            value = parser.getElem(i+1).text;

            if (MyUtil.isEmpty(value)){
                i++;
                continue;
            }

            // Each c element adds its n attribute and the next element's text as one column,
            // keeping columnV and sqlValueV parallel. Example: <c n="id">7</c><c n="word">'ab'</c>
            // gives columns id and word with values 7 and 'ab'.
            cellParser.parse(MyUtil.officialBase64ToString(value));
            boolean column_found = false;

            for (int j=0;j<cellParser.elemV.size();j++){

                MyHtmlElement Celem = cellParser.getElem(j);
                if (Celem.isStartTag){
                if ("c".equals(Celem.tagName)){
                  String columnName = Celem.getAttributeValue("n");
                  String columnValue = "";
                  if (j+1<=cellParser.elemV.size()-1){
                     columnValue = cellParser.getElem(j+1).text;
                     j++;
                  }
                  importRow.columnV.add(columnName);

                  importRow.sqlValueV.add(columnValue);
                }
                else if ("short_table".equals(Celem.tagName)){
                  String short_table_name = "";
                  if (j+1<=cellParser.elemV.size()-1){
                     short_table_name = cellParser.getElem(j+1).text;
                     j++;
                  }
                  importRow.short_table = short_table_name;
                }
                else if ("unique".equals(Celem.tagName)){
                  String table_unique_code = "";
                  if (j+1<=cellParser.elemV.size()-1){
                     table_unique_code = cellParser.getElem(j+1).text;
                     j++;
                  }
                  importRow.table_unique_code = table_unique_code;
                }
                else continue;

                column_found = true;
                }
            }//end of cellparser parsing

            // A payload with none of the three elements adds an error, yet the row is still
            // appended.
            if (column_found== false) errorV.add("xml_data parse error");

            importRowV.add(importRow);

            i++;
            }
            else if ("tablecount".equals(elem.tagName)){
                String short_table_name;
                String short_table_count;
                short_table_name = elem.getAttributeValue("short_table");
                short_table_count = elem.getAttributeValue("count");

                // Counts are stored as Integer; sync sums them to detect remote data.
                import_tablecountMap.put(short_table_name, MyUtil.stringToInt(short_table_count));
            }
            else if ("ask_for_delete".equals(elem.tagName)){
                import_ask_for_delete = true;
            }

            else if ("error".equals(elem.tagName)){

                // Server errors arrive as the error attribute of an error tag; empty ones are
                // ignored.
                String errorStr = elem.getAttributeValue("error");
                if (!MyUtil.isEmpty(errorStr)) errorV.add(errorStr);

            }//else

          }//elem.isStartTag

        }//end of for


        if (stopInterface != null){
            stopInterface.displayMessage("Sync", "IMPORTEND", "", null);
        }

    }//end of importXML



    /**
     * Accepts four SQL literal forms: null, a decimal number such as -12, 3.5 or 1e10, a hex blob
     * such as x'0a', or a quoted string whose inner quotes are all doubled. Example: 'it''s'
     * leaves its after removing '' pairs and passes, while 'a'b' keeps a quote and fails.
     */
    private static boolean isSqlLiteral(String v){
       if (v == null) return false;
       if ("null".equals(v) || v.matches("-?[0-9]+(\\.[0-9]+)?([eE][-+]?[0-9]+)?") || v.matches("[xX]'[0-9a-fA-F]*'")) return true;
       return v.length() >= 2 && v.startsWith("'") && v.endsWith("'") && v.substring(1, v.length() - 1).replace("''", "").indexOf('\'') == -1;
    }

    /**
     * True when the latest importXML call recorded at least one error.
     */
    public boolean isError(){
       if (errorV == null) return false;
       return (errorV.size()>0?true:false);
    }

    /**
     * Joins error texts with newlines, for example errors a and b give "a" and "b" on two lines;
     * no errors give an empty result.
     */
    public String getErrors(){
       String s = "";
       if (errorV!=null)
       for(int i=0;i<errorV.size();i++){
         if (!"".equals(s)) s = s + "\n";
         s += errorV.get(i);
       }

       return s;
    }

    /**
     * One downloaded row: column names and their SQL literal texts in matching positions, the
     * table's short name, its unique code used as the download cursor, and whether it is a
     * deletion.
     */
    public class ImportRow{

       public MyVector columnV;
       public MyVector sqlValueV;

       public String   short_table;
       public String   table_unique_code;

       public boolean  isDeleted = false;
    } //end of ImportRow

    
   /**
    * Platform name sent with CONNECT: ANDROID on Android, otherwise PC.
    */
   public static String getPlatformStr(){


      String platformStr = "PC";

      if (MyUtil.isAndroid())
          platformStr = "ANDROID";

      return platformStr;
   }

    /**
     * Counts all rows of each table, keyed by short name, without plusWhere; a null count leaves
     * 0. sync passes the result to the ask-for-delete dialog.
     */
    public MyHashMap getLocalTablesCount() throws Throwable{
      MyHashMap MyHashMap = new MyHashMap();
      for (int i=0;i<syncTableV.size();i++){
         MySyncTable t = (MySyncTable)syncTableV.get(i);
         String sql = "SELECT count(*) FROM " + t.table;
         MyVector tempV = new MyVector();
         MyVector intTypeV = tempV.addAgain(1);
         MyDataStore tempResult = t.db.query(sql, intTypeV);
         Integer count = Integer.valueOf(0);
         if (tempResult.getRowCount() != 0){
            Integer tempInt = tempResult.getIntegerValueAt(0, 0);
            if (tempInt != null)
                count = tempInt;
         }
         MyHashMap.put(t.short_table_name, count);
      }

      return MyHashMap;
    }


}//end of MySync
