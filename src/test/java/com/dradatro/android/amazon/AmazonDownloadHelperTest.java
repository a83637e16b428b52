/*
 * Checks AmazonDownloadHelper's download of one bucket object. setUp writes 200 KiB of seeded
 * random bytes as voice-bucket/en/male.zip under a temporary folder. It then points the
 * stubs.s3.dir system property at that folder's root and records every progress value the listener
 * reports. Each test fixes the free space the StatFs shadow reports for external storage and
 * downloads en/male.zip. One test expects the bytes and rising progress, the other a refusal.
 */
package com.dradatro.android.amazon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.os.Environment;

import com.dradatro.android.amazon.download.NoOpDownloadListener;
import com.dradatro.android.interfaces.DownloadFile;
import com.dradatro.android.interfaces.NotEnoughDiskSpaceException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AmazonDownloadHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] content = new byte[200 * 1024];
    private final List<Integer> progress = new ArrayList<Integer>();
    private AmazonDownloadHelper helper;

    @Before
    public void setUp() throws Exception {
        // Seed 1 yields the same bytes on every run, so a failure repeats.
        new Random(1).nextBytes(content);
        File bucket = folder.newFolder("voice-bucket", "en");
        FileOutputStream out = new FileOutputStream(new File(bucket, "male.zip"));
        out.write(content);
        out.close();
        System.setProperty("stubs.s3.dir", folder.getRoot().getPath());

        helper = new AmazonDownloadHelper();
        helper.setAuthValues("key", "secret", "voice-bucket");
        helper.setCallbacks(new NoOpDownloadListener() {
            @Override
            public void onProgressChanged(DownloadFile downloadFile) {
                // JUnit makes a new test instance per method, so this list starts empty in each
                // test.
                progress.add(downloadFile.getDownloadProgress());
            }
        });
    }

    @After
    public void tearDown() {
        // Cleared so the property doesn't leak into tests run later in the same JVM.
        System.clearProperty("stubs.s3.dir");
    }

    /** The object is written to the target file, with rising progress reported up to 100. */
    @Test
    public void downloadsObjectReportingProgress() throws Exception {
        // 100000 blocks of free space, far beyond what the 200 KiB object needs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File target = new File(folder.getRoot(), "male.zip");

        helper.download(target, new DownloadFile(Uri.parse("en/male.zip")));

        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        // The last report must be exactly 100, and the loop requires each value strictly above the
        // one before, so a repeated percentage fails too.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
    }

    /** Free space must cover 3.1 times the object plus 10 MiB, else nothing is downloaded. */
    @Test
    public void refusesDownloadWithoutSpaceForThreeTimesTheObjectAndReserve() throws Exception {
        // 204800 bytes times 3.1 is 634880, plus 10485760 gives 11120640 bytes.
        long needed = (long) (content.length * 3.1) + 10485760L;
        // Integer division rounds down, and the minus one leaves the reported space at least one
        // whole block short of the need.
        int blocks = (int) (needed / ShadowStatFs.BLOCK_SIZE) - 1;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
        File target = new File(folder.getRoot(), "male.zip");

        try {
            helper.download(target, new DownloadFile(Uri.parse("en/male.zip")));
            fail();
        } catch (NotEnoughDiskSpaceException expected) {
        }
        // The refusal has to come before the target file is created and before any progress is
        // reported.
        assertEquals(false, target.exists());
        assertEquals(0, progress.size());
    }
}
