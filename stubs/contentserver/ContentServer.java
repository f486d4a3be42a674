/*
 * Stands in for the app's content server: the category lists, the item lists of a category, the gif of the
 * day, the view counters and the images that ApiConfig points at. It serves a small catalogue of its own on
 * ApiConfig.BASE_URL, and draws the images when they are asked for.
 */
package contentserver;

import com.rentalin.sadwallpapers.util.ApiConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ContentServer {

    // the value of R.string.app_id: as a category id it asks for every item of the list
    public static final String APP_ID = "0";

    private static final int ITEMS_PER_CATEGORY = 4;
    private static final Pattern IMAGE_PATH = Pattern.compile("/img/(cat)?(\\d+)(_thumb)?\\.(jpg|png|gif)");

    private static final String RUNNING = "contentserver.running";

    private static HttpServer server;
    private static List<Category> categories;
    private static List<Item> items;

    private static class Category {
        String type, lang, cid, name;
    }

    private static class Item {
        String id;
        Category category;
        int views;
    }

    public static synchronized void start() throws IOException {
        // each Robolectric sandbox loads this class anew: the system properties tell them the JVM's server is up
        if (server != null || System.getProperty(RUNNING) != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        loadCatalogue();
        URI base = URI.create(ApiConfig.BASE_URL);
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        System.setProperty(RUNNING, "true");
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty(RUNNING);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Content server on " + ApiConfig.BASE_URL);
    }

    private static void loadCatalogue() {
        categories = new ArrayList<>();
        items = new ArrayList<>();
        // wallpaper and gif categories carry one name per language, "es@en@pt"
        addCategory("wallpapers", null, "1", "Tristeza@Sadness@Tristeza");
        addCategory("wallpapers", null, "2", "Soledad@Loneliness@Solidão");
        addCategory("wallpapers", null, "3", "Lluvia@Rain@Chuva");
        addCategory("gifs", null, "21", "Llanto@Crying@Choro");
        addCategory("gifs", null, "22", "Adiós@Goodbye@Adeus");
        addCategory("gifs", null, "23", "Stickers gif@Gif stickers@Figurinhas gif");
        addCategory("quotes", "en", "31", "Heartbreak");
        addCategory("quotes", "en", "32", "Loneliness");
        addCategory("quotes", "es", "33", "Desamor");
        addCategory("quotes", "es", "34", "Soledad");
        addCategory("quotes", "pt", "35", "Desamor");
        addCategory("quotes", "pt", "36", "Solidão");
        addCategory("memes", "en", "41", "Mondays");
        addCategory("memes", "en", "42", "Forever alone");
        addCategory("memes", "es", "43", "Lunes");
        addCategory("memes", "es", "44", "Solo");
        addCategory("memes", "pt", "45", "Segunda-feira");
        addCategory("memes", "pt", "46", "Sozinho");
    }

    private static void addCategory(String type, String lang, String cid, String name) {
        Category category = new Category();
        category.type = type;
        category.lang = lang;
        category.cid = cid;
        category.name = name;
        categories.add(category);
        for (int i = 0; i < ITEMS_PER_CATEGORY; i++) {
            Item item = new Item();
            item.id = String.valueOf(101 + items.size());
            item.category = category;
            items.add(item);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String type = query.get("type"), lang = query.get("lang");
        byte[] body = null;
        String contentType = "application/json; charset=utf-8";
        synchronized (ContentServer.class) {
            if (path.equals("/categories")) {
                body = categoriesJson(type, lang).getBytes("UTF-8");
            } else if (path.equals("/items")) {
                body = itemsJson(type, lang, query.get("cat_id")).getBytes("UTF-8");
            } else if (path.equals("/gif_of_day") && query.get("number") != null) {
                body = gifOfDayJson(Integer.parseInt(query.get("number"))).getBytes("UTF-8");
            } else if (path.equals("/view")) {
                Item item = findItem(type, lang, query.get("id"));
                if (item != null) {
                    item.views++;
                    body = ("{\"id\":\"" + item.id + "\",\"total_views\":\"" + item.views + "\"}").getBytes("UTF-8");
                }
            } else {
                Matcher matcher = IMAGE_PATH.matcher(path);
                if (matcher.matches()) {
                    String format = matcher.group(4);
                    body = image(matcher.group(1) != null, matcher.group(2), matcher.group(3) != null, format);
                    contentType = format.equals("jpg") ? "image/jpeg" : "image/" + format;
                }
            }
        }
        int status = 200;
        if (body == null) {
            status = 404;
            body = "not found".getBytes("UTF-8");
            contentType = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static boolean inList(Category category, String type, String lang) {
        return category.type.equals(type) && (lang == null ? category.lang == null : lang.equals(category.lang));
    }

    private static String categoriesJson(String type, String lang) {
        StringBuilder json = new StringBuilder("{\"HD_WALLPAPER\":[");
        for (Category category : categories) {
            if (inList(category, type, lang)) {
                int count = 0;
                for (Item item : items) {
                    if (item.category == category) {
                        count++;
                    }
                }
                if (json.charAt(json.length() - 1) == '}') {
                    json.append(',');
                }
                json.append("{\"cid\":\"").append(category.cid)
                        .append("\",\"category_name\":\"").append(category.name)
                        .append("\",\"category_image\":\"").append(ApiConfig.BASE_URL).append("img/cat").append(category.cid).append(".png")
                        .append("\",\"category_image_thumb\":\"").append(ApiConfig.BASE_URL).append("img/cat").append(category.cid).append("_thumb.png")
                        .append("\",\"total_wallpaper\":\"").append(count).append("\"}");
            }
        }
        return json.append("]}").toString();
    }

    private static String itemsJson(String type, String lang, String catId) {
        StringBuilder json = new StringBuilder("{\"HD_WALLPAPER\":[");
        for (Item item : items) {
            if (inList(item.category, type, lang) && (APP_ID.equals(catId) || item.category.cid.equals(catId))) {
                if (json.charAt(json.length() - 1) == '}') {
                    json.append(',');
                }
                // a list asked for by the app's id is a category of that id, so the app caches and reads it back under "0"
                json.append("{\"id\":\"").append(item.id)
                        .append("\",\"cid\":\"").append(catId)
                        .append("\",\"wallpaper_image\":\"").append(imageUrl(item, ""))
                        .append("\",\"wallpaper_image_thumb\":\"").append(imageUrl(item, "_thumb"))
                        .append("\",\"category_name\":\"").append(item.category.name)
                        .append("\",\"total_views\":\"").append(item.views).append("\"}");
            }
        }
        return json.append("]}").toString();
    }

    // the gif of the day: the gifs taken in turn by the number asked for, counted from 1
    private static String gifOfDayJson(int number) {
        List<Item> gifs = new ArrayList<>();
        for (Item item : items) {
            if (item.category.type.equals("gifs")) {
                gifs.add(item);
            }
        }
        Item gif = gifs.get(Math.floorMod(number - 1, gifs.size()));
        return "{\"HD_WALLPAPER\":[{\"id\":\"" + gif.id + "\",\"cat_id\":\"" + gif.category.cid
                + "\",\"wallpaper_image\":\"" + imageUrl(gif, "")
                + "\",\"wallpaper_image_thumb\":\"" + imageUrl(gif, "_thumb")
                + "\",\"total_views\":\"" + gif.views + "\"}]}";
    }

    private static Item findItem(String type, String lang, String id) {
        for (Item item : items) {
            if (item.id.equals(id) && inList(item.category, type, lang)) {
                return item;
            }
        }
        return null;
    }

    private static String imageUrl(Item item, String suffix) {
        String type = item.category.type;
        String format = type.equals("wallpapers") ? "jpg" : type.equals("gifs") ? "gif" : "png";
        return ApiConfig.BASE_URL + "img/" + item.id + suffix + "." + format;
    }

    // draws the picture of a category or an item: its category's colour with drops placed by its id
    private static byte[] image(boolean ofCategory, String id, boolean thumb, String format) throws IOException {
        Category category = null;
        if (ofCategory) {
            for (Category c : categories) {
                if (c.cid.equals(id)) {
                    category = c;
                }
            }
        } else {
            for (Item item : items) {
                if (item.id.equals(id)) {
                    category = item.category;
                }
            }
        }
        if (category == null) {
            return null;
        }
        int width = 240, height = 240;
        if (ofCategory) {
            height = 120;
        } else if (category.type.equals("wallpapers")) {
            width = 180;
            height = 320;
        } else if (category.type.equals("gifs")) {
            width = 160;
            height = 120;
        }
        if (thumb) {
            width /= 2;
            height /= 2;
        }
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        float hue = Integer.parseInt(category.cid) * 0.137f % 1;
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.5f, 0.7f), 0, height, Color.getHSBColor(hue, 0.6f, 0.2f)));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(255, 255, 255, 140));
        Random random = new Random(Long.parseLong(id));
        for (int i = 0; i < 12; i++) {
            int size = 2 + random.nextInt(width / 16 + 1);
            g.fillOval(random.nextInt(width), random.nextInt(height), size, size * 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, format, out);
        return out.toByteArray();
    }
}
