/*
 * The nested Parser reads each request into maps, lists, Long and Double values, and command
 * dispatches it. The reply's ret is the command's result, or bad-request when anything throws on
 * the way, such as a null com, an empty args list or a value of the wrong type. handle is
 * synchronized, so teams, markers and times change one request at a time; markers and times grow
 * and shrink together, one time per marker. A game is open while the latest 50 or 52 marker is a
 * 52. forbidden and state work from that marker: each tid 70 marker after it adds its nprms to the
 * matching gids' scores.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Part of the stand-in for the network camera (not the real device): its vtag.cgi. It keeps the
 * teams it was given (gids from 1) and the markers in the order they were put, and answers each
 * request from them. Request {"ver":1,"com":..,"args":[..]}; reply {"ver":1,"ret":"ok"|error,"vals":[..]}.
 */
public class VtagHandler implements HttpHandler {

    /** Milliseconds after a marker in which no other marker may be put (specs' marker-interval-limit). */
    static final int INTERVAL = 1000;
    private static final String TEAMS_REF = "teams";
    private static final int[] TIDS = {10, 50, 52, 70};
    private static final String[] COMMANDS = {"specs", "state", "getdoc", "setteam", "putmk", "rmprmk"};

    private final BooleanSupplier recording;
    private final List<Map<String, Object>> teams = new ArrayList<>();
    private final List<Map<String, Object>> markers = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();

