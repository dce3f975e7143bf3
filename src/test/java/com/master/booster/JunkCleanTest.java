package com.master.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.SizeFormatter;
import com.master.booster.clean.ImageScanner;
import com.master.booster.clean.QuickTrashHandler;
import com.master.booster.clean.ScanCallback;
import com.master.booster.clean.TrashHandler;
import com.master.booster.clean.TrashHandlerFactory;
import com.master.booster.clean.model.AppTrashItem;
import com.master.booster.clean.model.BaseCleanItem;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.trash.TrashStore;
import com.master.booster.prefs.PreferenceStore;
import com.master.booster.prefs2.AppUsageTracker;
import com.master.booster.ui.CleanActivity;
import com.master.booster.ui.MainActivity;
import com.master.booster.ui.trash.TrashGroup;
import com.master.booster.ui.trash.TrashNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Junk clean (issue 4): the scan of external storage, apps' memory and caches, the list, the clean, the result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Host.Processes.class})
public class JunkCleanTest {

    /** The media provider's file table, answering the APK scan from the files on external storage. */
    public static class MediaFiles extends ContentProvider {
        static CountDownLatch slow = new CountDownLatch(0);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            try {
                slow.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // the APK scan asks the file table by suffix, the image scan the images (and their thumbnails: none)
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getPath().contains("thumbnails")) {
                addFiles(Environment.getExternalStorageDirectory(), args == null ? ".jpg" : args[0], cursor);
            }
            return cursor;
        }

