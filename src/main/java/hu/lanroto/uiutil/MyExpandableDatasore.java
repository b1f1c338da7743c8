/*
 * Holds a two-level tree for an expandable list as nested MyDataStore tables. Each group row
 * stores a title, its own child table, a source, a badge and two extra objects. Each child row
 * stores a title, subtitle, two objects, two images and a badge. The group accessors index this
 * table by row. The child accessors first fetch the group's child table and then index into it by
 * child row. The index constants must match the order of the addColumn calls in the no-argument
 * constructor and in getChildDatastore.
 */
package hu.lanroto.uiutil;

import android.database.Cursor;

import hu.lanroto.db.MyCon;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyVector;

public class MyExpandableDatasore extends MyDataStore
{
  /**
   * Group column indices, equal to the order of addColumn in the no-argument constructor; they are
   * static and not final, so changing one affects every instance.
   */
  public static int nGROUP_TITLE = 0;
  public static int nCHILDREN_DS = 1;
  public static int nGROUP_SOURCE = 2;
  public static int nGROUP_BADGE = 3;
  public static int nGROUP_OBJ = 4;
  public static int nGROUP_OBJ2 = 5;
  
  /**
   * Child column indices, equal to the order of addColumn in getChildDatastore.
   */
  public static int nCHILD_TITLE = 0;
  public static int nCHILD_SUBTITLE = 1;
  public static int nCHILD_OBJ = 2;
  public static int nCHILD_OBJ2 = 3;
  public static int nCHILD_IMAGE = 4;  
  public static int nCHILD_IMAGE2 = 5;
  public static int nCHILD_BADGE = 6;
  
  public MyExpandableDatasore()
  {
    super();
    addColumn("GROUP_TITLE",String.class);
    addColumn("CHILDREN_DS",Object.class);
    addColumn("GROUP_SOURCE",Object.class);
    addColumn("GROUP_BADGE",String.class);
    addColumn("GROUP_OBJ",Object.class);
    addColumn("GROUP_OBJ2",Object.class);
  }
  
  /**
   * Columns here come from the cursor, not the fixed group layout, so the group and child
   * accessors work only if the columns line up with the index constants.
   */
  public MyExpandableDatasore(MyCon con, Cursor cursor, MyVector onlyCols) throws Throwable
  {
    super(con, cursor,onlyCols);
  }
  
  public MyExpandableDatasore(MyVector v1, MyVector v2, MyVector v3)
  {
    super(v1,v2,v3);
  }
  
  public void removeAll()
  {
    super.removeAllRows();
  }
  
  /**
   * Empties the group's child table but keeps it in place, so addChild still works afterwards.
   */
  public void removeChildren(int p_nRowNumber)
  {
    MyDataStore children = getChildrenDS(p_nRowNumber);
    children.removeAllRows();
  }
  
  public void removeChildren(int p_nRowNumber,int p_nChildRowNumber)
  {
    MyDataStore children = getChildrenDS(p_nRowNumber);
    children.removeRow(p_nChildRowNumber);
  }
  
  /**
   * Builds a new, empty child table on each call, so every group gets a table of its own.
   */
  public static MyDataStore getChildDatastore()
  {
    MyDataStore childrenDS = new MyDataStore();
    childrenDS.addColumn("CHILD_TITLE",String.class);
    childrenDS.addColumn("CHILD_SUBTITLE",String.class);
    childrenDS.addColumn("CHILD_OBJ",Object.class);
    childrenDS.addColumn("CHILD_OBJ2",Object.class);
    childrenDS.addColumn("CHILD_IMAGE",Object.class);
    childrenDS.addColumn("CHILD_IMAGE2",Object.class);
    childrenDS.addColumn("CHILD_BADGE",String.class);
    return childrenDS;
  }
  
  public int addGroup(Object p_sGroupTitle)
  {
    return addGroup(p_sGroupTitle,null,null);
  }
  