    public VtagHandler(BooleanSupplier recording) {
        this.recording = recording;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> reply = map("ver", 1);
        String ret;
        try {
            Map<String, Object> req = (Map<String, Object>) new Parser(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).value();
            Object args = req.get("args");
            ret = num(req.get("ver")) != 1 ? "bad-ver"
                    : command((String) req.get("com"), args == null ? List.of() : (List<Object>) args, reply);
        } catch (RuntimeException e) {
            ret = "bad-request";
        }
        reply.put("ret", ret);
        byte[] body = json(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @SuppressWarnings("unchecked")
    private String command(String com, List<Object> args, Map<String, Object> reply) {
        switch (com) {
        case "specs":
            List<Object> coms = new ArrayList<>();
            for (String c : COMMANDS) {
                coms.add(map("com", c));
            }
            reply.put("vals", List.of(map("ver", 1, "default-teams-ref", TEAMS_REF, "marker-interval-limit", INTERVAL,
                    "team-name-disp-len", 10, "commands-ver", 1, "commands", coms)));
            return "ok";
        case "getdoc":
            if (!TEAMS_REF.equals(args.get(0))) {
                return "no-doc";
            }
            reply.put("vals", List.of(map("ver", 1, "rev", teams.size(), "id", TEAMS_REF, "teams", teams)));
            return "ok";
        case "setteam":
            Map<String, Object> team = (Map<String, Object>) args.get(0);
            if (!(team.get("names") instanceof List)) {
                return "bad-args";
            }
            int gid = teams.size() + 1;
            teams.add(map("gid", gid, "names", team.get("names"), "color", team.get("color")));
            reply.put("vals", List.of(gid));
            return "ok";
        case "putmk":
            Map<String, Object> marker = (Map<String, Object>) args.get(0);
            int tid = num(marker.get("tid"));
            if (forbidden().contains(tid)) {
                return "not-allowed";
            }
            List<Object> gids = (List<Object>) marker.get("gids");
            List<Object> teamGids = new ArrayList<>();
            teams.forEach(t -> teamGids.add(t.get("gid")));
            if (tid == 52 && (gids.size() != 2 || !known(gids, teamGids) || num(gids.get(0)) == num(gids.get(1)))
                    || tid == 70 && (gids.size() != ((List<Object>) marker.get("nprms")).size()
                            || !known(gids, (List<Object>) markers.get(open()).get("gids")))
                    || Arrays.stream(TIDS).noneMatch(t -> t == tid)) {
                return "bad-args";
            }
            markers.add(marker);
            times.add(System.currentTimeMillis());
            return "ok";
        case "rmprmk":
            if (markers.isEmpty()) {
                return "not-allowed";
            }
            markers.remove(markers.size() - 1);
            times.remove(times.size() - 1);
            return "ok";
        case "state":
            reply.put("vals", List.of(state()));
            return "ok";
        default:
            return "unknown-com";
        }
    }

    /** The state: the markers since the last game end (with the tid 20 score while a game is open), the commands allowed now. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> state() {
        int from = 0;
        for (int i = 0; i < markers.size(); i++) {
            if (num(markers.get(i).get("tid")) == 50) {
                from = i + 1;
            }
        }
        List<Object> list = new ArrayList<>(markers.subList(from, markers.size()));
        int open = open();
        if (open >= 0) {
            List<Object> gids = (List<Object>) markers.get(open).get("gids");
            List<Object> scores = new ArrayList<>();
            for (Object gid : gids) {
                int sum = 0;
                for (Map<String, Object> m : markers.subList(open, markers.size())) {
                    if (num(m.get("tid")) == 70) {
                        List<Object> g = (List<Object>) m.get("gids");
                        for (int i = 0; i < g.size(); i++) {
                            if (num(g.get(i)) == num(gid)) {
                                sum += num(((List<Object>) m.get("nprms")).get(i));
                            }
                        }
                    }
                }
                scores.add(sum);
            }
            list.add(map("tid", 20, "gids", gids, "nprms", scores));
        }
        List<Object> commands = new ArrayList<>();
        commands.add(map("com", "putmk", "args", forbidden()));
        if (!markers.isEmpty()) {
            commands.add(map("com", "rmprmk"));
        }
        return map("ver", 1, "priv", map("video-rec", recording.getAsBoolean()), "commands", commands, "markers", list);
    }

    /** The putmk tids not allowed now: all within INTERVAL of the last marker, else start during a game, score and end outside one. */
    private List<Object> forbidden() {
        boolean busy = !times.isEmpty() && System.currentTimeMillis() - times.get(times.size() - 1) < INTERVAL;
        boolean game = open() >= 0;
        List<Object> no = new ArrayList<>();
        for (int tid : TIDS) {
            if (busy || (game ? tid == 52 : tid == 50 || tid == 70)) {
                no.add(tid);
            }
        }
        return no;
    }

    /** Index of the game start marker of the game in progress, or -1. */
    private int open() {
        for (int i = markers.size() - 1; i >= 0; i--) {
            int tid = num(markers.get(i).get("tid"));
            if (tid == 50 || tid == 52) {
                return tid == 52 ? i : -1;
            }
        }
        return -1;
    }

    /** Whether each of the gids is one of the known ones. */
    private static boolean known(List<Object> gids, List<Object> known) {
        for (Object gid : gids) {
            if (known.stream().noneMatch(k -> num(k) == num(gid))) {
                return false;
            }
        }
        return true;
    }

    private static int num(Object o) {
        return ((Number) o).intValue();
    }

    /** A map of the given keys and values in order; null values are left out. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    private static String json(Object o) {
        if (o instanceof Map || o instanceof List) {
            boolean isMap = o instanceof Map;
            StringJoiner j = new StringJoiner(",", isMap ? "{" : "[", isMap ? "}" : "]");
            for (Object e : isMap ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
                j.add(isMap ? json(((Map.Entry<?, ?>) e).getKey()) + ":" + json(((Map.Entry<?, ?>) e).getValue()) : json(e));
            }
            return j.toString();
        }
        if (o instanceof String) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : ((String) o).toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
        return String.valueOf(o);
    }

    /** Reads one JSON value: objects as maps, arrays as lists, integers as Long. Bad input throws a RuntimeException. */
    private static class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i++);
            if (c == '{' || c == '[') {
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                skip();
                if (s.charAt(i) == (c == '{' ? '}' : ']')) {
                    i++;
                } else {
                    do {
                        if (c == '{') {
                            String key = (String) value();
                            skip();
                            if (s.charAt(i++) != ':') {
                                throw new IllegalArgumentException();
                            }
                            map.put(key, value());
                        } else {
                            list.add(value());
                        }
                        skip();
                    } while (s.charAt(i++) == ',');
                }
                return c == '{' ? map : list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                while ((c = s.charAt(i++)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                            i += 4;
                        } else {
                            c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                        }
                    }
                    b.append(c);
                }
                return b.toString();
            }
            int start = i - 1;
            while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            return word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE : word.equals("null") ? null
                    : word.matches("-?\\d+") ? (Object) Long.valueOf(word) : Double.valueOf(word);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
