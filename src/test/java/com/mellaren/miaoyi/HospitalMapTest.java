/*
 * Drives the hospital map screen the way a user reaches it: main screen, a common department, a
 * doctor's detail, then its address row. It checks the route mode buttons, the navigation intent
 * each mode hands on, and what happens when no current location is set. openMap builds the path
 * that each test starts from. navigation taps the guide button and reads the ACTION_VIEW intent
 * that leaves the app. The location comes from system properties set by locateNearChaoyang, so
 * clearLocation removes them after every test.
 */
package com.mellaren.miaoyi;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.mellaren.miaoyi.ui.activity.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static com.mellaren.miaoyi.BookingTest.doctorRow;
import static com.mellaren.miaoyi.BookingTest.locateNearChaoyang;
import static com.mellaren.miaoyi.BookingTest.openCommonDept;
import static com.mellaren.miaoyi.BookingTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The hospital on a map: routes by car, bus and foot from the Baidu stand-in, and the hand-on to navigation. */
public class HospitalMapTest extends AppTest {

    @After
    public void clearLocation() {
        // Both properties are cleared after each test so that withoutALocationNoRouteIsFound never
        // sees a location left behind by another test.
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    /** The map of 朝阳人民医院, opened from its doctor's detail. */
    static HospitalMapActivity2 openMap() {
        MainActivity main = launch(MainActivity.class, null);
        GuahaoChooseDoctorActivity doctors = openCommonDept(main, 0);
        // Doctor 107 is the one whose hospital is 朝阳人民医院. The click goes to the about-doctor image
        // on its row, not to the row itself.
        doctorRow(doctors, 107).findViewById(R.id.choose_doctor_img_aboutDoctor).performClick();
        DoctorDetailActivity detail = next(doctors, DoctorDetailActivity.class);
        later();
        click(detail, R.id.doctor_detail_ll_hospitalAddress);
        HospitalMapActivity2 map = next(detail, HospitalMapActivity2.class);
        later();
        return map;
    }

    static String navigation(HospitalMapActivity2 map) {
        view(map, R.id.tv_guide).performClick();
        Intent i = started(map);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void routesByCarBusAndFootHandOnToNavigation() {
        locateNearChaoyang();
        HospitalMapActivity2 map = openMap();
        // driving first: the hospital's bubble, with navigation
        assertEquals("朝阳人民医院", text(map, R.id.tv_hospital));
        // The origin is the location set by locateNearChaoyang and the destination is the
        // hospital's coordinates. Driving is the mode active when the map opens.
        assertEquals("baidumap://map/direction?origin=39.9215,116.4555&destination=39.921,116.456&mode=driving", navigation(map));

        // transit and walking offer navigation only with the Baidu map app installed
        click(map, R.id.iv_bus);
        later();
        assertEquals(View.GONE, view(map, R.id.tv_guide).getVisibility());
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // The package manager shadow registers the map app by package name alone, which is enough
        // to make the guide button appear in walking mode.
        Shadows.shadowOf(map.getPackageManager()).installPackage(baidu);
        click(map, R.id.iv_foot);
        later();
        assertEquals(View.VISIBLE, view(map, R.id.tv_guide).getVisibility());
        assertEquals("baidumap://map/direction?origin=39.9215,116.4555&destination=39.921,116.456&mode=walking", navigation(map));
        click(map, R.id.iv_bus);
        later();
        // Transit names the destination by the URI-encoded hospital name instead of coordinates,
        // so only the end of the URI is compared.
        assertTrue(navigation(map).endsWith("destination=" + android.net.Uri.encode("朝阳人民医院") + "&mode=transit"));

        // a tap on the map closes the bubble; 其他地图 searches the name in another map app
        click(map, R.id.mapview);
        assertNull(map.findViewById(R.id.tv_hospital));
        click(map, R.id.tv_otherMap);
        // The geo URI with 0,0 and a q query lets whichever map app handles it search for the
        // encoded name.
        assertEquals("geo:0,0?q=" + android.net.Uri.encode("朝阳人民医院"), started(map).getDataString());
    }

    @Test
    public void withoutALocationNoRouteIsFound() {
        HospitalMapActivity2 map = openMap();
        // With no location set, route search already fails when the map opens, so no hospital
        // bubble is shown. Switching to walking tries again and fails the same way.
        assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
        assertNull(map.findViewById(R.id.tv_hospital));
        click(map, R.id.iv_foot);
        later();
        assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
    }
}
