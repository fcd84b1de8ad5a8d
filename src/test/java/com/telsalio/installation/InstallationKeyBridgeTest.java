/*
 * Exercises the installation key bridge against the in-memory AndroidKeyStore provider from
 * devicekeystore and a blob file in a temporary folder. copyOrCreateMasterKey returns 33 bytes: a
 * flag byte (1 when the key was just created, 0 when an existing one was read) followed by the 32
 * key bytes, and it writes a 70-byte blob. Failures surface as IllegalStateException whose message
 * is an error code, and deleteMasterKey returns one of the bridge's DELETE_RESULT constants. The
 * provider's keys sit in a static map that install() does not clear, so each test uses its own
 * alias.
 */
package com.telsalio.installation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import devicekeystore.DeviceKeyStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InstallationKeyBridgeTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private String blob;

    @Before
    public void setUp() {
        // A new provider is registered before each test because withoutAKeyStoreNothingIsCreated
        // removes it.
        DeviceKeyStoreProvider.install();
        // The keys folder does not exist yet, so the first create must make it.
        blob = new File(folder.getRoot(), "keys/master.bin").getPath();
    }

    private static String code(Runnable call) {
        // Requires the call to throw IllegalStateException and returns its message, which the
        // bridge uses as the error code.
        return assertThrows(IllegalStateException.class, call::run).getMessage();
    }

    @Test
    public void copyOrCreateCreatesThenReadsBackTheSameKey() throws Exception {
        byte[] first = InstallationKeyBridge.copyOrCreateMasterKey("k1", blob, false);
        assertEquals(33, first.length);
        assertEquals(1, first[0]);
        assertEquals(70, Files.size(new File(blob).toPath()));
        // With the third argument true and both alias and blob present, the key is read back: flag
        // 0 and the same 32 key bytes.
        byte[] second = InstallationKeyBridge.copyOrCreateMasterKey("k1", blob, true);
        assertEquals(0, second[0]);
        assertArrayEquals(Arrays.copyOfRange(first, 1, 33), Arrays.copyOfRange(second, 1, 33));
    }

    @Test
    public void replaceGivesANewKeyThatIsReadBack() {
        byte[] old = InstallationKeyBridge.copyOrCreateMasterKey("k2", blob, false);
        // Replacing marks the result as new (flag 1) with key bytes that differ from the old ones.
        byte[] replaced = InstallationKeyBridge.replaceMasterKey("k2", blob);
        assertEquals(1, replaced[0]);
        assertFalse(Arrays.equals(Arrays.copyOfRange(old, 1, 33), Arrays.copyOfRange(replaced, 1, 33)));
        byte[] read = InstallationKeyBridge.copyOrCreateMasterKey("k2", blob, true);
        assertArrayEquals(Arrays.copyOfRange(replaced, 1, 33), Arrays.copyOfRange(read, 1, 33));
    }

    @Test
    public void deleteRemovesThenFindsNothing() {
        InstallationKeyBridge.copyOrCreateMasterKey("k3", blob, false);
        assertEquals(InstallationKeyBridge.DELETE_RESULT_REMOVED, InstallationKeyBridge.deleteMasterKey("k3", blob));
        assertFalse(new File(blob).exists());
        assertEquals(InstallationKeyBridge.DELETE_RESULT_NOT_FOUND, InstallationKeyBridge.deleteMasterKey("k3", blob));
        // An empty alias gives FAILED rather than NOT_FOUND.
        assertEquals(InstallationKeyBridge.DELETE_RESULT_FAILED, InstallationKeyBridge.deleteMasterKey("", blob));
        // After a delete the key can be created anew.
        assertEquals(1, InstallationKeyBridge.copyOrCreateMasterKey("k3", blob, false)[0]);
    }

    @Test
    public void deleteFailsWhenBlobPathIsNotAFile() throws Exception {
        // A directory at the blob path cannot be deleted as a file, which gives
        // BLOB_DELETE_FAILED.
        new File(blob).mkdirs();
        assertEquals(InstallationKeyBridge.DELETE_RESULT_BLOB_DELETE_FAILED,
            InstallationKeyBridge.deleteMasterKey("k4", blob));
    }

    @Test
    public void mismatchedAliasAndBlobFailClosed() {
        // With true and neither alias nor blob present, the bridge refuses instead of creating.
        assertEquals("KEY_STATE_INCONSISTENT",
            code(() -> InstallationKeyBridge.copyOrCreateMasterKey("k5", blob, true)));
        InstallationKeyBridge.copyOrCreateMasterKey("k5", blob, false);
        // The blob is there, but another alias is not.
        assertEquals("KEY_STATE_INCONSISTENT",
            code(() -> InstallationKeyBridge.copyOrCreateMasterKey("k6", blob, false)));
        // A relative blob path is refused with KEY_UNAVAILABLE.
        assertEquals("KEY_UNAVAILABLE",
            code(() -> InstallationKeyBridge.copyOrCreateMasterKey("k7", "relative.bin", false)));
    }

    @Test
    public void corruptOrForeignBlobIsReported() throws Exception {
        InstallationKeyBridge.copyOrCreateMasterKey("k8", blob, false);
        File file = new File(blob);
        byte[] original = Files.readAllBytes(file.toPath());

        byte[] flipped = original.clone();
        // Changing only the last byte is caught as corruption.
        flipped[flipped.length - 1] ^= 1;
        Files.write(file.toPath(), flipped);
        assertEquals("KEY_BLOB_CORRUPT", code(() -> InstallationKeyBridge.copyOrCreateMasterKey("k8", blob, false)));

        byte[] version = original.clone();
        // Byte 4 holds the blob's format version, and 2 is not accepted.
        version[4] = 2;
        Files.write(file.toPath(), version);
        assertEquals("KEY_VERSION_UNSUPPORTED",
            code(() -> InstallationKeyBridge.copyOrCreateMasterKey("k8", blob, false)));

        // A blob one byte short of 70 is also corrupt.
        Files.write(file.toPath(), Arrays.copyOf(original, 69));
        assertEquals("KEY_BLOB_CORRUPT", code(() -> InstallationKeyBridge.copyOrCreateMasterKey("k8", blob, false)));

        // The failed reads removed neither key nor blob, so restoring the bytes reads the key back
        // with flag 0.
        Files.write(file.toPath(), original);
        assertEquals(0, InstallationKeyBridge.copyOrCreateMasterKey("k8", blob, false)[0]);
    }

    @Test
    public void withoutAKeyStoreNothingIsCreated() {
        // Without a provider named AndroidKeyStore, creation fails with KEY_UNAVAILABLE and writes
        // no blob, and delete reports KEYSTORE_EXCEPTION.
        java.security.Security.removeProvider("AndroidKeyStore");
        assertEquals("KEY_UNAVAILABLE", code(() -> InstallationKeyBridge.copyOrCreateMasterKey("k10", blob, false)));
        assertTrue(!new File(blob).exists());
        assertEquals(InstallationKeyBridge.DELETE_RESULT_KEYSTORE_EXCEPTION,
            InstallationKeyBridge.deleteMasterKey("k10", blob));
    }
}
