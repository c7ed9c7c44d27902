/*
 * Stand-in for the app's content server, which cannot be had. It answers the MIDlet's router,
 * status, account and content requests in the reply layouts that BillboardServer.handleResponse
 * decodes, from its data file (content.txt beside this class, plus an optional extra file), keeps
 * what the app sends (registration, alert time, alerts) per user id in memory, generates the
 * preview clips (WAV) and serves the store page, which sells nothing. It runs on the JDK's own
 * HTTP server on localhost; the Date header it sends is the real time.
 *
 * Start: java -cp target/classes stubs.server.ContentServer [port [extra data file]]
 * (or -Dstubs.server.port=... -Dstubs.server.data=...); the port defaults to 8080.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public final class ContentServer {
    private static final String NOT_SUBSCRIBED = "Currently, you are not subscribed to receive any updates.";
    private static final String[] ARTIST_BUTTONS = {"Albums", "News", "Songs", "Concerts", "Biography", "Get Artist Update"};

    /** What a user has sent: registration, alert time settings and alerts (artist name → id). */
    private static final class User {
        String phone = "", zip = "", nick = "", hour = "9", ampm = "AM", onOff = "OFF";
        int year, month, day;
        final Map<String, Integer> alerts = new LinkedHashMap<>();
    }

    private final List<String[]> data = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    private HttpServer http;
    private String base;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubs.server.port", "8080"));
        String file = args.length > 1 ? args[1] : System.getProperty("stubs.server.data");
        System.out.println("Content server stand-in at http://localhost:" + new ContentServer().start(port, file) + "/");
    }

    /** Loads the bundled data and, when dataFile is not null, that file's records too; port 0 picks a free port. */
    public int start(int port, String dataFile) throws IOException {
        try (InputStream in = ContentServer.class.getResourceAsStream("content.txt")) {
            load(in);
        }
        if (dataFile != null) {
            try (InputStream in = new FileInputStream(dataFile)) {
                load(in);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://localhost:" + http.getAddress().getPort();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void load(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = r.readLine()) != null; ) {
            if (line.trim().length() > 0 && !line.startsWith("#")) data.add(line.split("\\|", -1));
        }
    }

    private List<String[]> all(String kind) {
        List<String[]> out = new ArrayList<>();
        for (String[] rec : data) if (rec[0].equals(kind)) out.add(rec);
        return out;
    }

    /** The record of this kind with this id (field 1), else the one whose field col is name. */
    private String[] find(String kind, String id, String name, int col) {
        for (String[] rec : all(kind)) if (rec[1].equals(id)) return rec;
        for (String[] rec : all(kind)) if (rec[col].equalsIgnoreCase(name == null ? "" : name.trim())) return rec;
        return null;
    }

    private String artistName(String id) {
        String[] a = find("artist", id, null, 2);
        return a == null ? "" : a[2];
    }

    private static boolean has(String text, String part) {
        return text.toLowerCase().contains(part.trim().toLowerCase());
    }

    private static boolean inGenre(String[] artist, String genre) {
        for (String g : artist[3].split(",")) if (g.trim().equalsIgnoreCase(genre)) return true;
        return false;
    }

    private List<String> genres() {
        List<String> out = new ArrayList<>();
        for (String[] a : all("artist")) for (String g : a[3].split(",")) if (!out.contains(g.trim())) out.add(g.trim());
        return out;
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        for (int c; (c = in.read()) != -1; ) body.write(c);
        parse(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        String who = ex.getRequestHeaders().getFirst("x-nm-subno");
        if (who == null) who = p.getOrDefault("U", "");
        User u = users.computeIfAbsent(who, k -> new User());
        String name = p.getOrDefault("name", ""), id = p.getOrDefault("id", "");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        String type = "application/octet-stream";
        int code = 200;
        switch (ex.getRequestURI().getPath()) {
            case "/router": // req 27: plain text routerUrl|serverUrl
                type = "text/plain";
                o.write((base + "/status.do|" + base).getBytes(StandardCharsets.ISO_8859_1));
                break;
            case "/status.do": // req 24 (Q=Dc): layout 19; req 1: layout 1
                if (p.get("SU") != null && u.phone.isEmpty()) u.phone = p.get("SU");
                if (p.containsKey("Q")) {
                    o.writeInt(0);
                    o.writeUTF("Phone: " + (u.phone.isEmpty() ? "not registered" : u.phone) + "\nSubscription: "
                            + (active(who, u) ? "active" : "expired") + "\nAlert time: " + u.hour + " " + u.ampm
                            + ", alerts " + u.onOff + "\nAlerts: " + (u.alerts.isEmpty() ? "none" : String.join(", ", u.alerts.keySet())));
                    break;
                }
                o.writeUTF("OK");
                o.writeUTF(who);
                o.writeUTF(p.getOrDefault("C", ""));
                o.writeUTF(p.getOrDefault("A", ""));
                o.writeInt(u.alerts.size());
                for (String s : u.alerts.keySet()) o.writeUTF(s);
                for (int i : u.alerts.values()) o.writeInt(i);
                o.writeUTF(u.phone);
                o.writeUTF(u.zip);
                o.writeShort(u.year);
                o.writeShort(u.month);
                o.writeShort(u.day);
                o.writeUTF(u.nick);
                o.writeUTF(u.hour);
                o.writeUTF(u.ampm);
                o.writeUTF(u.onOff);
                o.writeShort(active(who, u) ? 1 : 0);
                break;
            case "/collection.do":
                collection(o, p.getOrDefault("type", ""), name, u);
                break;
            case "/chart.do":
                chart(o, name, id);
                break;
            case "/preview.do":
                preview(o, name, id);
                break;
            case "/artist.do": { // layout 7; the app sends id -1 from the artist page, so the name comes first
                String[] a = find("artist", "", name, 2);
                if (a == null) a = find("artist", id, null, 2);
                o.writeUTF(a == null ? name : a[2]);
                image(o, a == null ? null : a[2]);
                o.writeUTF(a == null ? "Unknown" : a[3].replace(",", ", "));
                List<Integer> ids = new ArrayList<>();
                for (int i = 0; i < ARTIST_BUTTONS.length; i++) ids.add(i);
                list3(o, Arrays.asList(ARTIST_BUTTONS), ids);
                break;
            }
            case "/news.do":
                news(o, name, id);
                break;
            case "/newslist.do":
            case "/reviewlist.do": { // layouts 12 and 15: the first story is the header, the rest the list
                boolean isNews = ex.getRequestURI().getPath().equals("/newslist.do");
                List<String[]> recs = all(isNews ? "news" : "review");
                List<String> names = new ArrayList<>();
                List<Integer> ids = new ArrayList<>();
                for (String[] r : recs.subList(Math.min(1, recs.size()), recs.size())) {
                    names.add(isNews ? r[3] : r[2]);
                    ids.add(Integer.valueOf(r[1]));
                }
                if (isNews) {
                    names.add("REVIEWS");
                    ids.add(0);
                }
                String[] top = recs.isEmpty() ? null : recs.get(0);
                o.writeUTF(isNews ? "News" : "Reviews");
                image(o, top == null ? null : top[1]);
                o.writeUTF(top == null ? "Nothing new" : isNews ? top[3] : top[2]);
                o.writeUTF(top == null ? "" : top[4]);
                list3(o, names, ids);
                o.writeInt(top == null ? -1 : Integer.parseInt(top[1]));
                break;
            }
            case "/review.do": { // layout 14
                String[] r = find("review", id, name, 2);
                o.writeUTF(r == null ? name : r[2]);
                image(o, r == null ? null : r[1]);
                for (int i = 3; i < 8; i++) o.writeUTF(r != null ? r[i] : i == 7 ? "No review found for this title." : "");
                o.writeInt(0);
                break;
            }
            case "/genre.do": { // layout 17: genres, with a featured artist that changes daily
                List<String[]> artists = all("artist");
                String[] f = artists.get(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % artists.size());
                List<String> names = genres();
                List<Integer> ids = new ArrayList<>();
                for (int i = 1; i <= names.size(); i++) ids.add(i);
                o.writeUTF("Artists");
                image(o, f[2]);
                o.writeUTF(f[2]);
                o.writeUTF(f[3].replace(",", ", "));
                list3(o, names, ids);
                o.writeInt(Integer.parseInt(f[1]));
                break;
            }
            case "/concertsrch.do":
                concerts(o, p);
                break;
            case "/quiz.do": { // layout 18
                List<String[]> q = all("quiz");
                o.writeInt(q.size());
                for (String[] r : q) o.writeUTF(r[1]);
                for (String[] r : q) o.writeUTF(r[2]);
                break;
            }
            case "/purchase.do": // reqs 11, 20, 21: layout 19
                purchase(o, p, name, u);
                break;
            case "/clip": { // the preview clip of a song
                String[] s = find("song", id, null, 2);
                if (s == null) {
                    code = 404;
                    type = "text/plain";
                    o.write(("No clip for song " + id).getBytes(StandardCharsets.UTF_8));
                } else {
                    type = "audio/x-wav";
                    o.write(wav(s));
                }
                break;
            }
            case "/store": { // LaunchURL and the ringtone BUY link
                String[] s = find("song", p.getOrDefault("p", ""), null, 2);
                type = "text/html; charset=utf-8";
                o.write(("<html><head><title>Store</title></head><body><h1>Store stand-in</h1><p>"
                        + (s == null ? "" : s[2] + " by " + artistName(s[3]) + ": ")
                        + "nothing is sold here, and nothing in the application changes.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
                break;
            }
            default:
                code = 404;
                type = "text/plain";
                o.write("Not found".getBytes(StandardCharsets.UTF_8));
        }
        byte[] reply = b.toByteArray();
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, reply.length);
        ex.getResponseBody().write(reply);
        ex.close();
    }

    /** A user line for the user id, the registered phone or * marks the account; later lines win. */
    private boolean active(String who, User u) {
        boolean on = true;
        for (String[] r : all("user")) {
            if (r[1].equals("*") || r[1].equals(who) || r[1].equals(u.phone)) on = !r[2].trim().equals("0");
        }
        return on;
    }

    /** Layout 2: title, no byte block, names with their flags, no extras, details when given, ids. */
    private static void list2(DataOutputStream o, String title, List<String> names, int flag, List<String> details,
            List<Integer> ids) throws IOException {
        o.writeUTF(title);
        o.writeInt(0);
        o.writeInt(names.size());
        for (String s : names) o.writeUTF(s);
        for (String s : names) o.writeInt(flag);
        o.writeInt(0);
        o.writeByte(details == null ? 0 : 1);
        if (details != null) for (String s : details) o.writeUTF(s);
        for (int i : ids) o.writeInt(i);
    }

    /** A layout-2 message: one name with flag 19 and id -1, which every list screen handles. */
    private static void message(DataOutputStream o, String title, String text) throws IOException {
        List<String> n = new ArrayList<>();
        n.add(text);
        List<Integer> i = new ArrayList<>();
        i.add(-1);
        list2(o, title, n, 19, null, i);
    }

    /** Names, ids, and the ids again as values (the app passes the values on as ids). */
    private static void list3(DataOutputStream o, List<String> names, List<Integer> ids) throws IOException {
        o.writeInt(names.size());
        for (String s : names) o.writeUTF(s);
        for (int i : ids) o.writeInt(i);
        for (int i : ids) o.writeInt(i);
    }

    private void collection(DataOutputStream o, String type, String name, User u) throws IOException {
        List<String> names = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        String title = name, empty;
        String[] a = find("artist", "", name, 2);
        String aid = a == null ? "none" : a[1];
        switch (type) {
            case "1": // req 2: the charts
                for (String[] c : all("chart")) {
                    names.add(c[2]);
                    ids.add(Integer.valueOf(c[1]));
                }
                empty = "No charts.";
                break;
            case "6": // req 6: an artist's songs
                title = name + " Songs";
                for (String[] s : all("song")) {
                    if (s[3].equals(aid)) {
                        names.add(s[2]);
                        ids.add(Integer.valueOf(s[1]));
                    }
                }
                empty = "No songs found for " + name + ".";
                break;
            case "2": // req 7: an artist's news
                title = name + " News";
                for (String[] n : all("news")) {
                    if (n[2].equals(aid)) {
                        names.add(n[3]);
                        ids.add(Integer.valueOf(n[1]));
                    }
                }
                empty = "No news for " + name + ".";
                break;
            case "12": // req 8: an artist's collection items
                title = name + " Albums";
                for (String[] c : all("album")) {
                    if (c[1].equals(aid)) {
                        names.add(c[2]);
                        ids.add(names.size());
                    }
                }
                empty = "No albums listed for " + name + ".";
                break;
            case "15": { // req 16: a genre's artists in name ranges "First-Last" of two artists each
                List<String[]> in = new ArrayList<>();
                for (String[] r : all("artist")) if (inGenre(r, name)) in.add(r);
                in.sort((x, y) -> x[2].compareToIgnoreCase(y[2]));
                for (int i = 0; i < in.size(); i += 2) {
                    names.add(in.get(i)[2] + "-" + in.get(Math.min(i + 1, in.size() - 1))[2]);
                    ids.add(i / 2 + 1);
                }
                empty = "No artists found in " + name + ".";
                break;
            }
            case "14": { // req 17: name is "<genre> <First>-<Last>"
                String genre = null;
                for (String g : genres()) if (name.toLowerCase().startsWith(g.toLowerCase() + " ")) genre = g;
                if (genre != null) {
                    String range = name.substring(genre.length() + 1);
                    int dash = range.indexOf('-');
                    String from = dash < 0 ? range : range.substring(0, dash), to = dash < 0 ? range : range.substring(dash + 1);
                    title = genre;
                    for (String[] r : all("artist")) {
                        if (inGenre(r, genre) && r[2].compareToIgnoreCase(from) >= 0 && r[2].compareToIgnoreCase(to) <= 0) {
                            names.add(r[2]);
                            ids.add(Integer.valueOf(r[1]));
                        }
                    }
                }
                empty = "No artists found.";
                break;
            }
            case "11": // req 19: the user's alerts
                title = "My Alerts";
                names.addAll(u.alerts.keySet());
                ids.addAll(u.alerts.values());
                empty = NOT_SUBSCRIBED;
                break;
            default:
                empty = "Nothing found.";
        }
        if (names.isEmpty()) message(o, title, empty);
        else list2(o, title, names, 1, null, ids);
    }

    /** Layout 5: last week's rank, title, artist, style (3 = bold for new or climbing songs), song id. */
    private void chart(DataOutputStream o, String name, String id) throws IOException {
        String[] c = find("chart", id, name, 2);
        List<String[]> rows = new ArrayList<>();
        if (c != null) {
            int rank = 0;
            for (String e : c[3].split(",")) {
                String[] s = find("song", e.split(":")[0].trim(), null, 2);
                int last = Integer.parseInt(e.split(":")[1].trim());
                ++rank;
                if (s != null) rows.add(new String[] {last == 0 ? "-" : "" + last, s[2], artistName(s[3]), last == 0 || last > rank ? "3" : "1", s[1]});
            }
        }
        if (rows.isEmpty()) rows.add(new String[] {"", "No chart named " + name, "", "1", "-1"});
        o.writeUTF(c == null ? name : c[2]);
        o.writeInt(0);
        for (int col = 0; col < 3; col++) {
            o.writeInt(rows.size());
            for (String[] r : rows) o.writeUTF(r[col]);
        }
        o.writeInt(rows.size());
        for (String[] r : rows) o.writeInt(Integer.parseInt(r[3]));
        for (String[] r : rows) o.writeInt(Integer.parseInt(r[4]));
    }

    /** Layout 3: song title, image, clip URL, purchase URL, artist, price text, artist id. */
    private void preview(DataOutputStream o, String name, String id) throws IOException {
        String[] s = find("song", id, name, 2);
        o.writeUTF(s == null ? name : s[2]);
        image(o, s == null ? null : s[2]);
        o.writeUTF(s == null ? "" : base + "/clip?id=" + s[1]);
        o.writeInt(s == null ? 0 : 1);
        if (s != null) {
            o.writeUTF(base + "/store?c=cin&p=" + s[1] + "&msisdn=0&v=1");
            o.writeInt(Integer.parseInt(s[1]));
        }
        String artist = s == null ? "" : artistName(s[3]);
        o.writeUTF(s == null ? "unknown" : artist.isEmpty() ? "unknown" : artist);
        o.writeUTF(s == null ? "null" : "(store stand-in: nothing for sale)");
        if (s != null) o.writeInt(Integer.parseInt(s[1]));
        o.writeInt(artist.isEmpty() ? -1 : Integer.parseInt(s[3]));
    }

    /** Layout 11: a news story by id or headline, or "<artist>{Biography}". */
    private void news(DataOutputStream o, String name, String id) throws IOException {
        String[] t;
        if (name.endsWith("{Biography}")) {
            String artist = name.substring(0, name.length() - "{Biography}".length());
            String[] a = find("artist", "", artist, 2);
            t = new String[] {a == null ? artist : a[2], a == null ? artist : a[2], "Biography", a == null ? "" : a[4]};
        } else {
            String[] n = find("news", id, name, 3);
            t = n == null ? new String[] {null, name, "Story not found.", ""} : new String[] {n[1], n[3], n[4], n[5]};
        }
        o.writeUTF("News");
        image(o, t[0]);
        o.writeUTF(t[1]);
        o.writeUTF(t[2]);
        o.writeUTF(t[3]);
        o.writeInt(0);
    }

    /** Concert search (reqs 10 and 18): by artist or venue a plain list, by city the venues with URLs. */
    private void concerts(DataOutputStream o, Map<String, String> p) throws IOException {
        String artist = p.getOrDefault("artist", "").trim(), venue = p.getOrDefault("venue", "").trim();
        String city = p.getOrDefault("location", "").trim();
        boolean exact = "artist".equals(p.get("exact"));
        List<String> names = new ArrayList<>(), details = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (String[] c : all("concert")) {
            String who = artistName(c[1]);
            String row = null;
            if (!artist.isEmpty()) {
                if (exact ? who.equalsIgnoreCase(artist) : has(who, artist)) row = who + ": " + c[4] + ", " + c[2] + ", " + c[3];
            } else if (!venue.isEmpty()) {
                if (has(c[2], venue)) row = c[4] + ": " + who + ", " + c[2] + ", " + c[3];
            } else if (!city.isEmpty() && has(c[3], city) && !names.contains(c[2] + ", " + c[3])) {
                row = c[2] + ", " + c[3];
                details.add(base + "/concertsrch.do?type=1&version=0&venue=" + URLEncoder.encode(c[2], "UTF-8"));
            }
            if (row != null) {
                names.add(row);
                ids.add(Integer.valueOf(c[1]));
            }
        }
        String key = !artist.isEmpty() ? artist : !venue.isEmpty() ? venue : city;
        String title = !artist.isEmpty() ? "Concerts: " + artist : !venue.isEmpty() ? "Venue: " + venue : "Venues in " + city;
        if (key.isEmpty()) message(o, "Search failed", "Please enter an artist, a venue or a city.");
        else if (names.isEmpty()) message(o, "Search failed", "No concerts found for " + key + ".");
        else list2(o, title, names, 1, details.isEmpty() ? null : details, ids);
    }

    /** Type 2: add or delete an alert; type 3: alert time settings (time, action) or registration. */
    private void purchase(DataOutputStream o, Map<String, String> p, String name, User u) throws IOException {
        String type = p.getOrDefault("type", ""), action = p.getOrDefault("action", "");
        int code = 0;
        String text;
        if (type.equals("2") && action.equals("add")) {
            String[] a = find("artist", "", name, 2);
            text = u.alerts.containsKey(name) ? "You already get updates for " + name + "."
                    : "You will get updates for " + name + ".";
            u.alerts.put(name, a == null ? 0 : Integer.parseInt(a[1]));
        } else if (type.equals("2")) {
            text = u.alerts.remove(name) != null ? "Your alert for " + name + " has been deleted."
                    : "You have no alert for " + name + ".";
        } else if (type.equals("3") && p.containsKey("time")) {
            String t = p.get("time").trim();
            int i = 0;
            while (i < t.length() && Character.isDigit(t.charAt(i))) i++;
            String ampm = t.substring(i).toUpperCase();
            if (i == 0 || Integer.parseInt(t.substring(0, i)) > 12 || !(ampm.equals("AM") || ampm.equals("PM"))) {
                code = 1;
                text = "Invalid alert time " + t + ".";
            } else {
                u.hour = "" + Integer.parseInt(t.substring(0, i));
                u.ampm = ampm;
                u.onOff = action.equalsIgnoreCase("on") ? "ON" : "OFF";
                text = "Alerts will be sent at " + u.hour + " " + u.ampm + ". Alerts are " + u.onOff + ".";
            }
        } else if (type.equals("3")) {
            u.phone = name;
            u.zip = p.getOrDefault("zip", "");
            u.nick = p.getOrDefault("nickname", "");
            u.year = number(p.get("birthyear"));
            u.month = number(p.get("birthmonth"));
            u.day = number(p.get("birthday"));
            text = "Phone number " + name + " registered.";
        } else {
            code = 1;
            text = "Unknown request.";
        }
        o.writeInt(code);
        o.writeUTF(text);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A 48x48 PNG made from the key (bars in a colour from its hash), or no image for a null key. */
    private static void image(DataOutputStream o, String key) throws IOException {
        if (key == null) {
            o.writeInt(0);
            return;
        }
        int h = key.hashCode();
        BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(0x404040 | (h & 0xBFBFBF)));
        g.fillRect(0, 0, 48, 48);
        g.setColor(Color.WHITE);
        for (int i = 0; i < 6; i++) {
            int bar = 8 + ((h >>> (i * 5)) & 31);
            g.fillRect(3 + i * 7, 46 - bar, 5, bar);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(im, "png", png);
        o.writeInt(png.size());
        png.writeTo(o);
    }

    /** A 3-second 8 kHz 8-bit mono PCM WAV: 12 notes of a pentatonic scale picked by the song's id and title. */
    private static byte[] wav(String[] song) {
        int id = Integer.parseInt(song[1]), rate = 8000, per = rate / 4, n = 12 * per;
        int[] scale = {0, 2, 4, 7, 9, 12, 14, 16};
        String title = song[2];
        ByteBuffer bb = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        bb.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        bb.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        bb.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int k = 0; k < 12; k++) {
            double f = 220 * Math.pow(2, (scale[(title.charAt(k % title.length()) + id * k) % 8] + id % 5) / 12.0);
            for (int j = 0; j < per; j++) {
                double env = Math.min(1, Math.min(j / 200.0, (per - j) / 400.0));
                bb.put((byte) (128 + (int) (90 * env * Math.sin(2 * Math.PI * f * j / rate))));
            }
        }
        return bb.array();
    }
}
