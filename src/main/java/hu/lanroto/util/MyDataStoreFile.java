/*
 * Stores table rows on disk: WriteConvert encodes each row, a MyVector of cells, into a typed byte
 * record appended to a data file. A pointer list of row offsets gives the row order; it is kept in
 * memory until it outgrows maxPointerRowBeforeSave and then moved to a file. Reads go from index
 * to pointer to seek to ReadConvert, through optional block and row caches. A filter adds a list
 * that maps visible indexes to pointer indexes, and swaps and removals only change pointers.
 * Copies share MyDataStoreFileGlobalVariables, while each MyDataStoreFileWriterVariables holds its
 * own file handles and row cache; merge and loadMergedDb write and read sections of a concatenated
 * file.
 */
package hu.lanroto.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MyDataStoreFile
{
	/**
	 * Payload sizes in bytes of the fixed-width cell types; ReadConvert uses them to know how many
	 * bytes follow a type code that carries no length field.
	 */
	private static final byte BYTELEN_NULL=0,
			BYTELEN_BOOLEAN=1, BYTELEN_BYTE=1, BYTELEN_SHORT=2, BYTELEN_INTEGER=4, BYTELEN_LONG=8, BYTELEN_FLOAT=4, BYTELEN_DOUBLE=8,
			BYTELEN_SQLDATE=8, BYTELEN_UTILDATE=8;
				
	/**
	 * Width in bytes of the length field written after each type code: 0 for fixed-width types, 1
	 * for short strings and text-encoded values, 4 for arrays, long strings and serialized
	 * objects. WriteConvert.step1 sums these into recLen, and step2 must emit exactly the same
	 * widths or the record no longer fills its buffer.
	 */
	private static final byte LENPOINTERLEN_NULL=0,
			LENPOINTERLEN_BOOLEAN=0, LENPOINTERLEN_BYTE=0, LENPOINTERLEN_SHORT=0, LENPOINTERLEN_INTEGER=0, LENPOINTERLEN_LONG=0, LENPOINTERLEN_FLOAT=0, LENPOINTERLEN_DOUBLE=0,
			LENPOINTERLEN_STRING=1, LENPOINTERLEN_USTRING=1, LENPOINTERLEN_BYTEARRAY=4, LENPOINTERLEN_SHORTARRAY=4, LENPOINTERLEN_INTARRAY=4, LENPOINTERLEN_SERIALIZABLE=4, LENPOINTERLEN_STRINGLONG=4, LENPOINTERLEN_USTRINGLONG=4, LENPOINTERLEN_STRINGARRAY=4,
			LENPOINTERLEN_SQLDATE=0, LENPOINTERLEN_UTILDATE=0, LENPOINTERLEN_TIMESTAMP=1;

	/**
	 * One-byte type code written before each cell; ReadConvert.step1 dispatches on it, so every
	 * code that WriteConvert writes needs a matching branch there, and the values must stay
	 * distinct.
	 */
	private static final byte TC_NULL='N', TC_INMEMORY='M', 
			TC_BOOLEAN='B', TC_BYTE='Y', TC_BYTEARRAY='y', TC_SHORT='R', TC_SHORTARRAY='r', TC_INTEGER='I', TC_INTARRAY='j', TC_LONG='L', TC_FLOAT='F', TC_DOUBLE='D', TC_STRING='S', TC_USTRING='U', 
			TC_STRINGLONG='>', TC_USTRINGLONG=')',
			TC_SERIALIZABLE='s', TC_STRINGARRAY='g',
			TC_SQLDATE='Q', TC_UTILDATE='E', TC_TIME=':', TC_TIMESTAMP='T',
			TC_BIGDECIMAL='d', TC_BIGINTEGER='i';

	/**
	 * State shared by every MyDataStoreFile built from this one with the copy constructor: file
	 * names, pointer lists, filter, block cache and the list of writers.
	 */
	public MyDataStoreFileGlobalVariables globals;
	/**
	 * Owner store that supplies the row count, column metadata and tags used by setFilter,
	 * getExpression, merge and loadMergedDb.
	 */
	public MyDataStoreBase parentDataStore=null;

	/**
	 * Counts cells kept as in-memory objects, so that only the first 49 of them are logged.
	 */
	private int writeRowMemory=0;
	

	// ----------------------------------------------------------------------------------------------------------------
	// --- Writer változók. Konkurens elérés esetén, minden szálnak külön kell legyen. ---
	public MyDataStoreFileWriterVariables curWriter;

	
	/**
	 * Creates a store backed by a fresh data file: the pointer and filter file names are derived
	 * from the data file name by suffix, the file is marked for deletion on JVM exit, and the
	 * first writer opens it read-write and truncates it to zero length.
	 */
	public MyDataStoreFile(String dataFileName) throws IOException
	{
		globals=new MyDataStoreFileGlobalVariables();
		globals.dataFileName=dataFileName;
		globals.dataPointerFileName=globals.dataFileName+"pointer";
		globals.filteredDataRowPointerFileName=globals.dataFileName+"filtered";
		globals.dataFile=new File(globals.dataFileName);
		globals.dataFile.deleteOnExit();
		// As the first entry in globals.writersV, this writer opens the data file itself instead
		// of copying handles from another writer.
		curWriter=new MyDataStoreFileWriterVariables(null);
		curWriter.rWriterDataFile.setLength(0);
		
		initPass();
	}

	/**
	 * Creates a store with no file; curWriter stays null, and loadMergedDb later supplies the
	 * file, the writer and the offsets.
	 */
	public MyDataStoreFile() throws IOException
	{
		globals=new MyDataStoreFileGlobalVariables();
		
		initPass();
	}
	/**
	 * Opens a second view of the same store: globals are shared, so rows, pointers and filter are
	 * common, while the new writer gets its own file handles (opened for it by writer 0 through
	 * basedOnThis) and its own row cache.
	 */
	public MyDataStoreFile(MyDataStoreFile other) throws IOException
	{
		parentDataStore=other.parentDataStore;
		globals=other.globals;
		curWriter=new MyDataStoreFileWriterVariables(null);
		initPass();
	}
	
	
	/**
	 * Allocates the 15-byte key that MyUtil.encrypt receives for row bodies and the 8-byte key it
	 * receives for pointer rows. Every constructor calls this, so the copy constructor also
	 * reassigns the arrays in the shared globals.
	 */
	private void initPass()
	{
		globals.dataPasswArray=new byte[15];
		globals.dataPasswArray[0]=0;
		globals.dataPasswArray[1]=0;
		globals.dataPasswArray[2]=0;
		globals.dataPasswArray[3]=0;
		globals.dataPasswArray[4]=0;
		globals.dataPasswArray[5]=0;
		globals.dataPasswArray[6]=0;
		globals.dataPasswArray[7]=0;
		globals.dataPasswArray[8]=0;
		globals.dataPasswArray[9]=0;
		globals.dataPasswArray[10]=0;
		globals.dataPasswArray[11]=0;
		globals.dataPasswArray[12]=0;
		globals.dataPasswArray[13]=0;
		globals.dataPasswArray[14]=0;
		globals.pointerPasswArray=new byte[8];
		globals.pointerPasswArray[0]=0;
		globals.pointerPasswArray[1]=0;
		globals.pointerPasswArray[2]=0;
		globals.pointerPasswArray[3]=0;
		globals.pointerPasswArray[4]=0;
		globals.pointerPasswArray[5]=0;
		globals.pointerPasswArray[6]=0;
		globals.pointerPasswArray[7]=0;
	}
	
	
	/**
	 * Sets the block cache size used for both the data file and the pointer file. Negative values
	 * become 0, and 0 turns the cache off and drops both buffers, so fillDataCache allocates new
	 * ones if it is turned on again. While it is on, seeks only move dataCachePos and
	 * dataPointerCachePos.
	 */
	public void setFileCacheSize(int fileCacheSize)
	{
		if (fileCacheSize<0)
			fileCacheSize=0;
		this.globals.fileCacheSize=fileCacheSize;
		if (fileCacheSize==0)
		{
			globals.dataCacheBytes=null;
			globals.dataPointerCacheBytes=null;
		}
	}
	
	/**
	 * Releases the store: the pointer list and inMemoryV are cleared unless the store was loaded
	 * from a merged file, every writer's handles are closed, and the temporary files are deleted.
	 * For a merged store the data and pointer files are kept, because both names then refer to the
	 * merged file.
	 */
	public void close() throws IOException
	{
		try
		{
			// A failure here is only printed and does not stop the writers from being closed.
			if (! globals.isMerged)
				pointerV_removeAllElements(curWriter.rWriterDataPointerFile, true);
		}
		catch(Throwable t)
		{
			MyUtil.printStackTrace(t);
		}

		// Walks backwards because each writer's close removes it from writersV, which would shift
		// the later entries under a forward loop.
		for (int index=this.globals.writersV.size()-1; index >= 0 ; index--)
		{
			((MyDataStoreFileWriterVariables) this.globals.writersV.get(index)).close();
		}
		if (this.globals.dataFile!=null && !this.globals.isMerged)
			globals.dataFile.delete();
		if (this.globals.dataPointerFile!=null && !this.globals.isMerged)
			globals.dataPointerFile.delete();
		// The filter file is deleted whether or not the store is merged.
		if (this.globals.filteredDataRowPointerFile!=null)
			globals.filteredDataRowPointerFile.delete();
	}

	/**
	 * Új sor hozzáadása
	 */
	private void writeRow(RandomAccessFile rWriterDataFile, RandomAccessFile rWriterDataPointerFile, MyVector v) throws IOException
	{
		// Index -1 makes the next overload seek to the end of the data file and add a new pointer.
		writeRow(rWriterDataFile, rWriterDataPointerFile, v, -1);
	}
	/**
	 * Positions the data file before encoding: at the current start of row i when replacing, or at
	 * end of file when appending. The final overload then decides whether an in-place overwrite
	 * fits.
	 */
	private void writeRow(RandomAccessFile rWriterDataFile, RandomAccessFile rWriterDataPointerFile, MyVector v, int i) throws IOException
	{
		if (i>=0)
			seekDataRow(rWriterDataFile, rWriterDataPointerFile, i);
		else
			seekDataEOFPos(rWriterDataFile);
		writeRow(rWriterDataFile, rWriterDataPointerFile, v, i, true);
	}
	/**
	 * Encodes v, writes it at the position the caller prepared, and records the row start in the
	 * pointer list. For a replacement (i not -1) the new record overwrites the old one only if it
	 * is not longer; otherwise it goes to the end of the file and no pointer refers to the old
	 * bytes. Example: old row length 20 and new recLen 15 → written in place; new recLen 25 →
	 * appended.
	 */
	private void writeRow(RandomAccessFile dataFile, RandomAccessFile dataPointerFile, MyVector v, int i, boolean doSeek) throws IOException
	{
		WriteConvert writeConvert=new WriteConvert(v);
		writeConvert.step1();
		// Registered before step2 runs; step2 later stores the final row position into element 0
		// of this same vector, which is the key that ReadConvert and removeInMemoryRow search by.
		if (writeConvert.vInMemoryNow!=null)
		{
			this.globals.inMemoryV.addElement(writeConvert.vInMemoryNow);
		}
		if (doSeek && i!=-1)
		{
			// Reads the old row's length while leaving the position at the row start, so an
			// in-place write begins at the right byte.
			int dataRowLen= this.readRowLength(dataFile, true);
			if (writeConvert.recLen > dataRowLen)
				this.seekDataEOFPos(dataFile);
		}
		// The position is taken only after the possible move to end of file, so the pointer and
		// the in-memory key name the place where the bytes really go.
		writeConvert.step2(this.getDataFilePointer(dataFile));
		// An index inside the list replaces that pointer, first dropping any in-memory objects
		// held for the old row position (which needs the old pointer, hence the order). Any other
		// index, including -1, appends a new pointer.
		if (i!=-1 && i <= this.pointerV_size()-1)
		{
			this.removeInMemoryRow(dataPointerFile, i);
			this.pointerV_setElementAt(dataPointerFile, writeConvert.pointerV, i);
		}
		else
		{
			// pointerV_addElement logs I/O errors instead of throwing, so an unchanged size is the
			// only sign that the pointer was not stored.
			int pointerSizeBefore=this.pointerV_size();
			this.pointerV_addElement(dataPointerFile, writeConvert.pointerV);
			if (this.pointerV_size()==pointerSizeBefore)
				throw new IOException("MyDataStoreFile.writeRow: data pointer not written");
		}
		// In cache mode seeks only moved dataCachePos, so the real file pointer is moved there
		// now, and the cached bytes are marked stale because the write may overlap them.
		if (this.globals.fileCacheSize!=0)
		{
			dataFile.seek(this.globals.dataCachePos);
			this.globals.dataCacheBytesReadOffset=-1;
		}
		dataFile.write(writeConvert.bfullrec, 0, writeConvert.bfullrec.length);
	}

	/**
	 * Returns true as soon as one character is above 0xFF and so does not fit in one byte;
	 * WriteConvert then uses two bytes per character instead of one. Example: "abc" gives false,
	 * "Ő" (U+0150) gives true.
	 */
	private boolean isUnicode(String s)
	{
		char ch;
		int len=s.length();
		boolean isUnicode=false;
		
		for (int i=0 ; i < len; i++)
		{
			ch=s.charAt(i);

			if ((ch>>8) >0)
			{
				isUnicode=true;
				break;
			}
		}
		return isUnicode;
	}

	/**
	 * Keeps only the low 8 bits of each character, one byte per char. Within this class it is
	 * applied to strings that isUnicode rejects and to the text forms of timestamps and big
	 * numbers.
	 */
	public static byte[] getBytesFromString(String value)
	{
		int kk;
		char[] charBuff;
		byte[] b;
		int len;

		len=value.length();
		b=new byte[len];
		charBuff= new char[len];
		value.getChars(0, len, charBuff, 0);
		kk=0;
		for (int ii = 0; ii < len; ii++)
		{
			b[kk++] = (byte)  (charBuff[ii]);
		}
		return b;
	}

	/**
	 * Two bytes per character, high byte first; the result is always twice the string length.
	 * Example: "Ő" (U+0150) becomes 0x01, 0x50.
	 */
	public static byte[] getBytesFromUString(String value)
	{
		int kk;
		char[] charBuff;
		byte[] b;
		int len;

		len=value.length();
		b=new byte[len*2];
		charBuff= new char[len];
		value.getChars(0, len, charBuff, 0);
		kk=0;
		for (int ii = 0; ii < len; ii++)
		{
			b[kk++] = (byte) (charBuff[ii] >>> 8);
			b[kk++] = (byte) (charBuff[ii] >>> 0);
		}
		return b;
	}

	/**
	 * Encodes true as 1 and false as 0 in one byte; getBooleanFromBytes reads any non-zero byte as
	 * true.
	 */
	public static byte[] getBytesFromBoolean(boolean val)
	{
		byte b;

		if (val)
			b=1;
		else
			b=0;
		return getBytesFromByte(b);
	}

	public static byte[] getBytesFromByte(byte val)
	{
		byte[] b;

		b = new byte[BYTELEN_BYTE];
		b[0] = (byte) (val >>> 0);
		return b;
	}

	/**
	 * Big-endian, two bytes per element; getShortArrayFromBytes reverses it. Example: {258}
	 * becomes 0x01, 0x02.
	 */
	public static byte[] getBytesFromShortArray(short[] val)
	{
		byte[] b;
		int shift = 0;

		b = new byte[val.length*BYTELEN_SHORT];
		shift=0;
		for (int ii=0; ii < val.length ; ii++)
		{
			b[shift++] = (byte) (val[ii] >>> 8 & 0xFF);
			b[shift++] = (byte) (val[ii] >>> 0 & 0xFF);
		}
		return b;
	}
	
	/**
	 * Big-endian, four bytes per element; the length field that WriteConvert writes holds the byte
	 * count, four times the element count.
	 */
	public static  byte[] getBytesFromIntArray(int[] val)
	{
		byte[] b;
		int shift = 0;

		b=new byte[val.length*BYTELEN_INTEGER];
		shift=0;
		for (int ii=0; ii < val.length ; ii++)
		{
			b[shift++] = (byte) (val[ii] >>> 24 & 0xFF);
			b[shift++] = (byte) (val[ii] >>> 16 & 0xFF);
			b[shift++] = (byte) (val[ii] >>>  8 & 0xFF);
			b[shift++] = (byte) (val[ii] >>>  0 & 0xFF);
		}
		return b;
	}

	/**
	 * Big-endian, high byte first. Example: 258 becomes 0x01, 0x02.
	 */
	public static byte[] getBytesFromShort(short val)
	{
		byte[] b;

		b = new byte[BYTELEN_SHORT];
		b[0] = (byte) (val >>> 8 & 0xFF);
		b[1] = (byte) (val >>> 0 & 0xFF);
		return b;
	}

	/**
	 * Big-endian over four bytes; also used for row lengths and 4-byte length fields. Example: 300
	 * becomes 0, 0, 1, 44.
	 */
	public static byte[] getBytesFromInt(int val)
	{
		byte[] b;

		b = new byte[BYTELEN_INTEGER];
		b[0] = (byte) (val >>> 24 & 0xFF);
		b[1] = (byte) (val >>> 16 & 0xFF);
		b[2] = (byte) (val >>>  8 & 0xFF);
		b[3] = (byte) (val >>>  0 & 0xFF);
		return b;
	}

	/**
	 * Big-endian over eight bytes; used for row offsets in pointer rows, long cells and
	 * millisecond values of dates.
	 */
	public static byte[] getBytesFromLong(long val)
	{
		byte[] b;

		b=new byte[BYTELEN_LONG];
		b[0] = (byte) (val >>> 56 & 0xFF);
		b[1] = (byte) (val >>> 48 & 0xFF);
		b[2] = (byte) (val >>> 40 & 0xFF);
		b[3] = (byte) (val >>> 32 & 0xFF);
		b[4] = (byte) (val >>> 24 & 0xFF);
		b[5] = (byte) (val >>> 16 & 0xFF);
		b[6] = (byte) (val >>>  8 & 0xFF);
		b[7] = (byte) (val >>>  0 & 0xFF);
		return b;
	}

	/**
	 * Writes the float's IEEE 754 bits as a big-endian int; getFloatFromBytes turns them back with
	 * Float.intBitsToFloat.
	 */
	public static byte[] getBytesFromFloat(float val)
	{
		byte[] b;
		int val2;

		val2=Float.floatToIntBits(val);
		b=getBytesFromInt(val2);
		return b;
	}

	/**
	 * Same scheme as getBytesFromFloat, with the double's 64 bits as a long.
	 */
	public static byte[] getBytesFromDouble(double val)
	{
		byte[] b;
		long val2;

		val2=Double.doubleToLongBits(val);
		b=getBytesFromLong(val2);
		return b;
	}

	/**
	 * Dates are stored as their millisecond value, 8 bytes big-endian.
	 */
	public static byte[] getBytesFromDate(long val)
	{
		byte[] b;

		b=getBytesFromLong(val);
		return b;
	}

	// ----------------  value --> b ---------------------------------------------------------
	// ----------------  b --> value ---------------------------------------------------------
	public static String getUStringFromBytes(byte[] b)
	{
		// Inverse of getBytesFromUString: each pair of bytes becomes one char, high byte first;
		// because len is b.length / 2, an odd trailing byte is not read.
		String s;
		char[] charBuff;
		int kk, len;

		len=b.length/2;
		charBuff= new char[len];
		kk=0;
		for (int ii=0; ii < len ; ii++)
		{
			charBuff[ii] = (char) ( ((char) getUnsigned(b[kk++]) << 8 )  + ((char) getUnsigned(b[kk++]) << 0 ));
		}
		s=new String(charBuff);
		return s;
	}

	/**
	 * Each byte is read unsigned and becomes the char with that code, 0 to 255, so text written by
	 * getBytesFromString comes back unchanged when isUnicode was false for it.
	 */
	public static String getStringFromBytes(byte[] b)
	{
		String s;
		char[] charBuff;
		int len;

		len=b.length;
		charBuff= new char[len];
		for (int ii=0; ii < len ; ii++)
		{
			charBuff[ii] = (char) getUnsigned(b[ii]);
		}
		s=new String(charBuff);
		return s;
	}
		
	/**
	 * Only the first byte is read.
	 */
	public static boolean getBooleanFromBytes(byte[] b)
	{
		boolean val;
		byte b2;

		b2=getByteFromBytes(b);
		val=( b2 != 0);
		return val;
	}

	public static byte getByteFromBytes(byte[] b)
	{
		byte val;
		int shift;

		shift=0;
		val=b[shift++];
		return val;
	}
		
	/**
	 * Reads two bytes per short, big-endian; the array has b.length / 2 elements.
	 */
	public static short[] getShortArrayFromBytes(byte[] b)
	{
		short[] val;
		int ii, kk;

		val=new short[b.length/BYTELEN_SHORT];
		ii=0;
		for (kk=0; ii < b.length ; kk++)
		{
			val[kk] = (short) (((b[ii++] & 0xff) << 8)+((b[ii++] & 0xff) << 0));
		}
		return val;
	}
		
	public static short getShortFromBytes(byte[] b)
	{
		short val;
		int shift;

		shift=0;
		val = (short) (((b[shift++] & 0xff) << 8)+((b[shift++] & 0xff) << 0));
		return val;
	}

	/**
	 * Reads the first four bytes big-endian; each byte is masked with 0xff so a negative byte does
	 * not spread its sign into the higher bits. Example: 0, 0, 1, 44 gives 300.
	 */
	public static int getIntFromBytes(byte[] b)
	{
		int val;
		int shift;

		shift=0;
		val = ((b[shift++] & 0xff) << 24)+((b[shift++] & 0xff) << 16)+((b[shift++] & 0xff) << 8)+((b[shift++] & 0xff) << 0);
		return val;
	}

	/**
	 * Reads four bytes per int, matching the layout of getBytesFromIntArray.
	 */
	public static int[] getIntArrayFromBytes(byte[] b)
	{
		int[] val;
		int ii, kk;

		val=new int[b.length/BYTELEN_INTEGER];
		ii=0;
		for (kk=0; ii < b.length ; kk++)
		{
			val[kk] = ((b[ii++] & 0xff) << 24)+((b[ii++] & 0xff) << 16)+((b[ii++] & 0xff) << 8)+((b[ii++] & 0xff) << 0);
		}
		return val;
	}

	/**
	 * A string array cell holds a complete nested record built by WriteConvert: a 4-byte length,
	 * then one string cell per element. The length is skipped and the rest decoded by a
	 * ReadConvert, which is an inner class and so needs a MyDataStoreFile instance for its key and
	 * inMemoryV.
	 */
	public static String[] getStringArrayFromBytes(MyDataStoreFile myDataStoreFile, byte[] b) throws Throwable
	{
		String[] val;
		int len;
		MyVector v;
		
		len=b.length-BYTELEN_INTEGER;
		byte[] bfullrec=new byte[len];
		System.arraycopy(b, BYTELEN_INTEGER, bfullrec, 0, len);
		ReadConvert readConvert = myDataStoreFile.new ReadConvert(); // Előtte a MyDataStoreFile objektum kell.
		readConvert.step1(bfullrec, len, 0);
		v=readConvert.v;
		val=MyUtil.vectorToStringArray(v);
		return val;
	}

	/**
	 * Assembles eight bytes big-endian: byte 0 is shifted by 56 bits, byte 1 by 48, and so on down
	 * to byte 7 with no shift; each masked byte is cast to long before shifting, so no bits are
	 * lost.
	 */
	public static long getLongFromBytes(byte[] b)
	{
		long val;
		int shift, ii;

		shift=0;
		ii=0;
		val = (long) (b[ii++] & 0xff)<<((7-shift)*8);
		shift++;
		val += (long) (b[ii++] & 0xff)<<((7-shift)*8);
		shift++;
		val += (long) (b[ii++] & 0xff)<<((7-shift)*8);
		shift++;
		val += (long) (b[ii++] & 0xff)<<((7-shift)*8);
		shift++;
		val += (long) (b[ii++] & 0xff)<<((7-shift)*8);
		shift++;
		val += (long) (b[ii++] & 0xff)<<((7-shift)*8);
		shift++;
		val += (long) (b[ii++] & 0xff)<<((7-shift)*8);
		shift++;
		val += (long) (b[ii++] & 0xff)<<((7-shift)*8);
		return val;
	}

	
	public static float getFloatFromBytes(byte[] b)
	{
		float val;

		val=Float.intBitsToFloat(getIntFromBytes(b));
		return val;
	}

	public static double getDoubleFromBytes(byte[] b)
	{
		double val;

		val=Double.longBitsToDouble(getLongFromBytes(b));
		return val;
	}

	// ----------------  b --> value ---------------------------------------------------------

	// ----------------  kiiratás/napló ---------------------------------------------------------

	public static int getCharInt16(char c)
	{
		return (int) c & 0xffff;
	}

	/**
	 * Maps a signed byte to 0 to 255; for example -1 becomes 255.
	 */
	public static int getUnsigned(byte b)
	{
		return (int) b & 0xff;
	}

	public static int getUnsignedShort(short s)
	{
		return (int) s & 0xffff;
	}

	// A byte típus előjeles, kiiratásnál előjel nélküli számmá kell visszaalakítani.
	public static String byteToNumString(byte[] b)
	{
		StringBuilder sb;
		int ii;

		// Example: {-1, 65} gives "255 65 ", each value followed by a space.
		sb=new StringBuilder(b.length*2);
		for (ii=0; ii < b.length ; ii++)
			sb.append(getUnsigned(b[ii]) + " ");
		return sb.toString();
	}

	// A byte típus előjeles, kiiratásnál előjel nélküli értékké kell visszaalakítani.
	public static String byteToString(byte[] b)
	{
		StringBuilder sb;
		int ii;

		// Example: {65, -23} gives "Aé".
		sb=new StringBuilder(b.length);
		for (ii=0; ii < b.length ; ii++)
			sb.append((char) getUnsigned(b[ii]) );
		return sb.toString();
	}

	/**
	 * Appends each char itself, not its number, followed by a space.
	 */
	public static String charToNumString(char[] chBuff)
	{
		StringBuilder sb;
		int ii;

		sb=new StringBuilder(chBuff.length*2);
		for (ii=0; ii < chBuff.length ; ii++)
			sb.append(chBuff[ii]+ " ");
		return sb.toString();
	}

	/**
	 * Appends each char's numeric value with no separator; for example "AB" gives "6566".
	 */
	public static String charToString(char[] chBuff)
	{
		StringBuilder sb;
		int ii;

		sb=new StringBuilder(chBuff.length);
		for (ii=0; ii < chBuff.length ; ii++)
			sb.append(getCharInt16(chBuff[ii]) );
		return sb.toString();
	}


	/**
	 * Example: "AB" gives "65 66 ".
	 */
	public static String stringToNumString(String sMost)
	{
		StringBuilder sb;
		int ii;

		sb=new StringBuilder(sMost.length()*2);
		for (ii=0; ii < sMost.length() ; ii++)
			sb.append( getCharInt16(sMost.charAt(ii)) + " ");
		return sb.toString();
	}


	// ----------------  kiiratás ---------------------------------------------------------


	// ----------------  segéd ---------------------------------------------------------

	public long getDataFilePointer(RandomAccessFile rWriterDataFile) throws IOException
	{
		// In cache mode the logical position dataCachePos is the current position, because
		// seekDataPos then moves only that value and not the real file pointer.
		long pos;
		// Locks on a string literal, which the JVM interns, so every MyDataStoreFile in the
		// process shares this one lock.
		synchronized("syncVar")
		{
			if (this.globals.fileCacheSize==0)
				pos=rWriterDataFile.getFilePointer();
			else
				pos=this.globals.dataCachePos;
		}
		return pos;
	}
	public long getDataPointerFilePointer(RandomAccessFile rWriterDataPointerFile) throws IOException
	{
		// Same rule as getDataFilePointer, applied to the pointer file.
		long pos;
		synchronized("syncVar")
		{
			if (this.globals.fileCacheSize==0)
				pos=rWriterDataPointerFile.getFilePointer();
			else
				pos=this.globals.dataPointerCachePos;
		}
		return pos;
	}

	/**
	 * Reloads the block cache only when the requested span is not fully inside the loaded window:
	 * no buffer yet, buffer marked stale (-1), position before the window, or position +
	 * readLength past its end. Example: fileCacheSize 4096 and a 5000-byte row give a 5100-byte
	 * buffer loaded from dataCachePos.
	 */
	public void fillDataCache(RandomAccessFile rWriterDataFile, int readLength) throws IOException
	{
		synchronized("syncVar")
		{
			if (this.globals.fileCacheSize!=0)
			{
				if ( this.globals.dataCacheBytes==null
				        || this.globals.dataCacheBytesReadOffset==-1
				        || this.globals.dataCachePos < this.globals.dataCacheBytesReadOffset
				        || this.globals.dataCachePos + readLength > this.globals.dataCacheBytesReadOffset + this.globals.dataCacheBytes.length
				   )
				{
					// A buffer smaller than readLength + 100 is replaced; otherwise the existing
					// one is reused and simply refilled.
					if (this.globals.dataCacheBytes==null || this.globals.dataCacheBytes.length < readLength+100)
					{
						int length=this.globals.fileCacheSize;
						if (this.globals.fileCacheSize < readLength+100)
							length=readLength+100;
						this.globals.dataCacheBytes=new byte[length];
					}
					rWriterDataFile.seek(this.globals.dataCachePos);
					rWriterDataFile.read(this.globals.dataCacheBytes, 0, this.globals.dataCacheBytes.length);
					// Records which file offset buffer index 0 stands for; callers copy from index
					// dataCachePos - dataCacheBytesReadOffset.
					this.globals.dataCacheBytesReadOffset=this.globals.dataCachePos;
				}
			}
		}
	}

	/**
	 * Same window logic as fillDataCache, applied to the pointer file with its own buffer and
	 * offsets.
	 */
	public void fillDataPointerCache(RandomAccessFile rWriterDataPointerFile, int readLength) throws IOException
	{
		synchronized("syncVar")
		{
			if (this.globals.fileCacheSize!=0)
			{
				if ( this.globals.dataPointerCacheBytes==null
				        || this.globals.dataPointerCacheBytesReadOffset==-1
				        || this.globals.dataPointerCachePos < this.globals.dataPointerCacheBytesReadOffset
				        || this.globals.dataPointerCachePos + readLength > this.globals.dataPointerCacheBytesReadOffset + this.globals.dataPointerCacheBytes.length
				   )
				{
					if (this.globals.dataPointerCacheBytes==null || this.globals.dataPointerCacheBytes.length < readLength+100)
					{
						int length=this.globals.fileCacheSize;
						if (this.globals.fileCacheSize < readLength+100)
							length=readLength+100;
						this.globals.dataPointerCacheBytes=new byte[length];
					}
					rWriterDataPointerFile.seek(this.globals.dataPointerCachePos);
					rWriterDataPointerFile.read(this.globals.dataPointerCacheBytes, 0, this.globals.dataPointerCacheBytes.length);
					this.globals.dataPointerCacheBytesReadOffset=this.globals.dataPointerCachePos;
				}
			}
		}
	}

	/**
	 * Reads the 4-byte length that starts every row record. With returnBackFilePointer the
	 * position is restored afterwards, so the caller can still read or overwrite the row from its
	 * start; without it the position is left on the first body byte, ready for readRow.
	 */
	private int readRowLength(RandomAccessFile rWriterDataFile, boolean returnBackFilePointer) throws IOException
	{
		int outputRowLength;
		long currentFilePointer=0;

		synchronized("syncVar")
		{
			if (returnBackFilePointer)
				currentFilePointer=this.getDataFilePointer(rWriterDataFile);
			byte[] temp2=new byte[4];
			if (this.globals.fileCacheSize!=0)
			{
				this.fillDataCache(rWriterDataFile, 4);
				System.arraycopy(this.globals.dataCacheBytes, (int)(this.globals.dataCachePos-this.globals.dataCacheBytesReadOffset), temp2, 0, 4);
				this.globals.dataCachePos+=4;
			}
			else
			{
				// A -1 from read means end of file; it becomes an EOFException so that callers do
				// not decode an empty buffer as length 0.
				int n = rWriterDataFile.read(temp2, 0, 4);
				if (n < 0)
					throw new java.io.EOFException();
			}
			outputRowLength=getIntFromBytes(temp2);
			if (returnBackFilePointer)
			{
				this.seekDataPos(rWriterDataFile, currentFilePointer); // vissza a régi helyzetbe, mert már elolvastuk a sor hosszát
			}
		}
		return outputRowLength;
	}


	/**
	 Egy sor egy MyVector-ban kerül elkészítésre. Egy sor a fizikai tárolás szerint:
	 4 bájt sorhossz, majd oszloponként (byte)TC_ID, változó hosszú oszlopoknál hossz: 1 bájt / 4 bájt, ezután az oszlop tartalom bájtjai.
	 */
	private MyVector readRow(RandomAccessFile rWriterDataFile, RandomAccessFile rWriterDataPointerFile, int pointerIndex) throws Throwable
	{
		// Takes an index into the pointer list, not a filtered index: seeks to the row start,
		// reads the length, reads the body, then decodes it with ReadConvert.
		MyVector v;
		ReadConvert readConvert;
		int len;

		synchronized("syncVar")
		{
			this.seekDataRow(rWriterDataFile, rWriterDataPointerFile,  pointerIndex);
			// The row start is remembered before the length is read, because in-memory objects are
			// keyed by that start position.
			long currentFilePointer=this.getDataFilePointer(rWriterDataFile);
			len=this.readRowLength(rWriterDataFile, false);

			byte[] bfullrec=new byte[len];
			if (this.globals.fileCacheSize!=0)
			{
				this.fillDataCache(rWriterDataFile, len);
				System.arraycopy(this.globals.dataCacheBytes, (int)(this.globals.dataCachePos-this.globals.dataCacheBytesReadOffset), bfullrec, 0, len);
				this.globals.dataCachePos+=len;
			}
			else
				rWriterDataFile.read(bfullrec, 0, len);
			readConvert=new ReadConvert();
			readConvert.step1(bfullrec, len, currentFilePointer);
			v=readConvert.v;
		}
		return v;
	}
    
    // Adatsor eltolása az adatállományban.
	private long getDataRowPos(RandomAccessFile rWriterDataPointerFile, int pointerIndex)
	{
		Long rowPos;
		long pos;
		MyVector vPointer;
		
		// An index outside 0 to size - 1 throws IllegalArgumentException; seekDataRow and
		// removeInMemoryRow do no check of their own.
		if (pointerIndex < 0 || pointerIndex >= this.pointerV_size() )
			throw new IllegalArgumentException("MyDataStoreFile.getPointer("+pointerIndex+")   vPointer.size():"+this.pointerV_size());
		vPointer=this.pointerV_elementAt(rWriterDataPointerFile, pointerIndex);
		rowPos=(Long) vPointer.elementAt(0);
		pos=rowPos.longValue();
		return pos;
	}
	
	
	// ----------------  pointer/pos-file manipulálás ---------------------------------------------------------

	private void seekDataRow(RandomAccessFile rWriterDataFile, RandomAccessFile rWriterDataPointerFile, int pointerIndex) throws IOException
	{
		long dataRowPos;
		dataRowPos=this.getDataRowPos(rWriterDataPointerFile, pointerIndex);
		this.seekDataPos(rWriterDataFile, dataRowPos);
	}

	private void seekDataPos(RandomAccessFile rWriterDataFile, long pos) throws IOException
	{
		// Stored positions are relative to dataStartOffset, which is 0 for a store with its own
		// file and the section start for a store loaded from a merged file.
		if (this.globals.fileCacheSize!=0)
			this.globals.dataCachePos=this.globals.dataStartOffset + pos;
		else
			rWriterDataFile.seek(this.globals.dataStartOffset + pos);
	}

	private void seekDataEOFPos(RandomAccessFile rWriterDataFile) throws IOException
	{
		long length;
		length=rWriterDataFile.length();
		this.seekDataPos(rWriterDataFile, length);
	}



	private void seekDataPointerRow(RandomAccessFile rWriterDataPointerFile, int pointerIndex) throws IOException
	{
		// Pointer rows have the fixed width dataPointerRowLengthInBytes (9: an 8-byte offset and a
		// 1-byte flag), so row n starts at n × 9. Example: row 3 starts at byte 27 after
		// dataPointerStartOffset.
		this.seekDataPointerPos(rWriterDataPointerFile, pointerIndex*this.globals.dataPointerRowLengthInBytes );
	}

	private void seekDataPointerPos(RandomAccessFile rWriterDataPointerFile, long pos) throws IOException
	{
		if (this.globals.fileCacheSize!=0)
			this.globals.dataPointerCachePos=this.globals.dataPointerStartOffset + pos;
		else
			rWriterDataPointerFile.seek(this.globals.dataPointerStartOffset + pos);
	}

	private void seekDataPointerEOFPos(RandomAccessFile rWriterDataPointerFile) throws IOException
	{
		long length;
		length=rWriterDataPointerFile.length();
		this.seekDataPointerPos(rWriterDataPointerFile, length);
	}


	private void writeDataPointer(RandomAccessFile rWriterDataPointerFile, MyVector v) throws IOException
	{
		writeDataPointer(rWriterDataPointerFile, v, -1);
	}
	/**
	 * Writes one pointer row at index i, or at end of file when i is negative. The row is the
	 * offset (8 bytes big-endian) followed by the in-memory flag (1 byte), then passed to
	 * MyUtil.encrypt with pointerPasswArray; readDataPointer calls the same routine on the raw
	 * bytes before decoding, so both sides must change together.
	 */
	private void writeDataPointer(RandomAccessFile rWriterDataPointerFile, MyVector v, int i) throws IOException
	{
		byte[] bRow, b;
		long pos;
		boolean isInMemory;
		
		if (i>=0)
			this.seekDataPointerRow(rWriterDataPointerFile, i);
		else
			this.seekDataPointerEOFPos(rWriterDataPointerFile);

		pos=( (Long) v.elementAt( 0)).longValue();
		isInMemory=((Boolean) v.elementAt( 1)).booleanValue();

		bRow=new byte[this.globals.dataPointerRowLengthInBytes];
		b=getBytesFromLong(pos);
		System.arraycopy(b, 0, bRow, 0, b.length);

		int shift=b.length;

		b=getBytesFromBoolean(isInMemory);
		System.arraycopy(b, 0, bRow, shift, b.length);

		shift+=b.length;

		MyUtil.encrypt(bRow, 0, -1, this.globals.pointerPasswArray, 0);
		// In cache mode the real file pointer is moved to the logical position and the pointer
		// cache is marked stale before writing.
		if (this.globals.fileCacheSize!=0)
		{
			rWriterDataPointerFile.seek(this.globals.dataPointerCachePos);
			this.globals.dataPointerCacheBytesReadOffset=-1;
		}
		rWriterDataPointerFile.write(bRow, 0, this.globals.dataPointerRowLengthInBytes);
	}

	/**
	 * Reads pointer row pointerIndex, through the block cache when it is on, and returns it as a
	 * two-element MyVector (Long offset, Boolean in-memory flag), the same shape that
	 * WriteConvert.step2 builds.
	 */
	private MyVector readDataPointer(RandomAccessFile rWriterDataPointerFile, int pointerIndex) throws IOException
	{
		MyVector v;
		byte[] bRow, b;
		long pos;
		boolean isInMemory;
		int shift, len;

		this.seekDataPointerRow(rWriterDataPointerFile, pointerIndex);
		v=new MyVector(2);
		bRow=new byte[this.globals.dataPointerRowLengthInBytes];
		if (this.globals.fileCacheSize!=0)
		{
			this.fillDataPointerCache(rWriterDataPointerFile, this.globals.dataPointerRowLengthInBytes);
			System.arraycopy(this.globals.dataPointerCacheBytes, (int)(this.globals.dataPointerCachePos-this.globals.dataPointerCacheBytesReadOffset), bRow, 0, this.globals.dataPointerRowLengthInBytes);
			this.globals.dataPointerCachePos+=this.globals.dataPointerRowLengthInBytes;
		}
		else
			rWriterDataPointerFile.read(bRow, 0, this.globals.dataPointerRowLengthInBytes);

		MyUtil.encrypt(bRow, 0, -1, this.globals.pointerPasswArray, 0);
		b=new byte[BYTELEN_LONG];
		shift=0;
		len=BYTELEN_LONG;
		System.arraycopy(bRow, shift, b, 0, b.length);
		pos=getLongFromBytes(b);
		v.add(new Long(pos));
		shift+=len;
		len=BYTELEN_BOOLEAN;

		b=new byte[BYTELEN_BOOLEAN];
		System.arraycopy(bRow, shift, b, 0, b.length);
		isInMemory=getBooleanFromBytes(b);
		v.add(Boolean.valueOf(isInMemory));

		shift+=len;
		return v;
	}

	/**
	 * Moves the pointer list from internalDataPointerV into a new pointer file, once. The count is
	 * taken and the copy made while isDataPointersInFile is still false, so pointerV_size and
	 * pointerV_elementAt read from memory and pointerV_removeAllElements clears the vector instead
	 * of truncating the new file; only then is the flag set.
	 */
	public void dataPointerToFile() throws IOException
	{
		if ( ! this.globals.isDataPointersInFile)
		{
			this.globals.dataPointersInFileCount=this.pointerV_size();
			this.globals.dataPointerFile=new File(this.globals.dataPointerFileName);
			this.globals.dataPointerFile.deleteOnExit(); // automatikusan törlödjön
			this.curWriter.rWriterDataPointerFile=new RandomAccessFile(this.globals.dataPointerFile, "rw");
			this.curWriter.rWriterDataPointerFile.setLength(0);
			// Makes the other writers' open files match this writer's, which here opens the new
			// pointer file in each of them.
			this.curWriter.basedOnThis();
			MyVector vPointer2;
			int size=this.pointerV_size();
			for (int ii=0; ii < size ; ii++)
			{
				vPointer2= this.pointerV_elementAt(this.curWriter.rWriterDataPointerFile, ii);
				this.writeDataPointer(this.curWriter.rWriterDataPointerFile, vPointer2);
			}
			// false keeps inMemoryV, whose entries still belong to the rows.
			this.pointerV_removeAllElements(this.curWriter.rWriterDataPointerFile, false);
			this.globals.isDataPointersInFile=true;
		}
	}



	// Pointer műveletek: a pointerek a memóriában (vektorban), vagy maxPointerRowBeforeSave sor felett fájlban tárolódnak.
	// Egy pointer: offset a sor elejéhez, és hogy a sorban van-e memóriában tartott objektum.

	private void pointerV_addElement(RandomAccessFile rWriterDataPointerFile, MyVector vPointer)
	{
		// In memory the pointer is added, and the list spills to a file once it holds more than
		// maxPointerRowBeforeSave entries (5000 by default, so on the 5001st pointer). In file
		// mode the pointer is appended and the count kept in dataPointersInFileCount, since the
		// size is held nowhere else. I/O errors are logged, not thrown.
		if ( ! this.globals.isDataPointersInFile)
		{
			this.globals.internalDataPointerV.addElement(vPointer);
			if (this.pointerV_size() > this.curWriter.maxPointerRowBeforeSave)
			{
				try
				{
					this.dataPointerToFile();
				}
				catch (IOException ex)
				{
					MyUtil.errorLog(ex);
				}
			}
		}
		else
		{
			try
			{
				this.writeDataPointer(rWriterDataPointerFile, vPointer);
				this.globals.dataPointersInFileCount++;
			}
			catch (IOException ex)
			{
				MyUtil.errorLog(ex);
			}
		}
	}

	private void pointerV_setElementAt(RandomAccessFile rWriterDataPointerFile, MyVector v, int i)
	{
		// Any cached copy of row i is dropped first, because the new pointer may lead to different
		// bytes.
		this.removeCacheRow(i);

		if ( ! this.globals.isDataPointersInFile)
			this.globals.internalDataPointerV.setElementAt(v, i);
		else
		{
			try
			{
				this.writeDataPointer(rWriterDataPointerFile, v, i);
			}
			catch (IOException ex)
			{
				MyUtil.errorLog(ex);
			}
		}
	}

	private MyVector pointerV_elementAt(RandomAccessFile rWriterDataPointerFile, int i)
	{
		// Returns null when reading from the pointer file fails; the error is only logged.
		MyVector v=null;
		
		if ( ! this.globals.isDataPointersInFile)
			v=(MyVector) this.globals.internalDataPointerV.elementAt(i);
		else
		{
			try
			{
				v=this.readDataPointer(rWriterDataPointerFile, i);
			}
			catch (IOException ex)
			{
				MyUtil.errorLog(ex);
				v=null;
			}
		}
		return v;
	}

	private void pointerV_removeElementAt(RandomAccessFile rWriterDataPointerFile, int i)
	{
		int ii;

		// In-memory objects are removed first, while index i still leads to the removed row. All
		// cached rows are dropped, since every later index shifts down by one.
		this.removeInMemoryRow(rWriterDataPointerFile, i);
		this.removeAllCacheRow();

		if (this.globals.isDataPointersInFile)
		{
			// The file is not shortened: each later pointer is copied one slot down, then the
			// count is reduced. Example: count 5 and i 1 copies rows 2, 3, 4 to 1, 2, 3 and sets
			// the count to 4.
			for (ii=i+1; ii < this.globals.dataPointersInFileCount ; ii++)
			{
				this.pointerV_setElementAt(rWriterDataPointerFile, this.pointerV_elementAt(rWriterDataPointerFile, ii), ii-1);
			}
			this.globals.dataPointersInFileCount--;
		}
		else
			this.globals.internalDataPointerV.removeElementAt(i);
	}

	private void pointerV_removeAllElements(RandomAccessFile rWriterDataPointerFile, boolean isRemoveInMemory)
	{
		// isRemoveInMemory is true when the rows themselves go away (close, removeAllRows) and
		// false when the pointers only move to a file.
		this.removeAllCacheRow();
		if (isRemoveInMemory)
			this.globals.inMemoryV.removeAllElements();

		if ( ! this.globals.isDataPointersInFile)
			this.globals.internalDataPointerV.removeAllElements();
		else
		{
			try
			{
				// In file mode the pointer file is truncated and the count reset; the handle stays
				// open for later appends.
				rWriterDataPointerFile.setLength(0);
				this.globals.dataPointersInFileCount=0;
			}
			catch (IOException ex)
			{
				MyUtil.errorLog(ex);
			}
		}
	}

	private int pointerV_size()
	{
		int size;
		
		if ( ! this.globals.isDataPointersInFile)
			size= (this.globals.internalDataPointerV==null?0:this.globals.internalDataPointerV.size());
		else
			size=this.globals.dataPointersInFileCount;
		return size;
	}


	// ----------------  filter ---------------------------------------------------------
	public void eraseFilter()
	{
		// Drops the current filter: this writer's filter file handle is closed, basedOnThis then
		// closes the other writers' handles because this one is null, the file is deleted, and a
		// '0' is appended to the file name so a later filter spill gets a new file.
		if (this.globals.isFiltered)
		{
			try
			{
				if (this.curWriter.rWriterFilteredDataRowPointerFile!=null)
				{
					this.curWriter.rWriterFilteredDataRowPointerFile.close();
					this.curWriter.rWriterFilteredDataRowPointerFile=null;
				}
				this.curWriter.basedOnThis();
				if (this.globals.filteredDataRowPointerFile!=null)
					this.globals.filteredDataRowPointerFile.delete();
			}
			catch (IOException ex)
			{
				MyUtil.msgError(ex);
			}

			this.globals.filteredDataRowPointerFile=null;
			this.globals.filteredDataRowPointerFileName=this.globals.filteredDataRowPointerFileName+'0';
			this.globals.internalFilteredDataRowPointerV=new MyVector();
			this.globals.isFilteredDataRowPointersInFile=false;
			this.globals.filteredDataRowPointersInFileCount=0;
		}
		this.globals.isFiltered=false;
		this.globals.filterExpression="";
	}

	public boolean isFiltered()
	{
		return this.globals.isFiltered; 
	}
	
	public String getFilter()
	{
		return this.globals.filterExpression; 
	}

	/**
	 * Builds a filtered pointer list of the rows for which filter gives true, then installs it as
	 * the current filter. With a filter already active, the row index is a position in that filter
	 * and is translated through the current list, so the new filter narrows the old one;
	 * isMultipleFilter only decides whether filterExpression records this as "(old) AND new".
	 * Returns false, after showing an error, when a row gives a non-Boolean or evaluation throws.
	 */
	public boolean setFilter(String columnNamePlusTypes, String filter, boolean isMultipleFilter) throws IOException
	{
		Object o;
		RandomAccessFile rWriterFilteredDataRowPointerFileOld, rWriterFilteredDataRowPointerFileNew;
		File filteredDataRowPointerFileOld, filteredDataRowPointerFileNew;
		String filteredDataRowPointerFileNameOld, filteredDataRowPointerFileNameNew;
		MyVector internalFilteredDataRowPointerVOld, internalFilteredDataRowPointerVNew;
		boolean isFilteredDataRowPointersInFileOld, isFilteredDataRowPointersInFileNew;
		int filteredDataRowPointersInFileCountOld, filteredDataRowPointersInFileCountNew;

        // Snapshot of the current filter state. During the loop the filter fields are switched to
        // the new list only around each add, so reads through the old filter keep working.
        rWriterFilteredDataRowPointerFileOld=this.curWriter.rWriterFilteredDataRowPointerFile;
        filteredDataRowPointerFileOld=this.globals.filteredDataRowPointerFile;
        filteredDataRowPointerFileNameOld=this.globals.filteredDataRowPointerFileName;
        internalFilteredDataRowPointerVOld=this.globals.internalFilteredDataRowPointerV;
        isFilteredDataRowPointersInFileOld=this.globals.isFilteredDataRowPointersInFile;
        filteredDataRowPointersInFileCountOld=this.globals.filteredDataRowPointersInFileCount;

		rWriterFilteredDataRowPointerFileNew=null;
		filteredDataRowPointerFileNew=null;
		// The new list gets a file name one '0' longer, so that if it spills to a file it does not
		// collide with the old filter's file.
		filteredDataRowPointerFileNameNew=this.globals.filteredDataRowPointerFileName+'0';
		internalFilteredDataRowPointerVNew=new MyVector();
		isFilteredDataRowPointersInFileNew=false;
		filteredDataRowPointersInFileCountNew=0;

		MyVector vPointer2;
		MyCalc myCalc=new MyCalc(columnNamePlusTypes);
		myCalc.parentDataStore=this.parentDataStore;

		MyVector pointerRow;
		try
		{
			for (int i=0; i < parentDataStore.getRowCount() ; i++)
			{
				// MyCalc evaluates filter for row i; the result must be a Boolean.
				myCalc.setExpression(filter, i);
				o=myCalc.calculate();
				if (o instanceof Boolean)
				{
					if ( ( (Boolean) o).booleanValue())
					{
						pointerRow=new MyVector(1);

						int ii;
						// With a filter already active, i is a position in the old filtered list,
						// and the pointer index stored there becomes the entry of the new list.
						// Example: old list [4, 7, 9] and a true result for i 1 gives entry 7.
						if (this.globals.isFiltered)
						{
							vPointer2= this.filteredPointerV_elementAt(this.curWriter.rWriterFilteredDataRowPointerFile, i);
							ii=((Long) vPointer2.elementAt(0)).intValue();
						}
						else
						{
							ii=i;
						}
						pointerRow.addElement( new Long(ii));

						// The new list's state is swapped into globals and curWriter for the
						// single add, because filteredPointerV_addElement works only on the
						// current state. The add may spill to a file and change the file fields,
						// so they are read back afterwards and the old state restored.
						if (this.globals.isFiltered)
						{
							rWriterFilteredDataRowPointerFileOld=this.curWriter.rWriterFilteredDataRowPointerFile;
							filteredDataRowPointerFileOld=this.globals.filteredDataRowPointerFile;
							filteredDataRowPointerFileNameOld=this.globals.filteredDataRowPointerFileName;
							internalFilteredDataRowPointerVOld=this.globals.internalFilteredDataRowPointerV;
							isFilteredDataRowPointersInFileOld=this.globals.isFilteredDataRowPointersInFile;
							filteredDataRowPointersInFileCountOld=this.globals.filteredDataRowPointersInFileCount;

                            this.curWriter.rWriterFilteredDataRowPointerFile=rWriterFilteredDataRowPointerFileNew;
                            this.globals.filteredDataRowPointerFile=filteredDataRowPointerFileNew;
                            this.globals.filteredDataRowPointerFileName=filteredDataRowPointerFileNameNew;
                            this.globals.internalFilteredDataRowPointerV=internalFilteredDataRowPointerVNew;
                            this.globals.isFilteredDataRowPointersInFile=isFilteredDataRowPointersInFileNew;
                            this.globals.filteredDataRowPointersInFileCount=filteredDataRowPointersInFileCountNew;
						}
						this.filteredPointerV_addElement(this.curWriter.rWriterFilteredDataRowPointerFile, pointerRow);
						if (this.globals.isFiltered)
						{
							rWriterFilteredDataRowPointerFileNew=this.curWriter.rWriterFilteredDataRowPointerFile;
							filteredDataRowPointerFileNew=this.globals.filteredDataRowPointerFile;
							filteredDataRowPointerFileNameNew=this.globals.filteredDataRowPointerFileName;
							internalFilteredDataRowPointerVNew=this.globals.internalFilteredDataRowPointerV;
							isFilteredDataRowPointersInFileNew=this.globals.isFilteredDataRowPointersInFile;
							filteredDataRowPointersInFileCountNew=this.globals.filteredDataRowPointersInFileCount;

							this.curWriter.rWriterFilteredDataRowPointerFile=rWriterFilteredDataRowPointerFileOld;
							this.globals.filteredDataRowPointerFile=filteredDataRowPointerFileOld;
							this.globals.filteredDataRowPointerFileName=filteredDataRowPointerFileNameOld;
							this.globals.internalFilteredDataRowPointerV=internalFilteredDataRowPointerVOld;
							this.globals.isFilteredDataRowPointersInFile=isFilteredDataRowPointersInFileOld;
							this.globals.filteredDataRowPointersInFileCount=filteredDataRowPointersInFileCountOld;
						}

					}
				}
				else // not a boolean
				{
					MyUtil.msgError(MyUtil.fordit("This is not a boolean expression")+":\n   "+filter+"\n"+   MyUtil.fordit("Result:")+ o+"\n"+MyUtil.fordit("Type:")+ o.getClass());
					return false;
				}
			}
		}
		catch (Throwable ex) { MyUtil.msgError(ex); return false;}

		// The old filter's file is closed and deleted and other writers close theirs through
		// basedOnThis; the new state then replaces it, and the second basedOnThis opens the new
		// filter file in the other writers if the new list spilled.
		if (this.globals.isFiltered)
		{
			try
			{
				if (this.curWriter.rWriterFilteredDataRowPointerFile!=null)
				{
					this.curWriter.rWriterFilteredDataRowPointerFile.close();
					this.curWriter.rWriterFilteredDataRowPointerFile=null;
				}
				if (this.globals.filteredDataRowPointerFile!=null)
					this.globals.filteredDataRowPointerFile.delete();
				this.curWriter.basedOnThis();
			}
			catch (IOException ex)
			{
				MyUtil.msgError(ex);
			}
			// a régi szűrő helyére az új kerül
			this.curWriter.rWriterFilteredDataRowPointerFile=rWriterFilteredDataRowPointerFileNew;
			this.globals.filteredDataRowPointerFile=filteredDataRowPointerFileNew;
			this.globals.filteredDataRowPointerFileName=filteredDataRowPointerFileNameNew;
			this.globals.internalFilteredDataRowPointerV=internalFilteredDataRowPointerVNew;
			this.globals.isFilteredDataRowPointersInFile=isFilteredDataRowPointersInFileNew;
			this.globals.filteredDataRowPointersInFileCount=filteredDataRowPointersInFileCountNew;

			curWriter.basedOnThis();
		}

		this.globals.isFiltered=true;
		if (isMultipleFilter)
		{
			if (this.globals.filterExpression!=null && ! "".equals(this.globals.filterExpression))
				this.globals.filterExpression="("+this.globals.filterExpression+")"+" AND "+filter;
			else
				this.globals.filterExpression=filter;
		}
		else
			this.globals.filterExpression=filter;
		return true;
	}


	/**
	 * Evaluates expression for row i with a fresh MyCalc bound to parentDataStore and returns its
	 * result unchanged; no filter state is touched.
	 */
	public Object getExpression(String columnNamePlusTypes, String expression, int i) throws Throwable
	{
		MyCalc myCalc=new MyCalc(columnNamePlusTypes);
		myCalc.parentDataStore=this.parentDataStore;
		myCalc.setExpression(expression, i);
		
		Object o= myCalc.calculate();

		return o;
	}


	// ----------------  Filter.pointers in file ---------------------------------------------------------
	private void seekFilteredDataRowPointerRow(RandomAccessFile rWriterFilteredDataRowPointerFile, int pointerIndex) throws IOException
	{
		// Filtered pointer rows are 8 bytes (one long), so row n starts at n × 8 after
		// filteredDataRowPointerStartOffset; this file is read and written directly, without the
		// block cache.
		this.seekFilteredDataRowPointerPos(rWriterFilteredDataRowPointerFile, pointerIndex*this.globals.filteredDataRowPointerRowLengthInBytes );
	}

	private void seekFilteredDataRowPointerPos(RandomAccessFile rWriterFilteredDataRowPointerFile, long pos) throws IOException
	{
		rWriterFilteredDataRowPointerFile.seek(this.globals.filteredDataRowPointerStartOffset + pos);
	}

	private void seekFilteredDataRowPointerEOFPos(RandomAccessFile rWriterFilteredDataRowPointerFile) throws IOException
	{
		long length=rWriterFilteredDataRowPointerFile.length();
		this.seekFilteredDataRowPointerPos(rWriterFilteredDataRowPointerFile, length);
	}


	private void writeFilteredDataRowPointer(RandomAccessFile rWriterFilteredDataRowPointerFile, MyVector v) throws IOException
	{
		writeFilteredDataRowPointer(rWriterFilteredDataRowPointerFile, v, -1);
	}
	/**
	 * Writes the pointer index as 8 bytes big-endian at row i or, for a negative i, at end of
	 * file. Unlike data pointer rows, these rows are not passed to MyUtil.encrypt.
	 */
	private void writeFilteredDataRowPointer(RandomAccessFile rWriterFilteredDataRowPointerFile, MyVector v, int i) throws IOException
	{
		byte[] bRow, b;
		long pos;
		if (i>=0)
			this.seekFilteredDataRowPointerRow(rWriterFilteredDataRowPointerFile, i);
		else
			this.seekFilteredDataRowPointerEOFPos(rWriterFilteredDataRowPointerFile);

		pos=( (Long) v.elementAt( 0)).longValue();

		bRow=new byte[this.globals.filteredDataRowPointerRowLengthInBytes];
		b=getBytesFromLong(pos);
		System.arraycopy(b, 0, bRow, 0, b.length);

		int shift=b.length;

		rWriterFilteredDataRowPointerFile.write(bRow, 0, this.globals.filteredDataRowPointerRowLengthInBytes);
	}

	/**
	 * Returns a one-element MyVector holding the pointer index as a Long, the shape that setFilter
	 * and insertRow build.
	 */
	private MyVector readFilteredDataRowPointer(RandomAccessFile rWriterFilteredDataRowPointerFile, int pointerIndex) throws IOException
	{
		MyVector v;
		byte[] bRow, b;
		long pos;
		int shift, len;

		this.seekFilteredDataRowPointerRow(rWriterFilteredDataRowPointerFile, pointerIndex);
		v=new MyVector(1);
		bRow=new byte[this.globals.filteredDataRowPointerRowLengthInBytes];
		rWriterFilteredDataRowPointerFile.read(bRow, 0, this.globals.filteredDataRowPointerRowLengthInBytes);

		b=new byte[BYTELEN_LONG];
		shift=0;
		len=BYTELEN_LONG;
		System.arraycopy(bRow, shift, b, 0, b.length);
		pos=getLongFromBytes(b);
		v.add(new Long(pos));
		shift+=len;

		return v;
	}

	/**
	 * Same one-time move as dataPointerToFile, for the filtered list: copy while the in-file flag
	 * is false, clear the vector, then set the flag.
	 */
	public void filteredDataRowPointerToFile() throws IOException
	{
		if ( ! this.globals.isFilteredDataRowPointersInFile )
		{
			this.globals.filteredDataRowPointersInFileCount=this.filteredPointerV_size();
			this.globals.filteredDataRowPointerFile=new File(this.globals.filteredDataRowPointerFileName);
			this.globals.filteredDataRowPointerFile.deleteOnExit(); // automatikusan törlödjön
			this.curWriter.rWriterFilteredDataRowPointerFile=new RandomAccessFile(this.globals.filteredDataRowPointerFile, "rw");
			this.curWriter.rWriterFilteredDataRowPointerFile.setLength(0);
			this.curWriter.basedOnThis();
			MyVector vPointer2;
			int size=this.filteredPointerV_size();
			for (int ii=0; ii < size ; ii++)
			{
				vPointer2= this.filteredPointerV_elementAt(this.curWriter.rWriterFilteredDataRowPointerFile, ii);
				this.writeFilteredDataRowPointer(this.curWriter.rWriterFilteredDataRowPointerFile, vPointer2);
			}
			this.filteredPointerV_removeAllElements(this.curWriter.rWriterFilteredDataRowPointerFile);
			this.globals.isFilteredDataRowPointersInFile=true;
		}
	}

	/**
	 * Spills to a file once the list holds more than maxPointerRowBeforeSave entries; in file mode
	 * appends and counts in filteredDataRowPointersInFileCount. Errors are only logged.
	 */
	private void filteredPointerV_addElement(RandomAccessFile rWriterFilteredDataRowPointerFile, MyVector vPointer)
	{
		if ( ! this.globals.isFilteredDataRowPointersInFile )
		{
			this.globals.internalFilteredDataRowPointerV.addElement(vPointer);
			if (this.filteredPointerV_size() > this.curWriter.maxPointerRowBeforeSave)
			{
				try
				{
					this.filteredDataRowPointerToFile();
				}
				catch (IOException ex)
				{
					MyUtil.errorLog(ex);
				}
			}
		}
		else
		{
			try
			{
				this.writeFilteredDataRowPointer(rWriterFilteredDataRowPointerFile, vPointer);
				this.globals.filteredDataRowPointersInFileCount++;
			}
			catch (IOException ex)
			{
				MyUtil.errorLog(ex);
			}
		}
	}

	private void filteredPointerV_setElementAt(RandomAccessFile rWriterFilteredDataRowPointerFile, MyVector v, int i)
	{
		if ( ! this.globals.isFilteredDataRowPointersInFile )
			this.globals.internalFilteredDataRowPointerV.setElementAt(v, i);
		else
		{
			try
			{
				this.writeFilteredDataRowPointer(rWriterFilteredDataRowPointerFile, v, i);
			}
			catch (IOException ex)
			{
				MyUtil.errorLog(ex);
			}
		}
	}

	private MyVector filteredPointerV_elementAt(RandomAccessFile rWriterFilteredDataRowPointerFile, int i)
	{
		MyVector v=null;

		if ( ! this.globals.isFilteredDataRowPointersInFile )
			v=(MyVector) this.globals.internalFilteredDataRowPointerV.elementAt(i);
		else
		{
			try
			{
				v=this.readFilteredDataRowPointer(rWriterFilteredDataRowPointerFile, i);
			}
			catch (IOException ex)
			{
				MyUtil.errorLog(ex);
				v=null;
			}
		}
		return v;
	}

	/**
	 * Works like pointerV_removeElementAt: in file mode the later entries are copied one slot down
	 * and the count reduced. The row and its data pointer are kept, so the row only leaves the
	 * filtered view.
	 */
	private void filteredPointerV_removeElementAt(RandomAccessFile rWriterFilteredDataRowPointerFile, int i)
	{
		int ii;
		this.removeAllCacheRow();

		if (this.globals.isFilteredDataRowPointersInFile)
		{
			for (ii=i+1; ii < this.globals.filteredDataRowPointersInFileCount ; ii++)
			{
				this.filteredPointerV_setElementAt(rWriterFilteredDataRowPointerFile, this.filteredPointerV_elementAt(rWriterFilteredDataRowPointerFile, ii), ii-1);
			}
			this.globals.filteredDataRowPointersInFileCount--;
		}
		else
			this.globals.internalFilteredDataRowPointerV.removeElementAt(i);
	}

	private void filteredPointerV_removeAllElements(RandomAccessFile rWriterFilteredDataRowPointerFile)
	{
		this.removeAllCacheRow();

		if ( ! this.globals.isFilteredDataRowPointersInFile )
			this.globals.internalFilteredDataRowPointerV.removeAllElements();
		else
		{
			try
			{
				rWriterFilteredDataRowPointerFile.setLength(0);
				this.globals.filteredDataRowPointersInFileCount=0;
			}
			catch (IOException ex)
			{
				MyUtil.errorLog(ex);
			}
		}
	}

	private int filteredPointerV_size()
	{
		int size;
		if ( ! this.globals.isFilteredDataRowPointersInFile )
			size= (this.globals.internalFilteredDataRowPointerV==null?0:this.globals.internalFilteredDataRowPointerV.size());
		else
			size=this.globals.filteredDataRowPointersInFileCount;
		return size;
	}


	// ----------------  cached sorok/mem. változók ---------------------------------------------------------

	private void removeInMemoryRow(RandomAccessFile rWriterDataPointerFile, int index1)
	{
		// Drops the in-memory objects of the row that pointer index1 leads to, matched by the
		// row's start offset. Skipped when inMemoryV is empty, which also avoids the pointer
		// lookup.
		int i;
		Long rowPos;
		if (this.globals.inMemoryV.size() > 0)
		{
			rowPos=new Long(this.getDataRowPos(rWriterDataPointerFile, index1));
			i=this.getInMemoryRowNumber(rowPos.longValue());
			if (i!= -1)
			{
				this.globals.inMemoryV.removeElementAt(i);
			}

		}
	}

	/**
	 * Linear search of inMemoryV for the entry whose element 0 equals rowPos; -1 when none
	 * matches. Example: entries keyed 0 and 120 with rowPos 120 give 1.
	 */
	private int getInMemoryRowNumber(long rowPos)
	{
		int size,ii;
		
		size=this.globals.inMemoryV.size();
		ii=0;
		while (ii < size)
		{
			MyVector v=(MyVector) this.globals.inMemoryV.elementAt(ii);
			Long rowPos2=(Long) v.elementAt(0);
			if (rowPos2.longValue()==rowPos)
				break;
			ii++;
		}
		if (ii >= size)
			ii=-1;
		return ii;
	}

	private void removeAllCacheRow()
	{
		// With maxCacheRow 1 row caching is off and the vectors are left alone; the single
		// last-row slot is cleared either way.
		if (this.curWriter.maxCacheRow!=1)
		{
            this.curWriter.cacheNoV.removeAllElements();
            this.curWriter.cacheRecV.removeAllElements();
		}
        this.curWriter.lastCacheRow= -1;
        this.curWriter.lastCacheRowV=null;
	}

	/**
	 * Drops row from the cache; cacheCurRow is moved back one and kept at 0 or more.
	 */
	private void removeCacheRow(int row)
	{
		int index1;
        this.curWriter.lastCacheRow= -1;
        this.curWriter.lastCacheRowV=null;

		if (this.curWriter.maxCacheRow!=1)
		{
			index1=this.getCacheRowIndex(row);
			if (index1!= -1)
			{
                this.curWriter.cacheNoV.removeElementAt(index1);
                this.curWriter.cacheRecV.removeElementAt(index1);
                this.curWriter.cacheCurRow--;
                if (this.curWriter.cacheCurRow<0)
                    this.curWriter.cacheCurRow=0;
			}
		}
	}

	/**
	 * Returns the slot that holds row, or -1 when it is absent or caching is off.
	 */
	private int getCacheRowIndex(int row)
	{
		int size,ii;

		if (this.curWriter.maxCacheRow!=1)
		{
			size=this.curWriter.cacheNoV.size();
			ii=0;
			while (ii < size)
			{
				Integer i=(Integer) this.curWriter.cacheNoV.elementAt(ii);
				if (i.intValue()==row)
					break;
				ii++;
			}
			if (ii >= size)
				ii= -1;
		}
		else
			ii= -1;

		return ii;
	}

	/**
	 Ha  1  --> akkor nincs cache-elés
	 1-nél kisebb érték esetén 1 lesz.
	 */
	public void setMaxCacheRow(int maxCacheRow)
	{
		this.curWriter.maxCacheRow=maxCacheRow;
		if (this.curWriter.maxCacheRow < 1)
			this.curWriter.maxCacheRow=1;
	}

	/**
	 * Checks the single last-row slot first, then the cache vectors; a hit in the vectors also
	 * becomes the last row. A miss returns null, which makes getRow read from the file.
	 */
	private MyVector getCache(int i)
	{
		MyVector v=null;

		if (this.curWriter.lastCacheRow==i)
			v=this.curWriter.lastCacheRowV;
		else
		{
			if (this.curWriter.maxCacheRow!=1)
			{
				int ii=this.getCacheRowIndex(i);
				if (ii!= -1)
				{
                    this.curWriter.lastCacheRow=i;
                    this.curWriter.lastCacheRowV=(MyVector) this.curWriter.cacheRecV.elementAt(ii);
                    v=this.curWriter.lastCacheRowV;
				}
			}
		}
		return v;
	}

	/**
	 * Stores v under row index i. Slots fill in order until maxCacheRow are used; after that the
	 * slot index advances before each overwrite and wraps to 0. Example: maxCacheRow 3 fills slots
	 * 0, 1, 2, and later rows go to slots 1, 2, 0, 1 and so on.
	 */
	private void addCache(int i, MyVector v)
	{
		this.curWriter.lastCacheRow=i;
        this.curWriter.lastCacheRowV=v;

		if (this.curWriter.maxCacheRow!=1)
		{
			// A row that MyDataStore.isVectorTooBig judges too large switches row caching off for
			// this writer and empties the cache.
			if (this.curWriter.maxCacheRow!=1 && MyDataStore.isVectorTooBig(v) )
			{
                this.curWriter.maxCacheRow=1; // Akkor hagyjuk abba a cache-elést
                this.removeAllCacheRow();
			}
            if (this.curWriter.cacheNoV.size() < this.curWriter.maxCacheRow)
            {
                this.curWriter.cacheNoV.add(Integer.valueOf(i));
                this.curWriter.cacheRecV.add(v);
            }
            else
            {
                this.curWriter.cacheCurRow++;
                if (this.curWriter.cacheCurRow >= this.curWriter.maxCacheRow)
                    this.curWriter.cacheCurRow=0;

                this.curWriter.cacheNoV.setElementAt(i, this.curWriter.cacheCurRow);
                this.curWriter.cacheRecV.setElementAt(v, this.curWriter.cacheCurRow);
            }
		}
	}
	// ----------------  cached sorok/mem. változók ---------------------------------------------------------

	// ----------------  Actions ---------------------------------------------------------

	public void swapRow(int x, int y)
	{
		// Swaps rows by exchanging their pointers or filtered entries; no row bytes move. In the
		// filtered case only the filtered list changes, so the rows trade places in the filtered
		// view alone.
		synchronized("syncVar")
		{
			if ( ! this.globals.isFiltered)
			{
				MyVector vPointer1,vPointer2;
	
				vPointer1= this.pointerV_elementAt(this.curWriter.rWriterDataPointerFile, x);
				vPointer2= this.pointerV_elementAt(this.curWriter.rWriterDataPointerFile, y);
	
				this.pointerV_setElementAt(this.curWriter.rWriterDataPointerFile, vPointer1, y);
				this.pointerV_setElementAt(this.curWriter.rWriterDataPointerFile, vPointer2, x);
			}
			else
			{
				MyVector vPointer1,vPointer2;
				vPointer1= this.filteredPointerV_elementAt(this.curWriter.rWriterFilteredDataRowPointerFile, x);
				vPointer2= this.filteredPointerV_elementAt(this.curWriter.rWriterFilteredDataRowPointerFile, y);	
				this.filteredPointerV_setElementAt(this.curWriter.rWriterFilteredDataRowPointerFile, vPointer1, y);
				this.filteredPointerV_setElementAt(this.curWriter.rWriterFilteredDataRowPointerFile, vPointer2, x);
			}
		}
	}


	/**
	 * Returns row i of the current view: a filtered index is first translated to a pointer index,
	 * and the row cache is keyed by that pointer index. Any error is shown to the user and null is
	 * returned.
	 */
	public MyVector getRow(int i)
	{
		MyVector v2,vPointer2;
		
		synchronized("syncVar")
		{
			v2=null;
			try
			{
				if (this.globals.isFiltered)
				{
					vPointer2= this.filteredPointerV_elementAt(this.curWriter.rWriterFilteredDataRowPointerFile, i);
					int ii=((Long) vPointer2.elementAt(0)).intValue();
					i=ii;
				}

				v2=this.getCache(i);
				if (v2==null)
				{
					v2= this.readRow(this.curWriter.rWriterDataFile, this.curWriter.rWriterDataPointerFile, i);
					this.addCache(i, v2);
				}

			}
			catch (Throwable ex)
			{MyUtil.msgError(ex);}
		}
		return v2;
	}

	/**
	 * Replaces row i of the current view; writeRow overwrites in place when the new record fits,
	 * or appends and repoints otherwise. Returns false after showing an I/O error.
	 */
	public boolean setRow(MyVector v, int i)
	{
		synchronized("syncVar")
		{
			try
			{
				int ii;
				if (this.globals.isFiltered)
				{
					MyVector vPointer2=this.filteredPointerV_elementAt(this.curWriter.rWriterFilteredDataRowPointerFile, i);
					ii=((Long) vPointer2.elementAt(0)).intValue();
					i=ii;
				}

				this.writeRow(this.curWriter.rWriterDataFile, this.curWriter.rWriterDataPointerFile, v, i);
			}
			catch (IOException ex)
			{MyUtil.msgError(ex);  return false;}
		}
		return true;
	}

	/**
	 A sort az adatfájl végére írja, a helyét a pointer vektor tárolja.

	 return true/false
	 */
	public boolean addRow(MyVector v)
	{	
		boolean isSet;
		
		synchronized("syncVar")
		{
			isSet= this.insertRow(v, -1);
		}
		return isSet;
	}

	/**
	 * Appends like addRow, but without the filter bookkeeping and with errors thrown to the
	 * caller.
	 */
	public void addRowWithThrows(MyVector v) throws IOException
	{
		synchronized("syncVar")
		{
			 this.writeRow(this.curWriter.rWriterDataFile, this.curWriter.rWriterDataPointerFile, v);
		}
	}

	/**
	 * Appends the row to the data file and the pointer list whatever i is. In a filtered view its
	 * new pointer index, pointerV_size() - 1, is also appended to the filtered list, so the row
	 * appears at the end of that view.
	 */
	public boolean insertRow(MyVector v, int i)
	{
		synchronized("syncVar")
		{
			try
			{
				if (this.globals.isFiltered)
					i= -1;

				this.writeRow(this.curWriter.rWriterDataFile, this.curWriter.rWriterDataPointerFile, v, -1);

				if (this.globals.isFiltered)
				{
					MyVector vPointer=new MyVector(1);
					// az új sor a pointer lista végére került
					vPointer.addElement(new Long(this.pointerV_size()-1));
					this.filteredPointerV_addElement(this.curWriter.rWriterFilteredDataRowPointerFile, vPointer);
				}
			}
			catch (IOException ex)
			{MyUtil.msgError(ex);  return false;}
		}
		return true;
	}

	/**
	 * Only the pointer or filtered entry is removed; the row's bytes stay in the data file, and in
	 * a filtered view the row stays in the store and leaves only the view.
	 */
	public void removeRow(int i)
	{
		synchronized("syncVar")
		{
			if ( ! this.globals.isFiltered)
				this.pointerV_removeElementAt(this.curWriter.rWriterDataPointerFile, i);
			else
				this.filteredPointerV_removeElementAt(this.curWriter.rWriterFilteredDataRowPointerFile, i);
		}
	}

	/**
	 * Unfiltered: truncates the data file and clears the pointers and in-memory objects. Filtered:
	 * empties only the filtered list, so the rows stay in the store while the view becomes empty.
	 */
	public boolean removeAllRows()
	{
		synchronized("syncVar")
		{
			if ( ! this.globals.isFiltered)
			{
				try  {this.curWriter.rWriterDataFile.setLength(0);}
				catch (IOException ex)
				{MyUtil.msgError(ex);  return false;}
				this.pointerV_removeAllElements(this.curWriter.rWriterDataPointerFile, true);
			}
			else
			{
				try  {if (this.curWriter.rWriterFilteredDataRowPointerFile!=null) this.curWriter.rWriterFilteredDataRowPointerFile.setLength(0);}
				catch (IOException ex)
				{MyUtil.msgError(ex);  return false;}
				this.filteredPointerV_removeAllElements(this.curWriter.rWriterFilteredDataRowPointerFile);
			}
		}
		return true;
	}


	// ----------------  Actions ---------------------------------------------------------

	public int getRowCount()
	{
		// Counts the current view: the filtered list size when filtered, otherwise the pointer
		// count.
		int rowCount;
		
		synchronized("syncVar")
		{
			if ( ! this.globals.isFiltered)
			{
				rowCount=this.pointerV_size();
			}
			else
			{
				rowCount=this.filteredPointerV_size();
			}
		}
		return rowCount;
	}


	// ----------------------------------------------------------------------------------------------------------------
	// ---------------------  file műveletek  ---------------------  file műveletek  ---------------------  file műveletek  ---------------------

	public void merge(String secondTempFile) throws Throwable
	{
        // Writes this store into secondTempFile as a section that loadMergedDb can read: the
        // marker bytes 'S', 'U' and version 1, the header records, the raw records of pointer rows
        // 0 to getRowCount() - 1, then one pointer row for each of them.
        File secondTempFileFile;
        RandomAccessFile secondTempFileRandomAccessFile;

        MyVector vPointer2;
		byte[] b, bRec;
		int i2,maxRow;

		secondTempFileFile= new File(secondTempFile);
        secondTempFileRandomAccessFile= new RandomAccessFile(secondTempFileFile, "rw");
		try
		{

		maxRow = this.getRowCount();
        secondTempFileRandomAccessFile.setLength(0);
        // Forces the pointers into a file, whose length is recorded below as the size of the
        // pointer part.
        this.dataPointerToFile(); // kell a másoláshoz
		// 1. fájl azonosítás: 'S', 'U'
		b=new byte[1];
		b[0]=(byte) 'S';   secondTempFileRandomAccessFile.write(b, 0, 1);
		b[0]=(byte) 'U';   secondTempFileRandomAccessFile.write(b, 0, 1);
		// 2. version
		b[0]= 1;   secondTempFileRandomAccessFile.write(b, 0, 1);

		// 3. fejléc sorok: oszlop tulajdonságok, tábla adatok, tag-ek

		MyVector v1;
		// The first twelve header records are the column metadata vectors, which loadMergedDb
		// reads back in this same order.
		v1=new MyVector();
		v1.add(this.parentDataStore.getColumnHeaders());
		v1.add(this.parentDataStore.getColumnNames());
		v1.add(this.parentDataStore.getColumnSqlNames());

		v1.add(this.parentDataStore.getColumnClasses());
		v1.add(this.parentDataStore.getColumnDisplaySizes());
		v1.add(this.parentDataStore.getColumnDbTypes());

		v1.add(this.parentDataStore.getColumnDbTypeNames());
		v1.add(this.parentDataStore.getColumnPrecisions());
		v1.add(this.parentDataStore.getColumnScales());

		v1.add(this.parentDataStore.getColumnNullables());
		v1.add(this.parentDataStore.getColumnAutoIncrements());
		v1.add(this.parentDataStore.getColumnRowIdentifiers());

		// Record 13: column count, table identity, SQL, charset, pointer count and row width, and
		// the byte lengths of the data and pointer files, which loadMergedDb uses to find where
		// each part starts.
		MyVector v2=new MyVector();
		v2.add(Integer.valueOf(this.parentDataStore.getColumnCount()));

		v2.add(this.parentDataStore.getCatalogName());
		v2.add(this.parentDataStore.getSchemaName());
		v2.add(this.parentDataStore.getTableName());
		v2.add(this.parentDataStore.getSQL());
		v2.add(this.parentDataStore.getCharsetName());

		v2.add(Integer.valueOf(this.globals.dataPointersInFileCount));
		v2.add(Integer.valueOf(this.globals.dataPointerRowLengthInBytes));

		v2.add(new Long(curWriter.rWriterDataFile.length()));
		v2.add(new Long(curWriter.rWriterDataPointerFile.length()));

		v1.add(v2);


		// tags
		MyVector v3;
		// Record 14 holds the tag count; loadMergedDb reads that many further records, one
		// key/value pair each.
		v3=new MyVector();
		v3.add(Integer.valueOf(this.parentDataStore.tagHashMap.size()));
		v1.add(v3);

		// saved tags
		for ( Map.Entry entry1 : (Set<Map.Entry>) this.parentDataStore.tagHashMap.entrySet()  )
		{
			v3=new MyVector();
			v3.add(entry1.getKey());
			v3.add(entry1.getValue());
			v1.add(v3);
		}

		WriteConvert writeConvert;
		// Each header vector is encoded as an ordinary row record; the position given to step2
		// only feeds pointerV and vInMemoryNow, which are not used here.
		for (i2=0; i2 < v1.size() ; i2++)
		{
			writeConvert=new WriteConvert( (MyVector) v1.get(i2));
			writeConvert.step1();
			writeConvert.step2(0);
			bRec=writeConvert.bfullrec;
			secondTempFileRandomAccessFile.write(bRec, 0, bRec.length);
		}


		// 4. sorok
		int dataRowLen;
		byte[] b4;
		
		// Rows are copied as stored, length field plus encoded body, without decoding.
		// readRowLength with true leaves the position on the length, so the next read takes the
		// same 4 bytes again into b4.
		for (i2=0; i2 < maxRow ; i2++)
		{
			this.seekDataRow(curWriter.rWriterDataFile, curWriter.rWriterDataPointerFile, i2);
			dataRowLen=this.readRowLength(curWriter.rWriterDataFile, true);

			b4=new byte[BYTELEN_INTEGER];
			int n= curWriter.rWriterDataFile.read(b4, 0, BYTELEN_INTEGER);
			if (n < 0)
				throw new java.io.EOFException();

			b=new byte[dataRowLen];
            curWriter.rWriterDataFile.read(b, 0, dataRowLen);

			secondTempFileRandomAccessFile.write(b4, 0, b4.length);
			secondTempFileRandomAccessFile.write(b, 0, b.length);
		}

		// Pointers are written in order with their offsets unchanged, so they stay relative to the
		// start of the data part, which loadMergedDb adds back through dataStartOffset.
		for (i2=0; i2 < maxRow ; i2++)
		{
			vPointer2= this.readDataPointer(curWriter.rWriterDataPointerFile, i2);
			this.writeDataPointer(secondTempFileRandomAccessFile, vPointer2);
		}
		}
		finally
		{
			secondTempFileRandomAccessFile.close();
		}
	}

	/**
	 * Concatenates the files in filesV into mergedFile two at a time through intermediate files
	 * named xdb_temp plus the index. Example with A, B, C: A + B → xdb_temp1, then xdb_temp1 + C →
	 * mergedFile; after each step the previous first file is deleted, A included.
	 */
	public static void fileCopy(MyVector filesV, String mergedFile, boolean deleteSourceFiles) throws Throwable
	{
		String firstFile=null, secondFile, tempFile;

		for (int index=0; index < filesV.size() ; index++)
		{
			if (index==0)
				firstFile=(String) filesV.get(index);
			else
			{
				secondFile=(String) filesV.get(index);
				tempFile="xdb_temp"+index;
				if (index==filesV.size()-1)
					tempFile=mergedFile;
				fileCopy(firstFile, secondFile, tempFile);
				new File(firstFile).delete();
				firstFile=tempFile;
			}
		}
		// Deletes every listed source file; A was already deleted in the first step.
		if (deleteSourceFiles)
		{
			for (int index=0; index < filesV.size() ; index++)
			{
				secondFile=(String) filesV.get(index);
				new File(secondFile).delete();
			}
		}
	}


	/**
	 Az első, majd a második fájl tartalmát a mergedFile-ba másolja.
	 */
	public static void fileCopy(String firstFile, String secondFile, String mergedFile) throws Throwable
	{
		// Copies firstFile and then secondFile into mergedFile in 8 KB chunks, overwriting
		// mergedFile. Errors are shown and rethrown, and the finally block closes whichever
		// streams are still open.
		byte[] buf=new byte[8192];
		FileInputStream fis=null;
		FileOutputStream fos=null;
		try
		{
			fos=new FileOutputStream(mergedFile);
			fis=new FileInputStream(firstFile);
			for (int count; (count=fis.read(buf, 0, 8192) ) > 0; fos.write(buf, 0, count) ) ;
			try   {fis.close();}
			catch (IOException ex) { }
			fis=new FileInputStream(secondFile);
			for (int count; (count=fis.read(buf, 0, 8192) ) > 0; fos.write(buf, 0, count) ) ;
			try   {fis.close();}
			catch (IOException ex) 
			{
			}
		}
		catch (Throwable ex) 
		{
			MyUtil.msgError(ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (fis != null) fis.close();
			}
			catch (IOException ex)
			{
			}
			try
			{
				if (fos != null) fos.close();
			}
			catch (IOException ex)
			{
			}
		}
	}


	/**
	 return true ha nem volt hiba
	 */
	public boolean loadMergedDb(MyDataStoreFileWriterVariables curWriter2, String newActiveFileName, long offset) throws Throwable
	{
		// Points this store at the section of newActiveFileName that starts at offset and was
		// written by merge: checks the marker bytes and version, reads the header records into
		// parentDataStore, and sets dataStartOffset, dataPointerStartOffset and
		// nextMergedFileOffset. Rows are then read from that same file; the store is marked
		// merged, so its files are opened read-only and kept on close.
		byte[] b;
		MyVector v, row1, row2, row3;
		Object o;
		ReadConvert readConvert;
		int ii, kk, len, sizeOf1stV2, sizeOfTags, tagCount;
		RandomAccessFile newActiveFileRandomAccessFile;
		File newActiveFileFile;

		this.globals.dataFileName=newActiveFileName;
		// The pointers live in the same file as the data, after the data part, so both names are
		// the merged file's name.
		this.globals.dataPointerFileName=newActiveFileName;
		this.globals.filteredDataRowPointerFileName=newActiveFileName+"filtered";
		this.globals.dataFile=new File(this.globals.dataFileName);

		this.globals.isMerged=true;
		// With curWriter2 the new writer shares its data file handle; otherwise, as the first
		// writer, it opens its own handle, read-only because isMerged is already set.
		this.curWriter=new MyDataStoreFileWriterVariables(curWriter2);

		newActiveFileFile= new File(newActiveFileName);
		newActiveFileRandomAccessFile= new RandomAccessFile(newActiveFileFile, "r");
		try
		{
		newActiveFileRandomAccessFile.seek(offset);

		b=new byte[3];
		kk= newActiveFileRandomAccessFile.read(b, 0, 3);
		if (kk < 0)
		{
			newActiveFileRandomAccessFile.close();newActiveFileRandomAccessFile=null;
			throw new java.io.EOFException();
		}

		// 1. + verzió
		if (b[0]=='S')  {}
		else {newActiveFileRandomAccessFile.close();newActiveFileRandomAccessFile=null;throw new Exception("Unsupported file format. b[0]:"+ (int) b[0]);}
		if (b[1]=='U')  {}
		else {newActiveFileRandomAccessFile.close();newActiveFileRandomAccessFile=null;throw new Exception("Unsupported file format. b[1]:"+ (int) b[1]);}
		if (b[2]==1)  {}
		else {newActiveFileRandomAccessFile.close();newActiveFileRandomAccessFile=null;throw new Exception("Unsupported file format. b[2]:"+ (int) b[2]);}

		row1=new MyVector();
		long bytesFileUsed=0;
		ii=1;
		// Reads header records up to the last tag: tagCount starts at 999 so the loop cannot stop
		// before record 14, which holds the real count. Example: 2 tags → records 1 to 16 are read
		// and the loop ends at ii 16. bytesFileUsed adds each record's 4-byte length field and
		// body.
		TOP:
		for (tagCount=999;   ;   )
		{
			len= this.readRowLength(newActiveFileRandomAccessFile, false);
			bytesFileUsed+=len+4;

			b=new byte[len];
			newActiveFileRandomAccessFile.read(b, 0, len);
			readConvert=new ReadConvert();
			readConvert.step1(b, len, 0);
			v=readConvert.v;

			row1.add(v);

			// a 14. sor a tag-ek száma, utána jönnek a tag-ek
			if (ii==14)
				tagCount= ( (Integer) v.get(0)).intValue();
			if (ii >= 14 + tagCount)
				break TOP;

			ii++;
		}

		row2=(MyVector) row1.get(0);
		row3=(MyVector) row1.get(1);
		parentDataStore.setColumnHeaders(row2);
		parentDataStore.setColumnNames(row3);

		row2=(MyVector) row1.get(2);
		parentDataStore.setColumnSqlNames(row2);
		row2=(MyVector) row1.get(3);
		parentDataStore.setColumnClasses(row2);
		row2=(MyVector) row1.get(4);
		parentDataStore.setColumnDisplaySizes(row2);

		row2=(MyVector) row1.get(5);
		parentDataStore.setColumnDbTypes(row2);
		row2=(MyVector) row1.get(6);
		parentDataStore.setColumnDbTypeNames(row2);
		row2=(MyVector) row1.get(7);
		parentDataStore.setColumnPrecisions(row2);

		row2=(MyVector) row1.get(8);
		parentDataStore.setColumnScales(row2);
		row2=(MyVector) row1.get(9);
		parentDataStore.setColumnNullables(row2);
		row2=(MyVector) row1.get(10);
		parentDataStore.setColumnAutoIncrements(row2);

		row2=(MyVector) row1.get(11);
		parentDataStore.setColumnRowIdentifiers(row2);

		// Record 13 (index 12) is the table information vector written by merge.
		sizeOf1stV2=13;
		row2=(MyVector) row1.get(sizeOf1stV2-1);
		parentDataStore.setColumnCount(( (Integer) row2.get(0)).intValue()  );

		parentDataStore.setCatalogName((String) row2.get(1));
		parentDataStore.setSchemaName((String) row2.get(2));
		parentDataStore.setTableName((String) row2.get(3), false);
		parentDataStore.setSQL((String) row2.get(4));
		parentDataStore.setCharsetName((String) row2.get(5));

		this.globals.dataPointersInFileCount=( (Integer) row2.get(6)).intValue();
		this.globals.dataPointerRowLengthInBytes=( (Integer) row2.get(7)).intValue();

		long lenData=((Long) row2.get(8)).longValue();
		long lenDataPointer=((Long) row2.get(9)).longValue();

		parentDataStore.tagHashMap= new HashMap();
		row2=(MyVector) row1.get(sizeOf1stV2);
		int kk2;
		sizeOfTags=((Integer)row2.get(0)).intValue();
		for (ii=0,kk=sizeOf1stV2+1,kk2=0; ii < sizeOfTags ; ii++, kk++)
		{
			row2=(MyVector) row1.get(kk);
			kk2=0;
			o=row2.get(kk2++);
			Object o2=row2.get(kk2++);
			parentDataStore.tagHashMap.put(o,o2);
		}

		// The 3 marker bytes and the header records follow offset, then lenData bytes of rows,
		// then lenDataPointer bytes of pointers. Example: offset 0, 500 header bytes and 10000
		// data bytes → rows start at 503 and pointers at 10503.
		this.globals.dataStartOffset=offset+3+bytesFileUsed;
		this.globals.dataPointerStartOffset=this.globals.dataStartOffset+lenData  ;
		this.globals.filteredDataRowPointerStartOffset=0;
		this.globals.nextMergedFileOffset = this.globals.dataPointerStartOffset+lenDataPointer;
		// nextMergedFileOffset is where the next section of a concatenated file starts, or -1 when
		// this section reaches the end of the file.
		if (this.globals.nextMergedFileOffset >= newActiveFileRandomAccessFile.length() )
			this.globals.nextMergedFileOffset = -1;

		// pointer fájl
		this.globals.dataPointerFile=new File(this.globals.dataPointerFileName);
		// A given writer's pointer handle is reused; otherwise the merged file is opened read-only
		// for pointer reads.
		if (curWriter2!=null)
			this.curWriter.rWriterDataPointerFile=curWriter2.rWriterDataPointerFile;
		else
			this.curWriter.rWriterDataPointerFile=new RandomAccessFile(this.globals.dataPointerFile, "r");
		this.globals.isDataPointersInFile=true;

		newActiveFileRandomAccessFile.close();newActiveFileRandomAccessFile=null;
		return true;
		}
		finally
		{
			if (newActiveFileRandomAccessFile!=null)
				newActiveFileRandomAccessFile.close();
		}
	}

	// ----------------------------------------------------------------------------------------------------------------



	// ---------------------  konverzió  ---------------------  konverzió  ---------------------  konverzió  ---------------------  konverzió
	public class ReadConvert
	{
		public MyVector v;

		public ReadConvert()
		{
			v=new MyVector();
		}

		/**
		 * Decodes one row body, the bytes after the 4-byte length, into v. The whole buffer is
		 * first passed to MyUtil.encrypt with dataPasswArray, the counterpart of the call at the
		 * end of WriteConvert.step2. Each cell is a type byte, a length field whose width depends
		 * on the type, and the payload.
		 */
		public void step1(byte[] bfullrec, int len, long currentFilePointer) throws Throwable
		{
			byte[] b;
			Object o;
			MyVector vInMemoryTempRow;

			MyUtil.encrypt(bfullrec, 0, -1, globals.dataPasswArray, 0);

			int ll;
			byte tip;
			// j3 counts the TC_INMEMORY cells seen so far, starting at 1 because element 0 of an
			// in-memory entry is the row position.
			int j3=1;
			for (int ii=0; ii < len ;   )
			{
				tip=bfullrec[ii++];
				// Fixed-width types take their size from the BYTELEN constants and have no length
				// field; TC_TIME is read as 8 bytes.
				if (tip==TC_NULL || tip==TC_INMEMORY)
					ll=BYTELEN_NULL;
				else if (tip==TC_BOOLEAN || tip==TC_BYTE)
					ll=BYTELEN_BOOLEAN;
				else if (tip==TC_SHORT)
					ll=BYTELEN_SHORT;

				else if (tip==TC_INTEGER || tip==TC_FLOAT)
					ll=BYTELEN_INTEGER;
				else if (tip==TC_LONG || tip==TC_UTILDATE || tip==TC_SQLDATE || tip==TC_TIME || tip==TC_DOUBLE)
					ll=BYTELEN_LONG;

				else if (tip==TC_STRINGLONG || tip==TC_USTRINGLONG
				        || tip==TC_BYTEARRAY || tip==TC_SHORTARRAY || tip==TC_INTARRAY || tip==TC_STRINGARRAY
				        || tip==TC_SERIALIZABLE
				   )
				{
					// These types carry a 4-byte big-endian length.
					b=new byte[BYTELEN_INTEGER];
					System.arraycopy(bfullrec, ii, b, 0, BYTELEN_INTEGER);
					ii+=BYTELEN_INTEGER;
					ll=getIntFromBytes(b);        						// Hossz: int-tel
				}
				else
				{
					// All remaining types (short strings, timestamps, big numbers) carry a 1-byte
					// length read unsigned, 0 to 255.
					ll= getUnsigned(bfullrec[ii++]);        			// Hossz: byte-tal
				}


				if (ll==BYTELEN_NULL)
					b=new byte[0];
				else
				{
					b=new byte[ll];
					System.arraycopy(bfullrec, ii,  b, 0, ll);
					ii+=ll;
				}

				if (tip==TC_NULL)
					v.add(null);
				else if (tip==TC_INMEMORY)
				{
					// The entry is found by the row start offset passed in; when none matches, the
					// cell reads as null.
					int i2 = MyDataStoreFile.this.getInMemoryRowNumber(currentFilePointer);
					if (i2==-1)
						v.add(null);
					else
					{
						vInMemoryTempRow=(MyVector) MyDataStoreFile.this.globals.inMemoryV.elementAt(i2);
						v.add(vInMemoryTempRow.elementAt(j3));
					}
					j3++;
				}
				else if (tip==TC_USTRING || tip==TC_USTRINGLONG)
				{
					String s= MyDataStoreFile.getUStringFromBytes(b);
					v.add(s);
				}
				else if (tip==TC_STRING || tip==TC_STRINGLONG)
				{
					String s= MyDataStoreFile.getStringFromBytes(b);
					v.add(s);
				}
				else if (tip==TC_BOOLEAN)
				{
					boolean val= MyDataStoreFile.getBooleanFromBytes(b);
					v.add(val);
				}
				else if (tip==TC_BYTE)
				{
					byte val= MyDataStoreFile.getByteFromBytes(b);
					v.add(new Byte(val));
				}
				else if (tip==TC_BYTEARRAY)
				{
					v.add(b);
				}
				else if (tip==TC_SHORTARRAY)
				{
					short[] shortArray= MyDataStoreFile.getShortArrayFromBytes(b);
					v.add(shortArray);
				}
				else if (tip==TC_INTARRAY)
				{
					int[] intArray= MyDataStoreFile.getIntArrayFromBytes(b);
					v.add(intArray);
				}
				else if (tip==TC_STRINGARRAY)
				{
					// The payload is itself a full record with its own length field.
					String[] stringArray= MyDataStoreFile.getStringArrayFromBytes(MyDataStoreFile.this, b);
					v.add(stringArray);
				}
				else if (tip==TC_SHORT)
				{
					short val= MyDataStoreFile.getShortFromBytes(b);
					v.add(new Short(val));
				}
				else if (tip==TC_INTEGER)
				{
					int val= MyDataStoreFile.getIntFromBytes(b);
					v.add(Integer.valueOf(val));
				}
				else if (tip==TC_LONG)
				{
					long val= MyDataStoreFile.getLongFromBytes(b);
					v.add(new Long(val));
				}
				else if (tip==TC_FLOAT)
				{
					float val=MyDataStoreFile.getFloatFromBytes(b);
					v.add(new Float(val));
				}
				else if (tip==TC_DOUBLE)
				{
					double val=MyDataStoreFile.getDoubleFromBytes(b);
					v.add(new Double(val));
				}
				else if (tip==TC_TIMESTAMP)
				{
					// Timestamps are stored as Timestamp.toString() text and parsed back with
					// Timestamp.valueOf.
					String sTemp2=MyDataStoreFile.getStringFromBytes(b);
					java.sql.Timestamp ts=Timestamp.valueOf(sTemp2);
					v.add(ts);
				}
				else if (tip==TC_TIME)
				{
					long val=MyDataStoreFile.getLongFromBytes(b);
					java.sql.Time time=new Time(val);
					v.add(time);
				}
				else if (tip==TC_UTILDATE)
				{
					long val=MyDataStoreFile.getLongFromBytes(b);
					java.util.Date date1=MyUtil.getDateTime(val);
					v.add(date1);
				}
				else if (tip==TC_SQLDATE)
				{
					long val=MyDataStoreFile.getLongFromBytes(b);
					java.sql.Date date=new Date(val);
					v.add(date);
				}
				else if (tip==TC_BIGINTEGER)
				{
					String val=MyDataStoreFile.getStringFromBytes(b);
					BigInteger bigInteger=new BigInteger(val);
					v.add(bigInteger);
				}
				else if (tip==TC_BIGDECIMAL)
				{
					String val=MyDataStoreFile.getStringFromBytes(b);
					BigDecimal bigDecimal=new BigDecimal(val);
					v.add(bigDecimal);
				}
				else if (tip==TC_SERIALIZABLE)
				{
					// Java serialization: the payload is the ObjectOutputStream output written by
					// WriteConvert, and readObject needs the object's class on the classpath.
					o=b;
					ByteArrayInputStream bais=new ByteArrayInputStream( (byte[]) o);
					ObjectInputStream ois=new ObjectInputStream(bais);
					o=ois.readObject();
					ois.close();
					v.add(o);
				}

				else
					throw new java.lang.IllegalArgumentException ("MyDataStoreFile.readRow  (char)tip:"+(char) tip+"  tip:"+ (int) tip);
			}
		}


	}

	/**
	 * Encodes one row in two steps: step1 picks a type code and payload bytes for each cell and
	 * computes recLen, and step2(pos) fills bfullrec once the row's file position is known.
	 * writeRow puts its end-of-file decision between the two, because the position can change
	 * after the size is known.
	 */
	public class WriteConvert
	{
		private MyVector vTip; 		//   oszloponként a típus kód (Byte)
		private MyVector vByte; 	//   oszloponként a cella bájtjai (byte[])
		public  MyVector vInMemoryNow; // csak akkor nem null, ha volt memóriában tartott cella
		MyVector v;
		/**
		 * Row length without the 4-byte length field: one type byte per cell, plus all length
		 * fields, plus all payloads.
		 */
		public int recLen;
		/**
		 * Pointer for this row, [Long position, Boolean has in-memory cells], built by step2.
		 */
		public MyVector pointerV;
		/**
		 * Complete record: the 4-byte length, then the encoded cells, recLen + 4 bytes in all.
		 */
		public byte[] bfullrec;

		private int byteLen=0, lenPointerLen=0;
		private int bfullrecFillIndex=0;

		public WriteConvert(MyVector v2)
		{
			v=v2;
			recLen=0;
		}

		public void step1() throws IOException
		{
			Class clazz;
			Object o;
			byte[] b, bfullrec;

			vTip=new MyVector(v.size());
			vByte=new MyVector(v.size()*2);
			byteLen=0;
			lenPointerLen=0;

			MyVector vInMemoryTempRow=null;

			// Classes are matched exactly with ==, so branch order only matters for the final
			// instanceof Serializable test and the in-memory fallback.
			for (int jj=0; jj <v.size() ; jj++) // Minden oszlop/cella.
			{
				o= v.get(jj);
				if (o!=null)
					clazz= o.getClass();
				else
					clazz= null;

				if (o==null)
				{
					b=new byte[0];
					vTip.add(new Byte(TC_NULL));
					vByte.add(b);
					byteLen+=BYTELEN_NULL;	// =0
					lenPointerLen+=LENPOINTERLEN_NULL;	// =0
				}
				else if (clazz==java.lang.String.class)
				{
					String s=(String) o;
					// Strings take one byte per char unless some char is above 0xFF, then two.
					// Payloads up to 255 bytes get the short form with a 1-byte length, longer
					// ones the long form with a 4-byte length. Example: a 200-char text containing
					// one "Ő" needs 400 bytes and becomes TC_USTRINGLONG.
					if (MyDataStoreFile.this.isUnicode(s))
					{
						b=getBytesFromUString(s);
						if (b.length<=255)
						{
							vTip.add(new Byte(TC_USTRING));
							lenPointerLen+=LENPOINTERLEN_USTRING;
						}
						else
						{
							vTip.add(new Byte(TC_USTRINGLONG));
							lenPointerLen+=LENPOINTERLEN_USTRINGLONG;
						}
					}
					else
					{
						b=getBytesFromString(s);
						if (b.length<=255)
						{
							vTip.add(new Byte(TC_STRING));
							lenPointerLen+=LENPOINTERLEN_STRING;
						}
						else
						{
							vTip.add(new Byte(TC_STRINGLONG));
							lenPointerLen+=LENPOINTERLEN_STRINGLONG;
						}
					}
					vByte.add(b);
					byteLen+=b.length;
				}
				else if (clazz==java.lang.Boolean.class)
				{
					b=getBytesFromBoolean( ( (Boolean) o).booleanValue());
					vTip.add(new Byte(TC_BOOLEAN));
					vByte.add(b);
					byteLen+=BYTELEN_BOOLEAN;
					lenPointerLen+=LENPOINTERLEN_BOOLEAN;
				}
				else if (clazz==java.lang.Byte.class)
				{
					b=getBytesFromByte( ( (Byte) o).byteValue());
					vTip.add(new Byte(TC_BYTE));
					vByte.add(b);
					byteLen+=BYTELEN_BYTE;
					lenPointerLen+=LENPOINTERLEN_BYTE;
				}
				else if (clazz==byte[].class)
				{
					b=(byte[]) o;
					vTip.add(new Byte(TC_BYTEARRAY));
					vByte.add(b);
					byteLen+=b.length;
					lenPointerLen+=LENPOINTERLEN_BYTEARRAY;
				}
				else if (clazz==short[].class)
				{
					b=getBytesFromShortArray ( (short[]) o);
					vTip.add(new Byte(TC_SHORTARRAY));
					vByte.add(b);
					byteLen+=b.length;
					lenPointerLen+=LENPOINTERLEN_SHORTARRAY;
				}
				else if (clazz==int[].class)
				{
					b=getBytesFromIntArray ( (int[]) o);
					vTip.add(new Byte(TC_INTARRAY));
					vByte.add(b);
					byteLen+=b.length;
					lenPointerLen+=LENPOINTERLEN_INTARRAY;
				}
				else if (clazz==String[].class)
				{
					// A string array is encoded as a nested record by a second WriteConvert and
					// stored as one payload with a 4-byte length.
					MyVector vTemp=new MyVector(  (String[]) o);
					WriteConvert writeConvert=new WriteConvert(vTemp);
					writeConvert.step1();
					writeConvert.step2(0);
					b=writeConvert.bfullrec;
					vTip.add(new Byte(TC_STRINGARRAY));
					vByte.add(b);
					byteLen+=b.length;
					lenPointerLen+=LENPOINTERLEN_STRINGARRAY;
				}
				else if (clazz==java.lang.Short.class)
				{
					b=getBytesFromShort( ( (Short) o).shortValue());
					vTip.add(new Byte(TC_SHORT));
					vByte.add(b);
					byteLen+=BYTELEN_SHORT;
					lenPointerLen+=LENPOINTERLEN_SHORT;
				}
				else if (clazz==java.lang.Integer.class)
				{
					b=getBytesFromInt( ( (Integer) o).intValue());
					vTip.add(new Byte(TC_INTEGER));
					vByte.add(b);
					byteLen+=BYTELEN_INTEGER;
					lenPointerLen+=LENPOINTERLEN_INTEGER;
				}
				else if (clazz==java.lang.Long.class)
				{
					b=getBytesFromLong( ( (Long) o).longValue());
					vTip.add(new Byte(TC_LONG));
					vByte.add(b);
					byteLen+=BYTELEN_LONG;
					lenPointerLen+=LENPOINTERLEN_LONG;
				}
				else if (clazz==java.lang.Float.class)
				{
					b=getBytesFromFloat( ( (Float) o).floatValue());
					vTip.add(new Byte(TC_FLOAT));
					vByte.add(b);
					byteLen+=BYTELEN_FLOAT;
					lenPointerLen+=LENPOINTERLEN_FLOAT;
				}
				else if (clazz==java.lang.Double.class)
				{
					b=getBytesFromDouble( ( (Double) o).doubleValue());
					vTip.add(new Byte(TC_DOUBLE));
					vByte.add(b);
					byteLen+=BYTELEN_DOUBLE;
					lenPointerLen+=LENPOINTERLEN_DOUBLE;
				}
				else if (clazz==java.util.Date.class)
				{
					b=getBytesFromDate( ( (java.util.Date) o).getTime());
					vTip.add(new Byte(TC_UTILDATE));
					vByte.add(b);
					byteLen+=BYTELEN_UTILDATE;
					lenPointerLen+=LENPOINTERLEN_UTILDATE;
				}
				else if (clazz==java.sql.Date.class)
				{
					b=getBytesFromDate( ( (java.sql.Date) o).getTime());
					vTip.add(new Byte(TC_SQLDATE));
					vByte.add(b);
					byteLen+=BYTELEN_SQLDATE;
					lenPointerLen+=LENPOINTERLEN_SQLDATE;
				}
				else if (clazz==java.sql.Timestamp.class)
				{
					// Timestamps are stored as their toString text, which includes the
					// nanoseconds, with a 1-byte length.
					b=getBytesFromString(o.toString());
					vTip.add(new Byte(TC_TIMESTAMP));
					vByte.add(b);
					byteLen+=b.length;
					lenPointerLen+=LENPOINTERLEN_TIMESTAMP;
				}
				else if (clazz==java.sql.Time.class)
				{
					Time time=(Time) o;
					long time2=time.getTime();

					// java.sql.Time keeps its millisecond value in 8 bytes with no length field.
					b=getBytesFromLong(time2);
					vTip.add(new Byte(TC_TIME));
					vByte.add(b);
					byteLen+=b.length;
					lenPointerLen+=LENPOINTERLEN_NULL;
				}
				else if (clazz==java.math.BigInteger.class)
				{
					// Big numbers are stored as their decimal text with a 1-byte length and parsed
					// back by the matching constructor in ReadConvert.
					b=getBytesFromString(o.toString());
					vTip.add(new Byte(TC_BIGINTEGER));
					vByte.add(b);
					byteLen+=b.length;
					lenPointerLen+=LENPOINTERLEN_TIMESTAMP;
				}
				else if (clazz==java.math.BigDecimal.class)
				{
					b=getBytesFromString(o.toString());
					vTip.add(new Byte(TC_BIGDECIMAL));
					vByte.add(b);
					byteLen+=b.length;
					lenPointerLen+=LENPOINTERLEN_TIMESTAMP;
				}
				else if (o instanceof java.io.Serializable)
				{
					if (clazz != java.lang.Class.class) MyUtil.println("Serializable:" +clazz.toString()+"   object:"+o.toString());
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
					objectOutputStream.writeObject (o);
					b=byteArrayOutputStream.toByteArray();
					vTip.add(new Byte(TC_SERIALIZABLE));
					vByte.add(b);
					byteLen+=b.length;
					lenPointerLen+=LENPOINTERLEN_SERIALIZABLE;
				}
				else // Egyéb objektum
				{
					// An object that cannot be encoded leaves no bytes in the record; it goes into
					// vInMemoryTempRow, whose element 0 is a placeholder for the row position that
					// step2 sets.
					writeRowMemory++;
					if (writeRowMemory < 50)
					{
						MyUtil.println("MyDataStoreFile.writeRow  classname:" +clazz.toString()+"   object:"+o.toString());
					}

					b=new byte[0];
					vTip.add(new Byte(TC_INMEMORY));
					vByte.add(b);
					byteLen+=BYTELEN_NULL;	// =0
					lenPointerLen+=LENPOINTERLEN_NULL;	// =0

					if (vInMemoryTempRow==null)
					{
						vInMemoryTempRow=new MyVector(2);
						vInMemoryTempRow.addElement(new Long(0));
					}
					vInMemoryTempRow.addElement(o);
				}
			}

			vInMemoryNow=vInMemoryTempRow;

			// Example: [null, "abc", 5] gives 3 type bytes + 1 length byte + 7 payload bytes = 11,
			// so bfullrec has 15 bytes.
			recLen=vTip.size()+lenPointerLen+byteLen;
			bfullrec=new byte[recLen+4];  // 4 byte: saját hossz
			this.bfullrec=bfullrec;
			bfullrecFillIndex=0;
		}



		/**
		 * Fills the record for position pos: stores pos into the in-memory entry and the new
		 * pointer, then lays out the length, type bytes, length fields and payloads in the same
		 * widths that step1 counted.
		 */
		public void step2(long pos)
		{
			if (vInMemoryNow!=null)
				vInMemoryNow.setElementAt(new Long(pos),0);

			pointerV=new MyVector(2);
			pointerV.addElement( new Long(pos));
			pointerV.addElement( new Boolean(vInMemoryNow!=null));

			byte[] b4=MyDataStoreFile.getBytesFromInt(recLen);
			System.arraycopy(b4, 0, bfullrec, bfullrecFillIndex, b4.length);
			bfullrecFillIndex+=b4.length;

			for (int i1=0 ; i1 < v.size() ; i1++)
			{
				byte tip2= ( (Byte) vTip.elementAt(i1)).byteValue();
				bfullrec[bfullrecFillIndex]=tip2;
				bfullrecFillIndex++;
				byte[] b = (byte[]) vByte.elementAt(i1);
				int ll=b.length;
				// Fixed-width types get no length field; the next group gets 4 bytes, and all
				// others a single byte.
				if (tip2==TC_NULL || tip2==TC_BOOLEAN || tip2==TC_BYTE || tip2==TC_SHORT || tip2==TC_INTEGER || tip2==TC_LONG || tip2==TC_FLOAT|| tip2==TC_DOUBLE || tip2==TC_UTILDATE || tip2==TC_SQLDATE || tip2==TC_INMEMORY || tip2==TC_TIME)
				{}
				else if (tip2==TC_STRINGLONG || tip2==TC_USTRINGLONG || tip2==TC_BYTEARRAY || tip2==TC_SHORTARRAY || tip2==TC_INTARRAY || tip2==TC_STRINGARRAY || tip2==TC_SERIALIZABLE)
				{
					byte[] bLen=MyDataStoreFile.getBytesFromInt(ll);
					System.arraycopy(bLen, 0, bfullrec, bfullrecFillIndex, bLen.length);
					bfullrecFillIndex+=bLen.length;
				}
				else
				{
					// Single-byte length; ReadConvert reads it unsigned, so lengths 128 to 255
					// come back correctly.
					bfullrec[bfullrecFillIndex]=(byte) b.length;           // Hossz:byte
					bfullrecFillIndex++;
				}

				System.arraycopy(b, 0, bfullrec, bfullrecFillIndex, b.length);
				bfullrecFillIndex+=b.length;
			}
			// MyUtil.encrypt is applied from offset 4, leaving the length field as written so
			// readRowLength can read it without that step.
			MyUtil.encrypt(bfullrec, 4, -1, globals.dataPasswArray, 0);
		}
	}
	// ---------------------  konverzió  ---------------------  konverzió  ---------------------  konverzió  ---------------------  konverzió


	// ----------------------------------------------------------------------------------------------------------------

	
	public class MyDataStoreFileGlobalVariables
	{
		/**
		 * Names of the data, pointer and filter files; the last two are derived from the first.
		 */
		String dataFileName, dataPointerFileName, filteredDataRowPointerFileName;
		File dataFile=null, dataPointerFile, filteredDataRowPointerFile;
		public byte[] dataPasswArray, pointerPasswArray;

		/**
		 * Absolute file offsets where the data, pointer and filter parts begin; the first two are
		 * set by loadMergedDb, and the filter start stays 0.
		 */
		long dataStartOffset=0, dataPointerStartOffset=0, filteredDataRowPointerStartOffset=0;
		public boolean isMerged=false;
		public long nextMergedFileOffset=-1;

		/**
		 * Pointer list while it is held in memory; after the spill, isDataPointersInFile and
		 * dataPointersInFileCount take over.
		 */
		MyVector internalDataPointerV=new MyVector(1000);
		MyVector internalFilteredDataRowPointerV=new MyVector();
		/**
		 * Entries [Long row start, object, ...] for rows that have TC_INMEMORY cells.
		 */
		MyVector inMemoryV=new MyVector();
		boolean isDataPointersInFile=false;
		boolean isFilteredDataRowPointersInFile=false;
		int dataPointersInFileCount=0, filteredDataRowPointersInFileCount=0;
		/**
		 * Fixed row widths: 9 bytes per data pointer (offset + flag), 8 per filtered pointer.
		 */
		int dataPointerRowLengthInBytes=BYTELEN_BYTE+BYTELEN_LONG, filteredDataRowPointerRowLengthInBytes=BYTELEN_LONG;

		boolean isFiltered=false;
		String filterExpression="";


		/**
		 * All writers over this store; writer 0 is the one whose open handles basedOnThis copies
		 * when a writer is added.
		 */
		MyVector writersV=new MyVector();

		// -------- cache
		int fileCacheSize=0;
		/**
		 * Block cache buffers and, for each file, the offset that buffer index 0 stands for (-1
		 * means stale) and the logical position used instead of the real file pointer while the
		 * cache is on.
		 */
		byte[] dataCacheBytes, dataPointerCacheBytes;
		long dataCacheBytesReadOffset=-1, dataPointerCacheBytesReadOffset=-1;
		long dataCachePos=-1, dataPointerCachePos=-1;

		public MyDataStoreFileGlobalVariables() throws IOException
		{
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	public class MyDataStoreFileWriterVariables
	{
		/**
		 * This writer's own handles, so its file pointers move independently of other writers.
		 */
		RandomAccessFile rWriterDataFile=null, rWriterDataPointerFile=null, rWriterFilteredDataRowPointerFile=null; 

		// --------------------- cache terület ----------------------------------------
		MyVector cacheNoV=new MyVector(), cacheRecV=new MyVector();
		/**
		 * One-entry shortcut holding the last row returned or added; -1 means empty.
		 */
		int lastCacheRow=-1;
		MyVector lastCacheRowV=null;
		/**
		 * Slot index that addCache advances once the cache vectors are full.
		 */
		int cacheCurRow=0;
		/**
		 * maxCacheRow 1 means no row cache; maxPointerRowBeforeSave is the list size above which
		 * pointer lists spill to files.
		 */
		int maxCacheRow=1, maxPointerRowBeforeSave=5000;

		/**
		 * Registers the writer before opening anything, so the basedOnThis call on writer 0 also
		 * reaches this new writer and opens for it each file that writer 0 has open.
		 */
		public MyDataStoreFileWriterVariables(MyDataStoreFileWriterVariables old) throws IOException
		{
			MyDataStoreFile.this.globals.writersV.add(this);
			if (old!=null)
				rWriterDataFile=old.rWriterDataFile;
			else if (MyDataStoreFile.this.globals.writersV.size()==1)
				rWriterDataFile= new RandomAccessFile(MyDataStoreFile.this.globals.dataFile, MyDataStoreFile.this.globals.isMerged?"r":"rw");
			else
				((MyDataStoreFileWriterVariables)MyDataStoreFile.this.globals.writersV.get(0)).basedOnThis();
		}
		@Override
		public String toString()
		{
			StringBuilder sb=new StringBuilder();
			sb.append("rWriterDataFile:"+rWriterDataFile+"-rWriterDataPointerFile:"+rWriterDataPointerFile+"-rWriterFilteredDataRowPointerFile:"+ rWriterFilteredDataRowPointerFile);
			return sb.toString();
		}
		/**
		 * Makes every other writer match this one file by file: where this writer has a handle,
		 * others without one open the same file; where this writer has none, others close theirs.
		 * Errors are shown, not thrown.
		 */
		public void basedOnThis()
		{
			try
			{
				MyDataStoreFileWriterVariables writer;
				for (int ii=0; ii < MyDataStoreFile.this.globals.writersV.size() ; ii++)
				{
					writer=(MyDataStoreFileWriterVariables) MyDataStoreFile.this.globals.writersV.get(ii);
					if (writer!=this)
					{
						if (rWriterDataFile==null)
						{
							if (writer.rWriterDataFile!=null)
							{
								writer.rWriterDataFile.close();
								writer.rWriterDataFile=null;
							}
						}
						else 
						{
							if (writer.rWriterDataFile==null)
								writer.rWriterDataFile= new RandomAccessFile(MyDataStoreFile.this.globals.dataFile, MyDataStoreFile.this.globals.isMerged?"r":"rw");
						}
	
	
						if (rWriterDataPointerFile==null)
						{
							if (writer.rWriterDataPointerFile!=null)
							{
								writer.rWriterDataPointerFile.close();
								writer.rWriterDataPointerFile=null;
							}
						}
						else 
						{
							if (writer.rWriterDataPointerFile==null)
								writer.rWriterDataPointerFile= new RandomAccessFile(MyDataStoreFile.this.globals.dataPointerFile, MyDataStoreFile.this.globals.isMerged?"r":"rw");
						}
						
						
						if (rWriterFilteredDataRowPointerFile==null)
						{
							if (writer.rWriterFilteredDataRowPointerFile!=null)
							{
								writer.rWriterFilteredDataRowPointerFile.close();
								writer.rWriterFilteredDataRowPointerFile=null;
							}
						}
						else 
						{
							if (writer.rWriterFilteredDataRowPointerFile==null)
								writer.rWriterFilteredDataRowPointerFile= new RandomAccessFile(MyDataStoreFile.this.globals.filteredDataRowPointerFile, "rw");
						}
						
					}
				}
			}
			catch(Throwable t)
			{
				MyUtil.msgError(t);
			}
		}
		/**
		 * Unregisters the writer and closes its three handles, ignoring close errors.
		 */
		public void close()
		{
			MyDataStoreFile.this.globals.writersV.removeObject(this);
			try  { if (rWriterDataFile!=null) rWriterDataFile.close(); }catch ( Throwable t){ };rWriterDataFile=null;
			try  { if (rWriterDataPointerFile!=null) rWriterDataPointerFile.close(); }catch ( Throwable t){ };rWriterDataPointerFile=null;
			try  { if (rWriterFilteredDataRowPointerFile!=null) rWriterFilteredDataRowPointerFile.close(); }catch ( Throwable t){ };rWriterFilteredDataRowPointerFile=null;
		}
	}

}
