package hu.lanroto.db;

import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;

public class MySysDataDbSQL extends MyDbSQL
{

  /**
   * Milliseconds left over after whole seconds were taken from the last time difference. They are
   * added to the next difference, so fractions of a second are not lost between calls. Each
   * instance keeps its own remainder.
   */
  private long remainTimeMillisSec = 0L;


  /**
   * Each non-empty argument adds one filter and empty ones match everything, so with all arguments
   * empty every row of the table is deleted. "**EMPTY_CATEGORY_CODE**" selects rows whose category
   * is empty or NULL.
   */
  public void deleteLearnCategoryDetail(String p_moduleCode, String p_categoryCode, String p_wordCode,
                                        boolean p_recordDeletions) throws Throwable
  {
    String l_whereStr = "";

    if (!MyUtil.isEmpty(p_moduleCode)) {
      l_whereStr += "module_code=" + quote(p_moduleCode);
    }
    // Marker for rows without a category
    if ("**EMPTY_CATEGORY_CODE**".equals(p_categoryCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += " (category_code='' OR category_code IS NULL)";
    }
    else {
      if (!MyUtil.isEmpty(p_categoryCode)) {
        if (!"".equals(l_whereStr)) {
          l_whereStr += " and ";
        }
        l_whereStr += "category_code=" + quote(p_categoryCode);
      }
    }
    if (!MyUtil.isEmpty(p_wordCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += "word_code=" + quote(p_wordCode);
    }

    // The deletions must be recorded before the DELETE below, which removes the rows this SELECT
    // reads. Only CUSTOM rows are recorded. If p_moduleCode names another module, the SELECT finds
    // nothing but the DELETE still runs.
    if (p_recordDeletions) {
      // Only CUSTOM ones
      String l_sql = "SELECT module_code, category_code, word_code FROM learncategory_detail WHERE module_code='CUSTOM'";
      if (!MyUtil.isEmpty(l_whereStr)) {
        l_sql += " and " + l_whereStr;
      }
      MyDataStore l_dataStore = query(l_sql,
                                     new MyVector().addAgain(3)
                                             .addAgain(3)
                                             .addAgain(3));
      for (int l_row = 0; l_row < l_dataStore.getRowCount(); l_row++) {
        // The unique code is module, category and word joined with '|'. INSERT OR REPLACE keeps a
        // single entry when the same key is recorded again.
        execSQL("INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) VALUES ('learncategory_detail', " +
                quote(l_dataStore.getStringValueAt(l_row, 0) + "|" + l_dataStore.getStringValueAt(l_row, 1) + "|" +
                      l_dataStore.getStringValueAt(l_row, 2)) + ")");
      }
    }


    if (!MyUtil.isEmpty(l_whereStr)) {
      execSQL("DELETE FROM learncategory_detail WHERE " + l_whereStr);
    }
    else {
      execSQL("DELETE FROM learncategory_detail");
    }
  }


  /**
   * Removes CUSTOM detail rows whose word or category no longer exists in learnword or
   * learncategory. Deletions are recorded first, as above. The SELECT and DELETE conditions must
   * stay identical so the recorded set is the deleted set.
   */
  public void deleteLearnCategoryDetailsUnusedCustom(boolean p_recordDeletions) throws Throwable
  {

    if (p_recordDeletions) {
      // Only CUSTOM ones
      String l_sql =
        "SELECT module_code, category_code, word_code FROM learncategory_detail " + "WHERE module_code='CUSTOM' and " +
        "(" + "(word_code not in (SELECT word_code from learnword))" + " OR " +
        "(category_code not in (SELECT category_code from learncategory))" + ")";
      MyDataStore l_dataStore = query(l_sql,
                                     new MyVector().addAgain(3)
                                             .addAgain(3)
                                             .addAgain(3));
      for (int l_row = 0; l_row < l_dataStore.getRowCount(); l_row++) {
        execSQL("INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) VALUES ('learncategory_detail', " +
                quote(l_dataStore.getStringValueAt(l_row, 0) + "|" + l_dataStore.getStringValueAt(l_row, 1) + "|" +
                      l_dataStore.getStringValueAt(l_row, 2)) + ")");
      }
    }

    String l_sql =
      "DELETE FROM learncategory_detail WHERE " + "module_code='CUSTOM' and " + "(" +
      "(word_code not in (SELECT word_code from learnword))" + " OR " +
      "(category_code not in (SELECT category_code from learncategory))" + ")";
    execSQL(l_sql);
  }


  public MyDataStore getLearnCategoryDetails(String p_moduleCode, String p_categoryCode, String p_wordCode,
                                             boolean p_orderByOrderNum) throws Throwable
  {
    String l_whereStr = "";

    if (!MyUtil.isEmpty(p_moduleCode)) {
      l_whereStr += "module_code=" + quote(p_moduleCode);
    }
    // Marker for rows without a category
    if ("**EMPTY_CATEGORY_CODE**".equals(p_categoryCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += " (category_code='' OR category_code IS NULL)";
    }
    else {
      if (!MyUtil.isEmpty(p_categoryCode)) {
        if (!"".equals(l_whereStr)) {
          l_whereStr += " and ";
        }
        l_whereStr += "category_code=" + quote(p_categoryCode);
      }
    }
    if (!MyUtil.isEmpty(p_wordCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += "word_code=" + quote(p_wordCode);
    }

    String l_sql = "SELECT module_code, category_code, word_code, " + "order_num, subcategory_code, " +
                   "mod_up_id, mod_dev_id " + " FROM learncategory_detail";
    if (!MyUtil.isEmpty(l_whereStr)) {
      l_sql += " WHERE " + l_whereStr;
    }
    String l_orderByStr = "";
    if (p_orderByOrderNum) {
      // Within a category the rows follow order_num, and word_code breaks ties.
      l_orderByStr = " ORDER BY module_code, category_code, order_num, word_code";
    }
    else {
      l_orderByStr = " ORDER BY module_code, category_code, word_code";
    }
    l_sql += l_orderByStr;

    // The type list has one entry per selected column, in the same order. It must change together
    // with the SELECT list.
    return query(l_sql,
                 new MyVector().addAgain(3).addAgain(3).addAgain(3)
                         .addAgain(1).addAgain(3)
                         .addAgain(5).addAgain(1));
  }


  /**
   * This filter has no "**EMPTY_CATEGORY_CODE**" handling, so the marker is compared as a literal
   * category code. Returns 0 when no row comes back.
   */
  public int getLearnCategoryDetailCount(String p_moduleCode, String p_categoryCode, String p_wordCode) throws Throwable
  {

    String l_whereStr = "";

    if (!MyUtil.isEmpty(p_moduleCode)) {
      l_whereStr += "module_code=" + quote(p_moduleCode);
    }
    if (!MyUtil.isEmpty(p_categoryCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += "category_code=" + quote(p_categoryCode);
    }
    if (!MyUtil.isEmpty(p_wordCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += "word_code=" + quote(p_wordCode);
    }

    String l_sql = "SELECT count(*) ";
    l_sql += " FROM learncategory_detail";
    if (!MyUtil.isEmpty(l_whereStr)) {
      l_sql += " WHERE " + l_whereStr;
    }

    MyDataStore l_dataStore = query(l_sql, new MyVector().addAgain(1));

    if ((l_dataStore != null) && (l_dataStore.getRowCount() > 0)) {
      return l_dataStore.getIntegerValueAt(0, 0).intValue();
    }

    return 0;
  }


  public MyDataStore getLearnCategoryDetailSubcategories(String p_moduleCode, String p_categoryCode) throws Throwable
  {

    String l_whereStr = "";

    if (!MyUtil.isEmpty(p_moduleCode)) {
      l_whereStr += "module_code=" + quote(p_moduleCode);
    }
    if (!MyUtil.isEmpty(p_categoryCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += "category_code=" + quote(p_categoryCode);
    }

    String l_sql = "SELECT subcategory_code ";
    l_sql += " FROM learncategory_detail";
    if (!MyUtil.isEmpty(l_whereStr)) {
      l_sql += " WHERE " + l_whereStr;
    }
    l_sql += " GROUP BY subcategory_code";
    l_sql += " ORDER BY module_code, category_code, order_num";

    return query(l_sql, new MyVector().addAgain(3));
  }


  public void setLearnStat(Date p_day, String p_moduleCode, String p_categoryCode, int p_dayTimeSec,
                           int p_dayTimeSecLearn, int p_dayTimeSecCheck, int p_dayDisplayedCount,
                           int p_dayDisplayedCountLearn, int p_dayDisplayedCountCheck, int p_dayKnownCount,
                           int p_dayKnownCountOk, int p_dayKnownCountNotOk, int p_dayCheckedCount,
                           int p_dayCheckedCountOk, int p_dayCheckedCountNotOk, int p_dayExampleCheckedCount,
                           int p_dayExampleCheckedCountOk, int p_dayExampleCheckedCountNotOk, String p_lastOperation,
                           Date p_lastOperationDatetime, String p_lastOperationWordCode, Long p_modUpId,
                           Integer p_modDevId) throws Throwable
  {
    String l_learnDate = MyUtil.getInstallDateString(p_day);
    String l_operationDateTime = MyUtil.getInstallDateTimeString(p_lastOperationDatetime);

    // INSERT OR REPLACE writes the whole row again. mod_up_id and mod_dev_id are listed only when
    // non-null, so a null leaves the column default in the new row and drops the old value.
    String l_sql = "INSERT OR REPLACE INTO learn_stat " +
                   "(learn_date, module_code, category_code, day_time_sec, day_time_sec_learn, day_time_sec_check, day_displayed_count, day_displayed_count_learn, day_displayed_count_check, day_known_count, day_known_count_ok, day_known_count_notok, day_checked_count, day_checked_count_ok, day_checked_count_notok, day_example_checked_count, day_example_checked_count_ok, day_example_checked_count_notok, last_operation, last_operation_datetime, last_operation_word_code";
    if (p_modUpId != null) {
      l_sql += ", mod_up_id";
    }
    if (p_modDevId != null) {
      l_sql += ", mod_dev_id";
    }
    l_sql += ") VALUES (" + quote(l_learnDate) + "," + quote(p_moduleCode) + "," + quote(p_categoryCode) + "," +
             p_dayTimeSec + "," + p_dayTimeSecLearn + "," + p_dayTimeSecCheck + "," + p_dayDisplayedCount + "," +
             p_dayDisplayedCountLearn + "," + p_dayDisplayedCountCheck + "," + p_dayKnownCount + "," +
             p_dayKnownCountOk + "," + p_dayKnownCountNotOk + "," + p_dayCheckedCount + "," + p_dayCheckedCountOk +
             "," + p_dayCheckedCountNotOk + "," + p_dayExampleCheckedCount + "," + p_dayExampleCheckedCountOk + "," +
             p_dayExampleCheckedCountNotOk + "," + quote(p_lastOperation) + "," + quote(l_operationDateTime) + "," +
             quote(p_lastOperationWordCode);
    if (p_modUpId != null) {
      l_sql += ", " + p_modUpId;
    }
    if (p_modDevId != null) {
      l_sql += ", " + p_modDevId;
    }
    l_sql += ")";

    execSQL(l_sql);
  }


  public MyDataStore getLearnStats(Date p_day, String p_moduleCode, String p_categoryCode) throws Throwable
  {
    return getLearnStats(p_day, p_moduleCode, p_categoryCode, false, false);
  }


  /**
   * p_last wins over p_first. With a day, p_last gives the latest row on or before it and p_first
   * the earliest row on or after it. Without a day the date filter is dropped, but LIMIT 1 still
   * gives the overall latest or earliest row.
   */
  public MyDataStore getLearnStats(Date p_day, String p_moduleCode, String p_categoryCode, boolean p_last,
                                   boolean p_first) throws Throwable
  {
    String l_sql;

    String l_whereStr = "";

    String l_learnDate = MyUtil.getInstallDateString(p_day);

    if (p_day != null) {
      if (p_last) {
        l_whereStr += "learn_date<=" + quote(l_learnDate);
      }
      else if (p_first) {
        l_whereStr += "learn_date>=" + quote(l_learnDate);
      }
      else {
        l_whereStr += "learn_date=" + quote(l_learnDate);
      }
    }
    if (!MyUtil.isEmpty(p_moduleCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += "module_code=" + quote(p_moduleCode);
    }
    // Marker for rows without a category
    if ("**EMPTY_CATEGORY_CODE**".equals(p_categoryCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += " (category_code='' OR category_code IS NULL)";
    }
    else {
      if (!MyUtil.isEmpty(p_categoryCode)) {
        if (!"".equals(l_whereStr)) {
          l_whereStr += " and ";
        }
        l_whereStr += "category_code=" + quote(p_categoryCode);
      }
    }

    l_sql =
      "SELECT learn_date, module_code, category_code, " + "day_time_sec, day_time_sec_learn, day_time_sec_check, " +
      "day_displayed_count, day_displayed_count_learn, day_displayed_count_check, " +
      "day_known_count, day_known_count_ok, day_known_count_notok, " +
      "day_checked_count, day_checked_count_ok, day_checked_count_notok, " +
      "day_example_checked_count, day_example_checked_count_ok, day_example_checked_count_notok, " +
      "last_operation, last_operation_datetime, " + "last_operation_word_code, " +
      "mod_up_id, mod_dev_id " + " FROM learn_stat";
    if (!MyUtil.isEmpty(l_whereStr)) {
      l_sql += " WHERE " + l_whereStr;
    }

    String l_orderByStr = "";
    if (p_last) {
      l_orderByStr = " ORDER BY learn_date DESC LIMIT 0, 1";
    }
    else if (p_first) {
      l_orderByStr = " ORDER BY learn_date LIMIT 0, 1";
    }
    else {
      l_orderByStr = " ORDER BY learn_date";
    }
    l_sql += l_orderByStr;

    // 23 entries for the 23 selected columns.
    return query(l_sql,
                 new MyVector().addAgain(3).addAgain(3).addAgain(3)
                         .addAgain(1).addAgain(1).addAgain(1).addAgain(1)
                         .addAgain(1).addAgain(1).addAgain(1).addAgain(1)
                         .addAgain(1).addAgain(1).addAgain(1).addAgain(1)
                         .addAgain(1).addAgain(1).addAgain(1)
                         .addAgain(3).addAgain(3).addAgain(3)
                         .addAgain(5).addAgain(1));
  }


  /**
   * Sums over all days. An aggregate without GROUP BY returns one row even when nothing matches,
   * with NULL sums.
   */
  public MyDataStore getLearnStatSum(String p_moduleCode, String p_categoryCode) throws Throwable
  {
    String l_sql;

    String l_whereStr = "";

    if (!MyUtil.isEmpty(p_moduleCode)) {
      l_whereStr += "module_code=" + quote(p_moduleCode);
    }
    // Marker for rows without a category
    if ("**EMPTY_CATEGORY_CODE**".equals(p_categoryCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += " (category_code='' OR category_code IS NULL)";
    }
    else {
      if (!MyUtil.isEmpty(p_categoryCode)) {
        if (!"".equals(l_whereStr)) {
          l_whereStr += " and ";
        }
        l_whereStr += "category_code=" + quote(p_categoryCode);
      }
    }

    l_sql = "SELECT sum(day_time_sec) day_time_sec, " +
            "sum(day_time_sec_learn) day_time_sec_learn, sum(day_time_sec_check) day_time_sec_check ";
    l_sql += " FROM learn_stat";
    if (!MyUtil.isEmpty(l_whereStr)) {
      l_sql += " WHERE " + l_whereStr;
    }

    return query(l_sql, new MyVector().addAgain(1)
            .addAgain(1).addAgain(1));
  }


  public int getLearnStatCount(String p_moduleCode, String p_categoryCode) throws Throwable
  {
    String l_sql;

    String l_whereStr = "";

    if (!MyUtil.isEmpty(p_moduleCode)) {
      l_whereStr += "module_code=" + quote(p_moduleCode);
    }
    // Marker for rows without a category
    if ("**EMPTY_CATEGORY_CODE**".equals(p_categoryCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += " (category_code='' OR category_code IS NULL)";
    }
    else {
      if (!MyUtil.isEmpty(p_categoryCode)) {
        if (!"".equals(l_whereStr)) {
          l_whereStr += " and ";
        }
        l_whereStr += "category_code=" + quote(p_categoryCode);
      }
    }

    l_sql = "SELECT count(*) ";
    l_sql += " FROM learn_stat";
    if (!MyUtil.isEmpty(l_whereStr)) {
      l_sql += " WHERE " + l_whereStr;
    }

    MyDataStore l_dataStore = query(l_sql, new MyVector().addAgain(1));

    if ((l_dataStore != null) && (l_dataStore.getRowCount() > 0)) {
      return l_dataStore.getIntegerValueAt(0, 0).intValue();
    }

    return 0;
  }


  /**
   * Other open stats are closed before this operation is counted. Only the date part of now is
   * used, so all operations of one day go into one row.
   */
  public void updateLearnStat(String p_operation, String p_moduleCode, String p_categoryCode,
                              String p_wordCode) throws Throwable
  {
    updateLearnStatCloseAll();

    Date l_today = MyUtil.getOnlyDate(MyUtil.getTodayNow());
    updateLearnStat2(l_today, p_operation, p_moduleCode, p_categoryCode, p_wordCode);
  }


  /**
   * Resolves missing codes in order: the module from the word, then CUSTOM or nothing, then the
   * category inside the module, then any module. It returns without writing when a code stays
   * empty.
   */
  private void updateLearnStat2(Date p_day, String p_operation, String p_moduleCode, String p_categoryCode,
                                String p_wordCode) throws Throwable
  {
    p_day = MyUtil.getOnlyDate(p_day);

    String l_dateStr = MyUtil.getInstallDateString(p_day);

      // With neither code there is nothing to attribute the operation to.
      if (MyUtil.isEmpty(p_moduleCode) && MyUtil.isEmpty(p_categoryCode)) {
        return;
      }

      // When only a category is given, the module comes from the word code.
      if (MyUtil.isEmpty(p_moduleCode)) {
        p_moduleCode = MyLearnUtil.getDbFileWordModuleCode(p_wordCode, true, false);
      }
      // We have it at all?
      if (MyUtil.isEmpty(p_moduleCode)) {
        // Numeric word codes do not fall back to CUSTOM here
        if (MyLearnUtil.isNumericWordCode(p_wordCode)) {
          p_moduleCode = null;
        }
        else {
          p_moduleCode = "CUSTOM";
        }
      }
      // WORDZIEGO always falls back to CUSTOM
      if (MyUtil.isEmpty(p_moduleCode) && AppConstants.isWORDZIEGO) {
        p_moduleCode = "CUSTOM";
      }
      if (MyUtil.isEmpty(p_moduleCode)) {
        return;
      }

      // Takes the first match in this module, which is the alphabetically first category_code
      // given the query's ordering.
      if (MyUtil.isEmpty(p_categoryCode)) {
         MyDataStore l_learnCategoryDetailsBySpecialCode =
           getLearnCategoryDetails(p_moduleCode, null, p_wordCode, false);
         if ((l_learnCategoryDetailsBySpecialCode != null) && (l_learnCategoryDetailsBySpecialCode.getRowCount() > 0)) {
           p_categoryCode = l_learnCategoryDetailsBySpecialCode.getStringValueAt(0, "category_code");
         }
      }
      if (MyUtil.isEmpty(p_categoryCode)) {
        // AND then any
        MyDataStore l_learnCategoryDetailsBySpecialCode =
          getLearnCategoryDetails(null, null, p_wordCode, false);
        // Searching every module also replaces the module with the first row's module, sorted by
        // module_code and then category_code.
        if ((l_learnCategoryDetailsBySpecialCode != null) && (l_learnCategoryDetailsBySpecialCode.getRowCount() > 0)) {
          p_moduleCode = l_learnCategoryDetailsBySpecialCode.getStringValueAt(0, "module_code");
          p_categoryCode = l_learnCategoryDetailsBySpecialCode.getStringValueAt(0, "category_code");
        }
      }
      // Without a category the operation is not counted at all.
      if (MyUtil.isEmpty(p_categoryCode)) {
        return;
      }

    MyDataStore l_dayLearnStats = getLearnStats(p_day, p_moduleCode, p_categoryCode);

    if ((l_dayLearnStats == null) || (l_dayLearnStats.getRowCount() == 0)) {
      if ("CLOSE".equals(p_operation)) {
        // Only whether an earlier row exists is used. Its columns are not read.
        MyDataStore l_allTimeLastDayLearnStat = query("SELECT learn_date, last_operation FROM learn_stat " +
                                                      "WHERE learn_date<" + quote(l_dateStr) + " and " +
                                                      "module_code=" + quote(p_moduleCode) + " and " +
                                                      "category_code=" + quote(p_categoryCode) + " " +
                                                      "ORDER BY learn_date DESC LIMIT 0, 1",
                                                      new MyVector().addAgain(3)
                                                              .addAgain(3));
        if ((l_allTimeLastDayLearnStat == null) || (l_allTimeLastDayLearnStat.getRowCount() <= 0)) {
          // No earlier stat for this category: record a CLOSE on the day before
          Date l_dayBefore = MyUtil.getDateAfterNDay(p_day, -1);
          setLearnStat(l_dayBefore, p_moduleCode, p_categoryCode, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "CLOSE",
                       null, "", 0L, 0);
        }
      }
      // Create the empty record of the given day, then read it back
      setLearnStat(p_day, p_moduleCode, p_categoryCode, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", null, "", 0L, 0);
      l_dayLearnStats = getLearnStats(p_day, p_moduleCode, p_categoryCode);
    }

    int l_dayTimeSec = l_dayLearnStats.getIntegerValueAt(0, "day_time_sec").intValue();
    int l_dayTimeSecLearn = l_dayLearnStats.getIntegerValueAt(0, "day_time_sec_learn").intValue();
    int l_dayTimeSecCheck = l_dayLearnStats.getIntegerValueAt(0, "day_time_sec_check").intValue();
    int l_dayDisplayedCount = l_dayLearnStats.getIntegerValueAt(0, "day_displayed_count").intValue();
    int l_dayDisplayedCountLearn = l_dayLearnStats.getIntegerValueAt(0, "day_displayed_count_learn").intValue();
    int l_dayDisplayedCountCheck = l_dayLearnStats.getIntegerValueAt(0, "day_displayed_count_check").intValue();
    int l_dayKnownCount = l_dayLearnStats.getIntegerValueAt(0, "day_known_count").intValue();
    int l_dayKnownCountOk = l_dayLearnStats.getIntegerValueAt(0, "day_known_count_ok").intValue();
    int l_dayKnownCountNotOk = l_dayLearnStats.getIntegerValueAt(0, "day_known_count_notok").intValue();
    int l_dayCheckedCount = l_dayLearnStats.getIntegerValueAt(0, "day_checked_count").intValue();
    int l_dayCheckedCountOk = l_dayLearnStats.getIntegerValueAt(0, "day_checked_count_ok").intValue();
    int l_dayCheckedCountNotOk = l_dayLearnStats.getIntegerValueAt(0, "day_checked_count_notok").intValue();
    int l_dayExampleCheckedCount = l_dayLearnStats.getIntegerValueAt(0, "day_example_checked_count").intValue();
    int l_dayExampleCheckedCountOk = l_dayLearnStats.getIntegerValueAt(0, "day_example_checked_count_ok").intValue();
    int l_dayExampleCheckedCountNotOk =
      l_dayLearnStats.getIntegerValueAt(0, "day_example_checked_count_notok").intValue();
    String l_lastOperation = l_dayLearnStats.getStringValueAt(0, "last_operation");
    Date l_lastOperationDatetime = MyUtil.getInstallDateTime(l_dayLearnStats.getStringValueAt(0,
                                                                                             "last_operation_datetime"));
    l_dayLearnStats.getStringValueAt(0, "last_operation_word_code");

    Date l_now = MyUtil.getTodayNow();

    // Stays 0 when the last operation is empty or CLOSE. The zero row created above has an empty
    // last_operation, so the first operation of a day adds no time.
    long l_timeSecDiff = 0;
    // Time since the last operation only counts when that operation was not CLOSE
    if (!MyUtil.isEmpty(l_lastOperation) && !l_lastOperation.equals("CLOSE")) {
      if (l_lastOperationDatetime != null) {
        long l_timeDiffMillisSec = l_now.getTime() - l_lastOperationDatetime.getTime();
        // The sub-second remainder is carried over to the next call
        l_timeSecDiff = l_timeDiffMillisSec + remainTimeMillisSec;
        // For example, a 2500 ms difference plus 700 ms carried gives 3200 ms: 3 s are counted and
        // 200 ms are carried. Division truncates toward zero, so -1500 ms gives -1 s and carries
        // -500 ms.
        long l_timeSecDiffNew = l_timeSecDiff / 1000L;
        remainTimeMillisSec = l_timeSecDiff - l_timeSecDiffNew * 1000L;
        l_timeSecDiff = l_timeSecDiffNew;
      }

      // Capped at two minutes
      if (l_timeSecDiff > 120L) {
        // The cap applies after the remainder was taken, so the carried milliseconds are kept even
        // when the seconds are cut to 120.
        l_timeSecDiff = 120L;
      }
      // A clock set back produces a negative difference, which is counted as 0.
      if (l_timeSecDiff < 0L) {
        l_timeSecDiff = 0L;
      }
    }

    // Decides where the time goes in updateLearnCategoryTimePlus: true sends it to the check
    // share, false to the learn share.
    boolean l_countingCheck = true;

    if ("LEARN_DISPLAYED".equals(p_operation)) {
      l_countingCheck = false;
      l_dayTimeSec += l_timeSecDiff;
      l_dayTimeSecLearn += l_timeSecDiff;
      l_dayDisplayedCount++;
      l_dayDisplayedCountLearn++;
    }
    else if ("LEARN_KNOWN".equals(p_operation)) {
      l_countingCheck = false;
      l_dayTimeSec += l_timeSecDiff;
      l_dayTimeSecLearn += l_timeSecDiff;
      l_dayKnownCount++;
      l_dayKnownCountOk++;
    }
    else if ("LEARN_UNKNOWN".equals(p_operation)) {
      l_countingCheck = false;
      l_dayTimeSec += l_timeSecDiff;
      l_dayTimeSecLearn += l_timeSecDiff;
      l_dayKnownCount++;
      l_dayKnownCountNotOk++;
    }
    else if ("CHECK_DISPLAYED".equals(p_operation)) {
      l_dayTimeSecCheck += l_timeSecDiff;
      l_dayDisplayedCount++;
      l_dayDisplayedCountCheck++;
      l_dayTimeSec += l_timeSecDiff;
    }
    else if ("CHECK_CHECKED".equals(p_operation)) {
      l_dayTimeSecCheck += l_timeSecDiff;
      l_dayCheckedCount++;
      l_dayTimeSec += l_timeSecDiff;
      l_dayCheckedCountOk++;
    }
    else if ("CHECK_UNCHECKED".equals(p_operation)) {
      l_dayTimeSecCheck += l_timeSecDiff;
      l_dayCheckedCount++;
      l_dayTimeSec += l_timeSecDiff;
      l_dayCheckedCountNotOk++;
    }
    else if ("CHECK_EXAMPLE_CHECKED".equals(p_operation)) {
      l_dayExampleCheckedCountOk++;
      l_dayTimeSec += l_timeSecDiff;
      l_dayExampleCheckedCount++;
      l_dayTimeSecCheck += l_timeSecDiff;
    }
    else if ("CHECK_EXAMPLE_UNCHECKED".equals(p_operation)) {
      l_dayTimeSecCheck += l_timeSecDiff;
      l_dayExampleCheckedCount++;
      l_dayExampleCheckedCountNotOk++;
      l_dayTimeSec += l_timeSecDiff;
    }
    else if ("CLOSE".equals(p_operation)) {
      // CLOSE increments no counter. Its time goes to check when the previous operation started
      // with CHECK_, otherwise to learn.
      l_dayTimeSec += l_timeSecDiff;
      if ((l_lastOperation != null) && l_lastOperation.startsWith("CHECK_")) {
        l_dayTimeSecCheck += l_timeSecDiff;
      }
      // CLOSE can occur during learning
      else {
        l_dayTimeSecLearn += l_timeSecDiff;
        l_countingCheck = false;
      }
    }
    else {
      // A zero row for the day may already have been written by now. The exception only skips the
      // update.
      throw new Exception("Unknown 'updateLearnStat2' operation: " + p_operation);
    }

    // Stores p_operation and now as the last operation, so the next call measures its time from
    // this moment. The mod ids are written as 0.
    setLearnStat(p_day, p_moduleCode, p_categoryCode, l_dayTimeSec, l_dayTimeSecLearn, l_dayTimeSecCheck,
                 l_dayDisplayedCount, l_dayDisplayedCountLearn, l_dayDisplayedCountCheck, l_dayKnownCount,
                 l_dayKnownCountOk, l_dayKnownCountNotOk, l_dayCheckedCount, l_dayCheckedCountOk,
                 l_dayCheckedCountNotOk, l_dayExampleCheckedCount, l_dayExampleCheckedCountOk,
                 l_dayExampleCheckedCountNotOk, p_operation, l_now, p_wordCode, 0L, 0);

    // Arguments are total, learn and check seconds. For example, 30 s during checking passes 30,
    // 0, 30, and 30 s during learning passes 30, 30, 0.
    updateLearnCategoryTimePlus(p_moduleCode, p_categoryCode, (int) l_timeSecDiff, l_countingCheck ? 0 : (int) l_timeSecDiff,
                                l_countingCheck ? (int) l_timeSecDiff : 0);
  }

}
