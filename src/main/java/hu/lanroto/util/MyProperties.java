/*
 * Keeps string key and value pairs in a two-column MyDataStore and reads and writes them as
 * key=value lines. Loading clears all rows, parses each line through loadConvert and then sorts by
 * key; saving writes each row back through saveConvert, so the two escape schemes must stay mirror
 * images. Lookups sort the store on demand and then binary-search the key column, while
 * setProperty appends new rows at the end and marks the store unsorted. The changed flag records
 * edits since the last load or save, and the load, save and clear methods lock on the interned
 * string literal "syncVar", one lock shared by every instance.
 */
package hu.lanroto.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

 public final class MyProperties {
     /**
      * Upper-case digits used by toHex, so written escapes look like backslash u00E9.
      */
     public static final char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
     /**
      * Set by loadFromFile and load(String, InputStream); save(OutputStream) shows it when it is
      * given no stream.
      */
     String name;
     /**
      * sorted: rows are ordered by key, as binary search needs. needConvert: values are unescaped
      * on load and escaped on save, while keys always are. autoInsert: getProperty stores a
      * missing key's default. changed: there are edits not yet saved.
      */
     private boolean sorted = false, needConvert=true, autoInsert=false, changed = false;
     /**
      * Column 0 holds the key and column 1 the value; load and setProperty append rows.
      */
     public MyDataStore codeDS;

     public MyProperties (boolean pneedConvert) {
        this (pneedConvert, false);
     }

     public MyProperties (boolean pneedConvert, boolean pautoInsert) {
        needConvert = pneedConvert;
        autoInsert = pautoInsert;
         codeDS = new MyDataStore ();
         codeDS.addColumn("KEY", String.class);
         codeDS.addColumn("VALUE", String.class);
     }

     /**
      * Defaults: values are escaped and unescaped, and getProperty never stores defaults.
      */
     public MyProperties () {
        this (true, false);
     }

     /**
      * Marks changed even when the store was already empty; load clears the flag again after
      * refilling.
      */
     public void removeAllRows () {
         synchronized ("syncVar") {
             codeDS.removeAllRows ();
             changed = true;
         }
     }

     /**
      * Reads the lines straight from the string, so no charset is involved and name is left as it
      * was.
      */
     public void loadFromString (String stringContain) throws java.io.IOException {
        synchronized ("syncVar") {
             java.io.BufferedReader readerReader = new java.io.BufferedReader (new java.io.StringReader (stringContain));
             load (readerReader);
        }
     }
     
     /**
      * A missing file empties the store instead of failing, which also marks it changed. The
      * stream is closed on success, and in finally only if an exception left it open.
      */
     public void loadFromFile (String pname, String fileName) throws Throwable {
        synchronized ("syncVar") {
         this.name = pname;
          java.io.File f = new java.io.File (fileName);
          if (f.exists ()) {
             java.io.FileInputStream fin = null;
             try {
                fin = new java.io.FileInputStream (fileName);
                // load sets name once more, to fileName, replacing pname.
                load (fileName, fin);
                fin.close ();
                fin = null;
             } 
             finally {
                if (fin != null) {
                    try { fin.close (); } catch (java.io.IOException e) {};
                }
             }
          }
          else 
             removeAllRows ();
        }
     }

     /**
      * Decodes as UTF-16 to match save(OutputStream), whose byte-order mark tells the reader the
      * byte order. A null stream is reported through MyUtil's error log and message rather than
      * thrown, and the rows stay as they were.
      */
     public void load (String pname, java.io.InputStream inStream) throws java.io.IOException {
        synchronized ("syncVar") {
            this.name = pname;
            if (inStream != null) {
               java.io.Reader readerReader = new java.io.InputStreamReader (inStream, "UTF-16");
               load (new java.io.BufferedReader (readerReader));
            }
            else {
                String errMsg = MyUtil.fordit ("I can not load this property file:") + " " + pname;
                MyUtil.errorLog (errMsg, null);
                MyUtil.msgError ("", errMsg);
            }
        }
     }

     /**
      * Replaces all rows. Empty lines and lines starting with '#' or '!' are skipped. Keys are
      * always unescaped, values only with needConvert, as save escapes them. Keys that are empty
      * after unescaping are dropped.
      */
     public void load(java.io.BufferedReader in) throws java.io.IOException {
         synchronized ("syncVar") {
             String line;
             int separatorIndex;
             String key, element, elementTxt, keyTxt;
             char firstChar;
             removeAllRows ();
             while ((line = in.readLine()) != null) {
                   if (line.length() > 0) {
                       firstChar = line.charAt(0);
                       if ((firstChar != '#') && (firstChar != '!')) {
                           // Splits at the first raw '=' before unescaping, so a value may contain
                           // '=' freely, while a key keeps an '=' only when it is written as an
                           // escape: key "a=b" is saved as a, backslash u003D, b and loads back as
                           // "a=b". A line without '=' becomes a key with an empty value.
                           separatorIndex = line.indexOf("=");
                           if (separatorIndex != -1) {
                              key = line.substring(0, separatorIndex);
                              elementTxt = line.substring(separatorIndex+1, line.length());
                           }
                           else {
                             key = line;
                             elementTxt = "";
                           }
                           keyTxt = loadConvert (key);
                           element = needConvert ? loadConvert (elementTxt) : elementTxt;
                           // Keys are not trimmed, and a key that appears on two lines yields two
                           // rows.
                           if (! MyUtil.isEmpty (keyTxt)) {
                              MyVector v = new MyVector (2);
                              v.addElement(keyTxt);
                              v.addElement(element);
                            codeDS.addRow (v);
                           }
                       }
                   }
             }
            // Sorting here lets the next find use binary search at once; changed is cleared last
            // because removeAllRows set it.
            sort ();
            changed = false;
         }
     }


    /**
     * Reverses saveConvert: a backslash, u and four hex digits of either case give that char,
     * backslash t, r, n and f give control chars, and any other escaped char stands for itself, so
     * a doubled backslash gives one and an escaped '=' gives '='. A backslash at the very end is
     * kept. A bad hex digit throws IllegalArgumentException, and fewer than four chars after the u
     * throw StringIndexOutOfBoundsException.
     */
    public static String loadConvert (String theString) {
        char aChar;
        int len = theString.length();
        StringBuilder outBuffer = new StringBuilder(len);
        for (int x = 0;x < len;) {
            aChar = theString.charAt(x++);
            if (aChar == '\\' && x < len) {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    int value = 0;
                    for (int i = 0;i < 4;i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                                 case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                                case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                                case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                   throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                        }
                    }
                outBuffer.append((char)value);
                }
                else {
                    if (aChar == 't') aChar = '\t';
                    else if (aChar == 'r') aChar = '\r';
                    else if (aChar == 'n') aChar = '\n';
                    else if (aChar == 'f') aChar = '\f';
                    outBuffer.append(aChar);
                }
            }
            else outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }


     /**
      * Reads any number of hex digits of either case into an int: "1F" gives 1*16+15 = 31. An
      * empty string gives 0, a non-hex char throws IllegalArgumentException, and past eight digits
      * the left shift drops the high bits.
      */
     public static int fromHex (String hex) {
       int ret = 0;
       char aChar;
       for (int x = 0;x < hex.length();) {
              aChar = hex.charAt(x++);
            switch (aChar) {
                    case '0':
                    case '1':
                  case '2':
                    case '3':
                  case '4':
                    case '5':
                    case '6':
                    case '7':
                case '8':
                    case '9':
                      ret = (ret << 4) + aChar - '0';
                        break;
                    case 'a':
                    case 'b':
                    case 'c':
                    case 'd':
                    case 'e':
                    case 'f':
                      ret = (ret << 4) + 10 + aChar - 'a';
                        break;
                    case 'A':
                    case 'B':
                  case 'C':
                    case 'D':
                    case 'E':
                  case 'F':
                    ret = (ret << 4) + 10 + aChar - 'A';
                        break;
                    default:
                        throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                  }
       }
       return ret;
      }
   
     /**
      * Escapes with no extra chars, as save uses for values.
      */
     public static String saveConvert (String theString) {
        return saveConvert(theString, "");
    }
   
    /**
     * null becomes "", so a null value is saved as an empty one. Spaces stay literal; backslash,
     * tab, newline, carriage return and form feed become two-char escapes; any other char below
     * 32, above 126 or listed in escapeSpace becomes a backslash, u and four upper-case hex
     * digits, so é (U+00E9) gives u00E9 after the backslash, and with "=" listed '=' gives u003D.
     */
    public static String saveConvert (String theString, String escapeSpace) {
       if (theString == null) return "";
        char aChar;
        int len = theString.length();
        StringBuilder outBuffer = new StringBuilder(len);
        for(int x=0;x < len;x++) {
            aChar = theString.charAt(x);
            switch(aChar) {
                case ' ':
                   outBuffer.append(' ');
                   break;
                case '\\': outBuffer.append('\\'); outBuffer.append('\\');
                   break;
                case '\t': outBuffer.append('\\'); outBuffer.append('t');
                   break;
                case '\n': outBuffer.append('\\'); outBuffer.append('n');
                   break;
                case '\r': outBuffer.append('\\'); outBuffer.append('r');
                   break;
                case '\f': outBuffer.append('\\'); outBuffer.append('f');
                   break;
                default:
                   if ((aChar < 32) || (aChar > 126) || (escapeSpace.indexOf(aChar) != -1)) {
                       outBuffer.append('\\');
                       outBuffer.append('u');
                       outBuffer.append(toHex((aChar >> 12) & 0xF));
                       outBuffer.append(toHex((aChar >>  8) & 0xF));
                       outBuffer.append(toHex((aChar >>  4) & 0xF));
                       outBuffer.append(toHex( aChar        & 0xF));
                   } else {
                      outBuffer.append(aChar);
                   }
            }
        }
        return outBuffer.toString();
    }

     /**
      * Four upper-case hex digits from the high nibble down, e.g. '\n' gives "000A".
      */
     public static String toHexForChar (char c) {
        String ret = "";
        ret += toHex((c >> 12) & 0xF);
        ret += toHex((c >>  8) & 0xF);
        ret += toHex((c >>  4) & 0xF);
        ret += toHex( c        & 0xF);
        return ret;
     }

     /**
      * Only the low four bits count, so 26 gives 'A' because 26 & 0xF = 10.
      */
     public static char toHex (int nibble) {
        return hexDigit[(nibble & 0xF)];
    }

     /**
      * Ends every line with a single "\n" whatever the platform separator, which readLine in load
      * accepts.
      */
     public void writeln (java.io.BufferedWriter sw, String content) throws java.io.IOException   {
        sw.write (content);
        sw.write ("\n");
     }

    // Writes a .tmp file first, then replaces the target; the old file is kept as .bak when isKeepExists is set.
    public boolean saveToFile (String dataFile, boolean isKeepExists, boolean isThrowException) throws Throwable {
        synchronized ("syncVar") {
              FileOutputStream fOut = null;
              boolean ret = true;
                // The temporary and backup files share dataFile's base name and sit beside it.
                String dataFileHead = MyUtil.getFileNameWithoutExtension (dataFile);
                String dataFileExtension = MyUtil.getExtension (dataFile);
              try {
                  fOut = new java.io.FileOutputStream (dataFileHead + ".tmp");
                  // save(OutputStream) already closes fOut through its writer; fOut is set to null
                  // afterwards so finally skips it.
                  save (fOut, "");
                  fOut.close ();
                    fOut = null;
                   File fileWhatNeedToBeCreate = new File (dataFileHead + "." + dataFileExtension);
                   File fileWhatNeedToBeDeleteFirst = new File (dataFileHead + ".bak");
                   // File.renameTo can fail onto an existing file on some platforms, so an old
                   // .bak is removed first, and this happens even when isKeepExists is false.
                   if (fileWhatNeedToBeDeleteFirst.exists ()) {
                      if (! fileWhatNeedToBeDeleteFirst.delete ()) {
                         throw new Exception ("error: delete:" + fileWhatNeedToBeDeleteFirst.getPath ());
                      }
                   }
                   if (fileWhatNeedToBeCreate.exists ()) {
                      if (isKeepExists) {
                         if (! fileWhatNeedToBeCreate.renameTo (fileWhatNeedToBeDeleteFirst)) {
                              throw new Exception ("error: rename:" + fileWhatNeedToBeCreate.getPath () + " " + 
                                                                  fileWhatNeedToBeDeleteFirst.getPath ());
                         }
                      }
                      else {
                          if (! fileWhatNeedToBeCreate.delete ())
                             throw new Exception ("error: rename:" + fileWhatNeedToBeCreate.getPath () + " " + 
                                                                  fileWhatNeedToBeDeleteFirst.getPath ());
                      }
                   }
                   File fileWhatNeedToBeCreateTemp = new File (dataFileHead + ".tmp");
                   File fileWhatNeedToBeCreateReal = new File(dataFileHead + "." + dataFileExtension);
                   // The new content replaces the target only after it is fully written; if a step
                   // fails, a .tmp file may remain and the target may already be deleted or moved
                   // to .bak.
                   if (! fileWhatNeedToBeCreateTemp.renameTo (fileWhatNeedToBeCreateReal)) {
                        throw new Exception ("error: rename:" + fileWhatNeedToBeCreateTemp.getPath () + " " + 
                                                                fileWhatNeedToBeCreateReal.getPath ());
                   }
              } 
              catch (Throwable e) {
                 // Any failure, checked or not, is rethrown when isThrowException is set and
                 // otherwise shows only as a false result.
                 if (isThrowException) 
                    throw e;
                  else
                     ret = false;
              }
              finally {
                if (fOut != null) {
                    try { fOut.close (); } catch (java.io.IOException e) {};
                }
              }
              return ret;
      }
    }

     /**
      * Writes through a StringWriter, so no charset or byte-order mark applies; this also clears
      * changed.
      */
     public String saveToString () throws java.io.IOException {
         synchronized ("syncVar") {
             java.io.StringWriter fOut = new java.io.StringWriter ();
                save (new java.io.BufferedWriter (fOut), null);
                return fOut.toString ();
         }
     }
     
     /**
      * Encodes as UTF-16 to match load(String, InputStream) and closes out through the writer, so
      * the caller cannot write to it afterwards. A null stream is reported, not thrown.
      */
     public void save (OutputStream out, String comments) throws java.io.IOException {
        synchronized ("syncVar") {
            if (out != null) {
                java.io.Writer w = new java.io.OutputStreamWriter (out, "UTF-16");
                java.io.BufferedWriter bw = new java.io.BufferedWriter (w);
                save (bw, comments);
                bw.close ();
            }
            else {
                String errMsg = MyUtil.fordit ("I can not save this property file:") + " " + name;
                MyUtil.errorLog (errMsg, null);
                MyUtil.msgError ("", errMsg);
            }
        }
     }

     /**
      * Rows are written in their current order, which puts keys added by setProperty since the
      * last sort at the end. The key is escaped with '=' listed so the first '=' on each line is
      * the separator; the writer is flushed but left open for its owner.
      */
     public void save (java.io.BufferedWriter bw, String comments) throws java.io.IOException {
         synchronized ("syncVar") {
             String skey;
             String selem;
             for (int i = 0; i < codeDS.getRowCount (); ++i)   {
                 skey = codeDS.getStringValueAt (i, 0);
                 selem = codeDS.getStringValueAt (i, 1);
                 if (needConvert) selem = saveConvert (selem, "");
                   writeln (bw, saveConvert (skey, "=") + "=" + selem);
             }
             bw.flush ();
             changed = false;
         }
     }


     /**
      * Sorts the rows by the key column; find relies on this order for MyUtil.binaryFind.
      */
     public void sort () {
        codeDS.sort (0, false);
        sorted = true;
     }

     /**
      * Returns the key's row index, or -1 when it is absent. A non-empty store is sorted first if
      * needed, so every lookup with rows goes through MyUtil.binaryFind, and an empty store gives
      * -1.
      */
     public int find (String searchData) {
             String s;
       if (! sorted && codeDS.getRowCount () > 0)
          sort ();

       if (sorted && codeDS.getRowCount () != 0)
            return MyUtil.binaryFind (codeDS, 0, searchData);
       else {
          for (int i = 0; i < codeDS.getRowCount (); ++i) {
             s = codeDS.getStringValueAt (i, 0);
                  if (s != null && s.equals (searchData))
                     return i;
          }
          return -1;
       }
     }

     /**
      * Removing a row leaves the others in order, so sorted stays valid; a missing key changes
      * nothing and leaves changed as it was.
      */
     public void remove (String searchData) {
         int wherei = find (searchData);
         if (wherei != -1) {
            codeDS.removeRow (wherei);
            changed = true;
         }
     }

     /**
      * The default is null, so this form never auto-inserts.
      */
     public String getProperty (String key)   {
        return getProperty (key, null);
     }   
     
     public String getProperty (String key, String defaultValue)   {
         int wherei = find (key);
         if (wherei != -1) {
             return codeDS.getStringValueAt (wherei, 1);
         }
         else {
            // With autoInsert the default is stored, which marks the store changed so a later save
            // writes it.
            if (autoInsert && defaultValue != null) {
               setProperty (key, defaultValue);
            }
            return defaultValue;
         }
     }

     public void setProperty (String key, String value) {
         // An empty key is ignored without any error.
         if (MyUtil.isEmpty (key)) return;
         int wherei = find (key);
         // A new key becomes a new last row and the store is marked unsorted until the next find
         // sorts it: on rows [a, c], setting b gives [a, c, b] until then.
         if (wherei == -1) {
            codeDS.addRow ();
            sorted = false;
            wherei = codeDS.getRowCount () - 1;
            codeDS.setValueAt (key, wherei, 0);
         }
         codeDS.setValueAt (value, wherei, 1);
         changed = true;
     }

    /**
     * True after setProperty, remove, removeAllRows or an auto-insert; load and save set it back
     * to false.
     */
    public boolean isChanged () {
        return changed;
    }

    public void setChanged (boolean changed) {
        this.changed = changed;
    }
}
