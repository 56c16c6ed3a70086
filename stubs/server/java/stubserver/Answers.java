// Stand-in server (stand-in for the app's content, weather and quotes servers): the answers, computed from the data folder.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * The lecture trees are data/lectures/current and data/lectures/archived: folders named "id-title" six
 * levels deep (university, college, year, season, subject, type), then the lecture files, also
 * "id-title". A file's date is its last-modified time. Every URL answered starts with base.
 */
final class Answers {

    /** The query names of the ids; level n lists the entries below the first n of them. */
    private static final String[] IDS = {"univ", "college", "year", "season", "subject", "type"};
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Random RANDOM = new Random();

    private final File data;
    private final String base;

    Answers(File data, String base) {
        this.data = data;
        this.base = base;
    }

    /** The answer to one of the app's actions; null for an unknown action or project. */
    Object action(Map<String, String> query) throws IOException {
        switch (query.get("action")) {
            case "api_get_level_data":
                return levelData("current", query);
            case "api_get_level_data_archived":
                return levelData("archived", query);
            case "api_get_lectures_today":
                return lecturesToday(query);
            case "api_get_lectures_statistics":
                return statistics(query);
            case "api_get_acivities":
                return projects(null);
            case "api_get_acivity_data":
                return projects(query.get("id"));
            case "api_get_app_details":
                return appDetails();
            case "api_get_developer_details":
                Properties app = load(new File(data, "app.properties"));
                return Json.obj("cover", fileUrl(app.getProperty("developer_cover")),
                        "avatar", fileUrl(app.getProperty("developer_avatar")));
            default:
                return null;
        }
    }

    /** The lecture file of a link "tree/id/.../id/name" (see link), or null. */
    File lectureFile(String path) {
        List<String> parts = Arrays.asList(path.split("/"));
        if (parts.size() < 3 || !Arrays.asList("current", "archived").contains(parts.get(0)))
            return null;
        File file = walk(new File(data, "lectures/" + parts.get(0)), parts.subList(1, parts.size() - 1));
        return file != null && file.isFile() ? file : null;
    }

    /** The city's weather from data/cities.txt (id|country|name|temperature|icon), or null. */
    Object weather(String cityId) throws IOException {
        for (String[] city : table("cities.txt"))
            if (city[0].equals(cityId))
                return Json.obj("weather", List.of(Json.obj("icon", city[4])),
                        "main", Json.obj("temp", Double.parseDouble(city[3])),
                        "sys", Json.obj("country", city[1]),
                        "id", Integer.parseInt(city[0]), "name", city[2], "cod", 200);
        return null;
    }

    /** A random quote from data/quotes.txt (text|author). */
    Object quote() throws IOException {
        List<String[]> quotes = table("quotes.txt");
        String[] quote = quotes.get(RANDOM.nextInt(quotes.size()));
        return Json.obj("quoteText", quote[0], "quoteAuthor", quote[1]);
    }

    private Object levelData(String tree, Map<String, String> query) {
        int level = Integer.parseInt(query.get("level"));
        List<Object> list = new ArrayList<>();
        for (File file : children(folder(tree, query, level)))
            list.add(entry(file));
        return Json.obj("count", list.size(), "listLecture_Folder", list);
    }

    private Object lecturesToday(Map<String, String> query) {
        List<Object> list = new ArrayList<>();
        for (File file : files(folder("current", query, 3)))
            if (LocalDate.ofInstant(Instant.ofEpochMilli(file.lastModified()), ZoneId.systemDefault()).equals(LocalDate.now()))
                list.add(entry(file));
        return Json.obj("count", list.size(), "listLecture_Folder", list);
    }

    /** The counts of lecture files of the chosen year changed in the last 1, 7 and 30 days; none without a year. */
    private Object statistics(Map<String, String> query) throws IOException {
        File year = folder("current", query, 3);
        List<Object> list = new ArrayList<>();
        if (year != null) {
            int day = 0, week = 0, month = 0;
            for (File file : files(year)) {
                long age = System.currentTimeMillis() - file.lastModified();
                day += age < DAY ? 1 : 0;
                week += age < 7 * DAY ? 1 : 0;
                month += age < 30 * DAY ? 1 : 0;
            }
            list.add(Json.obj("last_day", String.valueOf(day), "last_week", String.valueOf(week),
                    "last_month", String.valueOf(month)));
        }
        return Json.obj("menu_cover", fileUrl(load(new File(data, "app.properties")).getProperty("menu_cover")), "list", list);
    }

