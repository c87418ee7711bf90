/*
 * Checks the main screen's bottom tabs. A click on a tab moves the pager and recolors the checked
 * and unchecked tabs. A click on the tab already shown reloads its page. The plan tab's web view
 * must load the plan page with the access token sent as a header.
 */
package com.alrofen.playtrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ToggleButton;

import com.alrofen.playtrip2.api.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The main screen's tabs, tap-again refresh and the plan page. */
public class MainTabsTest extends BackendTest {

    @Test
    public void tabsSwitchPagesAndTappingTheShownTabReloadsIt() throws Exception {
        MainActivity main = mainScreen("102938").get();
        ToggleButton tasks = (ToggleButton) main.findViewById(R.id.task_tab);
        ToggleButton info = (ToggleButton) main.findViewById(R.id.info_tab);
        info.performClick();
        // The info tab is page 3 and the task tab page 0.
        assertEquals(3, main.viewPager.getCurrentItem());
        assertTrue(info.isChecked());
        assertFalse(tasks.isChecked());
        assertEquals(main.getResources().getColor(R.color.app_blue), info.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.text_gray), tasks.getCurrentTextColor());
        tasks.performClick();
        assertEquals(0, main.viewPager.getCurrentItem());
        // The announcement was answered elsewhere; tapping the shown tab again reloads the list.
        Map<Long, String> read = new HashMap<Long, String>();
        // A reply entry for user 1001 under announcement 301 marks it answered on the backend
        // only; the shown list does not change yet.
        read.put(1001L, null);
        this.<Map<Long, Map<Long, String>>>backend("feedback").put(301L, read);
        tasks.performClick();
        // The announcement's action button turns disabled only after the reload that the repeated
        // tap starts.
        await(() -> !TaskJobsTest.action(main, 301).isEnabled());
    }

    @Test
    public void planTabAsksForThePlanPageWithTheAccessToken() throws Exception {
        MainActivity main = mainScreen("102938").get();
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.schedule_view));
        assertEquals(ApiUrls.PLAN_URL, web.getLastLoadedUrl());
        assertEquals(app.getAccessToken(), web.getLastAdditionalHttpHeaders().get("AccessToken"));
    }
}
