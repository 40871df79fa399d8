package com.velvelin.fbvideofetch.server;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.velvelin.fbvideofetch.Utility;
import com.velvelin.fbvideofetch.model.User;
import com.velvelin.fbvideofetch.model.Video;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Parser {

	public static final String FB_URL = "https://m.facebook.com";
	public static final String TAG = "Parser";

	/**
	 * Creates the data needed to perform a login post request.
	 * 
	 * @param html
	 *        content of the login page
	 * @param email
	 * @param password
	 * @return the login request
	 * @throws IllegalArgumentException
	 *         if the page is faulty.
	 */
	public static RequestBody getLoginRequest(String html, String email, String password) {
		Document doc = Jsoup.parse(html);
		try {
			// Any missing hidden input makes first() return null. The resulting exception becomes
			// an IllegalArgumentException.
			String lsd = doc.select("input[name=lsd]").first().attr("value");
			String version = doc.select("input[name=version]").first().attr("value");
			String charset = doc.select("input[name=charset_test]").first().attr("value");
			String m_ts = doc.select("input[name=m_ts]").first().attr("value");
			String li = doc.select("input[name=li]").first().attr("value");

			FormEncodingBuilder builder = new FormEncodingBuilder()
					.add("lsd", lsd).add("charset_test", charset)
					.add("version", version).add("ajax", "0")
					.add("width", "0").add("pxr", "0")
					.add("gps", "0").add("dimensions", "0")
					.add("m_ts", m_ts).add("li", li)
					.add("email", email).add("pass", password)
					.add("login", "Log+in");
			return builder.build();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Find user information such as his/her id, name, and photo.
	 * 
	 * @throws IllegalArgumentException
	 *         if the facebook profile page is not loaded correctly.
	 */
	public static User getUserInfoFromFirefoxProfile(String html) {
		Document doc = Jsoup.parse(html);
		try {
			Element userInfo = doc.select("img[alt][src*=profile]").first();
			String photoUrl = userInfo.attr("src");
			String userName = userInfo.attr("alt");

			String href = doc.select("a[href*=allactivity?").first()
					.attr("href");
			// The id is the first path segment, e.g. "/some.user/allactivity?x" gives "some.user".
			String userId = href.substring(1, href.indexOf("/", 1));
			return new User(userName, userId, photoUrl);
		} catch (Exception e) {
			e.printStackTrace();
			// The page title helps tell which page came back instead of the profile.
			Crashlytics.log(doc.title());
			Crashlytics.logException(e);
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Find user information such as his/her id, name, and photo. It retrieves
	 * information from JS vars in the page.
	 * 
	 * @return the user, or null if the facebook profile page isn't loaded
	 *         correctly.
	 */
	public static User getUserInfoFromChromePage(String html) {
		// extract user info from javascript vars using html
		User user;
		try {
			int idStart = html.indexOf("\"USER_ID\":");
			// Adding 1 skips the opening quote of the id value.
			idStart += "\"USER_ID\":".length() + 1;
			int idEnd = html.indexOf('"', idStart);
			String id = html.substring(idStart, idEnd);

			// info is stored in a JSON object starting with "id":<user id>
			int infoStart = html.indexOf("\"id\":" + id);

			// "\"USER_ID\":" is 10 characters, so a missing key gives -1 + 10 + 1 = 10. Any real
			// match gives at least 11.
			if (idStart < 11 || infoStart < 0) {
				user = null;
			} else {
				// 8 is the 7 characters of "\"name\":" plus the opening quote. For "\"pic\":"
				// below it is 6 + 1 = 7.
				int nameStart = html.indexOf("\"name\":", infoStart) + 8;
				int nameEnd = html.indexOf('"', nameStart);
				String name = html.substring(nameStart, nameEnd);

				int photoStart = html.indexOf("\"pic\":", infoStart) + 7;
				int photoEnd = html.indexOf('"', photoStart);
				String photo = html.substring(photoStart, photoEnd);
				// The JSON escapes slashes as "\/".
				photo = photo.replace("\\/", "/");

				Log.d(TAG, "ID: " + id);
				Log.d(TAG, "NAME: " + name);
				Log.d(TAG, "IMAGE: " + photo);
				user = new User(name, id, photo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Parses the page again only to log its title.
			Crashlytics.log(Jsoup.parse(html).title());
			Crashlytics.logException(e);
			user = null;
		}
		return user;
	}

	/**
	 * Extract friends from a friends list page and store them in the given
	 * users list.
	 * 
	 * @param html
	 *        Friends list page content. Should contain td > a[href^=/friends/]
	 *        elements for each friend and its tabel.
	 * @param users
	 * @return Number of users found
	 */
	public static int parseFriendsList(String html, List<User> users) {
		Document doc = Jsoup.parse(html);
		Elements links = doc.select("td > a[href^=/friends/]");
		int count = 0;

		for (Element e : links) {
			try {
				String name = e.text();
				String url = e.attr("href");
				// Example: "...?uid=123&..." gives "123". idEnd searches from the start of the
				// URL, so the first '&' must follow uid=.
				int idStart = url.indexOf("uid=") + 4;
				int idEnd = url.indexOf("&");
				String id = url.substring(idStart, idEnd);
				// The friend's photo is the first child of the table cell before the link's cell.
				String photoUrl = e.parent().previousElementSibling().child(0).attr("src");
				String wallUrl = FB_URL + "/" + id;
				User usr = new User(name, id, wallUrl, photoUrl,
						User.Type.PERSON);

				// Users already in the list are neither added nor counted, so the result can be
				// lower than the number of links.
				if (!users.contains(usr)) {
					users.add(usr);
					count++;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return count;
	}

	/**
	 * Extract groups from a groups list page and store them in the given users
	 * list.
	 * 
	 * @param html
	 *        Groups list page content.
	 * @param users
	 * @return Number of users found
	 */
	public static int parseGroupsList(String html, List<User> users) {
		Document doc = Jsoup.parse(html);
		try {
			// The groups sit in the second "td > div". Fewer than two makes get(1) throw, which
			// ends in the session check and an IllegalArgumentException.
			Element container = doc.select("td > div").get(1);
			Elements links = container.select("a[href^=/groups/]");
			int count = 0;

			for (Element e : links) {
				String groupName = e.text();
				String groupUrl = e.attr("href");
				// Skips the 8 characters of "/groups/", e.g. "/groups/12345?refid=1" gives
				// "12345".
				String groupId = groupUrl.substring(8, groupUrl.indexOf('?'));
				String wallUrl = FB_URL + groupUrl;

				users.add(new User(groupName, groupId, wallUrl, null,
						User.Type.GROUP));
				count++;
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			FacebookServer.getInstance().checkSessionValidAsync(null, true);
			throw new IllegalArgumentException();
		}
	}

	public static String parseNewsFeed(String html, List<Video> videos) {
		Document doc = Jsoup.parse(html);

		try {
			extractGroupVideos(doc, videos);
			// Elements.attr returns "" when nothing matches: without a next link the feed ended.
			String nextUrl = doc.select("a[href^=/stories.php?]").attr("href");
			return nextUrl.isEmpty() ? null : FB_URL + nextUrl;
		} catch (Exception e) {
			e.printStackTrace();
			FacebookServer.getInstance().checkSessionValidAsync(null, true);
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Extract wall posts (videos) from a user or page's wall
	 * 
	 * @param url
	 *        The mobile url of the current wall
	 * @param html
	 *        User or page's wall content. Should have one div for each post in
	 *        this format (div > div[class][id^=recent])
	 * @param videos
	 *        List to store videos in.
	 * @return The url of the next page if available, otherwise null.
	 * @throws IllegalArgumentException
	 *         If the returned page doesn't have the expected videos markup.
	 */
	public static String parseUserFeed(String url, String html, List<Video> videos) {
		Document doc = Jsoup.parse(html);

		try {
			// check if it's a page
			Elements postsContainer = doc.select("div[id=structured_composer_async_container] > div[class]");
			// A page has no composer container. Walls that have one go through the group extractor
			// using the whole document.
			boolean isPage = postsContainer.isEmpty();

			// extract videos
			Elements posts = doc.select("div[id^=year] > div > div > div[id][class]");

			// fall back to the recent section
			if (posts.isEmpty()) {
				posts = doc.select("div[id=recent] > div > div > div[id][class]");
			}

			if (isPage) {
				extractPageVideos(posts, videos);
			} else {
				extractGroupVideos(doc, videos);
			}

			// check if there's a next link
			return extractNextUrlFromWall(url, doc);

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.log(html);
			Crashlytics.log(url + ", " + doc.title());
			Crashlytics.logException(e);
			throw new IllegalArgumentException();
		}
	}

	private static String extractNextUrlFromWall(String url, Document doc) {
		Element container = doc.select("div > div[class][id^=recent], div > div[class][id^=year]").first();
		String nextUrl = null;

		if (container != null) {
			int theYear = 0;
			boolean searchYearLinks = false;
			Elements links = container.select("div[class][id]");
			Elements mores = container.siblingElements().select("a[href*=timeline], a[href*=year_overview]");
			String containerId = container.attr("id");

			// check whether the next page has to be found through the year links
			if (links.isEmpty() || mores.isEmpty() ||
					mores.get(0).text().startsWith("20") ||
					(containerId.startsWith("year") && mores.get(0).attr("href").contains("timestart=0"))) {

				searchYearLinks = true;
				if (containerId.startsWith("year")) {
					int idLen = containerId.length();
					// Takes the last four characters of the id, e.g. "year2015" gives 2015.
					theYear = Integer.parseInt(containerId.substring(idLen - 4, idLen));
				} else {
					Calendar c = new GregorianCalendar();
					// Starting one past the current year makes the loop look for the current year
					// first.
					theYear = c.get(Calendar.YEAR) + 1;
				}
			}

			if (!searchYearLinks) {
				// get the first see more link
				if (!mores.isEmpty()) {
					nextUrl = FB_URL + mores.get(0).attr("href");
				}
			} else {
				// skip years until you reach link of same year
				// if you run out of years, there's no link available
				boolean found = false;

				// Looks for the year before theYear, counting down. 2000 is the last label tried,
				// and nextUrl stays null if none matches.
				while (!found && theYear > 2000) {
					String year = theYear - 1 + "";
					for (int i = 0; i < mores.size(); i++) {
						if (mores.get(i).text().equalsIgnoreCase(year)) {
							Log.d(TAG, "Found link for year " + year);
							nextUrl = FB_URL + mores.get(i).attr("href");
							found = true;
							break;
						}
					}
					theYear--;
				}
			}
		}
		return nextUrl;
	}

	/**
	 * Extract friends/groups from search data.
	 * 
	 * @param html
	 *        Search results web page
	 * @param users
	 *        Destination user list.
	 */
	public static void parseSearch(String html, List<User> users) {
		Document doc = Jsoup.parse(html);
		Elements foundUsers = doc.select("table > tbody > tr > td > img[alt]");

		for (Element e : foundUsers) {
			try {
				String photoUrl = e.attr("src");
				String name = e.attr("alt");
				String href = e.parent().nextElementSibling().children().attr("href");
				// Throws when href has no '?'. The catch then skips that result.
				String pageUrl = href.substring(0, href.indexOf("?"));
				String wallUrl = FB_URL + pageUrl + "?v=timeline";
				User user = new User(name, pageUrl, wallUrl, photoUrl, User.Type.PERSON);
				// check if it's a group, so update fields
				if (href.contains("/groups/")) {
					user.type = User.Type.GROUP;
					// For groups the id is the text between "/groups/" and '?', and the wall URL
					// keeps the original query.
					user.id = href.substring(8, href.indexOf('?'));
					user.wallUrl = FB_URL + href;
				}

				users.add(user);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Extract group posts/videos from a web page.
	 * 
	 * @param groupId
	 *        Id of the group
	 * @param html
	 *        Web page containing fb videos
	 * @param videos
	 *        collection to store videos in.
	 * @return Url of the next page. Null if not available.
	 */
	public static String parseGroupFeed(String groupId, String html, List<Video> videos) {
		Document doc = Jsoup.parse(html);
		extractGroupVideos(doc, videos);
		String result = null;
		try {
			// Returns null when there is no "/groups/<id>?bacr" link. The exception from first()
			// is swallowed.
			result = FB_URL + doc.select("a[href^=/groups/" + groupId + "?bacr]").first().attr("href");
		} catch (Exception e) {
		}
		return result;
	}

	private static void extractGroupVideos(Document doc, List<Video> videos) {
		Elements postsContainers = doc.select("a[class][target=_blank]");
		Element postContainer = null;

		Log.d(TAG, "Found " + postsContainers.size() + " links");

		for (Element container : postsContainers) {
			try {
				// get parent of post
				postContainer = null;
				Elements parents = container.parents();
				for (Element pc : parents) {
					if (pc.attr("id").startsWith("u_")) {
						postContainer = pc;
					}
				}

				String src, id, thumb, title, author, date;
				Video.Type videoType;

				String link = container.attr("href");
				// check link contains video_redirect
				if (link.contains("video_redirect")) {
					videoType = Video.Type.FB_VIDEO;

					// The title is the first line of the element before the link's
					// great-grandparent.
					title = container.parent().parent().parent().previousElementSibling().text().split("\n")[0];

					// extract video link
					int srcStart = link.indexOf("src=") + 4;
					int srcEnd = link.indexOf("&", srcStart);
					src = link.substring(srcStart, srcEnd);
					src = URLDecoder.decode(src, "UTF-8");

					// extract video id from link
					int idStart = link.indexOf("id=") + 3;
					int idEnd = link.indexOf("&", idStart);
					id = link.substring(idStart, idEnd);

				} else if (link.contains("www.youtube.com")) {
					videoType = Video.Type.YT_VIDEO;

					title = container.select("h3").first().text();
					link = decodeUrl(link);
					// The id is either after "v=" up to '&', or still encoded after "v%3D" up to
					// the next '%'. Links with neither are skipped.
					if (link.indexOf("v=") > 0) {
						int idStart = link.indexOf("v=") + 2;
						int idEnd = link.indexOf("&", idStart);
						id = link.substring(idStart, idEnd);

					} else if (link.indexOf("v%3D") > 0) {
						int idStart = link.indexOf("v%3D") + 4;
						int idEnd = link.indexOf("%", idStart);
						id = link.substring(idStart, idEnd);
					} else {
						continue;
					}

					// create source link
					src = "https://www.youtube.com/watch?v=" + id;
				} else if (link.contains("youtu.be")) {
					videoType = Video.Type.YT_VIDEO;

					title = container.select("h3").first().text();

					link = decodeUrl(link);
					// 9 is the length of "youtu.be/".
					int idStart = link.indexOf("youtu.be/") + 9;
					int idEnd = link.indexOf("&", idStart);
					id = link.substring(idStart, idEnd);

					// create source link
					src = "https://www.youtube.com/watch?v=" + id;

				} else {
					continue;
				}

				// extract date
				date = postContainer.select("abbr").last().text();
				// extract author
				author = postContainer.select("strong").first().text();

				// get thumbnail link
				try {
					// first() returns null when the link has no image. The thumbnail then comes
					// from an external image proxy in the post.
					thumb = container.select("img").first().attr("src");
				} catch (NullPointerException e) {
					thumb = extractEncodedImgUrl(postContainer);
				}

				// Length stays 0 when the span is missing or cannot be parsed.
				int videoLength = 0;
				// get video length
				try {
					String lengthContainer = container.select("span[style]").text();
					int start = lengthContainer.indexOf('(') + 1;
					int end = lengthContainer.indexOf(')');
					lengthContainer = lengthContainer.substring(start, end);
					videoLength = Utility.parseVideoLength(lengthContainer);
				} catch (Exception e) {
				}

				// add video to list
				Video video = new Video();
				video.id = id;
				video.author = author;
				video.src = src;
				video.title = title;
				video.thumbnail = thumb;
				video.date = date;
				video.length = videoLength;
				video.type = videoType;

				// The HD link is requested only for videos not already in the list.
				if (!videos.contains(video)) {
					Log.d(TAG, "Found video " + video.id);
					FacebookServer.getInstance().getVideoHDLink(video, null);
					videos.add(video);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.log(String.valueOf(postContainer));
				Crashlytics.logException(e);
			}
		}
	}

	private static void extractPageVideos(Elements postsContainers, List<Video> videos) {
		for (Element container : postsContainers) {
			try {
				String src, id, thumb, title, author, date;
				Video.Type videoType;

				// get video link
				Element videoLink = container.select("a[class][target=_blank]").first();
				if (videoLink == null) {
					continue;
				}
				String link = videoLink.attr("href");

				// check link contains video_redirect
				if (link.contains("video_redirect")) {

					videoType = Video.Type.FB_VIDEO;

					// get video title
					title = container.child(0).child(0).tagName().equals("img") ? container.child(0).child(2).text()
							: container.child(0).children().size() > 3 ? container.child(0).child(1).text() : "";

					// extract video link
					int srcStart = link.indexOf("src=") + 4;
					int srcEnd = link.indexOf("&", srcStart);
					src = link.substring(srcStart, srcEnd);
					src = URLDecoder.decode(src, "UTF-8");

					// extract video id from link
					int idStart = link.indexOf("id=") + 3;
					int idEnd = link.indexOf("&", idStart);
					id = link.substring(idStart, idEnd);

				} else if (link.contains("www.youtube.com")) {
					videoType = Video.Type.YT_VIDEO;

					// get video title
					title = videoLink.text().substring(0, videoLink.text().length() > 50 ? 50 : videoLink.text().length());
					link = decodeUrl(link);
					if (link.indexOf("v=") > 0) {
						int idStart = link.indexOf("v=") + 2;
						int idEnd = link.indexOf("&", idStart);
						id = link.substring(idStart, idEnd);

					} else if (link.indexOf("v%3D") > 0) {
						int idStart = link.indexOf("v%3D") + 4;
						int idEnd = link.indexOf("%", idStart);
						id = link.substring(idStart, idEnd);
					} else {
						continue;
					}

					// create source link
					src = "https://www.youtube.com/watch?v=" + id;
				} else {
					continue;
				}

				// get thumbnail link

				try {
					thumb = videoLink.select("img").first().attr("src");
				} catch (NullPointerException e) {
					thumb = extractEncodedImgUrl(container);
				}

				// extract author
				author = container.select("span").first().text();

				// extract date
				date = container.select("abbr").first().text();

				int videoLength = 0;
				// get video length
				try {
					String lengthContainer = videoLink.select("span[style]").text();
					int start = lengthContainer.indexOf('(') + 1;
					int end = lengthContainer.indexOf(')');
					lengthContainer = lengthContainer.substring(start, end);
					videoLength = Utility.parseVideoLength(lengthContainer);
				} catch (Exception e) {
				}

				// add video to list
				Video video = new Video();
				video.id = id;
				video.author = author;
				video.src = src;
				video.title = title;
				video.thumbnail = thumb;
				video.date = date;
				video.length = videoLength;
				video.type = videoType;

				if (!videos.contains(video)) {
					videos.add(video);
					FacebookServer.getInstance().getVideoHDLink(video, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.log(container.outerHtml());
				Crashlytics.logException(e);
			}
		}

		Log.d(TAG, "Found " + videos.size() + " videos");
	}

	/**
	 * Handles only links to Facebook-hosted videos. The date comes from the fixed path
	 * child(1).child(0).child(0).
	 */
	private static void extractVideos(Elements postsContainers, List<Video> videos) {
		for (Element container : postsContainers) {
			try {
				// get video link
				Element videoLink = container.select("a[class][target][href*=video_redirect]").first();
				if (videoLink == null) {
					continue;
				}

				// get post date
				String date = container.child(1).child(0).child(0).text();

				// get video link
				String link = videoLink.attr("href");
				// get thumbnail link
				String thumb = videoLink.children().attr("src");

				// get video title
				String title = videoLink.parent().parent().parent().previousElementSibling().text();

				// extract author
				Element e = container.getElementsByTag("strong").first();
				String author = e.text();

				int videoLength = 0;
				// get video length
				try {
					String lengthContainer = videoLink.select("span[style]").text();
					int start = lengthContainer.indexOf('(') + 1;
					int end = lengthContainer.indexOf(')');
					lengthContainer = lengthContainer.substring(start, end);
					videoLength = Utility.parseVideoLength(lengthContainer);
				} catch (Exception e1) {
				}

				// extract video link
				int srcStart = link.indexOf("src=") + 4;
				int srcEnd = link.indexOf("&", srcStart);
				String src = link.substring(srcStart, srcEnd);
				src = URLDecoder.decode(src, "UTF-8");
				// extract video id from link
				int idStart = link.indexOf("id=") + 3;
				int idEnd = link.indexOf("&", idStart);
				String id = link.substring(idStart, idEnd);

				// add video to list
				Video video = new Video();
				video.id = id;
				video.author = author;
				video.src = src;
				video.title = title;
				video.thumbnail = thumb;
				video.date = date;
				video.length = videoLength;
				video.type = Video.Type.FB_VIDEO;

				if (!videos.contains(video)) {
					videos.add(video);
					FacebookServer.getInstance().getVideoHDLink(video, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, container.outerHtml());
			}
		}
	}

	/**
	 * Collect the story links of an activity log page and get the link to the
	 * next activity log page.
	 * 
	 * @param url
	 * @param html
	 * @param links
	 * @return the url of the next activity log page or null if it doesn't
	 *         exist.
	 * @throws IllegalArgumentException
	 *         if page not loaded correctly.
	 */
	public static String extractLinksFromActivityLog(String url, String html, List<String> links) {
		Document doc = Jsoup.parse(html);

		Elements activityLinks = doc.select("a[href*=story.php]");
		// Links are added before the next URL is looked up, so they stay in the list even when
		// that lookup throws.
		for (Element e : activityLinks) {
			links.add(FB_URL + e.attr("href"));
		}

		try {
			return extractNextUrlFromActivityLog(url, doc);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.log(url + ", " + doc.title());
			Crashlytics.logException(e);
			FacebookServer.getInstance().checkSessionValidAsync(null, true);
			throw new IllegalArgumentException();
		}
	}

	private static String extractNextUrlFromActivityLog(String url, Document doc) {
		Element thereIsMoreLink = doc.select("div[id] > a[href*=_more_]").first();
		String nextUrl = null;
		if (thereIsMoreLink != null) {
			nextUrl = FB_URL + thereIsMoreLink.attr("href");
		} else {
			// get the id, pattern should be month[_year]{4}_mm
			int sectionStart = url.indexOf("sectionID=");
			int sectionEnd = url.indexOf("&", sectionStart);
			String sectionId;
			if (sectionStart > 0) {
				// 10 is the length of "sectionID=". Without a following '&', the id runs to the
				// end of the URL.
				sectionId = url.substring(sectionStart + 10, (sectionEnd) > 0 ? sectionEnd : url.length());
			} else {
				sectionId = doc.select("div[id^=month]").first().attr("id");
			}
			int month;
			// get the month
			if (sectionId.contains("more")) {
				sectionEnd = sectionId.indexOf("_more");
				// Reads the two characters before "_more" and drops any underscore, e.g. "_3_more"
				// gives 3.
				month = Integer.parseInt(sectionId.substring(sectionEnd - 2, sectionEnd).replace("_", ""));
			} else {
				sectionEnd = sectionId.length();
				month = Integer.parseInt(sectionId.substring(sectionEnd - 2, sectionEnd).replace("_", ""));

			}

			// traverse activity tabs
			Element toMonth = null;
			if (sectionId.startsWith("month") && month > 1) { // monthyear_mm
				// For "month_2015_3", substring(0, 11) is "month_2015_", so the link sought ends
				// in "month_2015_2".
				toMonth = doc.select("div[id] > a[href$=" + sectionId.substring(0, 11) + (month - 1) + "]").first();
			} else if (sectionId.startsWith("month")) {
				// In January the previous link is the year before, e.g. "month_2015_1" looks for
				// "year_2014".
				int year = Integer.parseInt(sectionId.substring(6, 10)) - 1;
				toMonth = doc.select("div[id] > a[href$=year_" + year + "]").first();

			} else {
				// Characters 5 to 8 hold the year, e.g. "year_2015" gives 2015. The link sought
				// then ends in "month_2015_11".
				int year = Integer.parseInt(sectionId.substring(5, 9)); // month_year_mm
				toMonth = doc.select("div[id] > a[href$=" + "month_" + year + "_11]").first();
			}

			if (toMonth != null) {
				nextUrl = FB_URL + toMonth.attr("href");
			}
		}
		return nextUrl;
	}

	/**
	 * Extract video from post page
	 * 
	 * @param html
	 * @return Video object containing video info, or null if no video.
	 */
	public static Video extractVideoFromPostPage(String html) {
		Video video = null;
		Document doc = Jsoup.parse(html);

		try {
			// Returns null when there is no video link. Any other failure becomes an
			// IllegalArgumentException.
			Element videoLink = doc.select("a[target][href*=video_redirect]").first();

			if (videoLink != null) {
				// get video link
				String link = videoLink.attr("href");
				// get thumbnail link
				String thumb = videoLink.children().attr("src");

				// get video title
				String title;
				Element temp = videoLink.parent().nextElementSibling();
				title = temp != null ? temp.text() : "";

				// extract date
				String date = doc.select("abbr").first().text();

				// extract author
				temp = doc.select("strong").first();
				String author = temp != null ? temp.text() : doc.select("h3 > a[href]").first().text();

				// extract video link
				int srcStart = link.indexOf("src=") + 4;
				int srcEnd = link.indexOf("&", srcStart);
				String src = link.substring(srcStart, srcEnd);
				src = URLDecoder.decode(src, "UTF-8");
				// extract video id from link
				int idStart = link.indexOf("id=") + 3;
				int idEnd = link.indexOf("&", idStart);
				String id = link.substring(idStart, idEnd);

				// add video to list
				video = new Video();
				video.id = id;
				video.author = author;
				video.src = src;
				video.title = title;
				video.thumbnail = thumb;
				video.date = date;
				// A post page shows no length, so it is set to 0.
				video.length = 0;
				video.type = Video.Type.FB_VIDEO;
				FacebookServer.getInstance().getVideoHDLink(video, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			throw new IllegalArgumentException();
		}
		return video;
	}

	public static String extractPagesFromActivityLog(String url, String html, List<User> pages) {
		// div([id] > a[href*=story.php]) > table.modified_activity_item
		Document doc = Jsoup.parse(html);

		try {
			Elements users = doc.select("a[href*=profile.php], a[href*=stream]");

			for (Element e : users) {
				Elements parentTables = e.parents();
				for (Element table : parentTables) {
					// Only the nearest table ancestor is used, then break, so each link adds at
					// most one page. Duplicates are not filtered.
					if (table.tagName().equals("table")) {
						Element photoContainer = table.select("img").first();
						String photoUrl = photoContainer.attr("src");
						String title = photoContainer.attr("alt");
						String userLink = e.attr("href");
						String userId;

						// extract user id
						if (userLink.indexOf("id=") > 0) { // profile.php
							int s = userLink.indexOf("id=") + 3;
							int f = userLink.indexOf("&", s);
							f = f > 0 ? f : userLink.length();
							userId = userLink.substring(s, f);
						} else { // normal URL
							int f = userLink.indexOf("?");
							f = f > 0 ? f : userLink.length();
							userId = userLink.substring(1, f);
						}

						pages.add(new User(title, userId, photoUrl, User.Type.PAGE));
						break;
					}
				}
			}

			return extractNextUrlFromActivityLog(url, doc);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.log(url + ", " + doc.title());
			Crashlytics.logException(e);
			FacebookServer.getInstance().checkSessionValidAsync(null, true);
			throw new IllegalArgumentException();
		}
	}

	public static void updateVideoWithHDLinks(String html, Video video) {
		// The document is parsed from the full page before html is cut down, so the thumbnail
		// lookup below still searches the whole page.
		Document doc = Jsoup.parse(html);
		int index = html.indexOf(".mp4");
		// With no ".mp4" in the page, the video is left unchanged.
		if (index > 0) {
			// Keeps 350 characters before the first ".mp4" and 2700 after it, or as many as the
			// page has on that side.
			html = html.substring(Math.max(0, index - 350), Math.min(html.length(), index + 2700));

			// decode the \u0025 escaped characters
			StringBuilder sb = new StringBuilder(html.length());
			// Stops 8 characters short of the end so that substring(i, i + 8) stays in range;
			// those last characters are not copied.
			for (int i = 0; i < html.length() - 8; i++) {
				if (html.substring(i, i + 6).equals("\\u0025")) {
					String s = html.substring(i + 6, i + 8);
					String vs = ",";

					if (s.equals("3A")) {
						vs = ":";
					} else if (s.equals("2F")) {
						vs = "/";
					} else if (s.equals("3F")) {
						vs = "?";
					} else if (s.equals("3D")) {
						vs = "=";
					} else if (s.equals("26")) {
						vs = "&";
					} else if (s.equals("5C")) {
						// An escaped backslash is dropped entirely.
						vs = "";
					} else if (s.equals("25")) {
						vs = "%";
					}

					sb.append(vs);
					// Together with the loop's i++, this skips all 8 characters of the escape.
					i += 7;
				} else {
					sb.append(html.charAt(i));
				}
			}

			html = sb.toString();

			List<String> videoLinks = new ArrayList<String>();
			int srcStart = 0;

			// A match at index 0 does not count. Stepping 3 past the start of a link moves beyond
			// "htt" so the same link is not found again.
			while ((srcStart = html.indexOf("http", srcStart)) > 0) {
				int srcEnd;
				// Links end at the next comma. Unknown escapes were turned into commas above, so
				// they end a link too.
				if ((srcEnd = html.indexOf(",", srcStart)) < 0) {
					break;
				}

				String src = html.substring(srcStart, srcEnd);

				// The first link is always kept. Later links are kept only while they contain
				// "video", and the first one without it stops the scan.
				if (src.contains("video") || videoLinks.isEmpty()) {
					src = src.replace("u0025", "%");
					videoLinks.add(src);
					srcStart += 3;
				} else {
					break;
				}
			}
			// take the first link
			video.srcHQ = videoLinks.get(0);

			// get thumbnail
			Element img = doc.select("img[style]").first();
			String imgStyle = img.attr("style");
			// Takes the text between the first pair of parentheses, e.g. the address inside
			// url(...).
			imgStyle = imgStyle.substring(imgStyle.indexOf("(") + 1, imgStyle.indexOf(")"));
			video.imgHQ = imgStyle;
		}
	}

	private static String extractEncodedImgUrl(Element elem) {
		String thumb = null;
		try {
			Element temp = elem.select("img[src*=external]").first();
			String str = temp.attr("src");
			int start = str.indexOf("url=");
			// Takes the text after "url=" up to and including ".jpg", then percent-decodes it. Any
			// failure returns null.
			int end = str.indexOf(".jpg", start) + 4;
			thumb = str.substring(start + 4, end);
			thumb = decodeUrl(thumb);

		} catch (Exception e1) {
		}

		return thumb;
	}

	private static String decodeUrl(String str) {
		try {
			str = URLDecoder.decode(str, "UTF-8");
			str = str.replaceAll("%3A", ":");
			str = str.replaceAll("%2F", "/");
			str = str.replaceAll("%3F", "?");
			str = str.replaceAll("%3D", "=");
			str = str.replaceAll("%25", "%");
			str = str.replaceAll("%26", "&");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run.
			throw new RuntimeException(e);
		}
		return str;
	}
}
