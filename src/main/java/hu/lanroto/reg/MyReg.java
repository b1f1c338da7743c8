/*
 * Keeps one registration or trial record per shareware key, loading them from the system database
 * and from several save files and merging them into recordHashMap. myInit must run before the
 * rest: it collects the save paths, resolves reg_id and loads the database rows, then passes every
 * record read from the files through correctRecord. Changes such as decreaseDay, increaseCounter
 * and correctRecord are written through updateRecord. It stores the record in the database, puts
 * it in the map and sets the changed flag that saveRecordsIfChanged checks before writing the save
 * files. The is... predicates classify a record as suspended, active trial, registered or
 * available.
 */
package hu.lanroto.reg;

import hu.lanroto.db.MySysDataDbSQL;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyHomePageUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

public class MyReg {
    /**
     * Registration name, computed once when the class loads; myInit looks up reg_id by it.
     */
    private static final String regName = MyHomePageUtil.getMyWWWHomePage(false);

    /**
     * Paths that myInit reads records from and saveRecords writes to; a path with no separator is
     * treated as a name in the app's private storage.
     */
    public MyVector saveFileNameV = new MyVector();
    /**
     * Database id of the registration row; stays 0 until myInit resolves it, and updateRecord
     * stores detail rows under it.
     */
    private int reg_id = 0;
    public int getRegId() { return this.reg_id; }
    /**
     * Set by updateRecord and cleared by saveRecordsIfChanged once saveRecords has returned.
     */
    private boolean changed = false;
    /**
     * Maps each shareware string to its MyRegRecord; getRecord and the predicates read only this
     * map.
     */
    public MyHashMap recordHashMap = new MyHashMap();

