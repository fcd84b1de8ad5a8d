/*
 * Keeps one 32-byte master key per installation, named by a keystore alias and a blob file path:
 * an AES-256-GCM key generated inside AndroidKeyStore wraps the master key, and the wrapped bytes
 * are stored in the blob file. copyOrCreateMasterKey decrypts the existing blob with the alias's
 * key, or creates both when both are absent. replaceMasterKey generates a fresh pair over whatever
 * was there, and deleteMasterKey removes both and reports a DELETE_RESULT_* code. All three public
 * methods hold the same lock, and the two that return keys give 33 bytes whose first byte is 1
 * only for a newly created key. Failures surface as IllegalStateException whose message is a KEY_*
 * code.
 */
package com.telsalio.installation;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.KeyStoreException;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Generates, stores and copies a 32-byte master key. The master key is encrypted with an
 * AndroidKeyStore AES-GCM wrapping key and persisted as an encrypted blob file.
 */
public final class InstallationKeyBridge {

    private static final String TAG = "TelsaLioInstallationKey";
    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int MASTER_KEY_BYTES = 32;
    /**
     * GCM nonce length the keystore cipher must report. A valid blob holds exactly this many nonce
     * bytes.
     */
    private static final int NONCE_BYTES = 12;
    /**
     * Tag length in bits. The 16-byte tag follows the ciphertext, so a 32-byte key encrypts to 48
     * bytes.
     */
    private static final int TAG_BITS = 128;
    /**
     * Upper bound checked by readBlob before parsing. A well-formed blob is 4 + 6 + 12 + 48 = 70
     * bytes.
     */
    private static final int MAXIMUM_BLOB_BYTES = 128;
    private static final byte FORMAT_VERSION = 1;
    private static final byte[] MAGIC = {'A', 'F', 'I', 'K'};
    /**
     * Bound into every GCM tag. A blob sealed with different associated data fails authentication
     * and is reported as KEY_BLOB_CORRUPT.
     */
    private static final byte[] AAD =
        "TelsaLio.InstallationMasterKey.v1".getBytes(StandardCharsets.UTF_8);
    /**
     * Single lock for create, replace and delete. Calls from different threads therefore never
     * interleave their keystore and file steps.
     */
    private static final Object GATE = new Object();

    /** The alias or the blob existed and was removed. */
    public static final int DELETE_RESULT_REMOVED = 0;
    /** Both the alias and the blob were already absent. */
    public static final int DELETE_RESULT_NOT_FOUND = 1;
    /** The arguments were invalid or the outcome could not be confirmed. */
    public static final int DELETE_RESULT_FAILED = 2;
    /**
     * An Android Keystore operation threw an exception.
     */
    public static final int DELETE_RESULT_KEYSTORE_EXCEPTION = 3;
    /**
     * Android Keystore deleteEntry completed, but the alias is still present afterward.
     */
    public static final int DELETE_RESULT_ALIAS_PERSISTED = 4;
    /**
     * The blob file could not be deleted, or the blob path exists but is not a regular file.
     */
    public static final int DELETE_RESULT_BLOB_DELETE_FAILED = 5;

    private InstallationKeyBridge() {
    }

