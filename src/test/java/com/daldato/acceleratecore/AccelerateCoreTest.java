package com.daldato.acceleratecore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.daldato.acceleratecore.base.contract.ServiceLocator;
import com.daldato.acceleratecore.logic.clean.api.CleanResult;
import com.daldato.acceleratecore.logic.clean.api.CleanService;
import com.daldato.acceleratecore.logic.storage.api.StorageItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AccelerateCoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    @Test
    public void locatedCleanServiceMeasuresListsAndDeletes() throws IOException {
        File root = tmp.newFolder("root");
        file(root, "a.log", 10);
        File sub = new File(root, "sub");
        File keep = file(sub, "b.txt", 20);
        File drop = file(sub, "c.log", 30);
        file(new File(sub, "deep"), "d.log", 40);

        ServiceLocator locator = AccelerateCore.getInstance();
        CleanService service = (CleanService) locator.locate(CleanService.class);

        CleanResult all = service.clean(root.getAbsolutePath(), 4);
        assertEquals(4, all.getCleanedBytes());
        assertEquals(100, all.getTotalBytes());
        CleanResult top = service.clean(root.getAbsolutePath(), 2);
        assertEquals(1, top.getCleanedBytes());
        assertEquals(10, top.getTotalBytes());

        assertArrayEquals(new String[] {"sub"}, service.getPaths(root.getAbsolutePath(), 1).getFilePaths());

        assertTrue(service.matches(sub.getAbsolutePath(), ".log"));
        assertTrue(keep.exists());
        assertFalse(drop.exists());
        assertTrue(service.matches(root.getAbsolutePath(), null));
        assertFalse(root.exists());
    }

    @Test
    public void groupsAreSharedAndPlainComponentsAreNew() {
        ServiceLocator locator = AccelerateCore.getInstance();
        assertSame(locator.locate(CleanService.class), locator.locate(CleanService.class));
        assertNotSame(locator.locate(CleanResult.class), locator.locate(CleanResult.class));
        assertNotSame(locator.locate(StorageItem.class), locator.locate(StorageItem.class));
    }
}
