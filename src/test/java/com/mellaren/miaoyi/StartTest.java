/*
 * Tests the start screen of MainActivity. The first test launches it and checks that it registers
 * itself in the application's activity list and caches the config and hospital list. It then
 * checks that the quick-booking title is on screen and that each bottom tab, once clicked, leaves
 * exactly one visible fragment of the expected class. The second test checks that one back press
 * only shows the exit toast, while a second press straight after finishes the activity.
 */
package com.mellaren.miaoyi;

import android.widget.RadioButton;

import com.mellaren.miaoyi.ui.activity.MainActivity;

import com.mellaren.miaoyi.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void startsOnQuickBookingAndEachTabOpens() {
        MainActivity main = launch(MainActivity.class, null);
        assertTrue(MyApplication.getInstance().listActivity.contains(main));
        // onResume fetched the config and the hospitals the screens read from the cache
        assertNotNull(SharedPrefUtil.getConfigInfo());
        // Only the first character is checked, so any JSON array passes, including an empty one.
        assertTrue(SharedPrefUtil.getJsonData("allHospital").startsWith("["));
        assertTrue(screen(main), screen(main).contains(main.getString(R.string.fragment_speed_guahao_title)));
        // Tabs and fragments are parallel arrays: clicking tabs[i] must show fragments[i]. The
        // quick-booking tab comes last, which checks that returning to it works after leaving it.
        int[] tabs = {R.id.main_rb_medical_records, R.id.main_rb_medical_baike, R.id.main_rb_my_info, R.id.main_rb_speed_guahao};
        String[] fragments = {"MedicalRecordsFragment", "MedicalBaikeFragment", "MyInfoFragment", "SpeedGuahaoFragment"};
        for (int i = 0; i < tabs.length; i++) {
            RadioButton rb = view(main, tabs[i]);
            rb.performClick();
            settle();
            int visible = 0;
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Null entries in the fragment list are skipped before isVisible is called.
                if (f != null && f.isVisible()) {
                    visible++;
                    assertEquals(fragments[i], f.getClass().getSimpleName());
                }
            }
            // Counting visible fragments catches a tab switch that adds the new fragment without
            // hiding the old one.
            assertEquals(1, visible);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = launch(MainActivity.class, null);
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This press comes at once, well inside the two-second window in the test's name.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
