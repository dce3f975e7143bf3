package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.Screens;
import com.master.booster.apptask.DisplayUtils;
import com.master.booster.prefs.PreferenceStore;
import com.master.booster.view.CircleScaleAnim;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The home screen's junk figure and animations, its drawer, its Tools and Me tabs (ToolsFragment, MeFragment), and
 * About.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeMenusTest {

    private ActivityController<MainActivity> home;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
        // the home page animates without end: frames run only when the test moves the clock
        ShadowChoreographer.setPaused(true);
        // in use for the third day; 15 kB saved
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.setCnPrivacyAgreeable(true);
        prefs.setFirstStartTime(System.currentTimeMillis() - (2 * 24 + 1) * 3600 * 1000L);
        prefs.setSaveSpace(15 << 10);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        Screens.frames(main, 100);
    }

    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " is not a page");
    }

    private String opens(View parent, int row) {
        parent.findViewById(row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.toUri(0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void homeFigureIsSizedInDpAndACircleScaleAnimDrawsOverIt() throws Exception {
        // shown as a half, a third or a quarter: 45.0, 30.0 or 22.5 (MB)
        PreferenceStore.getInstance().setJunkSize(90L << 20);
        main.findViewById(R.id.drawer_menu).performClick();
        ((ViewGroup) main.findViewById(R.id.layout)).addView(new CircleScaleAnim(main, null));
        Screens.frames(main, 2500);
        TextView figure = main.findViewById(R.id.cleaned);
        assertEquals(4, figure.getText().length());
        assertEquals(DisplayUtils.dpToPx(main, 18), figure.getTextSize(), 0.5f);
    }

    @Test
    public void homeAnimationsDoNotPileUpAndEndWithTheScreenAlsoWhenLeftDuringTheCleanedFigure() throws Exception {
        Screens.frames(main, 2500);
        int running = AnimationHandler.getAnimationCount();
        main.findViewById(R.id.drawer_menu).performClick();
        main.findViewById(R.id.drawer_menu).performClick();
        Screens.frames(main, 2500);
        assertEquals(running, AnimationHandler.getAnimationCount());

        // just cleaned: the user leaves while the figure still counts
        PreferenceStore.getInstance().setLastCleanedTime(System.currentTimeMillis());
        main.findViewById(R.id.drawer_menu).performClick();
        Screens.frames(main, 500);
        home.pause().stop().destroy();
        Screens.idle(2000);
        assertEquals(0, AnimationHandler.getAnimationCount());
    }

    @Test
    public void feedbackWithoutAMailAppLeavesTheAppRunning() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.drawer_content).findViewById(R.id.feedback_btn).performClick();
        main.findViewById(R.id.me_btn).performClick();
        Screens.frames(main, 500);
        page(MeFragment.class).findViewById(R.id.feedback_btn).performClick();
        assertFalse(main.isFinishing());
    }

    @Test
    public void mePageShowsDaysAndSavedSpaceAndItsRowsOpenTheirScreens() throws Exception {
        main.findViewById(R.id.me_btn).performClick();
        Screens.frames(main, 500);
        Screens.save(main.getWindow().getDecorView(), "me-page");
        View me = page(MeFragment.class);
        assertEquals("Thanks for being with us for 3 days", text(me, R.id.being_with_us_for_days));
        assertEquals("We have helped you save 15.0KB", text(me, R.id.we_have_helped_save_space));
        assertEquals(MyDeviceStatusActivity.class.getName(), opens(me, R.id.my_device_status));
        assertEquals(MenuActivity.class.getName(), opens(me, R.id.setting_btn));
        assertEquals(AboutActivity.class.getName(), opens(me, R.id.about_btn));
        me.findViewById(R.id.feedback_btn).performClick();
        assertFeedbackMail(shadowOf(main).getNextStartedActivity());
        me.findViewById(R.id.share_btn).performClick();
        assertShareChooser(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void toolsTabOpensTheAppManagerAndTheNotificationCleaner() throws Exception {
        main.findViewById(R.id.tools_btn).performClick();
        Screens.frames(main, 500);
        View tools = page(ToolsFragment.class);
        assertEquals(AppManagerActivity.class.getName(), opens(tools, R.id.app_manager_btn));
        assertEquals(NotificationManagerActivity.class.getName(), opens(tools, R.id.notification_clean_btn));
    }

    @Test
    public void drawerRowsOpenTheirScreensAndAboutShowsVersionAndPolicyLinks() throws Exception {
        View drawer = main.findViewById(R.id.drawer_content);
        assertEquals("3 days", text(drawer, R.id.optimize_time));
        assertEquals("15.0KB", text(drawer, R.id.free_trash));
        assertEquals(MyDeviceStatusActivity.class.getName(), opens(drawer, R.id.my_device_status));
        assertEquals(ToolsActivity.class.getName(), opens(drawer, R.id.tools1_btn));
        assertEquals(MenuActivity.class.getName(), opens(drawer, R.id.setting_btn));
        drawer.findViewById(R.id.feedback_btn).performClick();
        assertFeedbackMail(shadowOf(main).getNextStartedActivity());
        drawer.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertShareChooser(chooser);
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        drawer.findViewById(R.id.about_btn).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        Screens.frames(aboutScreen, 100);
        Screens.save(aboutScreen.getWindow().getDecorView(), "about");
        assertEquals("v1.0", text(aboutScreen.getWindow().getDecorView(), R.id.about_version));
        TextView links = aboutScreen.findViewById(R.id.privacy_policy_terms_of_service);
        Spanned spanned = (Spanned) links.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (ClickableSpan link : spans) {
            link.onClick(links);
            Intent view = shadowOf(aboutScreen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            String title = spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().trim();
            assertEquals(title, aboutScreen.getString(title.startsWith("Privacy") ? R.string.pp : R.string.tos),
                    view.getDataString());
        }
        aboutScreen.findViewById(R.id.about_back_button).performClick();
        assertTrue(aboutScreen.isFinishing());
    }

    private static void assertFeedbackMail(Intent mail) {
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
    }

    private void assertShareChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + main.getPackageName()));
    }
}
