/*
 * Robolectric tests that check Commons.deleteExpireFiles deletes share-cache files more than a day
 * old only after write-storage permission is granted, and that Commons.md5 returns lowercase hex,
 * or empty for empty input. The helper places backdated files in Commons.SHARE_CACHE_PATH.
 */
package com.galvaren.yykl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CommonsTest {

  /**
   * Creates parent directories first so createNewFile can succeed, then backdates the modification
   * time by age milliseconds.
   */
  private static File cached(String name, long age) throws Exception {
    final File file = new File(Commons.SHARE_CACHE_PATH, name);
    file.getParentFile().mkdirs();
    file.createNewFile();
    file.setLastModified(System.currentTimeMillis() - age);
    return file;
  }

  @Test
  public void deleteExpireFilesRemovesOnlyFilesOverADayOldAndOnlyWithThePermission() throws Exception {
    final Application application = RuntimeEnvironment.getApplication();
    // The files are 25 and 23 hours old, one on each side of the one-day cutoff.
    final File old = cached("old.png", 25 * 3600 * 1000L);
    final File recent = cached("recent.png", 23 * 3600 * 1000L);

    // With no permission granted yet, this call must leave even the expired file in place.
    Commons.deleteExpireFiles(application);
    assertTrue(old.exists());

    shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Commons.deleteExpireFiles(application);
    assertFalse(old.exists());
    assertTrue(recent.exists());
  }

  @Test
  public void md5GivesEmptyForEmptyAndTheLowercaseHexDigest() {
    assertEquals("", Commons.md5(""));
    // The expected value is the standard MD5 test vector for "abc".
    assertEquals("900150983cd24fb0d6963f7d28e17f72", Commons.md5("abc"));
  }
}
