/*
 * Builds the list of table descriptors that sync works from and clears the local copies of those
 * tables. The constructor calls addTables, which appends five MySyncTable entries whose short
 * names share a prefix picked from the AppConstants version flags; deleteLocalData walks that
 * list, empties each table and sync_deleted, resets DEV_UP_ID and can schedule a UI refresh.
 */
package hu.lanroto.sync;

import hu.lanroto.db.MySysDataDbSQL;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MySyncTables  {
  public MyVector syncTableV; // MySyncTable objektumokat tartalmaz




  public MySyncTables() throws Throwable {
    syncTableV = new MyVector();
    addTables();
  }


  
  public void addTables() throws Throwable {

    MySysDataDbSQL sysDataDb = AppUtil.getSysDataDb();
    
    // The first true flag wins, in this order, and ENHU_ is the fallback; with only isENDE_VERSION
    // set the word table gets the short name ENDE_LW.
    String preLC = "";
    if (AppConstants.isWORDZIEGO) {
      preLC = "WGO_";
    } else if (AppConstants.isENRU_VERSION) {
      preLC = "ENRU_";
    } else if (AppConstants.isENDE_VERSION) {
      preLC = "ENDE_";
    } else if (AppConstants.isENSK_VERSION) {
      preLC = "ENSK_";
    } else if (AppConstants.isDEHU_VERSION) {
      preLC = "DEHU_";
    } else {
      preLC = "ENHU_";
    }
    

 
    //////////////////////////////////////////////////
    
    // objektum elkészítése és feltöltése paraméterekkel
    MySyncTable st = null;

    st = new MySyncTable(sysDataDb, preLC + "LW", MySysDataDbSQL.getLearnWordTable());
    st.removeColumn("module_code");
    st.localInsertMustContains = MyLearnUtil.getStartStringOfGeneratedWordCode();
    st.localDeleteMustContains = MyLearnUtil.getStartStringOfGeneratedWordCode();
    syncTableV.add(st);

    
    st = new MySyncTable(sysDataDb, preLC + "LWX", MySysDataDbSQL.getLearnWordExtTable());
    syncTableV.add(st);

    st = new MySyncTable(sysDataDb, preLC + "LC", MySysDataDbSQL.getLearnCategoryTable());
    st.localInsertMustContains = "CUSTOM";   
    syncTableV.add(st);

    st = new MySyncTable(sysDataDb, preLC + "LCD", MySysDataDbSQL.getLearnCategoryDetailTable());
    // Limits the category detail rows to the CUSTOM module.
    st.plusWhere = "module_code='CUSTOM'";
    syncTableV.add(st);

    st = new MySyncTable(sysDataDb, preLC + "LST", MySysDataDbSQL.getLearnStatTable());
    syncTableV.add(st);
    
    
    
  
  }


  

  public void deleteLocalData(boolean isSynchEnd) throws Throwable {


    for (int i = 0; i < syncTableV.size(); i++) {
      MySyncTable st = (MySyncTable) syncTableV.get(i);

      String sql = "DELETE FROM " + st.table;
      st.db.execSQL(sql);

      // Runs once per table in the list, clearing the same sync_deleted table each time.
      st.db.execSQL("DELETE FROM sync_deleted");

    }


    long lastid = 0l;
    lastid = MyUtil.stringToLong(AppUtil.getSysDataDb().getProperty("DEV_UP_ID", "0"));
    // Only a positive stored id is reset to 0; a missing property reads as 0 and is left as is.
    if(lastid > 0){
      // ha ment már ki szerverre, akkor nullázom
      AppUtil.getSysDataDb().setProperty("DEV_UP_ID", "" + 0);
    }
    

    if (isSynchEnd) {

      // The UI refresh is handed to MyUtil.post rather than run inline, and refresh reports its
      // own failures through msgError.
      MyUtil.post(this::refresh);

    }
  }
  



  private void refresh()  {
    try {
      AppUIUtil.myAppMainPanel.mustRefreshAll();


      AppUIUtil.openAndLoadHomeSubPanel();



    } catch(Throwable e) {
      MyUtil.msgError(e);
    }
  }




  public static void renumberTableID(MySyncTable st, long minId, long plusNumber) throws Throwable {

  }




}