        private static void addFiles(File dir, String suffix, MatrixCursor cursor) {
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    addFiles(f, suffix, cursor);
                } else if (f.getName().endsWith(suffix)) {
                    cursor.newRow().add("_data", f.getAbsolutePath()).add("_size", f.length());
                }
            }
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private File root;
    private int nextPid = 2000;
    private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Screens.newProcess();
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        file("Music/song.mp3", 100);
        StorageManager sm = (StorageManager) Host.context().getSystemService(Context.STORAGE_SERVICE);
        ((ShadowStorageManager) Shadow.extract(sm)).addStorageVolume(new StorageVolumeBuilder("primary", root,
                "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        MediaFiles.slow = new CountDownLatch(0);
        Host.Processes.pssByPid.clear();
        Host.Processes.killed.clear();
    }

    private File file(String path, int bytes) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
        return f;
    }

    /** An installed app running in one process, with its memory (PSS in KB) and its cache bytes. */
    private void runApp(String pkg, String label, int pssKb, long cacheBytes) throws Exception {
        ActivityManager.RunningAppProcessInfo p =
                new ActivityManager.RunningAppProcessInfo(pkg, nextPid++, new String[]{pkg});
        p.uid = Host.installApp(pkg, label).uid;
        processes.add(p);
        Host.Processes.pssByPid.put(p.pid, pssKb);
        ActivityManager am = (ActivityManager) Host.context().getSystemService(Context.ACTIVITY_SERVICE);
        ((ShadowActivityManager) Shadow.extract(am)).setProcesses(processes);
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "cacheBytes", cacheBytes);
        StorageStatsManager ssm = (StorageStatsManager) Host.context().getSystemService(Context.STORAGE_STATS_SERVICE);
        ((ShadowStorageStatsManager) Shadow.extract(ssm)).addStorageStats(StorageManager.UUID_DEFAULT, pkg,
                Process.myUserHandle(), stats);
    }

    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets the scan threads run until the screen leaves its scanning state. */
    private static void waitForList(Activity clean) throws InterruptedException {
        Host.waitFor(() -> clean.findViewById(R.id.lottie_layout).getVisibility() == View.GONE);
        Thread.sleep(300);
        idle(2000);
    }

    /** What the list shows: "group size" and, per child, "  title size [x]". */
    private static List<String> rows(ExpandableListView list) {
        List<String> rows = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            TrashGroup group = (TrashGroup) adapter.getGroup(g);
            rows.add(group.getTitle() + " " + group.getSize());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                TrashNode child = (TrashNode) adapter.getChild(g, c);
                rows.add("  " + child.getTitle() + " " + child.getSize() + (child.isChecked() ? " [x]" : " [ ]"));
            }
        }
        return rows;
    }

    /** The check box of the list's row at a flat position, scrolled into view. */
    private static CheckBox box(ExpandableListView list, int position, int id) {
        list.setSelection(position);
        idle(500);
        return (CheckBox) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void homeJunkButtonScansListsCleansAndShowsTheResult() throws Exception {
        runApp("com.tencent.mm", "WeChat", 40000, 3000000);
        runApp("com.example.notes", "Notes", 30000, 2000000);
        PreferenceStore.getInstance().setJunkCleanWhiteList(new HashSet<>(Collections.singletonList("com.example.notes")));
        File xlog = file("tencent/MicroMsg/xlog/1.xlog", 5000);
        File telegram = file("Telegram/Telegram Images/a.jpg", 7000);
        File uc = file("UCDownloads/video/b.mp4", 9000);
        Host.installApp("com.whatsapp", "WhatsApp");
        File shared = file("WhatsApp/.Shared/s.jpg", 2000);
        File sent = file("WhatsApp/Media/WhatsApp Images/Sent/t.jpg", 4000);
        File brokenApk = file("Download/old.apk", 11000);
        File wechatApk = file("Download/wechat.apk", 13000);
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.tencent.mm";
        archive.applicationInfo = Host.context().getPackageManager().getApplicationInfo("com.tencent.mm", 0);
        shadowOf(Host.context().getPackageManager()).setPackageArchiveInfo(wechatApk.getAbsolutePath(), archive);

        // the home page's quick scan
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View homePage = home.get().getWindow().getDecorView();
        idle(500);
        // the figure counts up while the scan finds more; it is read once it has stayed the same for a while
        for (int same = 0; same < 3; ) {
            String before = text(homePage, R.id.cleaned);
            Thread.sleep(300);
            idle(2500);
            same = before.equals(text(homePage, R.id.cleaned)) && !before.equals("0") ? same + 1 : 0;
        }
        String homeFigure = text(homePage, R.id.cleaned) + text(homePage, R.id.used_tv);
        Screens.save(homePage, "junk-home-before");

        homePage.findViewById(R.id.junk_clean_btn).performClick();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();
        ActivityController<CleanActivity> screen = Robolectric.buildActivity(CleanActivity.class, started).setup();
        CleanActivity clean = screen.get();
        View page = clean.getWindow().getDecorView();
        waitForList(clean);
        ExpandableListView list = (ExpandableListView) clean.findViewById(R.id.expandablaListView);
        assertEquals(Arrays.asList(
                "Memory 40960000", "  WeChat 40960000 [x]",
                "App trash 27000", "  UC Browser 9000 [x]", "  Telegram 7000 [ ]", "  WhatsApp 6000 [ ]",
                "  WeChat 5000 [x]",
                "System cache 3000000", "  WeChat 3000000 [x]",
                "Useless APKs 24000", "  WeChat 13000 [x]", "  Broken APK 11000 [ ]"), rows(list));
        assertEquals(SizeFormatter.format(40960000 + 27000 + 3000000 + 24000), homeFigure);
        Screens.save(clean.getWindow().getDecorView(), "junk-list");

        // WhatsApp's shared files are selected, its sent copies not: its row and the group show as ticked
        long selected = 40960000 + 9000 + 2000 + 5000 + 3000000 + 13000;
        assertEquals("Clean  " + SizeFormatter.format(selected), text(page, R.id.main_clean_button));
        assertTrue(box(list, 2, R.id.junk_group_check).isChecked() && box(list, 5, R.id.junk_child_check).isChecked());
        // one tap unticks the whole row
        box(list, 5, R.id.junk_child_check).performClick();
        idle(100);
        assertFalse(box(list, 5, R.id.junk_child_check).isChecked());
        assertTrue(box(list, 2, R.id.junk_group_check).isChecked());

        // the user keeps the installed app's APK
        box(list, 10, R.id.junk_child_check).performClick();
        idle(100);
        selected = 40960000 + 9000 + 5000 + 3000000;
        assertEquals("Clean  " + SizeFormatter.format(selected), text(page, R.id.main_clean_button));
        assertEquals(SizeFormatter.format(selected), text(clean.findViewById(R.id.junk_found), R.id.trash_size));

        long savedBefore = PreferenceStore.getInstance().getSaveSpace();
        clean.findViewById(R.id.main_clean_button).performClick();
        idle(1000);
        Screens.save(clean.getWindow().getDecorView(), "junk-cleaning");
        // Lottie moves its frames by the real time
        Host.waitFor(() -> !text(page, R.id.clean_data).isEmpty());
        idle(2000);
        Screens.save(clean.getWindow().getDecorView(), "junk-cleaned");
        assertEquals(SizeFormatter.format(selected), text(page, R.id.clean_data));
        assertFalse(xlog.exists() || uc.exists());
        assertTrue(telegram.exists() && brokenApk.exists() && wechatApk.exists() && shared.exists() && sent.exists());
        assertEquals(Collections.singletonList("com.tencent.mm"), Host.Processes.killed);
        assertEquals(savedBefore + selected, PreferenceStore.getInstance().getSaveSpace());
        assertEquals(1, PreferenceStore.getInstance().getCleanTimes());

        // back to the home page, which shows the clean
        clean.onBackPressed();
        assertTrue(clean.isFinishing());
        screen.pause().stop().destroy();
        // the left screen's circles turn no more
        View circle = clean.findViewById(R.id.circle_1);
        float angle = circle.getRotation();
        home.restart().start().resume();
        idle(3000);
        assertEquals(angle, circle.getRotation(), 0f);
        assertEquals(home.get().getString(R.string.cleaned_1), text(homePage, R.id.cleaned));
        Screens.save(homePage, "junk-home-after");
    }

    @Test
    public void nothingFoundSaysSoAndOkGoesBackToTheRefreshedHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceStore.getInstance().setJunkSize(30000000);
        // the "junk found" notification's action
        Intent action = new Intent(Host.context().getPackageName() + ".BOOST_CLEAN").setClass(Host.context(), MainActivity.class);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, action).setup();
        View homePage = home.get().getWindow().getDecorView();
        idle(3000);
        assertFalse(text(homePage, R.id.cleaned).equals("0"));
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(CleanActivity.class.getName(), started.getComponent().getClassName());
        home.pause().stop();
        ActivityController<CleanActivity> screen = Robolectric.buildActivity(CleanActivity.class, started).setup();
        CleanActivity clean = screen.get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(clean).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clean.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0, 0});
        waitForList(clean);
        View page = clean.getWindow().getDecorView();
        Screens.save(page, "junk-nothing-found");
        assertTrue(page.findViewById(R.id.no_trash_content).isShown());
        Button ok = (Button) page.findViewById(R.id.main_clean_button);
        assertEquals(clean.getString(R.string.ok), ok.getText().toString());
        assertTrue(ok.isEnabled());

        ok.performClick();
        assertTrue(clean.isFinishing());
        screen.pause().stop().destroy();
        home.restart().start().resume();
        Host.waitFor(() -> homePage.findViewById(R.id.cleaned) != null && text(homePage, R.id.cleaned).equals("0"));
        assertEquals("B", text(homePage, R.id.used_tv));
    }

    @Test
    public void backDuringTheScanStopsItAndListsWhatWasFound() throws Exception {
        runApp("com.tencent.mm", "WeChat", 40000, 3000000);
        file("Telegram/Telegram Images/a.jpg", 7000);
        file("tencent/MicroMsg/WebviewCache/w.db", 700000);
        file("Download/old.apk", 11000);
        MediaFiles.slow = new CountDownLatch(1);
        CleanActivity clean = Robolectric.buildActivity(CleanActivity.class).setup().get();
        View page = clean.getWindow().getDecorView();
        ExpandableListView list = (ExpandableListView) clean.findViewById(R.id.expandablaListView);
        // the memory and the app trash are found while the APK scan waits for the media provider
        Host.waitFor(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.junk_group_size).isShown());
        idle(3000);
        Screens.save(page, "junk-scanning");
        assertEquals(SizeFormatter.format(40960000), text(list.getChildAt(0), R.id.junk_group_size));
        assertEquals(SizeFormatter.format(707000), text(list.getChildAt(1), R.id.junk_group_size));
        assertEquals(SizeFormatter.format(40960000 + 707000), text(page, R.id.scanning_trash));

        // Robolectric ends an endless animation after one repeat; on Android the scan's runs until the scan ends
        ((LottieAnimationView) clean.findViewById(R.id.scan_animation)).playAnimation();
        clean.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        MediaFiles.slow.countDown();
        waitForList(clean);
        Thread.sleep(500);
        idle(3000);
        assertEquals(Arrays.asList("Memory 40960000", "  WeChat 40960000 [x]",
                "App trash 707000", "  WeChat 700000 [x]", "  Telegram 7000 [ ]"), rows(list));
        assertEquals("Clean  " + SizeFormatter.format(40960000 + 700000), text(page, R.id.main_clean_button));
    }

    @Test
    public void moreThanAThousandApksAreListed() throws Exception {
        for (int i = 1; i <= 1001; i++) {
            file("Download/old" + i + ".apk", i);
        }
        CleanActivity clean = Robolectric.buildActivity(CleanActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) clean.findViewById(R.id.expandablaListView);
        // the found APKs are listed, their group opened
        Host.waitFor(() -> list.isGroupExpanded(0));
        assertEquals("Useless APKs " + 1001 * 1002 / 2, rows(list).get(0));
        assertEquals(1001, list.getExpandableListAdapter().getChildrenCount(0));
    }

    /** Runs the scan that the screens run; gives per category the app (memory, cache) or the path, [x] = preselected. */
    private Map<FileCategory, List<String>> scan() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        TrashHandler handler = TrashHandlerFactory.getInstance().createHandler(new ScanCallback() {
            public void onScanStart() { }
            public void onFileFound(String path, int progress, long bytes) { }
            public void onFinish() { done.countDown(); }
            public void onCancel() { }
            public void onTypeSize(FileCategory type, long size) { }
        }, false, false);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        Map<FileCategory, List<String>> found = new HashMap<>();
        for (Map.Entry<FileCategory, List<BaseCleanItem>> category : handler.getResult().getItemsByCategory().entrySet()) {
            TreeSet<String> names = new TreeSet<>();
            for (BaseCleanItem item : category.getValue()) {
                String name = item.filePath == null || item.category == FileCategory.APP_CACHE ? item.dataPath
                        : item.filePath.substring(root.getAbsolutePath().length());
                names.add(name + (item.checked ? " [x]" : " [ ]") + (item instanceof AppTrashItem
                        && ((AppTrashItem) item).fileListMode ? " " + item.fileSize : ""));
            }
            found.put(category.getKey(), new ArrayList<>(names));
        }
        return found;
    }

    @Test
    public void leftoverRulesOfTheTrashDatabase() throws Exception {
        Host.installApp("com.tencent.mm", "WeChat");
        Host.installApp("com.uc.browser.en", "UC Browser Mini");
        file("tencent/MicroMsg/xlog/1.xlog", 5000);
        file("tencent/MicroMsg/0123456789abcdef0123456789abcdef/sns/p.jpg", 6000);
        file("tencent/MicroMsg/0123456789abcdef0123456789abcdef/image2/q.jpg", 6000);
        file("Telegram/Telegram Images/a.jpg", 7000);
        file("WhatsApp/Media/WhatsApp Images/Sent/s.jpg", 8000);
        file("UCDownloads/video/.apolloCache/c.tmp", 9000);
        file("BaiduMap/vmp/map.dat", 10000);

        Map<FileCategory, List<String>> found = scan();
        // trash of installed apps: the folders of their rows, and what their patterns match (sns, 6000 bytes)
        assertEquals(Arrays.asList("/tencent/MicroMsg [x] 6000", "/tencent/MicroMsg/xlog [x]"),
                found.get(FileCategory.APP_TRASH_FILE));
        // leftovers of apps that are not installed (none of the UC Browser packages may be installed)
        assertEquals(Arrays.asList("/BaiduMap [x]", "/Telegram [ ]", "/WhatsApp [ ]"),
                found.get(FileCategory.UNINSTALLED_APP));
    }

    @Test
    public void whitelistedAndJustCleanedAppsAreLeftOut() throws Exception {
        runApp("com.example.chat", "Chat", 20000, 1000);
        runApp("com.example.notes", "Notes", 30000, 2000);
        runApp("com.example.game", "Game", 40000, 3000);
        PreferenceStore.getInstance().setJunkCleanWhiteList(new HashSet<>(Collections.singletonList("com.example.notes")));
        AppUsageTracker.setLastCleanedPackages(Host.context(), Collections.singletonList("com.example.game"));
        AppUsageTracker.setLastCleanedTime(Host.context(), System.currentTimeMillis() - 4 * 60 * 1000);

        Map<FileCategory, List<String>> found = scan();
        assertEquals(Arrays.asList("com.example.chat [x]"), found.get(FileCategory.APP_MEM));
        assertEquals(Arrays.asList("com.example.chat [x]", "com.example.game [x]"), found.get(FileCategory.APP_CACHE));

        // five minutes later, and with the whitelist emptied
        PreferenceStore.getInstance().setJunkCleanWhiteList(new HashSet<String>());
        AppUsageTracker.setLastCleanedTime(Host.context(), System.currentTimeMillis() - 6 * 60 * 1000);
        found = scan();
        assertEquals(Arrays.asList("com.example.chat [x]", "com.example.game [x]", "com.example.notes [x]"),
                found.get(FileCategory.APP_MEM));
    }
    @Test
    public void aFailingProgressCallStillEndsTheScanAndCleanedItemsLeaveTheTotal() throws Exception {
        runApp("com.example.chat", "Chat", 20000, 1000);
        Host.installApp("com.example.notes", "Notes");
        final CountDownLatch done = new CountDownLatch(1);
        TrashHandler handler = TrashHandlerFactory.getInstance().createHandler(new ScanCallback() {
            public void onScanStart() { }
            // a listener that fails once, on the progress of one app's cache
            public void onFileFound(String path, int progress, long bytes) {
                if ("Notes".equals(path)) {
                    throw new IllegalStateException(path);
                }
            }
            public void onFinish() { done.countDown(); }
            public void onCancel() { }
            public void onTypeSize(FileCategory type, long size) { }
        }, false, false);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        TrashStore store = handler.getResult();
        assertEquals(20000 * 1024 + 1000, store.getTotalSize());

        // the memory is cleaned: what is left to clean is the cache
        QuickTrashHandler quick = (QuickTrashHandler) handler;
        Host.waitFor(() -> !quick.isScanning());
        quick.clean(null, new ArrayList<>(store.getItems(FileCategory.APP_MEM)));
        assertEquals(1000, store.getTotalSize());
    }

    @Test
    public void deepScanAppliesTheAppRulesWhenTheDatabaseKnowsEveryFolder() throws Exception {
        Host.installApp("com.whatsapp", "WhatsApp");
        file("WhatsApp/Media/WhatsApp Images/Sent/s.jpg", 8000);
        file("BaiduMap/vmp/map.dat", 10000);
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> sizes = Collections.synchronizedList(new ArrayList<String>());
        TrashHandler handler = TrashHandlerFactory.getInstance().createHandler(new ScanCallback() {
            public void onScanStart() { }
            public void onFileFound(String path, int progress, long bytes) { }
            public void onFinish() { done.countDown(); }
            public void onCancel() { }
            public void onTypeSize(FileCategory type, long size) { sizes.add(type + " " + size); }
        }, false, true);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // each category once, the app trash with the sent copies that WhatsApp's rule matches
        assertEquals(Arrays.asList("APK_FILE 0", "APP_CACHE 0", "APP_MEM 0", "APP_TRASH_FILE 8000",
                "UNINSTALLED_APP 10000"), new ArrayList<>(new TreeSet<>(sizes)));
        assertEquals(5, sizes.size());
        assertEquals(8000, handler.getResult().getItems(FileCategory.APP_TRASH_FILE).get(0).fileSize);
    }

    @Test
    public void aStoppedImageScanAddsNothing() throws Exception {
        file("DCIM/Camera/a.jpg", 3000);
        TrashHandler handler = new QuickTrashHandler(Host.context(), new FileCategory[]{FileCategory.IMAGE_FILE}, false);
        final ImageScanner images = new ImageScanner(Host.context(), handler);
        MediaFiles.slow = new CountDownLatch(1);
        Thread scan = new Thread(() -> images.onProgress(100));
        scan.start();
        Host.waitFor(() -> images.isRunning());
        // the user stops the scan while the media provider is being asked
        images.stop();
        MediaFiles.slow.countDown();
        scan.join(10000);
        assertEquals(null, handler.getResult().getItems(FileCategory.IMAGE_FILE));
    }
}
