package hu.lanroto.server;

import hu.lanroto.server.LocalServer.Reply;
import hu.lanroto.server.LocalServer.Request;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The local stand-in server's shared word lists (not the real ones): a few lists of other learners,
 * read from a small text file, answered as the app's search.php, downloadshared.php, downloaded.php
 * and reportproblem.php requests expect them. Downloads and problem reports are kept in memory.
 */
public final class SharedLists {
    /** Downloads of each list by its table_unique_code (module|category). */
    public static final Map<String, Integer> downloaded = new ConcurrentHashMap<>();
    /** The problem reports, each with its parameters decoded. */
    public static final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    private final List<String[]> lists = new ArrayList<>();
    private final Map<String, List<String[]>> words = new HashMap<>();

    /** Reads the lists: a LIST line (owner id, category code, name, description, folder, tags), then its words. */
    SharedLists(File file) throws Exception {
        List<String[]> listWords = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            } else if ("LIST".equals(f[0])) {
                lists.add(f);
                listWords = new ArrayList<>();
                words.put(f[2], listWords);
            } else {
                listWords.add(f);
            }
        }
        downloaded.clear();
        reports.clear();
    }

    /** search.php: the lists whose name, description, folder, tags or words hold every word of the search text. */
    Reply search(Request request) {
        String[] terms = decode(request.params.get("search")).toLowerCase().trim().split("\\s+");
        int fromRow = Integer.parseInt(request.params.getOrDefault("fromrow", "0"));
        int count = Integer.parseInt(request.params.getOrDefault("count", "50"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<source>\n");
        int row = 0;
        for (String[] list : lists) {
            StringBuilder text = new StringBuilder(String.join(" ", Arrays.copyOfRange(list, 3, 7)));
            for (String[] word : words.get(list[2])) {
                text.append(' ').append(String.join(" ", word));
            }
            String lowerText = text.toString().toLowerCase();
            boolean hit = true;
            for (String term : terms) {
                hit &= lowerText.contains(term);
            }
            if (hit && row >= fromRow && row < fromRow + count) {
                xml.append("<category PROGRAM_TYPE=\"").append(encode("ENHU")).append("\" REG_EMAIL_ID=\"").append(list[1])
                        .append("\" TABLE_UNIQUE_CODE=\"").append(encode("CUSTOM|" + list[2])).append("\" MODULE_CODE=\"").append(encode("CUSTOM"))
                        .append("\" CATEGORY_CODE=\"").append(encode(list[2])).append("\" LANG1=\"").append(encode("en"))
                        .append("\" LANG2=\"").append(encode("hu")).append("\" IS_QUIZ=\"").append(encode("N"))
                        .append("\" TAGS=\"").append(encode(list[6])).append("\" NAME=\"").append(encode(list[3]))
                        .append("\" DESCRIPTION=\"").append(encode(list[4])).append("\" FOLDER_NAME=\"").append(encode(list[5]))
                        .append("\" WORD_COUNT=\"").append(words.get(list[2]).size()).append("\" />\n");
            }
            row += hit ? 1 : 0;
        }
        return Reply.xml(xml.append("</source>\n").toString());
    }

    /** downloadshared.php: the list's folder and its words, in order. */
    Reply download(Request request) {
        for (String[] list : lists) {
            if (list[1].equals(request.params.get("reg_email_id")) && list[2].equals(decode(request.params.get("category_code")))) {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<source>\n");
                xml.append("<category folder_name=\"").append(encode(list[5])).append("\" />\n");
                int order = 0;
                for (String[] word : words.get(list[2])) {
                    xml.append("<categorydetail word_code=\"").append(encode("W==" + word[0] + "==" + word[1]))
                            .append("\" word1=\"").append(encode(word[0])).append("\" word2=\"").append(encode(word[1]))
                            .append("\" word1_search=\"").append(encode(word[0].toLowerCase())).append("\" word2_search=\"")
                            .append(encode(word[1].toLowerCase())).append("\" order_num=\"").append(++order).append("\" />\n");
                }
                return Reply.xml(xml.append("</source>\n").toString());
            }
        }
        return Reply.text("ERROR: no such shared word list");
    }

    /** downloaded.php: counts a download of the list. */
    Reply downloaded(Request request) {
        downloaded.merge(decode(request.params.get("table_unique_code")), 1, Integer::sum);
        return Reply.text("OK");
    }

    /** reportproblem.php: keeps the report. */
    Reply report(Request request) {
        Map<String, String> report = new HashMap<>();
        for (String name : new String[] {"reasoncode", "reason", "table_unique_code", "description"}) {
            report.put(name, decode(request.params.get(name)));
        }
        report.put("reg_email_id", request.params.get("reg_email_id"));
        reports.add(report);
        return Reply.text("OK");
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String base64) {
        return (base64 == null) ? "" : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
