package hu.lanroto;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFilter;

/**
 * The host's Filter as on a device: Robolectric hands the text typed into an auto-complete field to
 * performFiltering as it is, a device hands over its String.
 */
@Implements(Filter.class)
public class ShadowDeviceFilter extends ShadowFilter {

    @Implementation
    @Override
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        super.filter((constraint == null) ? null : constraint.toString(), listener);
    }
}
