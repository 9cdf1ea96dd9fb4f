/*
 * Serves each request on a cached pool of daemon threads and reads or changes all camera state
 * under the object's monitor. command is synchronized, and control, status and pushStatus run
 * inside it. A camera_status.cgi request writes a first part, adds its stream to statusStreams and
 * waits on the monitor until that stream leaves the list. pushStatus drops each stream whose write
 * fails and then notifies, while session_finish.php and stop clear the list, which ends every
 * waiting push. mjpeg.cgi and lpcm.cgi check isMonitoring before each part, so MonitorStop or the
 * end of the session stops them.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the network camera (not the real device), on the JDK's HTTP server, bound to
 * 127.0.0.1. It keeps the camera's state (session, mode, recording, zoom, light, pan, monitoring,
 * transfers) and answers from it: hello.cgi, session_finish.php, cmd.cgi, the camera_status.cgi
 * push (a part at once and one per change), mjpeg.cgi and lpcm.cgi (the frames folder's JPEGs and
 * the PCM file in parts, while monitoring), the media folder's files under /media/, and vtag.cgi
 * (VtagHandler). Media files are plain bytes: their Duration is taken as one second per KB.
 * <p>
 * Usage: java standin.CameraStandIn port framesDir pcmFile mediaDir [maxTransferSize]
 */
public class CameraStandIn {

    private static final String BOUNDARY = "standinboundary";
    private static final int PAN_MIN = -90;
    private static final int PAN_MAX = 90;
    private static final int ZOOM_MAX = 10;
    private static final int PROGRESS_MAX = 4;
    /** 0.1 s of 16-bit mono PCM at 8 kHz (LPCMPlayer format 1). */
    private static final int PCM_PART = 1600;
    private static final long PART_INTERVAL = 100;

    private final int requestedPort;
    private final File framesDir;
    private final File pcmFile;
    private final File mediaDir;
    private final long maxTransferSize;
    private HttpServer server;
    private ExecutorService executor;

    // state, guarded by this
    private boolean session;
    private boolean monitoring;
    private volatile boolean recording;
    private String mode = "Monitor";
    private String light = "Auto";
    private int zoom;
    private int pan;
    private int transferIndex = -1;
    private int transferProgress;
    private final List<OutputStream> statusStreams = new ArrayList<>();

    public CameraStandIn(int port, File framesDir, File pcmFile, File mediaDir, long maxTransferSize) {
        this.requestedPort = port;
        this.framesDir = framesDir;
        this.pcmFile = pcmFile;
        this.mediaDir = mediaDir;
        this.maxTransferSize = maxTransferSize;
    }

