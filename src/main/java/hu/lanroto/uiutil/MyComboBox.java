/*
 * A drop-down list whose items each pair a code with a caption, held as MyCodeString in an
 * ArrayAdapter that every constructor creates and attaches. Callers add items by code, or by code
 * and caption. They then select or read the chosen entry either by its position or by its code,
 * and the code lookups compare against each item's code field.
 */
package hu.lanroto.uiutil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import hu.lanroto.util.MyCodeString;

public class MyComboBox extends AppCompatSpinner
{

  public ArrayAdapter arrayAdapter;

  public MyComboBox(Context context, AttributeSet attributeSet, int param,int param2)
  {
    super(context,attributeSet,param,param2);
    myInit();
  }

  public MyComboBox(Context context, AttributeSet attributeSet, int param)
  {
    super(context,attributeSet,param);
    myInit();
  }

  public MyComboBox(Context context, AttributeSet attributeSet)
  {
    super(context,attributeSet);
    myInit();
  }

  public MyComboBox(Context context, int param)
  {
    super(context,param);
    myInit();
  }

  public MyComboBox(Context context)
  {
    super(context);
    myInit();
  }

  /**
   * Every constructor calls this, so the adapter exists and is attached before addItem can run;
   * the stock Android layouts are used for the closed view and the dropdown rows.
   */
  public void myInit()
  {
    arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item);
    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    setAdapter(arrayAdapter);
  }
  
  /**
   * Anything that is not already a MyCodeString is wrapped with its string form as caption, e.g.
   * the Integer 5 becomes code 5 shown as "5".
   */
  public void addItem(Object code)
  {
    if(code instanceof MyCodeString)
      arrayAdapter.add(code);
    else
      arrayAdapter.add(new MyCodeString(code,""+code));
  }
  
  public void addItem(Object code,String caption)
  {
    arrayAdapter.add(new MyCodeString(code,caption));
  }
  
  public void setSelectedIndex(int index)
  {
    setSelection(index);
  }
  

  public int getSelectedIndex()
  {
    return getSelectedItemPosition();
  }
  
  /**
   * A null or unknown code leaves the current selection as it was.
   */
  public void setSelectedItem(Object code)
  {
    int p = getArrayAdapterCodePosition(code);
    if(p!=-1)
      setSelection(p);
  }


  /**
   * Linear scan with equals on each item's code; with duplicate codes the first match wins, e.g.
   * codes [A,B,A] give 0 for A, and null or no match gives -1.
   */
  public int getArrayAdapterCodePosition(Object code)
  {
    if(code==null)
      return -1;
    for(int ts=0;ts<arrayAdapter.getCount();ts++)
    {
      Object o2 = ((MyCodeString)arrayAdapter.getItem(ts)).code;
      if(code.equals(o2))
        return ts;
    }
    return -1;
  }
  
  /**
   * Returns null when nothing is selected, e.g. when the list is empty.
   */
  public Object getSelectedItemCode()
  {
    MyCodeString ms = (MyCodeString) getSelectedItem();
    if(ms!=null)
      return ms.code;
    return null;
  }

  public void clearItems()
  {
    arrayAdapter.clear();
  }
  
  
}