  /**
   * Appends a row of nulls and fills title, a fresh child table, source and badge; GROUP_OBJ and
   * GROUP_OBJ2 stay null. The returned row index is what addChild and the other group methods
   * expect.
   */
  public int addGroup(Object p_sGroupTitle,Object p_oGroupSource, String p_sGroupBadge)
  {
    int nRow = addRowWithNulls();
    setValueAt(p_sGroupTitle,nRow,nGROUP_TITLE);
    setValueAt(getChildDatastore(),nRow,nCHILDREN_DS);
    setValueAt(p_oGroupSource,nRow,nGROUP_SOURCE);
    setValueAt(p_sGroupBadge,nRow,nGROUP_BADGE);
    return nRow;
  }
  
  public Object getGroupTitle(int p_nRow)
  {
    return getValueAt(p_nRow,nGROUP_TITLE);
  }
  
  public void setGroupTitle(int p_nRow,Object value)
  {
    setValueAt(value,p_nRow,nGROUP_TITLE);
  }

  public Object getGroupSource(int p_nRow)
  {
    return getValueAt(p_nRow,nGROUP_SOURCE);
  }
  
  public void setGroupSource(int p_nRow,Object value)
  {
    setValueAt(value,p_nRow,nGROUP_SOURCE);
  }

  public String getGroupBadge(int p_nRow)
  {
    return getStringValueAt(p_nRow,nGROUP_BADGE);
  }
  
  public void setGroupBadge(int p_nRow,String value)
  {
    setValueAt(value,p_nRow,nGROUP_BADGE);
  }

  

  public Object getGroupObj(int p_nRow)
  {
    return getValueAt(p_nRow,nGROUP_OBJ);
  }
  
  public void setGroupObj(int p_nRow,Object value)
  {
    setValueAt(value,p_nRow,nGROUP_OBJ);
  }

  public Object getGroupObj2(int p_nRow)
  {
    return getValueAt(p_nRow,nGROUP_OBJ2);
  }
  
  public void setGroupObj2(int p_nRow,Object value)
  {
    setValueAt(value,p_nRow,nGROUP_OBJ2);
  }

  /**
   * The cell is filled by addGroup; a row that did not come from addGroup may hold no child table
   * here.
   */
  public MyDataStore getChildrenDS(int p_nRowNumber)
  {
    return (MyDataStore)getValueAt(p_nRowNumber,nCHILDREN_DS);
  }
  
