/*
 * Uploads files to a test server through TransportClient and reads them back, checking bytes,
 * names and server error codes. Each test signs in and looks up the personal library. It then
 * writes a random file and starts an upload or download. A Calls recorder collects the callbacks,
 * and await pumps the main looper until one of them marks the recorder done.
 */
package com.example.asacpubliclibrary.client;

import android.os.Looper;

import com.example.asacpubliclibrary.bean.error.AuthErrorInfo;
import com.lanmeto.anyshare.testing.TestServer;
import com.lanmeto.libcommon.utils.SharedPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** K2: TransportClient against the document server stand-in, addressed through the app's server setting. */
@RunWith(RobolectricTestRunner.class)
public class TransportClientTest {
    /**
     * Each test gets its own server; personalLibrary signs in on it before any client is built.
     */
    @Rule
    public TestServer server = new TestServer();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records what the client reports. */
    static class Calls implements TransportClient.PartUploadCallback, TransportClient.DownloadCallback {
        /**
         * Set by the final callback of a run and polled by await; volatile so a write made on
         * another thread is seen by the polling loop.
         */
        volatile boolean done;
        String docid, rev, name, newName, uploadid, etag;
        int usedCapacity, nextPart;
        /**
         * Part number (as a string) mapped to [etag, length], the shape completeMultiUpload is
         * given back.
         */
        JSONObject partinfo = new JSONObject();
        AuthErrorInfo error;

        public void onUploadCompleted(String uuid, String rev, long modifiedTime, String name) {
            docid = uuid;
            this.rev = rev;
            this.name = name;
            done = true;
        }

        public void onProgress(long current, long total, String speed) {
        }

        public void onError(Exception e, AuthErrorInfo errorInfo) {
            error = errorInfo;
            done = true;
        }

        public void onNameChanged(String currentName) {
            newName = currentName;
        }

        public void onPaused(long current, long total) {
        }

        public void onMultiUploadInitialized(String uploadid, String docid, String name, String rev) {
            this.uploadid = uploadid;
            this.docid = docid;
            this.rev = rev;
        }

        /**
         * Files each finished part under its number: a 250000-byte file in 100000-byte parts ends
         * with keys "1", "2", "3" and part 3 holding 50000.
         */
        public void onNextPartReady(String uploadid, int last, String etag, int length, int next) {
            try {
                partinfo.put(String.valueOf(last), new JSONArray().put(etag).put(length));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            nextPart = next;
        }

        /**
         * Files the last part through the same path, with its fourth argument in the length slot
         * and next set to 0, then ends the wait for the whole multi-part run.
         */
        public void onPartCompleted(String uploadid, int partNumber, String etag, int usedCapacity) {
            onNextPartReady(uploadid, partNumber, etag, usedCapacity, 0);
            done = true;
        }

        /**
         * Part and download failures go through onError, so error and done are set the same way
         * for every kind of run.
         */
        public void onPartFailed(int partNumber, Exception e, AuthErrorInfo errorInfo) {
            onError(e, errorInfo);
        }

        public void onDownloadFinished() {
            done = true;
        }

        public void onDownloadProgress(long current, long total, String speed) {
        }

        public void onDownloadError(Exception error, AuthErrorInfo errorInfo) {
            onError(error, errorInfo);
        }

        public void onParseError(Exception error, String msg) {
            done = true;
        }

        public void onWatermarkStatus(String msg) {
            done = true;
        }
    }

    /**
     * Built from the session values held in shared preferences, and called only after
     * personalLibrary, so it uses the values in place after the sign-in.
     */
    private TransportClient client() {
        return new TransportClient(RuntimeEnvironment.getApplication(), SharedPreference.getUserId(), SharedPreference.getTokenId(),
                SharedPreference.getDomain(), "", SharedPreference.getEfast());
    }

    private String personalLibrary() throws Exception {
        server.signIn("alice", "Alice123");
        // The docid of the first entry the server lists, used as the target folder for uploads.
        return server.call("entrydoc", "get", new JSONObject()).getJSONArray("docinfos").getJSONObject(0).getString("docid");
    }

