package com.velvelin.fbvideofetch.server;

import static com.velvelin.fbvideofetch.AppHarness.launchSignedIn;
import static com.velvelin.fbvideofetch.AppHarness.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvelin.fbvideofetch.model.User;
import com.velvelin.fbvideofetch.model.Video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okio.Buffer;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parser's rules on the pages the stand-in builds, grouped by page kind. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /**
     * Base of the mobile site; the links the parsers return are expected to be absolute on it,
     * even links read from the www embed page.
     */
    static final String FB = "https://m.facebook.com";

    @Before
    public void setUp() throws Exception {
        launchSignedIn();
    }

    /**
     * Relative paths are placed on FB, and a full URL such as the www embed page is fetched as
     * given.
     */
    static String html(String path) throws Exception {
        return FacebookServer.getInstance().getHtml(path.startsWith("http") ? path : FB + path);
    }

    /**
     * A Runnable that may throw checked exceptions, so lambdas calling the parsers fit
     * assertRefused.
     */
    interface Parse {
        void run() throws Exception;
    }

    /**
     * Passes only when the parser throws IllegalArgumentException. The AssertionError from fail()
     * is not caught, so a parser that accepts the page fails the test, and any other exception
     * propagates as well.
     */
    static void assertRefused(Parse parse) throws Exception {
        try {
            parse.run();
            fail("parsed a page of another kind");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void loginPageGivesTheFormFieldsAndOtherPagesAreRefused() throws Exception {
        // The home page is fetched while still signed in, to have a page of another kind; after
        // endSessions the root serves the login form.
        String home = html("/home.php");
        standIn().endSessions();
        String login = html("/");
        // The request body is written into an okio Buffer so its form-encoded text can be read
        // back.
        Buffer body = new Buffer();
        Parser.getLoginRequest(login, "ann@example.com", "secret").writeTo(body);
        String form = body.readUtf8();
        String lsd = Jsoup.parse(login).select("input[name=lsd]").attr("value");
        // lsd, read from the page's hidden input, comes first and charset_test next, while m_ts
        // and li appear somewhere. The credentials come last, form-encoded, so @ becomes %40 and
        // the login value becomes Log%2Bin.
        assertTrue(form.startsWith("lsd=" + lsd + "&charset_test="));
        assertTrue(form.contains("&m_ts=") && form.contains("&li=") && form.endsWith("&email=ann%40example.com&pass=secret&login=Log%2Bin"));
        assertRefused(() -> Parser.getLoginRequest(home, "ann@example.com", "secret"));
    }

    @Test
    public void profilePageGivesTheUser() throws Exception {
        // The profile page yields the user's id and name, with the image URL absolute on FB.
        User me = Parser.getUserInfoFromFirefoxProfile(html("/me"));
        assertEquals("100001", me.id);
        assertEquals("Ann Lee", me.name);
        assertEquals(FB + "/images/profile/100001.png", me.imageUrl);
        String home = html("/home.php");
        assertRefused(() -> Parser.getUserInfoFromFirefoxProfile(home));
    }

    @Test
    public void newsFeedPagesGiveFacebookAndYouTubeVideosAndTheNextPage() throws Exception {
        List<Video> videos = new ArrayList<>();
        // The return value is the next page's URL, with the refid kept; videos are appended to the
        // list passed in.
        assertEquals(FB + "/stories.php?page=2&refid=8", Parser.parseNewsFeed(html("/home.php"), videos));
        Video fb = videos.get(0);
        assertEquals(Arrays.asList("400001", "Sunset over Stone Lake", "Bob Stone", "March 20, 2016", Video.Type.FB_VIDEO),
                Arrays.asList(fb.id, fb.title, fb.author, fb.date, fb.type));
        // src is the SD file link, the same link VideoActionsTest plays.
        assertEquals(FB + "/videos/400001_sd.mp4?oh=400001", fb.src);
        assertEquals(FB + "/images/thumb/400001.png", fb.thumbnail);
        assertEquals(95, fb.length);

        // The second page appends to the same list; a YouTube video's src is the watch URL for its
        // id.
        Parser.parseNewsFeed(html("/stories.php?page=2"), videos);
        Video yt = videos.get(1);
        assertEquals(Arrays.asList("dQw4w9WgXcQ", "Best song ever", "Carla Diaz", Video.Type.YT_VIDEO),
                Arrays.asList(yt.id, yt.title, yt.author, yt.type));
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", yt.src);
        // Page 21 has no next link, and null tells the caller to stop.
        assertNull(Parser.parseNewsFeed(html("/stories.php?page=21"), videos));
    }

    @Test
    public void wallsFollowSeeMoreThenYearLinksUntilTheEnd() throws Exception {
        List<Video> videos = new ArrayList<>();
        String wall = FB + "/100002";
        // From a wall's first page, the next URL is the see-more link within the same year, with
        // start=1.
        assertEquals(wall + "?v=timeline&year=2016&start=1", Parser.parseUserFeed(wall, html(wall), videos));
        assertEquals("Sunset over Stone Lake", videos.get(0).title);
        String lastOf2016 = wall + "?v=timeline&year=2016&start=4";
        // A year's last page has no see-more link, so the next URL moves to the year before,
        // without a start.
        assertEquals(wall + "?v=timeline&year=2015", Parser.parseUserFeed(lastOf2016, html(lastOf2016), videos));
        String lastOf2015 = wall + "?v=timeline&year=2015&start=3";
        // The oldest year's last page ends the wall with null; the walk collected three videos,
        // with the 2015 one at index 2.
        assertNull(Parser.parseUserFeed(lastOf2015, html(lastOf2015), videos));
        assertEquals("First ride of the year", videos.get(2).title);

        String empty = FB + "/100005";
        String year = String.valueOf(java.time.LocalDate.now().getYear());
        // A wall with no posts still points to a timeline page of the current year, which the test
        // takes from today's date. That page ends the walk, and neither page adds a video, so the
        // count stays 3.
        assertEquals(empty + "?v=timeline&year=" + year, Parser.parseUserFeed(empty, html(empty), videos));
        assertNull(Parser.parseUserFeed(empty, html(empty + "?v=timeline&year=" + year), videos));
        assertEquals(3, videos.size());

        // Hand-built last page: a text-only post with neither a see-more link nor a year link must
        // give null.
        String lastWithoutLinks = "<div><div class=\"section\" id=\"recent\"><div><div><div id=\"p1\" class=\"post\">Hello</div>"
                + "</div></div></div></div>";
        assertNull(Parser.parseUserFeed(empty, lastWithoutLinks, videos));
    }

    @Test
    public void pageWallsGiveTheirPostsFacebookAndYouTube() throws Exception {
        List<Video> videos = new ArrayList<>();
        String wall = FB + "/200001";
        // A page's wall takes the same parseUserFeed walk, and its second page ends it.
        Parser.parseUserFeed(wall, html(wall), videos);
        assertNull(Parser.parseUserFeed(wall, html(wall + "?v=timeline&year=2016&start=1"), videos));
        // Page posts name the page as author and keep the video length, 312 here.
        assertEquals(Arrays.asList("Whales of the north", "Nature Films", Video.Type.FB_VIDEO, 312),
                Arrays.asList(videos.get(0).title, videos.get(0).author, videos.get(0).type, videos.get(0).length));
        assertEquals(Arrays.asList("kJQP7kiw5Fk", "Ocean song", Video.Type.YT_VIDEO),
                Arrays.asList(videos.get(1).id, videos.get(1).title, videos.get(1).type));
    }

    @Test
    public void groupPagesGiveTheGroupsAndTheirFeedsPageByPage() throws Exception {
        List<User> groups = new ArrayList<>();
        // The return value is the number of groups found on the page, 2 here.
        assertEquals(2, Parser.parseGroupsList(html("/groups/?seemore"), groups));
        assertEquals(Arrays.asList("300001", "Stone Valley Riders", FB + "/groups/300001?refid=27", User.Type.GROUP),
                Arrays.asList(groups.get(0).id, groups.get(0).name, groups.get(0).wallUrl, groups.get(0).type));
        String home = html("/home.php");
        assertRefused(() -> Parser.parseGroupsList(home, groups));

        List<Video> videos = new ArrayList<>();
        // Besides the HTML, parseGroupFeed takes the group id and returns the next page link
        // (bacr=2). The second page returns null, leaving 3 videos from both pages.
        assertEquals(FB + "/groups/300001?bacr=2&refid=18", Parser.parseGroupFeed("300001", html("/groups/300001?refid=27"), videos));
        assertNull(Parser.parseGroupFeed("300001", html("/groups/300001?bacr=2"), videos));
        assertEquals(3, videos.size());

        // Hand-built page whose video link sits in no post: no video is taken and there is no next
        // link, so the count stays 3.
        String outsideAnyPost = "<div><p>Ride</p><div><div><div><a class=\"v\" target=\"_blank\" "
                + "href=\"/video_redirect/?src=x&amp;id=1&amp;refid=1\">Play</a></div></div></div></div>";
        assertNull(Parser.parseGroupFeed("300001", outsideAnyPost, videos));
        assertEquals(3, videos.size());
    }

    @Test
    public void friendsPagesGiveFriendsUntilAnEmptyPage() throws Exception {
        List<User> friends = new ArrayList<>();
        // Each call returns the number of friends found on that page (3, then 1, then 0); a page
        // with none marks the end of the list.
        assertEquals(3, Parser.parseFriendsList(html("/friends/center/friends/?ppk=0"), friends));
        assertEquals(Arrays.asList("100002", "Bob Stone", FB + "/100002", FB + "/images/profile/100002.png"),
                Arrays.asList(friends.get(0).id, friends.get(0).name, friends.get(0).wallUrl, friends.get(0).imageUrl));
        assertEquals(1, Parser.parseFriendsList(html("/friends/center/friends/?ppk=1"), friends));
        assertEquals(0, Parser.parseFriendsList(html("/friends/center/friends/?ppk=2"), friends));
    }

    @Test
    public void activityLogsFollowMoreLinksMonthsAndYears() throws Exception {
        String likes = FB + "/100001/allactivity?log_filter=likes";
        List<String> links = new ArrayList<>();
        // Activity log next URLs are the log URL with a sectionID appended; the first page leads
        // to more_1 and yields one story link.
        assertEquals(likes + "&sectionID=month_2016_3_more_1", Parser.extractLinksFromActivityLog(likes, html(likes), links));
        assertEquals(Arrays.asList(FB + "/story.php?story_fbid=400001&id=100002"), links);
        String lastOfMarch = likes + "&sectionID=month_2016_3_more_2";
        // When a month has no more pages, the next URL is the month before, so March's last page
        // leads to February.
        assertEquals(likes + "&sectionID=month_2016_2", Parser.extractLinksFromActivityLog(lastOfMarch, html(lastOfMarch), links));
        String january = likes + "&sectionID=month_2016_1";
        // January's page ends the likes log with null.
        assertNull(Parser.extractLinksFromActivityLog(january, html(january), links));

        String saved = FB + "/100001/allactivity?log_filter=saved&sectionID=";
        // In the saved log, a year's last month leads to the previous year's section, and that
        // section leads to the month link it holds, November 2015 here.
        assertEquals(saved + "year_2015", Parser.extractLinksFromActivityLog(saved + "month_2016_1", html(saved + "month_2016_1"), links));
        assertEquals(saved + "month_2015_11", Parser.extractLinksFromActivityLog(saved + "year_2015", html(saved + "year_2015"), links));

        List<User> pages = new ArrayList<>();
        String pageLike = likes + "&sectionID=month_2016_3_more_1";
        // The same log pages also yield liked pages, as User entries of type PAGE, with the same
        // next link as the link walk.
        assertEquals(likes + "&sectionID=month_2016_3_more_2", Parser.extractPagesFromActivityLog(pageLike, html(pageLike), pages));
        assertEquals(Arrays.asList("200001", "Nature Films", FB + "/images/profile/200001.png", User.Type.PAGE),
                Arrays.asList(pages.get(0).id, pages.get(0).name, pages.get(0).imageUrl, pages.get(0).type));
        String home = html("/home.php");
        assertRefused(() -> Parser.extractLinksFromActivityLog(likes, home, links));
        assertRefused(() -> Parser.extractPagesFromActivityLog(likes, home, pages));
    }

    @Test
    public void storyPagesGiveTheirFacebookVideoOnly() throws Exception {
        // A story with a Facebook video yields one Video with date and SD src, while story
        // 400010's post holds none and gives null.
        Video video = Parser.extractVideoFromPostPage(html("/story.php?story_fbid=400011&id=100003"));
        assertEquals(Arrays.asList("400011", "Cat meets cucumber", "Carla Diaz", "February 20, 2016", FB + "/videos/400011_sd.mp4?oh=400011"),
                Arrays.asList(video.id, video.title, video.author, video.date, video.src));
        assertNull(Parser.extractVideoFromPostPage(html("/story.php?story_fbid=400010&id=100003")));
    }

    @Test
    public void searchPagesGivePeopleAndGroups() throws Exception {
        List<User> found = new ArrayList<>();
        // parseSearch appends people and groups, 8 from the page at s=0. A person's id keeps its
        // leading slash, and the wall URL gets ?v=timeline.
        Parser.parseSearch(html("/search/?search=Search&query=stone&pn=2&s=0"), found);
        assertEquals(8, found.size());
        assertEquals(Arrays.asList("/100002", "Bob Stone", FB + "/100002?v=timeline", User.Type.PERSON),
                Arrays.asList(found.get(0).id, found.get(0).name, found.get(0).wallUrl, found.get(0).type));
        found.clear();
        // The list is cleared first, so index 2 is the third result on the page at s=8: a group
        // whose wall URL carries refid=46.
        Parser.parseSearch(html("/search/?search=Search&query=stone&pn=2&s=8"), found);
        User group = found.get(2);
        assertEquals(Arrays.asList("300001", "Stone Valley Riders", FB + "/groups/300001?refid=46", User.Type.GROUP),
                Arrays.asList(group.id, group.name, group.wallUrl, group.type));
    }

    @Test
    public void theEmbedPageGivesTheHdLinks() throws Exception {
        Video video = new Video();
        video.id = "400002";
        Parser.updateVideoWithHDLinks(html("https://www.facebook.com/video/embed?video_id=400002"), video);
        assertEquals(FB + "/videos/400002_hd.mp4?oh=400002", video.srcHQ);
        assertEquals(FB + "/images/thumb/400002_hd.png", video.imgHQ);
    }
}
