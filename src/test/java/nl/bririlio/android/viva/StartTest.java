package nl.bririlio.android.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import nl.bririlio.android.viva.common.PrefsHelper;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void splashRegistersAndOpensHomeWithCategories() {
        system.startLauncher();
        system.waitFor("home screen", () -> system.top() instanceof CategorySelectorActivity);

        assertNotNull(PrefsHelper.getUserId(app));
        ListView list = system.top().findViewById(R.id.categorylist);
        // 7 categories and the Forum entry
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Nieuws", ((nl.bririlio.android.viva.category.Category) list.getAdapter().getItem(0)).name);
    }
}