    /** All projects (data/projects/ID/project.properties and content.html), or only the one with that id (an empty list if none). */
    private Object projects(String onlyId) throws IOException {
        File[] dirs = new File(data, "projects").listFiles(File::isDirectory);
        Arrays.sort(dirs);
        List<Object> list = new ArrayList<>();
        for (File dir : dirs) {
            if (onlyId != null && !dir.getName().equals(onlyId))
                continue;
            Properties project = load(new File(dir, "project.properties"));
            String url = base + "files/projects/" + dir.getName() + "/";
            String html = new String(Files.readAllBytes(new File(dir, "content.html").toPath()), StandardCharsets.UTF_8);
            list.add(Json.obj("id", dir.getName(), "title", project.getProperty("title"),
                    "description", project.getProperty("description"),
                    "imageUrl", url + project.getProperty("image"), "link", project.getProperty("link"),
                    // relative pictures become absolute, since the app reads them with jsoup's absUrl
                    "content", html.trim().replaceAll("src=\"(?!https?:)", "src=\"" + url)));
        }
        return Json.obj("list", list);
    }

    private Object appDetails() throws IOException {
        Properties app = load(new File(data, "app.properties"));
        String image = app.getProperty("message_img");
        String description = Json.write(Json.obj("whatsNew_ar", app.getProperty("whatsNew_ar"),
                "whatsNew_en", app.getProperty("whatsNew_en")));
        String message = Json.write(Json.obj("message_id", app.getProperty("message_id"),
                "title", app.getProperty("message_title"), "description", app.getProperty("message_description"),
                "URL_img", image.isEmpty() ? "" : fileUrl(image)));
        return Json.obj("version", Integer.parseInt(app.getProperty("version")),
                "showMessage", Integer.parseInt(app.getProperty("showMessage")),
                "locked", Integer.parseInt(app.getProperty("locked")),
                "description", description, "message", message);
    }

    /** The folder the first count ids of the query lead to in a tree, or null. */
    private File folder(String tree, Map<String, String> query, int count) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < count; i++)
            ids.add(query.get(IDS[i]));
        File folder = walk(new File(data, "lectures/" + tree), ids);
        return folder != null && folder.isDirectory() ? folder : null;
    }

    private static File walk(File file, List<String> ids) {
        for (String id : ids) {
            File next = null;
            for (File child : children(file))
                if (String.valueOf(id(child)).equals(id))
                    next = child;
            if (next == null)
                return null;
            file = next;
        }
        return file;
    }

    /** The "id-title" entries of a folder by id; none for null. */
    private static List<File> children(File folder) {
        List<File> list = new ArrayList<>();
        File[] files = folder == null ? null : folder.listFiles((dir, name) -> name.matches("\\d+-.+"));
        if (files != null)
            list.addAll(Arrays.asList(files));
        list.sort(Comparator.comparingInt(Answers::id));
        return list;
    }

    private static List<File> files(File folder) {
        List<File> list = new ArrayList<>();
        for (File child : children(folder)) {
            if (child.isDirectory())
                list.addAll(files(child));
            else
                list.add(child);
        }
        return list;
    }

    private static int id(File file) {
        return Integer.parseInt(file.getName().substring(0, file.getName().indexOf('-')));
    }

    private static String title(File file) {
        return file.getName().substring(file.getName().indexOf('-') + 1);
    }

    private Object entry(File file) {
        Map<String, Object> entry = Json.obj("id", id(file), "title", title(file),
                "date", new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH).format(file.lastModified()),
                "isDirectory", file.isDirectory());
        if (file.isFile()) {
            entry.put("size", file.length() < 1024 * 1024
                    ? String.format(Locale.ENGLISH, "%.1f KB", file.length() / 1024f)
                    : String.format(Locale.ENGLISH, "%.1f MB", file.length() / (1024f * 1024f)));
            entry.put("link", link(file));
        }
        return entry;
    }

    /** base + "lecture/TREE/ID/.../ID/TITLE": the ids of the folders and the file, then its title as the file name. */
    private String link(File file) {
        Path path = new File(data, "lectures").toPath().relativize(file.toPath());
        StringBuilder link = new StringBuilder(base + "lecture/" + path.getName(0));
        for (int i = 1; i < path.getNameCount(); i++)
            link.append('/').append(id(path.getName(i).toFile()));
        return link + "/" + URLEncoder.encode(title(file), StandardCharsets.UTF_8).replace("+", "%20");
    }

    private String fileUrl(String path) {
        return base + "files/" + path;
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    private List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#"))
                rows.add(line.split("\\|"));
        return rows;
    }
}
