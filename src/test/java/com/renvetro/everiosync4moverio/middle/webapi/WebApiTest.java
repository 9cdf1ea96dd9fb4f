package com.renvetro.everiosync4moverio.middle.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvetro.everiosync4moverio.TestSupport;
import com.renvetro.everiosync4moverio.middle.TagAction;
import com.renvetro.everiosync4moverio.platform.data.DataBundle;
import com.renvetro.everiosync4moverio.platform.data.TagStatus;
import com.renvetro.everiosync4moverio.platform.http.ConnectInfo;
import com.renvetro.everiosync4moverio.platform.http.HttpBaseFunction;
import com.renvetro.everiosync4moverio.platform.http.HttpClientMultipart;
import com.renvetro.everiosync4moverio.platform.http.HttpClientString;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CameraStandIn;
import standin.VtagHandler;

/** The camera protocol through the HTTP layer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

    /**
     * Replaced in httpErrorPaths after that test stops the first instance, so tearDown still has a
     * running instance to stop.
     */
    private CameraStandIn camera;
    private final HttpClientString client = new HttpClientString();
    /**
     * Shared by statusCallback and the tests. statusOnce clears it before each request, but
     * httpErrorPaths also reads the entry at index 1, which was added by a request sent without
     * statusOnce.
     */
    private final List<Object> results = new ArrayList<>();

    /** Records what a StatusHttpImpl hands on: a DataBundle (or "null") or "error id/code". */
    private final StatusHttpImpl.Callback statusCallback = new StatusHttpImpl.Callback() {
        @Override
        public void onResponsed(DataBundle camStatus) {
            results.add(camStatus == null ? "null" : camStatus);
        }

        @Override
        public void onErrorResponsed(int errorId, int code) {
            results.add("error " + errorId + "/" + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        camera = TestSupport.startCamera(4096);
        client.setTarget(local(camera.getPort()));
        client.init();
        send(CommandBuilder.toStringGet(WebApi.PATH_HELLO));
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    private static ConnectInfo local(int port) {
        return new ConnectInfo("http", "127.0.0.1", port);
    }

    /** Sends cmd and returns the reply body. */
    private String send(String[] cmd) {
        // A one-element array lets the anonymous callback hand the body out. null means no reply
        // yet, so the wait below ends on the first response.
        final Object[] body = new Object[1];
        assertTrue(new HttpBaseFunction(client) {
            @Override
            public void onResponseCompleted(Object response) {
                body[0] = response;
            }
        }.requestPost(cmd, 0));
        // Fails the test if no response arrives within 3 s. waitFor idles the main looper between
        // checks, so a callback posted there can run.
        TestSupport.waitFor(() -> body[0] != null, 3000);
        return (String) body[0];
    }

    /**
     * Runs one StatusHttpImpl request on the given client and returns the first thing the callback
     * recorded: a DataBundle, "null" or an "error id/code" string.
     */
    private Object statusOnce(HttpClientString c) {
        results.clear();
        assertTrue(new StatusHttpImpl(c, statusCallback).get());
        TestSupport.waitFor(() -> !results.isEmpty(), 3000);
        return results.get(0);
    }

    @Test
    public void statusGetHandsTheCameraStatus() {
        send(CommandBuilder.toStringSetCamCtrl("ZoomTele"));
        DataBundle status = (DataBundle) statusOnce(client);
        assertEquals("Monitor", status.getString(WebApi.MODE));
        assertEquals(1, status.getInt(WebApi.ZOOM_LEVEL));
        assertTrue(status.getBool(WebApi.PANEXIST));
    }

    @Test
    public void statusPushHandsAnUpdateAfterSetCamCtrl() {
        // A separate multipart client, because camera_status.cgi answers with a stream that stays
        // open.
        HttpClientMultipart pushClient = new HttpClientMultipart();
        pushClient.setTarget(local(camera.getPort()));
        List<String> motions = new ArrayList<>();
        StatusPushHttpImpl push = new StatusPushHttpImpl(pushClient, new StatusPushHttpImpl.Callback() {
            @Override
            public void onUpdate(DataBundle camStatus) {
                motions.add(camStatus.getString(WebApi.MOTION));
            }

            @Override
            public void onStopped() {
                motions.add("stopped");
            }

            @Override
            public void onError() {
                motions.add("error");
            }
        });
        assertTrue(push.start(WebApi.PATH_CAMERA_STATUS));
        TestSupport.waitFor(() -> motions.size() == 1, 3000);
        // Rec turns recording from off to on and pushes a fresh status to every open stream, which
        // gives the second entry.
        send(CommandBuilder.toStringSetCamCtrl("Rec"));
        TestSupport.waitFor(() -> motions.size() == 2, 3000);
        assertEquals(List.of(WebApi.MOTION_NORMAL, WebApi.MOTION_RECORDING), motions);
        // the camera ending the session ends the stream: an error for the push
        send(CommandBuilder.toStringGet(WebApi.PATH_SESSION_FINISH));
        TestSupport.waitFor(() -> motions.size() == 3, 3000);
        assertEquals("error", motions.get(2));
    }

    @Test
    public void replyThatIsNotJsonEndsInResponseError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "<html>not json</html>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            HttpClientString other = new HttpClientString();
            other.setTarget(local(server.getAddress().getPort()));
            // The test expects errorId 1 together with the 200 code, not the 0/0 pair that the
            // connection failures in httpErrorPaths give.
            assertEquals("error 1/200", statusOnce(other));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void httpErrorPaths() throws Exception {
        // no session: the reply parses, but is no status
        send(CommandBuilder.toStringGet(WebApi.PATH_SESSION_FINISH));
        assertEquals("null", statusOnce(client));
        // Reopens the session for the remaining checks.
        send(CommandBuilder.toStringGet(WebApi.PATH_HELLO));
        // a code other than 200
        assertTrue(new StatusHttpImpl(client, statusCallback) {
            @Override
            public boolean get() {
                return requestPost(CommandBuilder.toStringGet("/nothing/here"), 0);
            }
        }.get());
        // results is not cleared here, so index 0 still holds the earlier "null" and this reply
        // lands at index 1.
        TestSupport.waitFor(() -> results.size() == 2, 3000);
        assertEquals("error 1/404", results.get(1));
        // deinit refuses requests until init
        client.deinit();
        // After deinit, the test expects errorId 0 and code 0, the same pair it expects below when
        // nothing is listening.
        assertEquals("error 0/0", statusOnce(client));
        client.init();
        assertTrue(statusOnce(client) instanceof DataBundle);
        // nothing listening
        int port = camera.getPort();
        camera.stop();
        HttpClientString gone = new HttpClientString();
        gone.setTarget(local(port));
        assertEquals("error 0/0", statusOnce(gone));
        camera = TestSupport.startCamera(0);
    }

    @Test
    public void tagInitIsTriedAgainAfterASpecsError() throws Exception {
        // Recording is fixed at false. This handler answers every request except the first.
        VtagHandler vtag = new VtagHandler(() -> false);
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only the very first request gets a 500 with no body. The test passes only if
            // TagAction asks again after that error and then reaches a TagStatus.
            if (requests.getAndIncrement() == 0) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
            } else {
                vtag.handle(ex);
            }
        });
        server.start();
        List<Object> seen = new ArrayList<>();
        HttpClientString tagClient = new HttpClientString();
        tagClient.setTarget(local(server.getAddress().getPort()));
        tagClient.init();
        TagAction action = new TagAction(tagClient, new TagAction.Callback() {
            public void onError(int status, int errorCode) {
                seen.add("error " + status + "/" + errorCode);
            }
            public void onStatusModified(boolean isOnline, TagStatus state) {
                seen.add(state);
            }
            public void onTagging(boolean isOnline, TagAction.ActionType actionType) {
            }
        });
        action.setLoadingInterval(100);
        try {
            assertTrue(action.start(true));
            // More than one entry means the error came first and at least one status followed it.
            TestSupport.waitFor(() -> seen.size() > 1, 3000);
            assertEquals("error 1/500", seen.get(0));
            assertTrue(seen.get(1) instanceof TagStatus);
        } finally {
            action.stop();
            server.stop(0);
        }
    }

    @Test
    public void transferStatusPollsProgressThenPath() {
        // Selects media index 1, which must fit within the 4096-byte limit set in setUp.
        assertTrue(new CommandParser(send(CommandBuilder.toStringStartAvTransfer(1))).isSuccess());
        List<String> seen = new ArrayList<>();
        TransferStatusHttpImpl status = new TransferStatusHttpImpl(client, new TransferStatusHttpImpl.Callback() {
            @Override
            public void onResponseProgress(int progress, int max) {
                seen.add(progress + "/" + max);
            }

            @Override
            public void onResponsed(String path) {
                seen.add(path);
            }

            @Override
            public void onResponsedErrorSize() {
                seen.add("size");
            }
        });
        assertTrue(status.start());
        TestSupport.waitFor(() -> seen.size() == 5, 5000);
        assertEquals(List.of("25/100", "50/100", "75/100", "100/100", "/media/MOV002.mp4"), seen);
        // larger than the size the camera takes
        assertTrue(new CommandParser(send(CommandBuilder.toStringStartAvTransfer(2))).isErrorSize());
    }

    @Test
    public void commandParserRules() {
        // Each of these must throw IllegalArgumentException. fail raises an AssertionError, which
        // the catch does not take, so a string that parses makes the test fail.
        for (String notObject : new String[] {null, "", "[1]", "\"Success\"", "{broken"}) {
            try {
                new CommandParser(notObject);
                fail(notObject);
            } catch (IllegalArgumentException expected) {
            }
        }
        CommandParser status = new CommandParser("{\"Command\":\"GetCamStatus\",\"Result\":\"Success\","
                + "\"Data\":{\"ZoomLevel\":3,\"AcExist\":true,\"Light\":\"On\"}}");
        assertTrue(status.isSuccess() && status.isGetCamStatus());
        assertFalse(status.isGetAvTransferStatus() || status.isGetMediaInfo());
        assertEquals(3, status.getCameraStatus().getInt("ZoomLevel"));
        assertTrue(status.getCameraStatus().getBool("AcExist"));
        assertEquals("On", status.getCameraStatus().getString("Light"));
        // A GetCamStatus reply is expected to give no camera feature.
        assertNull(status.getCameraFeature());

        CommandParser session = new CommandParser("{\"Command\":\"GetAvTransferStatus\",\"Result\":\"SessionError\"}");
        assertTrue(session.isGetAvTransferStatus() && session.isErrorSession());
        assertFalse(session.isSuccess() || session.isErrorSize() || session.isTransferReady());
        // With no Data member, both the transfer path and the data are expected to be null.
        assertNull(session.getTransferPath());
        assertNull(session.getData());
        // results match exactly, case included
        assertFalse(new CommandParser("{\"Command\":\"GetCamStatus\",\"Result\":\"success\"}").isSuccess());

        CommandParser media = new CommandParser("{\"Command\":\"GetMediaInfo\",\"Result\":\"Success\",\"Data\":"
                + "{\"MediaList\":[{\"IndexNum\":4,\"Path\":\"/media/a.mp4\"},7]}}");
        assertTrue(media.isGetMediaInfo());
        // The bare 7 inside MediaList is expected to be skipped, which leaves one entry.
        assertEquals(1, media.getMediaList().size());
        assertEquals("/media/a.mp4", media.getMediaList().get(0).getString("Path"));
        assertEquals(4, media.getMediaList().get(0).getInt("IndexNum"));
        // A reply without Data is expected to give an empty list, not null.
        assertTrue(new CommandParser("{\"Command\":\"GetMediaTotal\"}").getMediaList().isEmpty());
    }
}
