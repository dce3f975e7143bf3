package com.master.booster;

import static com.master.booster.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Before
    public void pauseFrames() throws Exception {
        Screens.newProcess();
        // the home page animates without end: frames run only when a test moves the clock
        ShadowChoreographer.setPaused(true);
    }


    @Test
    public void firstRunAsksConsentAndAgreeOpensHomeWithItsTabs() throws Exception {
        Activity splash = Screens.launch().get();
        idle(100);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        Screens.save(consent.getWindow().getDecorView(), "consent");

        consent.findViewById(R.id.agree_btn).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(500);
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_content);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.junk_clean_btn).isShown());
        assertTrue(main.findViewById(R.id.boost_button).isShown());
        Screens.save(main.getWindow().getDecorView(), "home");

        main.findViewById(R.id.tools_btn).performClick();
        idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.app_manager_btn).isShown());
        Screens.save(main.getWindow().getDecorView(), "tools");

        main.findViewById(R.id.me_btn).performClick();
        idle(500);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.my_device_status).isShown());
        Screens.save(main.getWindow().getDecorView(), "me");
    }

    @Test
    public void consentTitlesOpenTheirOwnPages() throws Exception {
        Activity splash = Screens.launch().get();
        TextView description = ShadowDialog.getLatestDialog().findViewById(R.id.description);
        Spanned text = (Spanned) description.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(description);
            String title = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            assertEquals(title, splash.getString(title.equals("《服务条款》") ? R.string.tos : R.string.pp),
                    shadowOf(splash).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void notUsedClosesTheApp() throws Exception {
        Activity splash = Screens.launch().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.not_used_btn).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