  /**
   * Subtitle, second image and badge stay null; with a null title, getChildTitle falls back to the
   * child object's text.
   */
  public int addChild(int p_nRowNumber,Object oTitle, Object oObj, Object oObj2, Object oImage)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    int nRow = childrenDS.addRowWithNulls();
    childrenDS.setValueAt(oTitle,nRow,nCHILD_TITLE);
    childrenDS.setValueAt(oObj,nRow,nCHILD_OBJ);
    childrenDS.setValueAt(oObj2,nRow,nCHILD_OBJ2);
    childrenDS.setValueAt(oImage,nRow,nCHILD_IMAGE);
    return nRow;
  }
  
  /**
   * Adds one child per element of v, taking the matching elements of v2 and v3 when they are
   * given. v2 and v3 need at least as many elements as v, and each v3 element must be an Integer
   * or null. Titles are left null.
   */
  public void addChildV(int p_nRowNumber, MyVector v,MyVector v2,MyVector v3)
  {
    Object oObj = null;
    Object oObj2 = null;
    Integer oImageId = null;
    for(int ts=0;ts<v.size();ts++)
    {
      oObj = (v!=null?v.get(ts):null);
      oObj2 = (v2!=null?v2.get(ts):null);
      oImageId = (v3!=null?(Integer)v3.get(ts):null);
      addChild(p_nRowNumber,null,oObj,oObj2,oImageId);
    }
  }
  
  public Object getChildObj(int p_nRowNumber, int p_nChildRowNumber)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    return childrenDS.getValueAt(p_nChildRowNumber,nCHILD_OBJ);
  }
  
  public void setChildObj(int p_nRowNumber, int p_nChildRowNumber, Object p_Value)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    childrenDS.setValueAt(p_Value,p_nChildRowNumber,nCHILD_OBJ);
  }

  public Object getChildObj2(int p_nRowNumber, int p_nChildRowNumber)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    return childrenDS.getValueAt(p_nChildRowNumber,nCHILD_OBJ2);
  }
  
  public void setChildObj2(int p_nRowNumber, int p_nChildRowNumber, Object p_Value)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    childrenDS.setValueAt(p_Value,p_nChildRowNumber,nCHILD_OBJ2);
  }
  
  /**
   * Always returns text when no title is set, e.g. a child object 42 with no title gives "42", and
   * a null object gives "null" through the string concatenation.
   */
  public Object getChildTitle(int p_nRowNumber, int p_nChildRowNumber)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    Object oTitle = childrenDS.getValueAt(p_nChildRowNumber,nCHILD_TITLE);
    // without an explicit title the child object's text is shown
    if(oTitle==null)
      oTitle = ""+childrenDS.getValueAt(p_nChildRowNumber,nCHILD_OBJ);
    return oTitle;
  }
  
  public void setChildTitle(int p_nRowNumber, int p_nChildRowNumber, Object p_Value)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    childrenDS.setValueAt(p_Value,p_nChildRowNumber,nCHILD_TITLE);
  }
  
  public Object getChildSubTitle(int p_nRowNumber, int p_nChildRowNumber)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    return childrenDS.getValueAt(p_nChildRowNumber,nCHILD_SUBTITLE);
  }
  
  public void setChildSubTitle(int p_nRowNumber, int p_nChildRowNumber, Object p_Value)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    childrenDS.setValueAt(p_Value,p_nChildRowNumber,nCHILD_SUBTITLE);
  }
  
  public Object getChildImageId(int p_nRowNumber, int p_nChildRowNumber)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    return childrenDS.getValueAt(p_nChildRowNumber,nCHILD_IMAGE);
  }
  
  public void setChildImageId(int p_nRowNumber, int p_nChildRowNumber, Integer p_iImageId)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    childrenDS.setValueAt(p_iImageId,p_nChildRowNumber,nCHILD_IMAGE);
  }
  
  public Object getChildImage2Id(int p_nRowNumber, int p_nChildRowNumber)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    return childrenDS.getValueAt(p_nChildRowNumber,nCHILD_IMAGE2);
  }
  
  public void setChildImage2Id(int p_nRowNumber, int p_nChildRowNumber, Object p_iImage2Id)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    childrenDS.setValueAt(p_iImage2Id,p_nChildRowNumber,nCHILD_IMAGE2);
  }
  
  public String getChildBadge(int p_nRowNumber, int p_nChildRowNumber)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    return childrenDS.getStringValueAt(p_nChildRowNumber,nCHILD_BADGE);
  }
  
  public void setChildBadge(int p_nRowNumber, int p_nChildRowNumber, String p_Value)
  {
    MyDataStore childrenDS = getChildrenDS(p_nRowNumber);
    childrenDS.setValueAt(p_Value,p_nChildRowNumber,nCHILD_BADGE);
  }

  /**
   * Out-of-range positions give 0 instead of failing, e.g. with 3 groups only positions 0 to 2
   * reach the child table, while -1 and 3 return 0.
   */
  public int getChildrenCount(int nGroupPos)
  {
    if(nGroupPos<0 || nGroupPos>getGroupCount()-1)
      return 0;
    MyDataStore childrenDS = getChildrenDS(nGroupPos);
    return childrenDS.getRowCount();
  }
  
  public int getGroupCount()
  {
    return getRowCount();
  }
  
  
}
