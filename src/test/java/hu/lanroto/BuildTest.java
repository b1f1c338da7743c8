package hu.lanroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Until the program starts: R, the resources apk and AppBaseTheme as an AppCompat theme with an action bar. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void resourcesAndThemeComeFromTheBuild() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("LanroTo", context.getString(R.string.app_name_enhu));
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(R.style.AppBaseTheme, true);
        TypedValue value = new TypedValue();
        assertTrue(theme.resolveAttribute(androidx.appcompat.R.attr.windowActionBar, value, true));
        assertEquals(TypedValue.TYPE_INT_BOOLEAN, value.type);
        assertTrue(value.data != 0);
    }
}
