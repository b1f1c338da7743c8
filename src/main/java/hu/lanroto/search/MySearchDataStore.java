/*
 * Collects search hits as rows of module code, index within that module's word database, word code
 * and an example flag. getWordData turns one row back into a MyWordData by opening the word
 * database of the row's module and reading the word at that index.
 */
package hu.lanroto.search;

import hu.lanroto.db.MyWordData;
import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyVector;

public class MySearchDataStore extends MyDataStore
{
	/**
	 * Column positions; they must match the addColumn order in the constructor and the add order
	 * in makeRow.
	 */
	public static final int nMODULECODE = 0;
	public static final int nINDEX = 1;
	public static final int nWORD_CODE = 2;
	public static final int nIS_EXAMPLE = 3;
	
	public MySearchDataStore()
	{
		addColumn("MODULECODE", String.class);
		addColumn("INDEX", Integer.class);
		addColumn("WORD_CODE", String.class);
		addColumn("IS_EXAMPLE", String.class);
	}

	public static MyVector makeRow(String moduleCode, Integer index, String word_code, Boolean isExample)
	{
		MyVector row = new MyVector(4);
		row.add(moduleCode);
		row.add(index);
		row.add(word_code);
		row.add(isExample);
		return row;
	}
	
	public int addSearchDSRow(String moduleCode, Integer index, String word_code, Boolean isExample)
	{
		MyVector row = makeRow(moduleCode, index, word_code, isExample);
		return addRow(row);
	}
		
	public MyWordData getWordData(int iRow)
	throws Throwable
	{
		String word_code = getStringValueAt(iRow, nWORD_CODE);
		String moduleCode = getStringValueAt(iRow, nMODULECODE);
		int index = getIntegerValueAt(iRow, nINDEX);
		MyWordLearningDbFile searchDb = MyDbUtil.getWordDb(moduleCode);
		return new MyWordData(word_code, searchDb, index, false); 
	}

}
