/*
 * Defines the column layout of the table used when editing a category's words, with one index
 * constant for each column.
 */
package hu.lanroto.edit;

import hu.lanroto.util.MyDataStore;

/************************************************************
 * Csoport szerkesztés tábla
************************************************************/
public class MyCategoryEditDataStore extends MyDataStore {
	//columns
	public static final int nWORD_CODE=0;
	/**
	 * Each constant has to equal the position of its addColumn call in the constructor, because
	 * cells are addressed by these indexes, so adding or reordering a column means changing both
	 * places.
	 */
	public static final int nORDER_NUM=1;
	public static final int nWORD1=2;
	public static final int nWORD2=3;
	public static final int nWORD1_SEARCH=4;
	public static final int nWORD2_SEARCH=5;
	public static final int nSOURCE=6;
	public static final int nMODIFY_DATE=7;
	public static final int nORIG_WORD_CODE=8;
	public static final int nSUBCATEGORY_CODE=9;
	public static final int nIMAGE_TMPFILENAME=10;
	public static final int nIMAGE_TMPDATA=11;
	public static final int nIMAGE_URL=12;
	public static final int nIMAGE_AUTHOR=13;
	public static final int nIMAGE_TMP_IS_EDITED=14;
	public static final int nQUIZ_XML=15;
	////////////////////////////////////
	public MyCategoryEditDataStore() {
		//columns
		this.addColumn("WORD_CODE", Integer.class);
		this.addColumn("ORDER_NUM", Integer.class);
		this.addColumn("WORD1", String.class);
		this.addColumn("WORD2", String.class);
		this.addColumn("WORD1_SEARCH", String.class);
		this.addColumn("WORD2_SEARCH", String.class);
		this.addColumn("SOURCE", String.class);
		this.addColumn("MODIFY_DATE", String.class);
		this.addColumn("ORIG_WORD_CODE", String.class);
		this.addColumn("SUBCATEGORY_CODE", String.class);
		this.addColumn("IMAGE_TMPFILENAME", String.class);
		// IMAGE_TMPDATA is declared as Object, so the column accepts image data of any type.
		this.addColumn("IMAGE_TMPDATA", Object.class);
		this.addColumn("IMAGE_URL", String.class);
		this.addColumn("IMAGE_AUTHOR", String.class);
		// Boolean flag column stored next to the temporary image fields.
		this.addColumn("IMAGE_TMP_IS_EDITED", Boolean.class);
		this.addColumn("QUIZ_XML", String.class);
	}


} //end class
