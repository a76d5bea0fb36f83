/*
 * Checks helper methods that serve the engine's platform needs: CPU frequency sampling during
 * frames, reading numbers from files, cache files and downloads, encryption and digests, device
 * and locale data, network state and the expansion-file path. Most tests start the game screen
 * first. cpuSamples runs one frame and counts the CPU reports it sent.
 */
package com.pridaria.game2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    private static int cpuSamples() {
        Host.frame();
        return (int) Host.engine().stream().filter(l -> l.startsWith("nativeUpdateCPUCoreFrequencies(")).count();
    }

    @Test
    public void cpuLoadIsSampledOnceEvery61FramesOnlyWhileEnabled() {
        Host.start();
        Host.frame();
        AndroidHelper.setCPUCoreUpdateEnable(true);
        try {
            // Waits for the first sample, which must come within 60 frames; after it, 60 frames
            // pass without one and the 61st samples again.
            for (int n = 1; cpuSamples() == 0; n++) assertTrue(n < 61);
            for (int n = 1; n < 61; n++) assertEquals(0, cpuSamples());
            assertEquals(1, cpuSamples());
        } finally {
            AndroidHelper.setCPUCoreUpdateEnable(false);
        }
        // With sampling disabled, two full periods pass with no sample.
        for (int n = 0; n < 122; n++) assertEquals(0, cpuSamples());
    }

    @Test
    public void cpuReadersRereadAChangedFileAndGiveMinusOneForMissingOrNonNumeric() throws IOException {
        File f = File.createTempFile("freq", null);
        String p = f.getPath();
        // The same path is rewritten between reads, so a value kept from the first read would fail
        // the second check.
        Files.write(f.toPath(), "1200000\n".getBytes());
        assertEquals(1200000, GL2JNIView.getValueFromFileRepeatedly(p));
        Files.write(f.toPath(), "800000\n".getBytes());
        assertEquals(800000, GL2JNIView.getValueFromFileRepeatedly(p));
        Files.write(f.toPath(), "fast\n".getBytes());
        // Non-numeric content and a missing file both read as -1.
        assertEquals(-1, GL2JNIView.getValueFromFileRepeatedly(p));
        assertEquals(-1, GL2JNIView.getValueFromFileRepeatedly(p + ".none"));
        // Both readers give cpu0's maximum as the file holds it, or -1 where there is none.
        File max = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        // Where the file is missing or unreadable, the expected value is -1.
        int want = max.canRead() ? Integer.parseInt(new String(Files.readAllBytes(max.toPath())).trim()) : -1;
        // The boolean picks one of the two readers, and both must give the same value.
        assertEquals(want, GL2JNIView.getMaxFreq(0, false));
        assertEquals(want, GL2JNIView.getMaxFreq(0, true));
        f.delete();
    }

    @Test
    public void filesWriteReadAndClearingTheCacheKeepsItsFolder() {
        Host.start();
        File dir = new File(AndroidHelper.getCacheDir());
        byte[] in = {7, 8, 9}, out = new byte[3];
        // Paths are absolute under the cache folder, and readData fills the given buffer,
        // returning false when the file is absent.
        assertTrue(AndroidHelper.writeData(dir + "/save", in));
        assertTrue(AndroidHelper.readData(dir + "/save", out));
        assertArrayEquals(in, out);
        assertFalse(AndroidHelper.readData(dir + "/none", out));
        // A subfolder holding a file checks that clearing reaches into nested folders.
        assertTrue(new File(dir, "sub").mkdir() && AndroidHelper.writeData(dir + "/sub/f", in));
        AndroidHelper.clearCacheFolder();
        // Clearing removes all the contents, the subfolder included, but keeps the folder itself.
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
    }

    private static String text(InputStream in) throws IOException {
        return new String(in.readAllBytes());
    }

    @Test
    public void downloadUnzipsGzipAndKeepsAnExistingFileUnlessToldToDelete() throws IOException {
        Host.start();
        // Data that isn't gzip passes through unchanged, and empty input gives empty output.
        assertEquals("plain", text(AndroidHelper.decompressStream(new ByteArrayInputStream("plain".getBytes()))));
        assertEquals("", text(AndroidHelper.decompressStream(new ByteArrayInputStream(new byte[0]))));
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
            z.write("zipped".getBytes());
        }
        File src = File.createTempFile("src", null), dest = new File(AndroidHelper.getCacheDir(), "dl");
        String url = src.toURI().toString();
        Files.write(src.toPath(), gz.toByteArray());
        // The source is a local file URL, so the download needs no network, and the gzip body is
        // stored unzipped.
        assertTrue(AndroidHelper.cacheURL(url, dest.getPath(), false));
        assertEquals("zipped", new String(Files.readAllBytes(dest.toPath())));
        Files.write(src.toPath(), "new".getBytes());
        // With delete false, an existing destination is kept and the call returns false; with
        // delete true, the file is replaced.
        assertFalse(AndroidHelper.cacheURL(url, dest.getPath(), false));
        assertEquals("zipped", new String(Files.readAllBytes(dest.toPath())));
        assertTrue(AndroidHelper.cacheURL(url, dest.getPath(), true));
        assertEquals("new", new String(Files.readAllBytes(dest.toPath())));
        // Each download closes what it opened; one whose file can't be put in place says so.
        int open = new File("/proc/self/fd").list().length;
        assertTrue(AndroidHelper.cacheURL(url, dest.getPath(), true));
        assertTrue(new File("/proc/self/fd").list().length <= open);
        // The destination's parent path runs through a file rather than a folder, so the download
        // can't be placed there.
        assertFalse(AndroidHelper.cacheURL(url, dest.getPath() + "/none/dl", false));
        src.delete();
    }

    @Test
    public void aesRoundTripsOnlyWithItsKeyAndDigestsGiveKnownValues() throws Exception {
        Host.start();
        byte[] sealed = AndroidHelper.aesEncryptWithKey("a secret, longer than a block", "key-16-bytes!!");
        assertEquals("a secret, longer than a block", AndroidHelper.aesDecryptWithKey(sealed, "key-16-bytes!!", true));
        // Decrypting with a different key must return something other than the text, without
        // throwing.
        assertNotEquals("a secret, longer than a block", AndroidHelper.aesDecryptWithKey(sealed, "another key", true));
        // RFC 2202 case 2: the text signed is the first argument, the key the second.
        byte[] mac = AndroidHelper.sha1SignString("what do ya want for nothing?", "Jefe".getBytes());
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", String.format("%040x", new BigInteger(1, mac)));
        // The digest comes back as a lowercase hex string of 32 characters, with leading zeros
        // kept.
        assertEquals("0000000018e6137ac2caab16074784a6", AndroidHelper.md5("jk8ssl".getBytes()));
    }

    @Test
    public void deviceLocaleAndNetworkInfo() {
        Host.start();
        Context c = Game2Activity.getContext();
        // Fixes the secure device id, so the unique id the helper reports is predictable.
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Under the German locale, the decimal separator is a comma and the thousands
            // separator a dot.
            assertEquals("1.0.24 85 a1b2 de , . DE Deutschland", String.join(" ", AndroidHelper.getVersionName(),
                    AndroidHelper.getBuildName(), AndroidHelper.getUniqueId(), AndroidHelper.getLanguage(),
                    AndroidHelper.getDecimalSeparator(), AndroidHelper.getThousandsSeparator(),
                    AndroidHelper.getCountryCode(), AndroidHelper.getCountryDisplay()));
        } finally {
            Locale.setDefault(before);
        }
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE));
        String got = "";
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1}) {
            // Wi-Fi counts as both online and Wi-Fi, mobile counts only as online, and no active
            // network counts as neither.
            cm.setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, NetworkInfo.State.CONNECTED));
            got += AndroidHelper.isOnline() + "/" + AndroidHelper.isWifi() + " ";
        }
        assertEquals("true/true true/false false/false ", got);
    }

    @Test
    public void expansionFileIsMainVersionPackageObbUnderSharedStorage() {
        Host.start();
        // The name joins main, the build number 85 and the package name with the obb suffix,
        // inside the package's folder under obb on shared storage.
        assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/com.pridaria.game2/main.85.com.pridaria.game2.obb",
                AndroidHelper.getExpansionFileName());
    }
}
