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

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import hu.lanroto.R;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

/**
 * Adapter over hintV. The filter replaces hintV with search hits that also depend on the English
 * and Hungarian fields.
 */
public class MyCategorySearchHintAdapter extends BaseAdapter implements Filterable {

	public  MyVector	hintV = new MyVector();
	private Context		context;
	
	private AppCompatMultiAutoCompleteTextView 	enEditText;
	private AppCompatMultiAutoCompleteTextView 	huEditText;

	public boolean isEnabledHintDropDown = true;
	
	boolean				isSearchEnglish = true;
	
	public MyCategorySearchHintAdapter(Context context, boolean isSearchEnglish, AppCompatMultiAutoCompleteTextView enEditText, AppCompatMultiAutoCompleteTextView huEditText) {
		this.context = context;
		this.enEditText = enEditText;
		this.huEditText = huEditText;
		this.isSearchEnglish = isSearchEnglish;
	}

	// View getView(int position, View convertView, ViewGroup parent)  // Get a View that displays the data at the specified position in the data set.
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every method locks on the literal "syncVar". String literals are interned, so all
		// instances share this one lock. hintV itself is swapped only on the UI thread, in
		// publishResults.
		synchronized ("syncVar") {
			LinearLayout view = null;
			try {
				view = (LinearLayout) convertView;
				if (view==null) {
					view = SpecUtil.loadLayoutFromXML(R.layout.layout_category_edit_item_autocomplete);
					TextView hintCompletionTextView = (TextView) view.findViewById(R.id.hintCompletionTextView);
					hintCompletionTextView.setPadding(2, SpecUtil.dpToPx(10), 2, SpecUtil.dpToPx(10));
					hintCompletionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)(4 + SpecUtil.getIconFontSize()));
				}
				TextView hintCompletionTextView = (TextView) view.findViewById(R.id.hintCompletionTextView);
				// Out-of-range positions leave a recycled row showing its old text.
				if (position!=-1 && position <= hintV.size()-1) 
					hintCompletionTextView.setText((String)hintV.get(position));
			} catch (Throwable t) { 
				// Errors are shown to the user. A failure while showing them is dropped, so a view
				// (possibly null) is still returned.
				try { MyUtil.msgError(t); } catch (Throwable t2) {}
			}
			return view;
		}
	}

	// getCount()  // How many items are in the data set represented by this Adapter. 
	@Override
	public int getCount() {
		synchronized ("syncVar") {
			if (hintV!=null)
				return hintV.size();
			else
				return 0;
		}
	}

	// getItem(int position)  // Get the data item associated with the specified position in the data set.
	@Override
	public Object getItem(int position)  {
		synchronized ("syncVar") {
			try {
				if (position!=-1 && position <= hintV.size()-1) 
					return hintV.get(position);
			} catch (Throwable t) { 
				try { MyUtil.msgError(t); } catch (Throwable t2) {}
			}		
			return null;
		}
	}

	// getItemId(int position)  // Get the row id associated with the specified position in the list.
	@Override
	public long getItemId(int position)  {
		synchronized ("syncVar") {
			// The row id is just the position.
			return position;
		}
	}

	// Filter getFilter()  //  A filter constrains data with a filtering pattern  // Constrain sequence and returns the result.
	@Override
	public Filter getFilter() {
		synchronized ("syncVar") {
			try {
				// One filter is created lazily and reused for all later calls.
				if (myFilter==null) 
					myFilter = new MyCategorySearchFilter();
			} catch (Throwable t) { 
				try { MyUtil.msgError(t); } catch (Throwable t2) {}
			}		
			return myFilter;
		}
	}


	// search func //
	private  MyCategorySearchFilter myFilter;

	private class MyCategorySearchFilter extends Filter {

		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint)  { // Filters are expected to implement this method to provide filtering of data.     // Thread class: INVOKED ON AN ARBITRARY WORKER THREAD
			synchronized ("syncVar") {
				FilterResults filterResults = new FilterResults();
				try {
					// Starting from count 0 means a failed search is published as an empty result.
					filterResults.values = null;
					filterResults.count = 0;
					String searchStr = (String) constraint;

					// A missing English or Hungarian field counts as an empty string.
					String englishStr="", hungarianStr="";
					if (enEditText != null)
						englishStr = enEditText.getText().toString();
					if (huEditText != null)
						hungarianStr = huEditText.getText().toString();

					// The hits are handed to publishResults, which replaces hintV on the UI
					// thread.
					MyVector hitV = MyLearnUtil.getSearchHitV(searchStr, isSearchEnglish, englishStr, hungarianStr);

					filterResults.values = hitV;
					filterResults.count = hitV.size();
				} catch (Throwable t) { 
					try { MyUtil.msgError(t); } catch (Throwable t2) {}
				}		
				return filterResults;
			}
		}
      
           
        // filterResults  The results of the filtering operation // publishResults(CharSequence constraint, FilterResults results) // Publish the results of the filtering operation to the UI
		@Override
		protected void publishResults(CharSequence constraint, FilterResults filterResults) { // Thread class: INVOKED ON THE UI THREAD
			synchronized ("syncVar") {
				try {
					if (filterResults.values != null)
						hintV = (MyVector) filterResults.values;
					// An empty result is reported as invalidated rather than as a changed, empty
					// list.
					if (filterResults.count>0) {
						MyCategorySearchHintAdapter.this.notifyDataSetChanged();
					}
					else {	
						MyCategorySearchHintAdapter.this.notifyDataSetInvalidated();
					}
				} catch (Throwable t) { 
					try { MyUtil.msgError(t); } catch (Throwable t2) {}
				}		
			}
		}
	}


}