    /**
     * Returns {@code [createdByte, masterKey[32]]}. If neither alias nor blob exists, it generates
     * and persists a new master key. If only one exists, or if decryption fails, the bridge fails
     * closed.
     */
    public static byte[] copyOrCreateMasterKey(String alias, String blobPath,
                                               boolean revalidationMode) {
        synchronized (GATE) {
            try {
                if (alias == null || alias.length() == 0 || blobPath == null ||
                    blobPath.length() == 0) {
                    throw failure("KEY_UNAVAILABLE");
                }
                File blob = new File(blobPath);
                KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
                keyStore.load(null);
                boolean aliasPresent = keyStore.containsAlias(alias);
                // The alias and a regular blob file must both exist or both be absent. If the
                // alias is present but the blob was removed, this raises KEY_STATE_INCONSISTENT
                // instead of generating a replacement.
                if (aliasPresent != blob.isFile()) {
                    throw failure("KEY_STATE_INCONSISTENT");
                }
                if (!aliasPresent) {
                    if (revalidationMode || blob.exists()) {
                        // Creation is not allowed here, or something else occupies the blob path.
                        throw failure("KEY_STATE_INCONSISTENT");
                    }
                    // Passes false, so writeDurableAtomic refuses to rename over a blob that
                    // appeared after the check above.
                    return createAndPersistMasterKey(keyStore, alias, blob, false);
                }
                // A missing or unreadable key, a malformed blob or a failed tag each throws a
                // KEY_* code before frame runs. decryptBlob zeroes blobBytes, and frame zeroes
                // masterKey.
                SecretKey wrappingKey = copyWrappingKey(keyStore, alias);
                byte[] blobBytes = readBlob(blob);
                byte[] masterKey = decryptBlob(wrappingKey, blobBytes);
                return frame(false, masterKey);
            } catch (IllegalStateException failure) {
                // KEY_* diagnostics are forwarded unchanged.
                throw failure;
            } catch (Exception unknown) {
                // The full exception goes only to the log. The caller sees just the generic code.
                Log.e(TAG, "copyOrCreateMasterKey failed: " + unknown.getClass().getName() + ": " +
                    unknown.getMessage(), unknown);
                throw failure("KEY_UNAVAILABLE");
            }
        }
    }

    /**
     * Returns the wrapping key stored under the alias. An unrecoverable key is mapped through
     * keyStoreFailure; an entry that is not a SecretKey fails with KEY_MATERIAL_MISSING.
     */
    private static SecretKey copyWrappingKey(KeyStore keyStore, String alias) throws Exception {
        final Key key;
        try {
            // A missing alias yields null here, which the instanceof test below turns into
            // KEY_MATERIAL_MISSING. Only UnrecoverableKeyException is mapped here; other
            // exceptions propagate to the public method's generic catch.
            key = keyStore.getKey(alias, null);
        } catch (UnrecoverableKeyException failure) {
            throw keyStoreFailure("getKey", failure);
        }
        if (!(key instanceof SecretKey)) {
            throw failure("KEY_MATERIAL_MISSING");
        }
        return (SecretKey) key;
    }

    /**
     * The wrapping key is generated first, and the alias becomes visible in the keystore at that
     * point. If createWrappingKey itself throws, no rollback runs. Any failure after that deletes
     * the alias again, so no alias is left without its blob.
     */
    private static byte[] createAndPersistMasterKey(
            KeyStore keyStore, String alias, File blob,
            boolean allowExistingBlob) throws Exception {
        SecretKey wrappingKey = createWrappingKey(alias);
        byte[] masterKey = new byte[MASTER_KEY_BYTES];
        // Set only after the blob is durably renamed into place. It is the sole condition that
        // keeps the new alias.
        boolean blobCommitted = false;
        try {
            new SecureRandom().nextBytes(masterKey);
            byte[] encrypted = encryptBlob(wrappingKey, masterKey);
            try {
                writeDurableAtomic(blob, encrypted, allowExistingBlob);
            } finally {
                // The encrypted bytes are zeroed whether the write succeeded or failed.
                Arrays.fill(encrypted, (byte) 0);
            }
            blobCommitted = true;
            // frame copies the key before the finally block below zeroes masterKey.
            return frame(true, masterKey);
        } finally {
            Arrays.fill(masterKey, (byte) 0);
            if (!blobCommitted) {
                // The alias was generated by this call; remove it so no alias remains without
                // its blob.
                deleteCreatedAlias(keyStore, alias);
            }
        }
    }

