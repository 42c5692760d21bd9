package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the poems server, which can't be had here. It serves the files of one data folder
 * on 127.0.0.1: Status.inf (its total counted from DB_poems.csv), the two CSV files, the authors'
 * photos under PozeAutori/ for any density, a poem's text by readPoem.php and the keys of the
 * poems that searchPoem.php finds. Start: java stubs/server/PoemsServer.java PORT DATA_FOLDER
 */
public class PoemsServer {

    private static final String[] DENSITIES = {"ldpi_", "mdpi_", "hdpi_", "xhdpi_", "xxhdpi_"};

    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, dataDir);
            } catch (RuntimeException | IOException e) {
                send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Poems server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void answer(HttpExchange exchange, File dataDir) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        switch (path) {
            case "Status.inf":
                StringBuilder status = new StringBuilder();
                for (String line : Files.readAllLines(new File(dataDir, "Status.inf").toPath(), StandardCharsets.UTF_8))
                    if (!line.startsWith("total="))
                        status.append(line).append('\n');
                status.append("total=").append(readCsv(new File(dataDir, "DB_poems.csv")).size()).append('\n');
                send(exchange, 200, status.toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "DB_poems.csv":
            case "DB_authors.csv":
                sendFile(exchange, new File(dataDir, path));
                return;
            case "readPoem.php":
                String[] poem = findPoem(dataDir, query.get("poem_key"));
                sendFile(exchange, poem == null ? null : new File(dataDir, poem[4]));
                return;
            case "searchPoem.php":
                send(exchange, 200, search(dataDir, query).getBytes(StandardCharsets.UTF_8));
                return;
        }
        if (path.startsWith("PozeAutori/")) {
            String name = path.substring("PozeAutori/".length());
            for (String density : DENSITIES)
                if (name.startsWith(density)) {
                    sendFile(exchange, new File(new File(dataDir, "PozeAutori"), name.substring(density.length())));
                    return;
                }
        }
        send(exchange, 404, new byte[0]);
    }

    /**
     * Title and author match as substrings; content by all its words, or with content_options=exact
     * as the whole phrase. Case and Romanian diacritics are ignored. Empty criteria are left out.
     */
    private static String search(File dataDir, Map<String, String> query) throws IOException {
        Map<String, String[]> authors = new HashMap<>();
        for (String[] author : readCsv(new File(dataDir, "DB_authors.csv")))
            authors.put(author[0], author);
        String content = flatten(query.getOrDefault("content", ""));
        String author = flatten(query.getOrDefault("author", ""));
        String title = flatten(query.getOrDefault("title", ""));
        boolean exact = "exact".equals(query.get("content_options"));

        List<String> found = new ArrayList<>();
        for (String[] poem : readCsv(new File(dataDir, "DB_poems.csv"))) {
            String[] poemAuthor = authors.getOrDefault(poem[2], new String[]{"", "", ""});
            if (!flatten(poem[1]).contains(title)
                    || !flatten(poemAuthor[1] + " " + poemAuthor[2]).contains(author))
                continue;
            if (!content.isEmpty()) {
                String text = " " + flatten(Files.readString(new File(dataDir, poem[4]).toPath(), StandardCharsets.UTF_8)) + " ";
                boolean matches = true;
                for (String word : exact ? new String[]{content} : content.split(" "))
                    matches &= text.contains(" " + word + " ");
                if (!matches)
                    continue;
            }
            found.add(poem[0]);
        }
        StringBuilder result = new StringBuilder("# searchPoem.php: the number of poems found, then a poem key a line\n");
        result.append(found.size()).append('\n');
        for (String key : found)
            result.append(key).append('\n');
        return result.toString();
    }

    // Lower case, no diacritics, words of letters and digits parted by single spaces.
    private static String flatten(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    private static String[] findPoem(File dataDir, String poemKey) throws IOException {
        for (String[] poem : readCsv(new File(dataDir, "DB_poems.csv")))
            if (poem[0].equals(poemKey))
                return poem;
        return null;
    }

    // The rows after the header, one a line; a field may be quoted, with "" for a quote.
    private static List<String[]> readCsv(File file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank())
                continue;
            List<String> fields = new ArrayList<>();
            StringBuilder field = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = !quoted;
                } else if (c == ',' && !quoted) {
                    fields.add(field.toString());
                    field.setLength(0);
                } else {
                    field.append(c);
                }
            }
            fields.add(field.toString());
            rows.add(fields.toArray(new String[0]));
        }
        return rows;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        return query;
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file != null && file.isFile())
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        else
            send(exchange, 404, new byte[0]);
    }

    // A body of known length goes with its Content-Length.
    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