    public void myInit() throws Throwable {
        {
            // Save paths are collected only when an Android context exists, and on the instance
            // returned by MyRegUtil.getMyReg(). Each path is added in its own try, so a failing
            // one does not stop the others.
            if (AppUtil.mainAppContext != null) {
                final MyReg myReg = MyRegUtil.getMyReg();
                myReg.saveFileNameV = new MyVector();
                try {
                    myReg.saveFileNameV.add(MyDbUtil.getInstallTemp1_Path());
                } catch (final Throwable ignored) { }

                try {
                    // mkdir creates only the last directory level; whatever it returns, the path
                    // is still added.
                    File tempDir = new File(MyDbUtil.getInstallTemp2_Path());
                    tempDir.mkdir();
                    myReg.saveFileNameV.add(MyDbUtil.getInstallTemp2_Path());
                } catch (final Throwable ignored) { }

                try {
                    myReg.saveFileNameV.add(AppUtil.mainAppContext.getFilesDir() + File.separator + ".edmodule.db");
                } catch (final Throwable ignored) { }
            }

            try {
                // load from DB
                final MySysDataDbSQL sysDataDb = AppUtil.getSysDataDb();

                String tmpReg_name = regName;
                // A non-positive id means no row exists yet; setReg creates it and returns the new
                // id.
                this.reg_id = sysDataDb.getRegId(tmpReg_name);
                if (this.reg_id <= 0) {
                    this.reg_id = AppUtil.getSysDataDb().setReg(this.reg_id, tmpReg_name);
                }
                final MyDataStore regDetails = AppUtil.getSysDataDb().getRegDetails(this.reg_id);
                // Each row holds one record as XML; a row that fails to import is skipped by the
                // inner catch, so the remaining rows still load.
                for (int i = 0; i < regDetails.getRowCount(); i++) {
                    try {
                        String xml_content = regDetails.getStringValueAt(i, "xml_content");
                        MyRegRecord rec = new MyRegRecord();
                        rec.importXML(xml_content);

                        // Records with an empty shareware key are not put into the map.
                        if (MyUtil.isEmpty(rec.shareware) == false) {
                            recordHashMap.put(rec.shareware, rec);

                            // record belongs to another host: take over the current host names
                            String _host1 = MyUtil.getHostName();
                            String _host2 = MyUtil.getHostName2();

                            boolean isOk = rec.host1.equalsIgnoreCase(_host1);
                            // Takeover happens when host1 differs from the current host name and
                            // the current second host name is empty or differs from rec.host2.
                            // Example: stored host1 "A", current "B", empty current host2, so the
                            // names are replaced. When host1 matches, nothing changes.
                            if ((MyUtil.isEmpty(_host2) || _host2.equalsIgnoreCase(rec.host2) == false) && isOk == false) {
                                rec.host1 = _host1;
                                rec.host2 = _host2;

                                if (MyUtil.isAndroid() || MyUtil.isIOS()) {
                                    // nothing to clear on mobile platforms
                                } else {
                                    // On desktop the clearing leaves userEmail empty, so
                                    // isRegistered then holds only through a future
                                    // expirationDate.
                                    rec.productNumber = "";
                                    rec.userName = "";
                                    rec.userEmail = "";
                                }
                                updateRecord(rec);
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            } catch (Throwable ignored) {
            }
        }



        // Index -1 reads the reg.<propertiesStr> file in the config run path first (not on
        // Android), then each path in saveFileNameV; a failing file is skipped by the catch.
        for (int i = -1; i < saveFileNameV.size(); i++) {
            try {
                String _saveFileName;
                if (i == -1) {
                    if (MyUtil.isAndroid()) {
                        continue;
                    }
                    _saveFileName = MyUtil.getAbsolutePath(MyDbUtil.getConfigRunPath()) + File.separator + "reg." + MyDbUtil.propertiesStr();
                } else {
                    _saveFileName = (String) saveFileNameV.get(i);
                }

                // load from file
                File myFilePath = new File(_saveFileName);
                if (myFilePath.exists()) {
                    // The length is cast to int, and the whole file is read with one read call
                    // into a buffer of that size.
                    int size = (int) myFilePath.length();
                    byte[] bAll = new byte[size];
                    FileInputStream fis;

                    // Names without a separator are opened from the app's private storage through
                    // the context.
                    if (_saveFileName.indexOf(File.separator) != -1) {
                        fis = new FileInputStream(_saveFileName);
                    } else {
                        fis = AppUtil.mainAppContext.openFileInput(_saveFileName);
                    }

                    fis.read(bAll, 0, size);
                    fis.close();

                    final MyVector valuesV = MyRegRecord.getRecordsFromBytes(bAll);
                    for (int j = 0; j < valuesV.size(); j++) {
                        try {
                            final MyRegRecord rec = (MyRegRecord) valuesV.get(j);

                            // record belongs to another host: take over the current host names
                            String _host1 = MyUtil.getHostName();
                            String _host2 = MyUtil.getHostName2();

                            boolean isOk = rec.host1.equalsIgnoreCase(_host1);
                            if ((MyUtil.isEmpty(_host2) || _host2.equalsIgnoreCase(rec.host2) == false) && isOk == false) {
                                rec.host1 = _host1;
                                rec.host2 = _host2;

                                if (MyUtil.isAndroid() || MyUtil.isIOS()) {
                                    // nothing to clear on mobile platforms
                                } else {
                                    rec.productNumber = "";
                                    rec.userName = "";
                                    rec.userEmail = "";
                                }
                            }

                            // Unlike the database loop, a record taken over here is not stored
                            // directly; it reaches the database and the map only through
                            // correctRecord.
                            correctRecord(rec);
                        } catch (Throwable ignored2) {
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * With no record yet for the key, the incoming one is stored as it is; otherwise the two are
     * merged.
     */
    public void correctRecord(final MyRegRecord _rec) throws Throwable {
        MyRegRecord rec = getRecord(_rec.shareware);
        if (rec == null) {
            updateRecord(_rec);
            return;
        }

        correctRecord(rec, _rec);
    }

    /**
     * A registered existing record is left untouched, and a registered incoming one overwrites it.
     * Otherwise the trial fields move toward the stricter values: later maxDate and lastDate,
     * fewer days and startDays. Example: existing days 10, incoming 7, result 7.
     */
    private void correctRecord(final MyRegRecord rec, final MyRegRecord _rec) throws Throwable {
        // aktivalt regisztracios azonosito eseten nem csinal semmit
        if (isRegistered(rec)) {
            return ;
        }

        if (isRegistered(_rec)) {
            rec.valuesFrom(_rec);
            updateRecord(rec);
            return ;
        }


        boolean isChanged = false;

        // Milliseconds are zeroed on both sides, so dates that differ only in milliseconds compare
        // equal and trigger no update.
        if (rec.maxDate != null) {
        	rec.maxDate = MyUtil.putMillisec(rec.maxDate, 0);
        }
        if (_rec.maxDate != null) {
        	_rec.maxDate = MyUtil.putMillisec(_rec.maxDate, 0);
        }
        if (rec.lastDate != null) {
        	rec.lastDate = MyUtil.putMillisec(rec.lastDate, 0);
        }
        if (_rec.lastDate != null) {
        	_rec.lastDate = MyUtil.putMillisec(_rec.lastDate, 0);
        }

        // A null incoming date never replaces anything, while a null existing date takes any
        // non-null incoming one.
        if ((rec.maxDate == null || MyUtil.compare(_rec.maxDate, rec.maxDate) > 0)
                && _rec.maxDate != null) {
            rec.maxDate = _rec.maxDate;
            isChanged = true;
        }

        if ((rec.lastDate == null || MyUtil.compare(_rec.lastDate, rec.lastDate) > 0)
                && _rec.lastDate != null) {
            rec.lastDate = _rec.lastDate;
            isChanged = true;
        }

        if (_rec.days < rec.days) {
            rec.days = _rec.days;
            isChanged = true;
        }

        if (_rec.startDays < rec.startDays) {
            rec.startDays = _rec.startDays;
            isChanged = true;
        }

        // Only an actual change is stored, so an unchanged merge leaves the changed flag alone.
        if (isChanged) {
            updateRecord(rec);
        }
    }

    public void saveRecordsIfChanged() {
        try {
            if (changed) {
                saveRecords();
                changed = false;
            }
        } catch (Throwable ignored) {
        }
    }

    public void saveRecordsForAllUsers() throws Throwable {
        {
            // The property defaults to "Y"; only a false value writes the shared
            // reg.<propertiesStr> file, creating its directory first.
            String s = AppUtil.getSysDataDb().getProperty("REGONLYFORME", "Y");
            if (MyUtil.stringToBoolean(s) == false) {
                String dirName = MyUtil.getAbsolutePath(MyDbUtil.getConfigRunPath());
                {
                    File myFilePath = new File(dirName);
                    if (myFilePath.exists() == false) {
                        myFilePath.mkdirs();
                    }
                }
                String saveFileName = dirName + File.separator + "reg." + MyDbUtil.propertiesStr();
                boolean onlyRegistered = true;
                // With onlyRegistered true and saveAll false, the selection in saveRecords writes
                // only registered records, and errors are shown.
                saveRecords(saveFileName, onlyRegistered, false, true);
            }
        }
    }

    private void saveRecords() {
        for (int i = 0; i < saveFileNameV.size(); i++) {
            // With onlyRegistered false and saveAll true, the selection writes only records that
            // are not registered, and errors are not shown.
            saveRecords( (String) saveFileNameV.get(i), false, true, false);
        }
    }

    /**
     * Overwrites one file with records from MyRegUtil.getAllRecords(), chosen by registration
     * state, and afterwards resets the file's timestamp when it existed before.
     */
    private void saveRecords(final String saveFileName, final boolean onlyRegistered, final boolean saveAll, final boolean displayError) {
        final Date today = MyUtil.getTodayNow();

        // if the file exists, its modification date is restored after writing;
        // a date newer than 300 days is moved 300 days back
        long smalestDate = 0;
        File myFilePath = new File(saveFileName);
        try {
            if (myFilePath.exists()) {
                long fileDate = myFilePath.lastModified();
                smalestDate = fileDate;
                final int ndiff = 300;
                // A file modified less than 300 days ago gets a timestamp 300 days before its own
                // date. Example: modified 10 days ago, so it is set to 310 days ago. Older files
                // keep their date, and a negative result becomes 0, which means no restore.
                if (MyUtil.getDateDiffInDay(MyUtil.getDateTime(fileDate), today) < ndiff) {
                    smalestDate = MyUtil.getDateAfterNDay(MyUtil.getDateTime(fileDate), -ndiff).getTime();
                    if (smalestDate < 0) {
                        smalestDate = 0;
                    }
                }
            }
        } catch (Throwable localE) {
            if (displayError) {
                MyUtil.msgError(localE);
            }
            // If the old timestamp cannot be read, nothing is written.
            return;
        }

        FileOutputStream fos = null;
        try {
            if (saveFileName.indexOf(File.separator) != -1) {
                fos  = new FileOutputStream(saveFileName, false);
            } else {
                // Private storage files are deleted and reopened in mode 0, so the content is
                // replaced rather than appended.
                AppUtil.mainAppContext.deleteFile(saveFileName);
                fos = AppUtil.mainAppContext.openFileOutput(saveFileName, 0);
            }

            final MyVector valuesV = MyRegUtil.getAllRecords();
            for (int i = 0; i < valuesV.size(); i++) {
                MyRegRecord rec = (MyRegRecord) valuesV.get(i);
                boolean sor_feldolg;
                boolean isRegistered = isRegistered(rec);
                // Registered records follow onlyRegistered, unregistered ones follow saveAll.
                sor_feldolg = isRegistered ? onlyRegistered : saveAll;

                if (sor_feldolg) {
                    byte[] b = rec.getBytes();
                    fos.write(b, 0, b.length);
                }
            }
            if (fos == null) {
                return;
            }
        } catch (Throwable localE) {
            if (displayError) {
                MyUtil.msgError(localE);
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                    if (smalestDate > 0) {
                        // Set only after close, because writing updates the modification time;
                        // skipped when the file was new (0).
                        myFilePath.setLastModified(smalestDate);
                    }
                }
            } catch (Throwable ignored) { }
        }
    }

    public void decreaseDay(final String _shareware) throws Throwable {
        MyRegRecord rec = getRecord(_shareware);
        // A null record fails both tests and returns here, as does one that is neither an active
        // trial nor dated.
        if (isActiveUnregistered(rec) == false && getExpirationDate(rec) == null) {
			// nem uj, hozza adas, hanem csak aktualizalas lehetseges
            return ;
        }

        Date now = MyUtil.getTodayNow();
		// On the same calendar day a day is taken only when lastDate lies after now and days
		// remain.
		if (MyUtil.cutAfterDateOnDateTime(rec.lastDate).equals(MyUtil.cutAfterDateOnDateTime(now))) {
			// same day, but the clock went back: decrease one day
			if (MyUtil.getDateDiffInMinute(rec.lastDate, now) < 0 && rec.days > 0) {
                rec.days--;
				rec.lastDate = now;
			}
		} else {
			// decrease by the elapsed days, or by one day only if so configured
            int ndiff = 1;
            if (rec.days > 0) {
                if (rec.decreaseOnlyOneDay == false) {
                    // Takes the days elapsed since lastDate, at least 1, or exactly 1 when
                    // decreaseOnlyOneDay is set. Example: days 30, lastDate three days ago, result
                    // 27; the result never goes below 0.
                    ndiff = MyUtil.getDateDiffInDay(rec.lastDate, now);
                    if (ndiff <= 0) {
                        ndiff = 1;
                    }
                }
                rec.days -= ndiff;
                if (rec.days < 0) {
                    rec.days = 0;
                }
                rec.lastDate = now;
            }
		}

		// safety check
        if (MyUtil.compare(now, rec.lastDate) > 0) {
            // lastDate and maxDate are pulled forward to now if they lie before it, so they never
            // fall behind the present.
            rec.lastDate = now;
        }
        if (MyUtil.compare(now, rec.maxDate) > 0) {
            rec.maxDate = now;
        }

        // safety check 2
        if (rec.expirationDate != null
                && (rec.days == 0
                    || MyUtil.compare(MyUtil.getOnlyDate(now), rec.expirationDate) > 0
                   )
           ) {
            // When no days remain or today is past expirationDate, the trial is wiped, so
            // isRegistered can no longer pass through the date.
            rec.startDays = 0;
            rec.days = 0;
            rec.expirationDate = null;
        }

        // Stores the record through the add-capable lookup and updateRecord, setting the changed
        // flag.
        updateRecordByShareware(_shareware);
    }

    public void increaseCounter(String shareware) throws Throwable {
        MyRegRecord rec = getRecord(shareware);
        // Only active trial records count usage; null, suspended, registered or zero-day records
        // are left as they are.
        if (isActiveUnregistered(rec) == false) {
			// nem uj, hozza adas, hanem csak aktualizalas lehetseges
            return ;
        }

        rec.counter++;

        updateRecordByShareware(shareware);
    }

    public void updateRecordByShareware(String shareware) throws Throwable {
        // With _isAdd true a missing but non-empty key gets a blank record that is then stored; an
        // empty key yields null, which updateRecord ignores.
        MyRegRecord rec = getRecord(shareware, true);
        updateRecord(rec);
    }

    public void updateRecord(final MyRegRecord _rec) throws Throwable {
        if (_rec == null) {
            return ;
        }

        // Without a system database nothing happens: the map and the changed flag stay as they
        // were.
        if (AppUtil.getSysDataDb() != null) {
            AppUtil.getSysDataDb().setRegDetail(this.reg_id, _rec);

            recordHashMap.put(_rec.shareware, _rec);
            changed = true;
        }
    }

    public int size() {
        return recordHashMap.size();
    }

    public boolean isExistShareware(final String _shareware) {
        MyRegRecord rec = (MyRegRecord) recordHashMap.get(_shareware);

        return rec != null;
    }

    public MyRegRecord getRecord(final String _shareware) {
        return getRecord(_shareware, false);
    }

    public MyRegRecord getRecord(final String _shareware, final boolean _isAdd) {
        // A null or empty key never reaches the map and returns null, even when adding.
        if (_shareware == null || "".equals(_shareware)) {
            return null;
        }

        MyRegRecord rec = (MyRegRecord) recordHashMap.get(_shareware);
        // A record created here is only put into the map; it reaches the database when
        // updateRecord is later called on it.
        if (rec == null && _isAdd) {
           rec = new MyRegRecord(_shareware);
           recordHashMap.put(_shareware, rec);
        }

        return rec;
    }

    public boolean isSuspendedByShareware(final String _shareware) {
        final MyRegRecord rec = getRecord(_shareware);

        return isSuspended(rec);
    }

    public boolean isSuspended(MyRegRecord rec) {
        if (rec == null) {
            return false;
        }

        return rec.suspended;
    }

    public boolean isActiveUnregisteredWithZeroDayByShareware(String shareware) {
        MyRegRecord rec = getRecord(shareware);

        return isActiveUnregisteredWithZeroDay(rec);
    }

    public boolean isActiveUnregisteredWithZeroDay(MyRegRecord rec) {
        if (rec == null) {
            return false;
        }

        // Same as isActiveUnregistered but also accepts days equal to 0.
        return isSuspended(rec) == false && "".equals(rec.userEmail) && rec.days >= 0;
    }

    public boolean isActiveUnregisteredByShareware(String shareware) {
        MyRegRecord rec = getRecord(shareware);

        return isActiveUnregistered(rec);
    }

    public boolean isActiveUnregistered(MyRegRecord rec) {
        if (rec == null) {
            return false;
        }

        return isSuspended(rec) == false && "".equals(rec.userEmail) && rec.days > 0;
    }

    public boolean isRegisteredByShareware(String shareware) {
        MyRegRecord rec = getRecord(shareware);

        return isRegistered(rec);
    }

    public boolean isRegistered(MyRegRecord rec) {
        if (rec == null) {
            return false;
        }

        // A future expirationDate (compared by date only, today strictly before) counts as
        // registered even when the record is suspended; otherwise a non-suspended record with a
        // non-empty email is registered.
        if (rec.expirationDate != null) {
            if (MyUtil.compare(MyUtil.getOnlyDate(MyUtil.getTodayNow()), rec.expirationDate) < 0) {
                return true;
            }
        }

        return isSuspended(rec) == false && "".equals(rec.userEmail) == false;
    }

    public boolean isAvailableByShareware(String shareware) {
        MyRegRecord rec = getRecord(shareware);

        return isAvailable(rec);
    }

    public boolean isAvailable(MyRegRecord rec) {
        if (rec == null) {
            // A key with no record counts as available, as does a record with an empty key.
            return true;
        }

        return rec.shareware == null || "".equals(rec.shareware) || isActiveUnregistered(rec)
                                     || isRegistered(rec);
    }

    public Date getExpirationDateByShareware(final String shareware) {
        MyRegRecord rec = getRecord(shareware);

        return getExpirationDate(rec);
    }

    public Date getExpirationDate(MyRegRecord rec) {
        if (rec == null) {
            return null;
        }

        return rec.expirationDate;
    }

    public static String getSharewareVersionNumberConvert(final String _str) {
        // Removes every dot and keeps the first two characters: "3.5.1" becomes "351", then "35".
        return MyUtil.left(MyUtil.replaceAll(_str, ".", ""), 2);
    }

}