    private static SecretKey createWrappingKey(String alias) throws Exception {
        // With randomized encryption required, the keystore chooses each nonce. That is why
        // encryptBlob reads it back with getIV instead of supplying one. The key size is 32 * 8 =
        // 256 bits.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
            alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(MASTER_KEY_BYTES * 8)
            .setRandomizedEncryptionRequired(true)
            .setUserAuthenticationRequired(false)
            .build();
        KeyGenerator generator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);
        generator.init(spec);
        return generator.generateKey();
    }

    private static byte[] encryptBlob(SecretKey wrappingKey, byte[] masterKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, wrappingKey);
        cipher.updateAAD(AAD);
        // The nonce comes from the keystore-backed cipher after init. It is checked below to be
        // exactly 12 bytes.
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(masterKey);
        if (iv == null || iv.length != NONCE_BYTES) throw failure("KEY_UNAVAILABLE");
        // Layout: magic, version, nonce length, ciphertext length, nonce, ciphertext.
        ByteBuffer buffer = ByteBuffer.allocate(
            MAGIC.length + 6 + iv.length + encrypted.length);
        buffer.put(MAGIC);
        buffer.put(FORMAT_VERSION);
        buffer.put((byte) iv.length);
        // ByteBuffer writes this length big-endian by default. decryptBlob reads it back the same
        // way.
        buffer.putInt(encrypted.length);
        buffer.put(iv);
        buffer.put(encrypted);
        Arrays.fill(encrypted, (byte) 0);
        return buffer.array();
    }

    /**
     * Parses the layout written by encryptBlob and zeroes the caller's blob array on every exit. A
     * blob too short for a field causes a buffer underflow, which the outer generic catch maps to
     * KEY_BLOB_CORRUPT.
     */
    private static byte[] decryptBlob(SecretKey wrappingKey, byte[] blob) throws Exception {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(blob);
            byte[] magic = new byte[MAGIC.length];
            buffer.get(magic);
            if (!Arrays.equals(magic, MAGIC)) throw failure("KEY_BLOB_CORRUPT");
            byte version = buffer.get();
            if (version != FORMAT_VERSION) throw failure("KEY_VERSION_UNSUPPORTED");
            // Read as unsigned, so a stored byte of 0xFF becomes 255 rather than -1 and fails the
            // check below.
            int nonceBytes = Byte.toUnsignedInt(buffer.get());
            int encryptedBytes = buffer.getInt();
            // Requires a 12-byte nonce, a 32 + 128/8 = 48-byte ciphertext and exactly 60 remaining
            // bytes. Trailing or missing bytes are rejected.
            if (nonceBytes != NONCE_BYTES || encryptedBytes != MASTER_KEY_BYTES + (TAG_BITS / 8) ||
                buffer.remaining() != nonceBytes + encryptedBytes) {
                throw failure("KEY_BLOB_CORRUPT");
            }
            byte[] iv = new byte[nonceBytes];
            byte[] encrypted = new byte[encryptedBytes];
            buffer.get(iv);
            buffer.get(encrypted);
            byte[] masterKey;
            try {
                try {
                    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                    cipher.init(Cipher.DECRYPT_MODE, wrappingKey, new GCMParameterSpec(TAG_BITS, iv));
                    cipher.updateAAD(AAD);
                    masterKey = cipher.doFinal(encrypted);
                } catch (AEADBadTagException failure) {
                    throw failure("KEY_BLOB_CORRUPT");
                } catch (Exception failure) {
                    throw keyStoreFailure("decrypt", failure);
                }
                if (masterKey.length != MASTER_KEY_BYTES) {
                    Arrays.fill(masterKey, (byte) 0);
                    throw failure("KEY_BLOB_CORRUPT");
                }
            } finally {
                Arrays.fill(iv, (byte) 0);
                Arrays.fill(encrypted, (byte) 0);
            }
            return masterKey;
        } catch (IllegalStateException failure) {
            // Rethrown unchanged, so the specific KEY_* codes raised above are not flattened into
            // KEY_BLOB_CORRUPT.
            throw failure;
        } catch (Exception failure) {
            throw failure("KEY_BLOB_CORRUPT");
        } finally {
            Arrays.fill(blob, (byte) 0);
        }
    }

    /** Best-effort rollback of a newly generated wrapping key after a save failure. */
    private static void deleteCreatedAlias(KeyStore keyStore, String alias) {
        try {
            // Any exception is logged and swallowed. The caller's original failure is then the one
            // that propagates.
            keyStore.deleteEntry(alias);
        } catch (Exception rollbackFailure) {
            // The original persistence failure is still rethrown by the caller.
            Log.e(TAG, "rollback of the newly generated alias failed: " +
                rollbackFailure.getClass().getName() + ": " + rollbackFailure.getMessage(),
                rollbackFailure);
        }
    }

    /**
     * Deletes the Android Keystore alias and the encrypted blob for one installation. It re-checks
     * the alias after deletion and returns one of the DELETE_RESULT_* codes.
     */
    public static int deleteMasterKey(String alias, String blobPath) {
        synchronized (GATE) {
            if (alias == null || alias.length() == 0 || blobPath == null ||
                blobPath.length() == 0) {
                return DELETE_RESULT_FAILED;
            }

            // Each flag is assigned on every path that reaches the final check. removedAny becomes
            // 1 only when something was actually deleted, which separates REMOVED from NOT_FOUND.
            // For example, alias absent and no file gives NOT_FOUND, while alias present and no
            // file gives REMOVED.
            final boolean aliasRemoved;
            final boolean blobRemoved;
            int removedAny = 0;

            try {
                KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
                keyStore.load(null);

                boolean aliasPresent = keyStore.containsAlias(alias);

                if (aliasPresent) {
                    keyStore.deleteEntry(alias);

                    // Re-checks after deleteEntry. If the entry persists, the method returns early
                    // and the blob is left untouched.
                    boolean stillPresent = keyStore.containsAlias(alias);
                    aliasRemoved = !stillPresent;
                    removedAny = 1;

                    if (stillPresent) {
                        Log.e(TAG, "deleteMasterKey: alias still present after deleteEntry()");
                        return DELETE_RESULT_ALIAS_PERSISTED;
                    }
                } else {
                    aliasRemoved = true;
                }
            } catch (Exception failure) {
                Log.e(TAG, "deleteMasterKey: KeyStore getInstance/load/containsAlias/deleteEntry " +
                    "failed: " + failure.getClass().getName() + ": " + failure.getMessage(),
                    failure);
                // Any keystore exception, including one from the presence check, returns before
                // the blob is touched.
                return DELETE_RESULT_KEYSTORE_EXCEPTION;
            }

            File blob = new File(blobPath);
            if (blob.isFile()) {
                boolean deleted = blob.delete();
                blobRemoved = deleted;

                if (!deleted) {
                    Log.e(TAG, "deleteMasterKey: blob file delete() returned false");
                    return DELETE_RESULT_BLOB_DELETE_FAILED;
                }

                removedAny = 1;
            } else {
                // This branch is reached when the path is not a regular file. If something such as
                // a directory exists there, nothing is deleted and BLOB_DELETE_FAILED is returned.
                boolean blobExists = blob.exists();
                blobRemoved = !blobExists;

                if (blobExists) {
                    Log.e(TAG, "deleteMasterKey: blob path exists but is not a regular file");
                    return DELETE_RESULT_BLOB_DELETE_FAILED;
                }
            }

            if (aliasRemoved && blobRemoved) {
                return removedAny == 1 ? DELETE_RESULT_REMOVED : DELETE_RESULT_NOT_FOUND;
            }

            return DELETE_RESULT_FAILED;
        }
    }

    /**
     * Returns a new 33-byte array with the created flag at index 0 and the key at indices 1 to 32.
     * The caller's masterKey is zeroed afterwards, so callers must use only the returned array.
     */
    private static byte[] frame(boolean created, byte[] masterKey) {
        try {
            byte[] result = new byte[1 + MASTER_KEY_BYTES];
            result[0] = created ? (byte) 1 : (byte) 0;
            System.arraycopy(masterKey, 0, result, 1, MASTER_KEY_BYTES);
            return result;
        } finally {
            Arrays.fill(masterKey, (byte) 0);
        }
    }

    /**
     * Only builds the exception, so call sites write throw failure(...). The code string becomes
     * the message.
     */
    private static IllegalStateException failure(String sanitizedCode) {
        return new IllegalStateException(sanitizedCode);
    }

    private static boolean isKeyMaterialMissing(Throwable failure) {
        // API-33-only calls live in Api33 and are reached only after this SDK check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Api33.isKeyMaterialMissing(failure);
        }
        // Before API 33, recognize a missing key by the legacy KeyStoreException message.
        String message = legacyKeyStoreMessage(failure);
        // These exact trimmed strings are the only legacy messages treated as missing key
        // material.
        return "Key not found".equals(message) || "Key blob corrupted".equals(message);
    }

    /**
     * Also rejects null, empty and over-80-character messages. For example, "Key not found" (13
     * characters) is accepted.
     */
    private static boolean isSafeDetail(String detail) {
        // Accepts only short messages that do not look like KEY_* codes or class-loading errors.
        return detail != null && detail.length() > 0 && detail.length() <= 80 &&
            !detail.contains("KEY_") && !detail.contains("ClassNotFound") &&
            !detail.contains("NoClassDefFound") && !detail.contains("NoSuchMethod");
    }

    /**
     * Logs the full failure, then chooses a code. For example, a cause of
     * android.security.KeyStoreException with message "Key not found" on an older API gives
     * "KEY_MATERIAL_MISSING (keystore: Key not found)". An invalidated key also maps to
     * KEY_MATERIAL_MISSING, and anything else maps to KEY_UNAVAILABLE.
     */
    private static IllegalStateException keyStoreFailure(String operation, Exception failure) {
        Log.e(TAG, operation + " failed: " + failure.getClass().getName() + ": " +
            failure.getMessage(), failure);
        final String specificCode;
        if (failure instanceof KeyPermanentlyInvalidatedException ||
            isKeyMaterialMissing(failure)) {
            specificCode = "KEY_MATERIAL_MISSING";
        } else {
            specificCode = "KEY_UNAVAILABLE";
        }
        // The provider message is appended only when it passes isSafeDetail.
        String providerMessage = legacyKeyStoreMessage(failure);
        if (isSafeDetail(providerMessage)) {
            return failure(specificCode + " (keystore: " + providerMessage + ")");
        }
        return failure(specificCode);
    }

    /**
     * Returns the trimmed message of the first cause, up to 8 levels deep, whose class name is
     * {@code android.security.KeyStoreException}, or null if there is none.
     */
    private static String legacyKeyStoreMessage(Throwable failure) {
        // Starts from the cause, not the failure itself. It matches by class name rather than
        // instanceof, stops after 8 levels and stops at a self-referencing cause.
        Throwable cause = failure.getCause();
        int depth = 0;
        while (cause != null && depth < 8) {
            if ("android.security.KeyStoreException".equals(cause.getClass().getName())) {
                String message = cause.getMessage();
                return message == null ? null : message.trim();
            }
            Throwable next = cause.getCause();
            if (next == cause) {
                return null;
            }
            cause = next;
            depth++;
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    private static final class Api33 {
        /**
         * Walks the same cause chain, up to 8 levels, and returns true as soon as any
         * KeyStoreException reports ERROR_KEY_DOES_NOT_EXIST.
         */
        private static boolean isKeyMaterialMissing(Throwable failure) {
            Throwable cause = failure.getCause();
            int depth = 0;
            while (cause != null && depth < 8) {
                if (cause instanceof KeyStoreException) {
                    KeyStoreException keyStoreFailure = (KeyStoreException) cause;
                    if (keyStoreFailure.getNumericErrorCode() ==
                        KeyStoreException.ERROR_KEY_DOES_NOT_EXIST) {
                        return true;
                    }
                }
                Throwable next = cause.getCause();
                if (next == cause) break;
                cause = next;
                depth++;
            }
            return false;
        }
    }

    private static byte[] readBlob(File blob) throws Exception {
        long totalLength = blob.length();
        // An empty file or one over 128 bytes is rejected before it is opened.
        if (totalLength <= 0L || totalLength > MAXIMUM_BLOB_BYTES) {
            throw failure("KEY_BLOB_CORRUPT");
        }
        // Reads at most MAXIMUM_BLOB_BYTES and requires exactly the length reported for the file.
        try (FileInputStream input = new FileInputStream(blob);
             ByteArrayOutputStream output = new ByteArrayOutputStream((int) totalLength)) {
            // Reads in 64-byte chunks, so a 70-byte blob arrives as 64 + 6. If the file grows past
            // 128 bytes while being read, reading aborts. If the count differs from the length
            // checked above, the result is rejected.
            byte[] chunk = new byte[64];
            int read;
            while ((read = input.read(chunk)) >= 0) {
                output.write(chunk, 0, read);
                if (output.size() > MAXIMUM_BLOB_BYTES) {
                    Arrays.fill(chunk, (byte) 0);
                    throw failure("KEY_BLOB_CORRUPT");
                }
            }
            Arrays.fill(chunk, (byte) 0);
            byte[] result = output.toByteArray();
            if (result.length != totalLength) {
                Arrays.fill(result, (byte) 0);
                throw failure("KEY_BLOB_CORRUPT");
            }
            return result;
        }
    }

    /**
     * Replaces the installation-key pair selected by the alias and blob file: deletes the old
     * alias on a best-effort basis, then generates, encrypts and durably writes a new master key.
     * Returns byte[33]: `[created=1, newSecret[32]]`. Any failure throws an IllegalStateException.
     */
    public static byte[] replaceMasterKey(String alias, String blobPath) {
        // Deletes the old alias, then creates a new pair with overwriting allowed. If generation
        // or the write fails, the rollback removes the new alias while any old blob stays. A later
        // copyOrCreateMasterKey then reports KEY_STATE_INCONSISTENT.
        synchronized (GATE) {
            try {
                if (alias == null || alias.length() == 0 || blobPath == null ||
                    blobPath.length() == 0) {
                    throw failure("KEY_UNAVAILABLE");
                }
                File blob = new File(blobPath);
                KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
                keyStore.load(null);
                try {
                    if (keyStore.containsAlias(alias)) {
                        keyStore.deleteEntry(alias);
                    }
                } catch (Exception oldKeyFailure) {
                    // Continue with generating a new key under the same alias.
                    Log.e(TAG, "replaceMasterKey: best-effort alias delete failed: " +
                        oldKeyFailure.getClass().getName() + ": " + oldKeyFailure.getMessage(),
                        oldKeyFailure);
                }
                // Passes true, so the rename may replace an existing blob file.
                return createAndPersistMasterKey(keyStore, alias, blob, true);
            } catch (IllegalStateException failure) {
                throw failure;
            } catch (Exception unknown) {
                Log.e(TAG, "replaceMasterKey failed: " + unknown.getClass().getName() + ": " +
                    unknown.getMessage(), unknown);
                throw failure("KEY_UNAVAILABLE");
            }
        }
    }

    private static void writeDurableAtomic(File blob, byte[] encrypted,
                                           boolean replaceExistingBlob)
        throws Exception {
        // A blob path with no parent, or whose parent cannot be created, fails before any file is
        // written.
        File parent = blob.getParentFile();
        if (parent == null || (!parent.isDirectory() && !parent.mkdirs())) {
            throw failure("KEY_UNAVAILABLE");
        }
        // The temp file sits in the blob's own directory with a random suffix, so the rename stays
        // within one directory.
        File temp = new File(parent, blob.getName() + ".tmp-" + UUID.randomUUID());
        boolean renamed = false;
        try {
            try (FileOutputStream output = new FileOutputStream(temp, false)) {
                output.write(encrypted);
                output.flush();
                // The data is synced to disk before the temp file is renamed into place.
                output.getFD().sync();
            }
            // The rename is skipped when overwriting is disallowed and the blob already exists.
            // The code below then throws KEY_UNAVAILABLE.
            if ((replaceExistingBlob || !blob.exists()) && temp.renameTo(blob)) {
                renamed = true;
                return;
            }
        } finally {
            // Removes the temp file on every path that did not rename it, including write
            // exceptions.
            if (!renamed && temp.exists()) temp.delete();
        }
        throw failure("KEY_UNAVAILABLE");
    }

}