    private File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeded with the size, so the same name and size give the same bytes on every run.
        new Random(size).nextBytes(data);
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Polls for up to 20 seconds; callbacks posted to the main looper run only when it is idled,
     * so each pass idles it, and a last idle runs whatever was posted as done was set.
     */
    private static void await(Calls calls) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!calls.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("client answered", true, calls.done);
    }

    private byte[] download(TransportClient client, String docid, String rev) throws Exception {
        Calls down = new Calls();
        // The file name comes from the docid's hash, inside a downloads subfolder of the temporary
        // folder.
        File target = new File(tmp.getRoot(), "downloads/" + docid.hashCode() + ".bin");
        client.startDownload(docid, rev, target.getPath(), "0", down);
        await(down);
        assertNull(down.error);
        return Files.readAllBytes(target.toPath());
    }

    @Test
    public void uploadThenDownloadGivesTheSameBytes() throws Exception {
        String library = personalLibrary();
        File source = file("report.bin", 300000);
        TransportClient client = client();

        Calls up = new Calls();
        client.beginUpload(library, source, 1, up);
        await(up);
        assertNull(up.error);
        assertEquals("report.bin", up.name);
        JSONArray files = server.call("dir", "list", new JSONObject().put("docid", library)).getJSONArray("files");
        // The upload landed in the library as its first listed entry.
        assertEquals(up.docid, files.getJSONObject(0).getString("docid"));

        assertArrayEquals(Files.readAllBytes(source.toPath()), download(client, up.docid, up.rev));
    }

    @Test
    public void aFileInPartsIsJoinedInOrder() throws Exception {
        String library = personalLibrary();
        File source = file("video.bin", 250000);
        TransportClient client = client();
        Calls up = new Calls();
        // The multi-part calls take no callback argument, so the recorder is registered on the
        // client first.
        client.addUploadCallback(up);

        client.initMultiUpload(library, null, source, 1, 100000, 1);
        await(up);
        assertNull(up.error);
        assertEquals(3, up.partinfo.length());
        assertEquals(50000, up.partinfo.getJSONArray("3").getInt(1));

        // The same recorder is reused, so done must be cleared or the next await would return at
        // once.
        up.done = false;
        // Sends the docid, rev and upload id from initialisation with the collected part table, so
        // the server can join the parts.
        client.completeMultiUpload(up.docid, up.rev, "video.bin", up.uploadid, up.partinfo);
        await(up);
        assertNull(up.error);
        assertArrayEquals(Files.readAllBytes(source.toPath()), download(client, up.docid, up.rev));
    }

    @Test
    public void sameNameIsRenamedOrRefusedByOndup() throws Exception {
        String library = personalLibrary();
        File source = file("notes.txt", 1000);
        TransportClient client = client();
        Calls first = new Calls();
        client.beginUpload(library, source, 1, first);
        // Only places notes.txt in the library; this result is not checked.
        await(first);

        Calls renamed = new Calls();
        // With ondup 2 the existing name makes the server rename the upload, reported both through
        // onNameChanged and in the completed name.
        client.beginUpload(library, source, 2, renamed);
        await(renamed);
        assertEquals("notes(1).txt", renamed.newName);
        assertEquals("notes(1).txt", renamed.name);

        Calls refused = new Calls();
        // With ondup 1 the same name is refused, because notes.txt is still there.
        client.beginUpload(library, source, 1, refused);
        await(refused);
        assertEquals(403039, refused.error.code);
    }

    @Test
    public void aMissingFileIsReportedWithTheServerCode() throws Exception {
        String library = personalLibrary();
        Calls down = new Calls();
        // A 32-character id under the library that no upload created, so the server answers with
        // its not-found code.
        client().startDownload(library + "/0123456789ABCDEF0123456789ABCDEF", "", new File(tmp.getRoot(), "x").getPath(), "0", down);
        await(down);
        assertEquals(404006, down.error.code);
    }
}
