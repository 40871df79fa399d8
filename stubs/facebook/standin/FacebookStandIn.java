/*
 * Stand-in for the Facebook mobile site (https://m.facebook.com, and
 * https://www.facebook.com/video/embed for HD links), which can't be had here. It is built for
 * the tests and the start command only, not into the app. It serves HTTPS on this machine's port
 * 443; a hosts file sends m.facebook.com and www.facebook.com here and a trust store holds its
 * certificate (see pom.xml). Every page is built from the records of stubs/facebook/data.txt and
 * from the request (session cookie, query, paging parameters), in the shapes the app's Parser
 * reads. Without a valid session it answers with the login page, as the site does.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FacebookStandIn {

    public static final String HOST = "https://m.facebook.com";
    /** A fault that closes each connection without an answer. */
    public static final int DROP = -1;
    /** A fault that holds each request unanswered until the fault changes. */
    public static final int HOLD = -2;

    /**
     * A feed or wall page holds one post here, where the site shows several, so even a few records
     * give paging links.
     */
    static final int FEED_PAGE = 1, WALL_PAGE = 1, GROUP_PAGE = 2, FRIENDS_PAGE = 3, LOG_PAGE = 1, SEARCH_PAGE = 8;
    static final int SD_SIZE = 160_000, HD_SIZE = 320_000;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US);

    private static FacebookStandIn instance;

    final Data data;
    private final HttpsServer server;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Set<String> issuedForms = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private volatile int fault;

    /** Starts the server once for this JVM, and returns it. */
    public static synchronized FacebookStandIn start() throws Exception {
        if (instance == null) {
            instance = new FacebookStandIn(new Data(System.getProperty("stub.data", "stubs/facebook/data.txt")));
        }
        return instance;
    }

    private FacebookStandIn(Data data) throws Exception {
        this.data = data;
        char[] password = System.getProperty("stub.password").toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Only the loopback address is bound, so unlike the site it answers this machine alone.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "facebook-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** From now on every request gets this fault: an HTTP status, DROP or HOLD; 0 ends it. */
    public void setFault(int fault) {
        this.fault = fault;
    }

    /** The session each login opened ends, as when it expires on the site. */
    public void endSessions() {
        sessions.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            while (fault == HOLD) {
                LockSupport.parkNanos(10_000_000L);
            }
            if (fault == DROP) {
                return;
            } else if (fault != 0) {
                send(ex, fault, "text/html", page("Error", "<p>Sorry, something went wrong.</p>"));
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/videos/")) {
                videoFile(ex, path.substring(8));
            } else if (path.startsWith("/images/")) {
                image(ex, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.equals("/video/embed")) {
                send(ex, 200, "text/html", embedPage(q.get("video_id")));
            } else if (path.startsWith("/video_redirect")) {
                ex.getResponseHeaders().add("Location", q.get("src"));
                send(ex, 302, "text/html", "");
            } else if (path.equals("/login.php") && ex.getRequestMethod().equals("POST")) {
                login(ex, q);
            } else {
                String token = sessionToken(ex);
                if (token == null) {
                    send(ex, 200, "text/html", loginPage(null));
                } else if (path.equals("/logout.php")) {
                    sessions.remove(token);
                    ex.getResponseHeaders().add("Set-Cookie", "xs=deleted; Domain=.facebook.com; Path=/; Max-Age=0");
                    send(ex, 200, "text/html", loginPage(null));
                } else {
                    String html = route(path, q, token);
                    send(ex, html != null ? 200 : 404, "text/html",
                            html != null ? html : page("Page not found", "<p>This content isn't available.</p>"));
                }
            }
        } finally {
            ex.close();
        }
    }

    private String route(String path, Map<String, String> q, String token) {
        if (path.equals("/") || path.equals("/home.php")) {
            return feed(1, token);
        } else if (path.equals("/stories.php")) {
            return feed(Integer.parseInt(q.getOrDefault("page", "1")), token);
        } else if (path.equals("/me")) {
            return wall(data.accountId, "/me", q, token);
        } else if (path.startsWith("/friends/center/friends")) {
            return friends(Integer.parseInt(q.getOrDefault("ppk", "0")), token);
        } else if (path.equals("/groups/")) {
            return groups(token);
        } else if (path.startsWith("/groups/")) {
            return groupFeed(path.substring(8), Integer.parseInt(q.getOrDefault("bacr", "0")), token);
        } else if (path.endsWith("/allactivity")) {
            return activityLog(q.getOrDefault("log_filter", "likes"), q.get("sectionID"), token);
        } else if (path.equals("/story.php")) {
            return story(q.get("story_fbid"), token);
        } else if (path.equals("/search/")) {
            return search(q.getOrDefault("query", ""), Integer.parseInt(q.getOrDefault("s", "0")), token);
        } else if (data.nameOf(path.substring(1)) != null) {
            return wall(path.substring(1), path, q, token);
        }
        return null;
    }

    // ---- sign in

    private String loginPage(String error) {
        String form = Long.toHexString(random.nextLong());
        issuedForms.add(form);
        return page("Log in", (error != null ? "<div id=\"login_error\">" + esc(error) + "</div>" : "")
                + "<form method=\"post\" action=\"/login.php?refsrc=https%3A%2F%2Fm.facebook.com%2Fme\">"
                + "<input type=\"hidden\" name=\"lsd\" value=\"" + form + "\">"
                + "<input type=\"hidden\" name=\"version\" value=\"1\">"
                + "<input type=\"hidden\" name=\"charset_test\" value=\"&euro;,&acute;,&euro;,&acute;,&#27700;,&#1044;,&#1028;\">"
                + "<input type=\"hidden\" name=\"m_ts\" value=\"" + System.currentTimeMillis() / 1000 + "\">"
                + "<input type=\"hidden\" name=\"li\" value=\"" + Long.toHexString(random.nextLong()) + "\">"
                + "<input type=\"email\" name=\"email\"><input type=\"password\" name=\"pass\">"
                + "<input type=\"submit\" name=\"login\" value=\"Log In\"></form>");
    }

    private void login(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!issuedForms.remove(form.getOrDefault("lsd", ""))) {
            send(ex, 200, "text/html", loginPage("Your session timed out, please log in again."));
        } else if (!data.email.equalsIgnoreCase(form.getOrDefault("email", "")) || !data.password.equals(form.get("pass"))) {
            send(ex, 200, "text/html", loginPage("The email or password that you've entered is incorrect."));
        } else {
            String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            sessions.put(token, data.accountId);
            ex.getResponseHeaders().add("Set-Cookie", "xs=" + token + "; Domain=.facebook.com; Path=/; Secure; HttpOnly");
            ex.getResponseHeaders().add("Set-Cookie", "c_user=" + data.accountId + "; Domain=.facebook.com; Path=/; Secure");
            ex.getResponseHeaders().add("Location", q.getOrDefault("refsrc", HOST + "/me"));
            send(ex, 302, "text/html", "");
        }
    }

    private String sessionToken(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("xs") && sessions.containsKey(kv[1])) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    // ---- lists of videos

    private String feed(int page, String token) {
        List<Data.Video> videos = data.videosIn("feed", null);
        StringBuilder sb = new StringBuilder("<div id=\"m_newsfeed_stream\"><section>");
        int start = (page - 1) * FEED_PAGE;
        for (int i = start; i < Math.min(start + FEED_PAGE, videos.size()); i++) {
            feedPost(sb, videos.get(i), i);
        }
        sb.append("</section></div>");
        if (start + FEED_PAGE < videos.size()) {
            sb.append("<div class=\"more\"><a href=\"/stories.php?page=").append(page + 1)
                    .append("&amp;refid=8\">See More Stories</a></div>");
        }
        return page("News Feed", token, sb.toString());
    }

    /**
     * A wall: the newest year's posts in the "recent" section, then one section per year, each
     * paged by a "See more stories" link, and the links to every year that has posts.
     */
    private String wall(String owner, String path, Map<String, String> q, String token) {
        List<Data.Video> videos = data.videosIn("wall", owner);
        TreeSet<Integer> years = new TreeSet<>(Collections.reverseOrder());
        for (Data.Video v : videos) {
            years.add(v.date.getYear());
        }
        if (years.isEmpty()) {
            years.add(LocalDate.now().getYear());
        }
        int year = q.containsKey("year") ? Integer.parseInt(q.get("year")) : years.first();
        int start = Integer.parseInt(q.getOrDefault("start", "0"));
        List<Data.Video> inYear = new ArrayList<>();
        for (Data.Video v : videos) {
            if (v.date.getYear() == year) {
                inYear.add(v);
            }
        }
        boolean page = data.isPage(owner);
        StringBuilder sb = new StringBuilder();
        if (owner.equals(data.accountId)) {
            sb.append("<div id=\"profile\"><img alt=\"").append(esc(data.accountName)).append("\" src=\"")
                    .append(HOST).append("/images/profile/").append(owner).append(".png\"><strong>")
                    .append(esc(data.accountName)).append("</strong> <a href=\"/").append(owner)
                    .append("/allactivity?refid=17\">Activity Log</a></div>");
        }
        if (!page) {
            sb.append("<div id=\"structured_composer_async_container\"><div class=\"composer\">Write something...</div></div>");
        }
        sb.append("<div class=\"timeline\"><div class=\"section\" id=\"")
                .append(q.containsKey("year") ? "year" + year : "recent").append("\"><div><div>");
        for (int i = start; i < Math.min(start + WALL_PAGE, inYear.size()); i++) {
            if (page) {
                pagePost(sb, inYear.get(i));
            } else {
                feedPost(sb, inYear.get(i), i);
            }
        }
        sb.append("</div></div></div>");
        if (start + WALL_PAGE < inYear.size()) {
            sb.append("<a href=\"").append(path).append("?v=timeline&amp;year=").append(year).append("&amp;start=")
                    .append(start + WALL_PAGE).append("\">See more stories</a>");
        }
        sb.append("<div class=\"years\">");
        for (int y : years) {
            sb.append("<a href=\"").append(path).append("?v=timeline&amp;year=").append(y).append("\">").append(y).append("</a> ");
        }
        sb.append("</div></div>");
        return page(data.nameOf(owner), token, sb.toString());
    }

    private String groupFeed(String group, int start, String token) {
        if (data.nameOf(group) == null) {
            return null;
        }
        List<Data.Video> videos = data.videosIn("group:" + group, null);
        StringBuilder sb = new StringBuilder("<h1>").append(esc(data.nameOf(group))).append("</h1><div id=\"m_group_stories_container\">");
        for (int i = start; i < Math.min(start + GROUP_PAGE, videos.size()); i++) {
            feedPost(sb, videos.get(i), i);
        }
        sb.append("</div>");
        if (start + GROUP_PAGE < videos.size()) {
            sb.append("<a href=\"/groups/").append(group).append("?bacr=").append(start + GROUP_PAGE)
                    .append("&amp;refid=18\">See more posts</a>");
        }
        return page(data.nameOf(group), token, sb.toString());
    }

    /** A post as the news feed, people's walls and groups show it. */
    private void feedPost(StringBuilder sb, Data.Video v, int n) {
        sb.append("<div id=\"u_0_").append(n).append("\" class=\"story\"><div class=\"head\"><h3><strong><a href=\"/")
                .append(v.owner).append("\">").append(esc(data.nameOf(v.owner))).append("</a></strong></h3></div>");
        if (v.youtubeId == null) {
            sb.append("<p class=\"title\">").append(esc(v.title)).append("</p><div class=\"media\"><div><div>")
                    .append(mediaLink(v)).append("<img src=\"").append(thumb(v.id)).append("\"><span style=\"color:#fff\">(")
                    .append(v.length).append(")</span></a></div></div></div>");
        } else {
            sb.append("<div class=\"media\">").append(mediaLink(v)).append("<img src=\"").append(thumb(v.id))
                    .append("\"><h3>").append(esc(v.title)).append("</h3></a></div>");
        }
        sb.append("<div class=\"foot\"><abbr>").append(v.date.format(DATE)).append("</abbr></div></div>");
    }

    /** A post as a page's wall shows it. */
    private void pagePost(StringBuilder sb, Data.Video v) {
        sb.append("<div class=\"post\" id=\"p_").append(v.id).append("\"><div class=\"head\"><img src=\"").append(HOST)
                .append("/images/profile/").append(v.owner).append(".png\" alt=\"\"><span>")
                .append(esc(data.nameOf(v.owner))).append("</span><p>").append(esc(v.title)).append("</p></div>")
                .append("<div class=\"media\">").append(mediaLink(v)).append("<img src=\"").append(thumb(v.id)).append("\">");
        if (v.youtubeId == null) {
            sb.append("<span style=\"color:#fff\">(").append(v.length).append(")</span>");
        } else {
            sb.append(esc(v.title));
        }
        sb.append("</a></div><div class=\"foot\"><abbr>").append(v.date.format(DATE)).append("</abbr></div></div>");
    }

    /** The opening of a video's link: through video_redirect on Facebook, or the outside-link redirect for YouTube. */
    private static String mediaLink(Data.Video v) {
        String href = v.youtubeId == null
                ? "/video_redirect/?src=" + enc(videoUrl(v.id, "sd")) + "&id=" + v.id + "&refid=8"
                : "https://lm.facebook.com/l.php?u=" + enc("https://www.youtube.com/watch?v=" + v.youtubeId + "&feature=share") + "&h=AT0";
        return "<a class=\"play\" target=\"_blank\" href=\"" + esc(href) + "\">";
    }

    static String videoUrl(String id, String quality) {
        return HOST + "/videos/" + id + "_" + quality + ".mp4?oh=" + id;
    }

    static String thumb(String id) {
        return HOST + "/images/thumb/" + id + ".png";
    }

    // ---- people, pages and groups

    private String friends(int ppk, String token) {
        List<Data.Person> friends = new ArrayList<>();
        for (Data.Person p : data.people) {
            if (p.friend) {
                friends.add(p);
            }
        }
        StringBuilder sb = new StringBuilder("<div id=\"friends_center_main\">");
        for (int i = ppk * FRIENDS_PAGE; i < Math.min((ppk + 1) * FRIENDS_PAGE, friends.size()); i++) {
            Data.Person p = friends.get(i);
            sb.append("<table><tr><td><img src=\"").append(HOST).append("/images/profile/").append(p.id)
                    .append(".png\" alt=\"\"></td><td><a href=\"/friends/hovercard/mbasic/?uid=").append(p.id)
                    .append("&amp;redirect_uri=%2Ffriends&amp;refid=17\">").append(esc(p.name)).append("</a></td></tr></table>");
        }
        return page("Friends", token, sb.append("</div>").toString());
    }

    private String groups(String token) {
        StringBuilder sb = new StringBuilder("<table><tr><td><div><h3>Groups</h3></div></td></tr><tr><td><div><ul>");
        for (Data.Person g : data.groups) {
            sb.append("<li><a href=\"/groups/").append(g.id).append("?refid=27\">").append(esc(g.name)).append("</a></li>");
        }
        return page("Groups", token, sb.append("</ul></div></td></tr></table>").toString());
    }

    private String search(String query, int s, String token) {
        List<String[]> found = new ArrayList<>();
        String needle = query.toLowerCase(Locale.US);
        // Search finds only people and groups whose name contains the query, case aside. Pages,
        // which the site's search also finds, never appear.
        for (Data.Person p : data.people) {
            if (p.name.toLowerCase(Locale.US).contains(needle)) {
                found.add(new String[] { p.id, p.name, "/" + p.id + "?refid=46", p.friend ? "Friend" : "" });
            }
        }
        for (Data.Person g : data.groups) {
            if (g.name.toLowerCase(Locale.US).contains(needle)) {
                found.add(new String[] { g.id, g.name, "/groups/" + g.id + "?refid=46", "Group" });
            }
        }
        StringBuilder sb = new StringBuilder("<div id=\"BrowseResultsContainer\">");
        for (int i = s; i < Math.min(s + SEARCH_PAGE, found.size()); i++) {
            String[] r = found.get(i);
            sb.append("<table><tr><td><img src=\"").append(HOST).append("/images/profile/").append(r[0])
                    .append(".png\" alt=\"").append(esc(r[1])).append("\"></td><td><a href=\"").append(esc(r[2]))
                    .append("\">").append(esc(r[1])).append("</a><div>").append(r[3]).append("</div></td></tr></table>");
        }
        if (found.size() <= s) {
            sb.append("<p>We couldn't find anything for ").append(esc(query)).append("</p>");
        }
        return page("Search", token, sb.append("</div>").toString());
    }

    // ---- the activity log and its stories

    /**
     * The account's activity log for one filter, a month at a time (the sectionID names it, as
     * month_YYYY_M, month_YYYY_M_more_K for its K-th page, or year_YYYY for its December), with
     * the links to the months of that year and to the earlier years that have entries.
     */
    private String activityLog(String filter, String sectionId, String token) {
        String place = filter.equals("cluster_11") ? "uploads" : filter.equals("cluster_200") ? "tags" : filter;
        List<Object[]> entries = new ArrayList<>();
        for (Data.Video v : data.videosIn(place, null)) {
            entries.add(new Object[] { v.date, "<img src=\"" + thumb(v.id) + "\" alt=\"\"></td><td><a href=\"/story.php?story_fbid="
                    + v.id + "&amp;id=" + v.owner + "\">" + esc(v.title) + "</a>" });
        }
        if (place.equals("likes")) {
            for (Data.Page p : data.pages) {
                entries.add(new Object[] { p.liked, "<img src=\"" + HOST + "/images/profile/" + p.id + ".png\" alt=\""
                        + esc(p.name) + "\"></td><td>" + esc(data.accountName) + " likes <a href=\"/profile.php?id="
                        + p.id + "&amp;refid=52\">" + esc(p.name) + "</a>." });
            }
        }
        entries.sort((a, b) -> ((LocalDate) b[0]).compareTo((LocalDate) a[0]));

        int year, month, more = 0;
        if (sectionId == null) {
            LocalDate newest = entries.isEmpty() ? LocalDate.now().withMonth(1) : (LocalDate) entries.get(0)[0];
            year = newest.getYear();
            month = newest.getMonthValue();
        } else if (sectionId.startsWith("year_")) {
            year = Integer.parseInt(sectionId.substring(5));
            month = 12;
        } else {
            String[] parts = sectionId.split("_");
            year = Integer.parseInt(parts[1]);
            month = Integer.parseInt(parts[2]);
            more = parts.length > 4 ? Integer.parseInt(parts[4]) : 0;
        }
        List<String> inMonth = new ArrayList<>();
        TreeSet<Integer> earlierYears = new TreeSet<>(Collections.reverseOrder());
        for (Object[] e : entries) {
            LocalDate date = (LocalDate) e[0];
            if (date.getYear() == year && date.getMonthValue() == month) {
                inMonth.add((String) e[1]);
            } else if (date.getYear() < year) {
                earlierYears.add(date.getYear());
            }
        }
        String base = "/" + data.accountId + "/allactivity?log_filter=" + filter + "&amp;sectionID=";
        String section = "month_" + year + "_" + month;
        StringBuilder sb = new StringBuilder("<div id=\"").append(sectionId != null && sectionId.startsWith("year_") ? sectionId : section)
                .append("\" class=\"section\">");
        for (int i = more * LOG_PAGE; i < Math.min((more + 1) * LOG_PAGE, inMonth.size()); i++) {
            sb.append("<div class=\"entry\" id=\"entry_").append(i).append("\"><table><tr><td>").append(inMonth.get(i))
                    .append("</td></tr></table></div>");
        }
        if ((more + 1) * LOG_PAGE < inMonth.size()) {
            sb.append("<div id=\"more_").append(section).append("\"><a href=\"").append(base).append(section)
                    .append("_more_").append(more + 1).append("\">See more</a></div>");
        }
        sb.append("</div><div id=\"timeline_nav\">");
        for (int m = 12; m >= 1; m--) {
            sb.append("<a href=\"").append(base).append("month_").append(year).append('_').append(m).append("\">")
                    .append(java.time.Month.of(m).getDisplayName(TextStyle.FULL, Locale.US)).append("</a> ");
        }
        for (int y : earlierYears) {
            sb.append("<a href=\"").append(base).append("year_").append(y).append("\">").append(y).append("</a> ");
        }
        return page("Activity Log", token, sb.append("</div>").toString());
    }

    private String story(String id, String token) {
        for (Data.Video v : data.videos) {
            if (v.id.equals(id)) {
                StringBuilder sb = new StringBuilder("<div class=\"story\"><h3><strong><a href=\"/").append(v.owner).append("\">")
                        .append(esc(data.nameOf(v.owner))).append("</a></strong></h3><div class=\"media\">");
                if (v.youtubeId == null) {
                    sb.append("<a target=\"_blank\" href=\"/video_redirect/?src=").append(enc(videoUrl(v.id, "sd")))
                            .append("&amp;id=").append(v.id).append("&amp;refid=52\"><img src=\"").append(thumb(v.id)).append("\"></a>");
                } else {
                    sb.append(mediaLink(v)).append(esc(v.title)).append("</a>");
                }
                sb.append("</div><p>").append(esc(v.title)).append("</p><abbr>").append(v.date.format(DATE)).append("</abbr></div>");
                return page(v.title, token, sb.toString());
            }
        }
        return null;
    }

    // ---- the embed page, video files and images

    /**
     * The player page carries the video's links as URL-encoded JSON inside a script, with each
     * '%' written as its JavaScript escape (backslash, u0025), and the HD picture as a background
     * image.
     */
    private String embedPage(String id) {
        String json = "{\"hd_src\":\"" + videoUrl(id, "hd").replace("/", "\\/") + "\",\"sd_src\":\""
                + videoUrl(id, "sd").replace("/", "\\/") + "\",\"video_id\":\"" + id + "\"}";
        String params = enc(json).replace("%", "\\u0025");
        String padding = String.join("", Collections.nCopies(40, "          "));
        return "<!DOCTYPE html><html><head><title>Video</title></head><body><div id=\"player\"></div><script>"
                + "var layout = \"" + padding + "\";\n"
                + "handleVideo([\"params\",\"" + params + "\"]);\n"
                + "var reserved = \"" + String.join("", Collections.nCopies(7, padding)) + "\";</script>"
                + "<img style=\"background-image: url(" + HOST + "/images/thumb/" + id + "_hd.png);\" src=\""
                + thumb(id) + "\" alt=\"\"></body></html>";
    }

    private void videoFile(HttpExchange ex, String file) throws IOException {
        String id = file.contains("_") ? file.substring(0, file.indexOf('_')) : "";
        boolean known = false;
        for (Data.Video v : data.videos) {
            known |= v.id.equals(id) && v.youtubeId == null;
        }
        if (!known || !(file.endsWith("_sd.mp4") || file.endsWith("_hd.mp4"))) {
            send(ex, 404, "text/html", page("Not found", "<p>No such video.</p>"));
            return;
        }
        // Unlike the site's video files, these bytes are not MP4 data at all. Each file has a
        // fixed size by quality and is filled from the id's characters, so the same file always
        // gives the same bytes.
        byte[] bytes = new byte[file.endsWith("_hd.mp4") ? HD_SIZE : SD_SIZE];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (id.charAt(i % id.length()) + i);
        }
        send(ex, 200, "video/mp4", bytes);
    }

    /** A picture of one colour, taken from the name of the person, page or video it shows. */
    private void image(HttpExchange ex, String file) throws IOException {
        // Every image, thumbnail or profile picture alike, is a 64-pixel square of one colour
        // chosen by the file name's hash, brighter for _hd names, not the photo the site would
        // serve.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((file.hashCode() & 0xff) / 255f, 0.5f, file.contains("_hd") ? 0.9f : 0.7f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    // ---- helpers

    private String page(String title, String token, String body) {
        return page(title, "<div id=\"header\"><a href=\"/home.php\">Home</a> <a href=\"/me\">Profile</a> "
                + "<a href=\"/logout.php?h=" + token.substring(0, 8) + "\">Logout</a></div>" + body);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type.startsWith("text") ? type + "; charset=utf-8" : type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