    public static void main(String[] args) throws IOException {
        CameraStandIn camera = new CameraStandIn(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]),
                new File(args[3]), args.length > 4 ? Long.parseLong(args[4]) : Long.MAX_VALUE);
        camera.start();
        System.out.println(camera.getPort());
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/cgi-bin/hello.cgi", ex -> {
            synchronized (this) {
                session = true;
            }
            reply(ex, 200, "{\"Command\":\"Hello\",\"Result\":\"Success\"}");
        });
        server.createContext("/php/session_finish.php", ex -> {
            synchronized (this) {
                session = false;
                monitoring = false;
                statusStreams.clear();
                notifyAll();
            }
            reply(ex, 200, "{\"Command\":\"SessionFinish\",\"Result\":\"Success\"}");
        });
        server.createContext("/cgi-bin/cmd.cgi", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(ex, 200, command(field(body, "Command"), body));
        });
        server.createContext("/cgi-bin/camera_status.cgi", this::statusStream);
        server.createContext("/cgi-bin/mjpeg.cgi", ex -> stream(ex, "image/jpeg"));
        server.createContext("/cgi-bin/lpcm.cgi", ex -> stream(ex, "audio/L16"));
        server.createContext("/media/", ex -> {
            File file = new File(mediaDir, new File(ex.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                byte[] bytes = Files.readAllBytes(file.toPath());
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
            ex.close();
        });
        server.createContext("/cgi-bin/vtag.cgi", new VtagHandler(() -> recording));
        server.start();
    }

    public void stop() {
        synchronized (this) {
            session = false;
            monitoring = false;
            statusStreams.clear();
            notifyAll();
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The reply to a cmd.cgi command. */
    private synchronized String command(String command, String body) {
        if (!session) {
            return result(command, "SessionError", null);
        }
        if (command == null) {
            return result(null, "RequestError", null);
        }
        switch (command) {
        case "GetCamFeature":
            return result(command, "Success", "\"CamVer\":2,\"CamName\":\"Stand-in camera\",\"LightExist\":true,"
                    + "\"PanMax\":" + PAN_MAX + ",\"PanMin\":" + PAN_MIN);
        case "GetCamStatus":
            return status();
        case "SetCamCtrl":
            if (!control(field(body, "Ctrl"))) {
                return result(command, "IllegalError", null);
            }
            pushStatus();
            return result(command, "Success", null);
        case "MonitorStart":
        case "MonitorStop":
            monitoring = command.equals("MonitorStart");
            return result(command, "Success", null);
        case "SetPTCtrl": {
            String dir = field(body, "Pan");
            int step = dir == null ? 0 : dir.endsWith("Fast") ? 5 : dir.equals("Stop") ? 0 : 1;
            pan = Math.max(PAN_MIN, Math.min(PAN_MAX, pan + (dir != null && dir.startsWith("Left") ? -step : step)));
            return result(command, "Success", null);
        }
        case "GetPTPosition":
            return result(command, "Success", "\"PanPosition\":" + pan + ",\"TiltPosition\":0");
        case "GetMediaTotal":
            return result(command, "Success", "\"TotalCount\":" + media().length);
        case "GetMediaInfo":
            return mediaInfo(command, intField(body, "StartIndexNum"), intField(body, "ReqCount"));
        case "StartAvTransfer": {
            File[] files = media();
            int index = intField(body, "IndexNum");
            if (index < 0 || index >= files.length) {
                return result(command, "IllegalError", null);
            }
            if (files[index].length() > maxTransferSize) {
                return result(command, "SizeError", null);
            }
            transferIndex = index;
            transferProgress = 0;
            return result(command, "Success", null);
        }
        case "GetAvTransferStatus": {
            if (transferIndex < 0) {
                return result(command, "SequenceError", null);
            }
            transferProgress = Math.min(PROGRESS_MAX, transferProgress + 1);
            boolean ready = transferProgress == PROGRESS_MAX;
            return result(command, "Success", "\"ReadyStatus\":" + ready + ",\"ProgressNumerator\":" + transferProgress
                    + ",\"ProgressDenominator\":" + PROGRESS_MAX
                    + (ready ? ",\"Path\":" + quote("/media/" + media()[transferIndex].getName()) : ""));
        }
        default:
            return result(command, "RequestError", null);
        }
    }

    /** Applies a SetCamCtrl code; false for an unknown one. */
    private boolean control(String ctrl) {
        if (ctrl == null) {
            return false;
        }
        switch (ctrl) {
        case "Rec":
            recording = !recording;
            break;
        case "Pause":
            recording = false;
            break;
        case "ZoomTele":
            zoom = Math.min(ZOOM_MAX, zoom + 1);
            break;
        case "ZoomWide":
            zoom = Math.max(0, zoom - 1);
            break;
        case "VideoIndex":
        case "Monitor":
            mode = ctrl;
            break;
        case "LightOn":
        case "LightOff":
        case "LightAuto":
            light = ctrl.substring(5);
            break;
        default:
            return false;
        }
        return true;
    }

    private String status() {
        return result("GetCamStatus", "Success", "\"CamMode\":" + quote(mode) + ",\"CamMotion\":"
                + quote(recording ? "Recording" : "Normal") + ",\"BatteryLevel\":80,\"AcExist\":false,"
                + "\"ZoomLevel\":" + zoom + ",\"IsMannerMode\":false,\"IsSleepImageSensor\":false,"
                + "\"PanExist\":true,\"Light\":" + quote(light));
    }

    private String mediaInfo(String command, int start, int count) {
        File[] files = media();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder list = new StringBuilder();
        for (int i = Math.max(0, start); i < Math.min(files.length, start + count); i++) {
            File f = files[i];
            list.append(list.length() > 0 ? "," : "").append("{\"IndexNum\":").append(i)
                    .append(",\"Path\":").append(quote("/media/" + f.getName()))
                    .append(",\"Duration\":").append(f.length() / 1024)
                    .append(",\"LastDate\":").append(quote(format.format(new Date(f.lastModified()))))
                    .append(",\"Size\":").append(f.length()).append('}');
        }
        return result(command, "Success", "\"MediaList\":[" + list + "]");
    }

    private File[] media() {
        return sorted(mediaDir, "");
    }

    private static File[] sorted(File dir, String suffix) {
        File[] files = dir.listFiles(f -> f.isFile() && f.getName().toLowerCase().endsWith(suffix));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /** Sends the status to every open camera_status.cgi stream (called holding the lock). */
    private void pushStatus() {
        byte[] part = status().getBytes(StandardCharsets.UTF_8);
        statusStreams.removeIf(out -> !writePart(out, "application/json", part));
        notifyAll();
    }

    private void statusStream(HttpExchange ex) throws IOException {
        OutputStream out = startStream(ex);
        synchronized (this) {
            if (session && writePart(out, "application/json", status().getBytes(StandardCharsets.UTF_8))) {
                statusStreams.add(out);
                while (statusStreams.contains(out)) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        ex.close();
    }

    /** mjpeg.cgi and lpcm.cgi: parts in turn every PART_INTERVAL while monitoring. */
    private void stream(HttpExchange ex, String type) throws IOException {
        if (!isMonitoring()) {
            ex.sendResponseHeaders(503, -1);
            ex.close();
            return;
        }
        boolean jpeg = type.equals("image/jpeg");
        File[] frames = sorted(framesDir, ".jpg");
        byte[] pcm = jpeg ? null : Files.readAllBytes(pcmFile.toPath());
        OutputStream out = startStream(ex);
        for (int i = 0; isMonitoring(); i++) {
            byte[] part;
            if (jpeg) {
                part = Files.readAllBytes(frames[i % frames.length].toPath());
            } else {
                int from = (i * PCM_PART) % pcm.length;
                part = Arrays.copyOfRange(pcm, from, Math.min(pcm.length, from + PCM_PART));
            }
            if (!writePart(out, type, part)) {
                break;
            }
            try {
                Thread.sleep(PART_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
        ex.close();
    }

    private synchronized boolean isMonitoring() {
        return monitoring;
    }

    private static OutputStream startStream(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
        ex.sendResponseHeaders(200, 0);
        return ex.getResponseBody();
    }

    /** @return false when the client is gone */
    private static boolean writePart(OutputStream out, String type, byte[] part) {
        try {
            out.write(("--" + BOUNDARY + "\r\nContent-Type: " + type + "\r\nContent-Length: " + part.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.write(part);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String result(String command, String result, String data) {
        return "{\"Command\":" + (command == null ? "null" : quote(command)) + ",\"Result\":" + quote(result)
                + (data == null ? "" : ",\"Data\":{" + data + "}") + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The string or number value of a key in a flat JSON body, or null. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(json);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int intField(String json, String key) {
        String value = field(json, key);
        return value == null ? -1 : Integer.parseInt(value);
    }
}
