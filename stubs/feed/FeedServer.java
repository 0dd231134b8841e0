/*
 * Stand-in for the feed server behind scores.example and matchfeed.example, which can't be had
 * here: a small working replacement, the JDK only. It listens on port 80 of this machine (the
 * app's addresses carry no port; hosts beside this file points both names here) and answers, for
 * each league (bpl, liga, laliga), from the league's file in the data folder:
 *   /<league>/json.php?query=match          the matches, as a JSON array
 *   /<league>/json.php?query=match&where=1  the finished matches (play 1)
 *   /<league>/json.php?query=team           the standings, worked out from the finished matches
 *   /<league>/json.php?query=news&v=201     the league's news page address, as plain text
 *   /<league>/team/live/<id>.png            the team's crest: a solid colour that comes from the id
 * and 404 to anything else.
 *
 * A league's file (<league>.txt) holds "news <address>" (the address may be left out) and one
 * match a line: id|a_id|b_id|a_name|b_name|play|score_a|score_b|est|remarks|status, where play is
 * 0 to come, 1 finished, 2 live, and est the kick-off in US Eastern time (yyyy-MM-dd HH:mm:ss).
 * Lines starting with # are comments.
 *
 * Run: java stubs/feed/FeedServer.java [data folder, stubs/feed/data by default]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class FeedServer {

    static final String[] FIELDS = {"id", "a_id", "b_id", "a_name", "b_name", "play", "score_a",
            "score_b", "est", "remarks", "status"};
    static final Pattern PATH = Pattern.compile("/(bpl|liga|laliga)/(json\\.php|team/live/(\\d+)\\.png)");

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/feed/data");
        HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, data);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", new byte[0]);
            }
        });
        server.start();
        System.out.println("Feed server on port 80, data from " + data.toAbsolutePath());
    }

    static void answer(HttpExchange exchange, Path data) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        Path file = path.matches() ? data.resolve(path.group(1) + ".txt") : null;
        if (file == null || !Files.exists(file)) {
            reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        if (path.group(3) != null) {
            reply(exchange, 200, "image/png", crest(Integer.parseInt(path.group(3))));
            return;
        }
        String news = "";
        List<Map<String, String>> matches = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.startsWith("news")) {
                news = line.substring(4).trim();
            } else if (!line.isBlank() && !line.startsWith("#")) {
                matches.add(match(line.split("\\|", -1)));
            }
        }
        List<Map<String, String>> finished = matches.stream()
                .filter(m -> m.get("play").equals("1")).collect(Collectors.toList());
        String body;
        switch (query) {
            case "query=match": body = json(matches); break;
            case "query=match&where=1": body = json(finished); break;
            case "query=team": body = json(table(matches, finished)); break;
            case "query=news&v=201": body = news; break;
            default: reply(exchange, 404, "text/plain", new byte[0]); return;
        }
        reply(exchange, 200, query.contains("news") ? "text/plain" : "application/json",
                body.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> match(String[] values) {
        Map<String, String> match = new LinkedHashMap<>();
        for (int i = 0; i < FIELDS.length; i++) {
            match.put(FIELDS[i], i < values.length ? values[i].trim() : "");
        }
        int a = score(match, "score_a"), b = score(match, "score_b");
        match.put("wins", !match.get("play").equals("1") || a == b ? "" : match.get(a > b ? "a_id" : "b_id"));
        return match;
    }

    static int score(Map<String, String> match, String side) {
        return match.get(side).isEmpty() ? 0 : Integer.parseInt(match.get(side));
    }

    /** Every team of the league's matches, in table order: points, goal difference, goals for. */
    static List<Map<String, String>> table(List<Map<String, String>> matches, List<Map<String, String>> finished) {
        Map<String, int[]> rows = new LinkedHashMap<>(); // id: mp, gf, ga, points
        Map<String, String> names = new LinkedHashMap<>();
        for (Map<String, String> m : matches) {
            names.put(m.get("a_id"), m.get("a_name"));
            names.put(m.get("b_id"), m.get("b_name"));
            rows.putIfAbsent(m.get("a_id"), new int[4]);
            rows.putIfAbsent(m.get("b_id"), new int[4]);
        }
        for (Map<String, String> m : finished) {
            add(rows.get(m.get("a_id")), score(m, "score_a"), score(m, "score_b"));
            add(rows.get(m.get("b_id")), score(m, "score_b"), score(m, "score_a"));
        }
        List<Map<String, String>> table = new ArrayList<>();
        rows.entrySet().stream()
                .sorted(Comparator.<Map.Entry<String, int[]>>comparingInt(e -> -e.getValue()[3])
                        .thenComparingInt(e -> e.getValue()[2] - e.getValue()[1])
                        .thenComparingInt(e -> -e.getValue()[1]))
                .forEach(e -> {
                    Map<String, String> team = new LinkedHashMap<>();
                    team.put("id", e.getKey());
                    team.put("name", names.get(e.getKey()));
                    team.put("mp", "" + e.getValue()[0]);
                    team.put("gf", "" + e.getValue()[1]);
                    team.put("ga", "" + e.getValue()[2]);
                    team.put("points", "" + e.getValue()[3]);
                    team.put("extras", "");
                    team.put("remarks", "");
                    table.add(team);
                });
        return table;
    }

    static void add(int[] row, int scored, int conceded) {
        row[0]++;
        row[1] += scored;
        row[2] += conceded;
        row[3] += scored > conceded ? 3 : scored == conceded ? 1 : 0;
    }

    static String json(List<Map<String, String>> objects) {
        return objects.stream().map(o -> o.entrySet().stream()
                        .map(e -> quote(e.getKey()) + ":" + quote(e.getValue()))
                        .collect(Collectors.joining(",", "{", "}")))
                .collect(Collectors.joining(",", "[", "]"));
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static byte[] crest(int id) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((id * 0.13f) % 1f, 0.7f, 0.8f);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
