/*
 * Supplies folder-name suggestions to a drop-down. The filter ignores the typed text and reloads
 * the distinct, non-empty folder_name values of the CUSTOM learn categories from
 * AppUtil.getSysDataDb(). publishResults then swaps that list into hintV and notifies the view,
 * and getView, getCount and getItem read hintV by position. Every method locks on the string
 * literal "syncVar". Java interns literals, so all these blocks share one lock object, also with
 * any other code that synchronizes on the same literal.
 */
package hu.lanroto.edit;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyCategoryFolderNameHintAdapter extends BaseAdapter implements Filterable
{
    /**
     * publishResults replaces this list as a whole rather than changing it in place. It starts
     * empty, so the drop-down has no rows before the first filter run.
     */
    public MyVector                    hintV             = new MyVector();
    private Context                    context;
    /**
     * MyCategoryFolderNameEditText.performFiltering reads this to allow or skip filtering, and its
     * setMyText clears it during programmatic text changes.
     */
    public boolean                     isEnabledHintDropDown = true;
    
    /**
     * Created lazily by getFilter and reused after that.
     */
    private MyCategoryFolderFilter     mFilter;
    
    public MyCategoryFolderNameHintAdapter(Context myContext)
    {
        this.context = myContext;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        synchronized ("syncVar")
        {
            LinearLayout myView = null;
            try
            {
                myView = (LinearLayout) convertView;
                TextView mCompletionTextView;
                // Only a newly inflated row gets its padding and text size; a recycled convertView
                // already has them.
                if (myView == null)
                {
                    myView = SpecUtil.loadLayoutFromXML(R.layout.layout_category_folder_autocomplete);
                    mCompletionTextView = myView.findViewById(R.id.hintCompletionTextView);
                    mCompletionTextView.setPadding(2, SpecUtil.dpToPx(10), 2, SpecUtil.dpToPx(10));
                    mCompletionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SpecUtil.getIconFontSize() + 4);
                }
                else
                {
                    mCompletionTextView = myView.findViewById(R.id.hintCompletionTextView);
                }
                
                // Out-of-range positions leave the text untouched. With 3 hints, position 3 sets
                // nothing, so a recycled row keeps its old text.
                if (position != -1 && position <= hintV.size() - 1)
                    mCompletionTextView.setText((String) hintV.get(position));
            }
            catch (Throwable e)
            {
                try
                {
                    MyUtil.msgError(e);
                }
                catch (Throwable e1)
                {
                }
            }
            
            // After an exception this returns whatever myView held, which is null if the inflation
            // itself failed.
            return myView;
        }
    }
    
    @Override
    public int getCount()
    {
        synchronized ("syncVar")
        {
            if (hintV != null)
                return hintV.size();
            else
                return 0;
        }
    }
    
    @Override
    public Object getItem(int position)
    {
        synchronized ("syncVar")
        {
            try
            {
                // Returns null for -1 or any index past the end, for example position 3 of a
                // 3-element list.
                if (position == -1 || position > hintV.size() - 1)
                    return null;
                else
                    return hintV.get(position);
            }
            catch (Throwable e)
            {
                try
                {
                    MyUtil.msgError(e);
                }
                catch (Throwable e1)
                {
                }
                return null;
            }
        }
    }
    
    @Override
    public long getItemId(int position)
    {
        synchronized ("syncVar")
        {
            // Each item's id is its position.
            return position;
        }
    }
    
    @Override
    public Filter getFilter()
    {
        synchronized ("syncVar")
        {
            try
            {
                if (mFilter == null)
                    mFilter = new MyCategoryFolderFilter();
            }
            catch (Throwable e)
            {
                try
                {
                    MyUtil.msgError(e);
                }
                catch (Throwable e1)
                {
                }
            }
            return mFilter;
        }
    }
    
    private class MyCategoryFolderFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // The constraint is ignored. Every non-empty folder_name of the CUSTOM categories is
            // collected into a new list. addUnique keeps duplicates out.
            synchronized ("syncVar")
            {
                FilterResults filterResults = new FilterResults();
                
                try
                {
                    filterResults.values = null;
                    filterResults.count = 0;
                    
                    // The constraint plays no part in this query, so every filter run yields the
                    // same list for the same stored categories.
                    MyDataStore dsr = AppUtil.getSysDataDb().getLearnCategories("CUSTOM", null);
                    MyVector newV = new MyVector();
                    
                    for (int i = 0; i < dsr.getRowCount(); i++)
                    {
                        String s = dsr.getStringValueAt(i, "folder_name");
                        if (!MyUtil.isEmpty(s))
                            newV.addUnique(s);
                    }
                    
                    // The results hold the new list, which publishResults assigns to hintV on the UI thread.
                    // If the query throws, count stays 0.
                    filterResults.values = newV;
                    filterResults.count = newV.size();
                        
                }
                catch (Throwable e)
                {
                    try
                    {
                        MyUtil.msgError(e);
                    }
                    catch (Throwable e1)
                    {
                    }
                }
                
                return filterResults;
            }
        }
        
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            synchronized ("syncVar")
            {
                try
                {
                    // values is null only when performFiltering threw before assigning the list,
                    // and then the previous hintV is kept. An empty query result still replaces
                    // hintV with an empty list and invalidates the data set.
                    if (results.values != null)
                        hintV = (MyVector) results.values;
                    if (results.count > 0)
                    {
                        notifyDataSetChanged();
                    }
                    else
                    {
                        notifyDataSetInvalidated();
                    }
                }
                catch (Throwable e)
                {
                    try
                    {
                        MyUtil.msgError(e);
                    }
                    catch (Throwable e1)
                    {
                    }
                }
            }
        }
    }
    
}
