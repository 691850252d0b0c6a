/*
 * Tests the channel tool's command line end to end. signApk builds a one-entry zip and signs it
 * with apksig under the v2 and v3 schemes, using a fresh EC key from the JDK's keytool. Every test
 * feeds that APK to Main.main through walle(), which captures what was printed. Results are
 * checked with channel(), which joins the channel and extra info read by ChannelReader, and with
 * assertVerified, which requires both schemes to still verify after the tool has written the file.
 * The shared apk and zip are built once per class, and tests write only into new subfolders.
 */
package com.meituan.android.walle;

import com.android.apksig.ApkSigner;
import com.android.apksig.ApkVerifier;
import com.android.apksig.KeyConfig;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

/** Runs the tool through Main on a zip that the test signs (v2 + v3) with a key made by keytool. */
public class MainTest {
    /**
     * As a ClassRule, the folder lasts across all tests and is deleted after the class.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set once in signApk; tests read these files but never write to them.
     */
    private static File zip, apk;

    @BeforeClass public static void signApk() throws Exception {
        zip = tmp.newFile("plain.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An empty binary XML document (chunk type 3, header 8 bytes, size 8): the verifier reads it.
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(new byte[] {3, 0, 8, 0, 8, 0, 0, 0});
        }
        File ks = new File(tmp.getRoot(), "k.p12");
        // Runs keytool from the running JDK's bin directory as a child process, with its output
        // shown in the test log.
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "android",
                "-alias", "k", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=test", "-validity", "2").inheritIO().start();
        // Exit code 0 means the keystore was written.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "android".toCharArray());
        }
        // Wraps the private key and its one certificate as apksig's signer.
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("k",
                new KeyConfig.Jca((PrivateKey) store.getKey("k", "android".toCharArray())),
                Collections.singletonList((X509Certificate) store.getCertificate("k"))).build();
        apk = new File(tmp.getRoot(), "app.apk");
        // With a minimum SDK of 24 and v1 off, the output carries only v2 and v3 signatures, and
        // every later check requires both.
        new ApkSigner.Builder(Collections.singletonList(signer)).setInputApk(zip).setOutputApk(apk)
                .setMinSdkVersion(24).setV1SigningEnabled(false).setV3SigningEnabled(true).build().sign();
        assertVerified(apk);
    }

    private static void assertVerified(File f) throws Exception {
        // Checked from platform version 24, matching the signing minimum.
        ApkVerifier.Result result = new ApkVerifier.Builder(f).setMinCheckedPlatformVersion(24).build().verify();
        assertTrue(f + " " + result.getAllErrors(), result.isVerifiedUsingV2Scheme() && result.isVerifiedUsingV3Scheme());
    }

    /** Runs Main and returns what it printed on stdout and stderr. */
    private static String walle(String... args) throws Exception {
        // stdout and stderr go to one buffer and are restored in finally, even if main throws.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        System.setErr(new PrintStream(buf, true));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString();
    }

    private static String channel(File f) {
        ChannelInfo info = ChannelReader.get(f);
        // Joins channel and extras, so "one" and {a=1} give "one{a=1}"; null when the file holds
        // no channel info.
        return info == null ? null : info.getChannel() + info.getExtraInfo();
    }

    @Test public void help() throws Exception {
        String usage = walle("-h");
        // The usage text must list the batch2 and rm commands.
        assertTrue(usage, usage.contains("Usage") && usage.contains("batch2") && usage.contains("rm"));
    }

    @Test public void putCopiesAndReplaces() throws Exception {
        File out = new File(tmp.newFolder(), "one.apk");
        // -e a=1 becomes the extra info {a=1}, and the input apk is left without a channel.
        walle("put", "-c", "one", "-e", "a=1", apk.getPath(), out.getPath());
        assertEquals("one{a=1}", channel(out));
        assertNull(channel(apk));
        assertVerified(out);
        // Written again in place: the old info is replaced, not added to.
        walle("put", "-c", "two", out.getPath(), out.getPath());
        // With no -e this time, the extras print as {} instead of keeping a=1.
        assertEquals("two{}", channel(out));
        assertVerified(out);
    }

    @Test public void show() throws Exception {
        File out = new File(tmp.newFolder(), "one.apk");
        walle("put", "-c", "one", "-e", "a=1", apk.getPath(), out.getPath());
        String shown = walle("show", out.getPath(), apk.getPath());
        // Each file gets its own line, keyed by its absolute path.
        assertTrue(shown, shown.contains(out.getAbsolutePath() + " : channel=one, extraInfo={a=1}"));
        assertTrue(shown, shown.contains(apk.getAbsolutePath() + " : no channel"));
    }

    @Test public void removeRestoresOriginal() throws Exception {
        File out = new File(tmp.newFolder(), "one.apk");
        walle("put", "-c", "one", "-e", "a=1", apk.getPath(), out.getPath());
        walle("rm", out.getPath());
        assertNull(channel(out));
        // rm must give back the signed input byte for byte.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test public void batch() throws Exception {
        File dir = tmp.newFolder();
        // The list p,q yields one file per channel, named app_<channel>.apk from the input's name.
        walle("batch", "-c", "p,q", "-e", "k=v", apk.getPath(), dir.getPath());
        for (String ch : new String[] {"p", "q"}) {
            File out = new File(dir, "app_" + ch + ".apk");
            assertEquals(ch + "{k=v}", channel(out));
            assertVerified(out);
        }
    }

    @Test public void batch2() throws Exception {
        File dir = tmp.newFolder();
        File config = new File(dir, "config.json");
        // x has no extraInfo and gets the default {d=0}; y's own {b=2} replaces the default, and
        // its alias names the file app_why.apk while the channel stays y.
        Files.write(config.toPath(), ("{\"defaultExtraInfo\":{\"d\":\"0\"},\"channelInfoList\":[{\"channel\":\"x\"},"
                + "{\"channel\":\"y\",\"alias\":\"why\",\"extraInfo\":{\"b\":\"2\"}}]}").getBytes(StandardCharsets.UTF_8));
        walle("batch2", "-f", config.getPath(), apk.getPath(), dir.getPath());
        assertEquals("x{d=0}", channel(new File(dir, "app_x.apk")));
        assertEquals("y{b=2}", channel(new File(dir, "app_why.apk")));
        assertVerified(new File(dir, "app_x.apk"));
        assertVerified(new File(dir, "app_why.apk"));
    }

    @Test public void unsignedZipIsReported() throws Exception {
        File out = new File(tmp.newFolder(), "plain_one.zip");
        String printed = walle("put", "-c", "one", zip.getPath(), out.getPath());
        // Unsigned input is reported by exception name, and out is still written as an exact copy
        // of zip.
        assertTrue(printed, printed.contains("SignatureNotFoundException"));
        assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test public void consoleAndDateConverterReadPlainInput() throws Exception {
        java.io.InputStream in = System.in;
        // Feeds two lines through stdin; each readInput call returns one line without its newline.
        System.setIn(new java.io.ByteArrayInputStream("first\nsecond\n".getBytes(StandardCharsets.UTF_8)));
        try {
            console.StandardConsole console = new console.StandardConsole();
            assertEquals("first", new String(console.readInput(true)));
            assertEquals("second", new String(console.readInput(true)));
        } finally {
            System.setIn(in);
        }
        converter.types.DateConverter dates = new converter.types.DateConverter();
        // Converted through java.sql.Date so it compares as a LocalDate; the leap day parses.
        assertEquals(java.time.LocalDate.of(2024, 2, 29), new java.sql.Date(dates.convert("2024-02-29").getTime()).toLocalDate());
        // Month 13, day 40 and trailing text must each throw ParameterException.
        for (String wrong : new String[] {"2024-13-01", "2024-02-40", "2024-02-01x"}) {
            assertThrows(wrong, com.beust.jcommander.ParameterException.class, () -> dates.convert(wrong));
        }
    }
}
