/*
 * Part of the Facebook stand-in server (see FacebookStandIn): the account, people, pages, groups
 * and videos it serves, read from stubs/facebook/data.txt.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class Data {

    static final class Person {
        final String id, name;
        final boolean friend;

        Person(String id, String name, boolean friend) {
            this.id = id;
            this.name = name;
            this.friend = friend;
        }
    }

    static final class Page {
        final String id, name;
        final LocalDate liked;

        Page(String id, String name, LocalDate liked) {
            this.id = id;
            this.name = name;
            this.liked = liked;
        }
    }

    static final class Video {
        final String id, youtubeId, owner, title, length;
        final LocalDate date;
        final List<String> places;

        Video(String[] f) {
            id = f[1];
            youtubeId = f[2].equals("-") ? null : f[2];
            owner = f[3];
            title = f[4];
            date = LocalDate.parse(f[5]);
            length = f[6];
            places = Arrays.asList(f[7].split(","));
        }
    }

    String email, password, accountId, accountName;
    final List<Person> people = new ArrayList<>();
    final List<Page> pages = new ArrayList<>();
    final List<Person> groups = new ArrayList<>();
    final List<Video> videos = new ArrayList<>();

    Data(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "account":
                    email = f[1];
                    password = f[2];
                    accountId = f[3];
                    accountName = f[4];
                    break;
                case "friend":
                case "person":
                    people.add(new Person(f[1], f[2], f[0].equals("friend")));
                    break;
                case "page":
                    pages.add(new Page(f[1], f[2], LocalDate.parse(f[3])));
                    break;
                case "group":
                    groups.add(new Person(f[1], f[2], false));
                    break;
                case "video":
                    videos.add(new Video(f));
                    break;
                default:
                    throw new IOException("Unknown record: " + line);
            }
        }
        videos.sort(Comparator.comparing((Video v) -> v.date).reversed());
    }

    /** The videos that appear in a place, newest first. */
    List<Video> videosIn(String place, String owner) {
        List<Video> result = new ArrayList<>();
        for (Video v : videos) {
            if (v.places.contains(place) && (owner == null || owner.equals(v.owner))) {
                result.add(v);
            }
        }
        return result;
    }

    /** The name of a person, page, group or the account. */
    String nameOf(String id) {
        if (id.equals(accountId)) {
            return accountName;
        }
        for (Person p : people) {
            if (p.id.equals(id)) {
                return p.name;
            }
        }
        for (Page p : pages) {
            if (p.id.equals(id)) {
                return p.name;
            }
        }
        for (Person g : groups) {
            if (g.id.equals(id)) {
                return g.name;
            }
        }
        return null;
    }

    boolean isPage(String id) {
        for (Page p : pages) {
            if (p.id.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
