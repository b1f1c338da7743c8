package hu.lanroto.server;

import hu.lanroto.server.LocalServer.Reply;
import hu.lanroto.server.LocalServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The local stand-in server's sync (index.php?code=prgsync, sync/imageupload.php,
 * sync/searchinit.php), not the real one: each account's rows in memory, keyed by short table
 * and unique code, each with the upload id (server_up_id) that last changed it. A CONNECT opens an
 * upload; DOWNLOAD gives the rows that other uploads changed since the device's last one
 * (dev_up_id), all of them for a device that has none; dev_up_id -3 deletes the account's rows.
 * Uploaded images are served under /syncimages/.
 */
public final class SyncRoute implements LocalServer.Route {

    static final class Row {
        final String base64;
        final long upId;
        final boolean deleted;

        Row(String base64, long upId, boolean deleted) {
            this.base64 = base64;
            this.upId = upId;
            this.deleted = deleted;
        }
    }

    static final class Store {
        final Map<String, Row> rows = new LinkedHashMap<>();
        final Map<String, Long> reserved = new ConcurrentHashMap<>();
        final String emailRandom = UUID.randomUUID().toString();
        int devIds;
    }

    static final class Upload {
        final Store store;
        final long upId;
        final long fromUpId;
        final String random = UUID.randomUUID().toString();

        Upload(Store store, long upId, long fromUpId) {
            this.store = store;
            this.upId = upId;
            this.fromUpId = fromUpId;
        }
    }

    private static final Pattern SHORT_TABLE = Pattern.compile("<short_table>(.*?)</short_table>", Pattern.DOTALL);
    private static final Pattern UNIQUE = Pattern.compile("<unique>(.*?)</unique>", Pattern.DOTALL);

    /** The rows of each account by e-mail address, new at each server start. */
    static Map<String, Store> stores;
    private static Map<Long, Upload> uploads;
    private static Map<String, byte[]> images;
    private static final AtomicLong upIds = new AtomicLong();

    static void add() {
        stores = new ConcurrentHashMap<>();
        uploads = new ConcurrentHashMap<>();
        images = new ConcurrentHashMap<>();
        SyncRoute route = new SyncRoute();
        LocalServer.route("/index.php?code=prgsync", route);
        LocalServer.route("/sync/imageupload.php", request -> {
            images.put(decode(request.params.get("image_url")), Base64.getMimeDecoder().decode(request.params.get("image_data")));
            return Reply.text("OK");
        });
        LocalServer.route("/sync/searchinit.php", request -> Reply.xml("<searchinit/>"));
        LocalServer.route("/syncimages/", request -> {
            byte[] image = images.get(request.path.substring("/syncimages/".length()));
            return (image == null) ? Reply.notFound(request.path) : new Reply(200, "application/octet-stream", image);
        });
    }

    /** The rows held for an account in a short table, without the deleted ones. */
    public static int count(String email, String shortTable) {
        Store store = stores.get(email);
        if (store == null) {
            return 0;
        }
        synchronized (store) {
            return (int) store.rows.entrySet().stream().filter(e -> !e.getValue().deleted && e.getKey().startsWith(shortTable + "\t")).count();
        }
    }

    public Reply handle(Request request) {
        Map<String, String> p = request.params;
        String op = String.valueOf(p.get("operation"));
        if ("CONNECT".equals(op)) {
            return Reply.xml(connect(p));
        }
        Upload upload = uploads.get(number(p.get("server_up_id")));
        if (upload == null || !upload.random.equals(p.get("server_up_id_random"))) {
            return Reply.xml(RegRoute.error("Unknown upload"));
        }
        StringBuilder sb = new StringBuilder();
        synchronized (upload.store) {
            if ("PREPARE_UPLOAD_RESERVE".equals(op)) {
                String table = String.valueOf(p.get("short_table_name"));
                long from = Math.max(upload.store.reserved.getOrDefault(table, 1L), number(p.get("table_max_id")) + 1);
                long to = from + number(p.get("reserve_count")) - 1;
                upload.store.reserved.put(table, to + 1);
                sb.append("<reserve from=\"").append(from).append("\" to=\"").append(to).append("\"/>");
            } else if ("UPLOAD".equals(op) || "DELETE_UPLOAD".equals(op)) {
                String data = decode(p.getOrDefault("xml_data", "").replace('.', '+'));
                for (String row : data.split("\\|")) {
                    if (!row.isEmpty()) {
                        String key = key(decode(row));
                        Row old = upload.store.rows.get(key);
                        if ("UPLOAD".equals(op)) {
                            upload.store.rows.put(key, new Row(row, upload.upId, false));
                        } else if (old != null) {
                            // the row's columns stay: the devices delete by its key columns
                            upload.store.rows.put(key, new Row(old.base64, upload.upId, true));
                        }
                    }
                }
                sb.append("<ok/>");
            } else if ("DOWNLOAD".equals(op)) {
                for (Row row : upload.store.rows.values()) {
                    if (row.upId > upload.fromUpId && row.upId != upload.upId) {
                        sb.append("<xml_data del=\"").append(row.deleted ? "Y" : "N").append("\">").append(row.base64).append("</xml_data>\n");
                    }
                }
            } else {
                sb.append(RegRoute.error("Unknown operation: " + op));
            }
        }
        return Reply.xml(sb.toString());
    }

    private static String connect(Map<String, String> p) {
        RegRoute.Account account = RegRoute.signedIn(p);
        if (account == null) {
            return RegRoute.error("Incorrect password");
        }
        Store store = stores.computeIfAbsent(account.email, e -> new Store());
        synchronized (store) {
            long devUpId = number(p.get("dev_up_id"));
            if (devUpId == -3) {
                store.rows.clear();
            }
            long devId = number(p.get("dev_id"));
            if (devId <= 0) {
                devId = ++store.devIds;
            }
            Upload upload = new Upload(store, upIds.incrementAndGet(), Math.max(devUpId, 0));
            uploads.put(upload.upId, upload);
            StringBuilder sb = new StringBuilder();
            sb.append("<dev_id>").append(devId).append("</dev_id>\n");
            sb.append("<reg_email_id>").append(account.id).append("</reg_email_id>\n");
            sb.append("<server_up_id>").append(upload.upId).append("</server_up_id>\n");
            sb.append("<server_up_id_random>").append(upload.random).append("</server_up_id_random>\n");
            sb.append("<email_random>").append(store.emailRandom).append("</email_random>\n");
            for (String table : p.getOrDefault("all_short_table_names", "").split("\\|")) {
                sb.append("<tablecount short_table=\"").append(RegRoute.attr(table)).append("\" count=\"").append(count(account.email, table)).append("\"/>\n");
            }
            return sb.toString();
        }
    }

    /** A row's key: its short table and unique code, as the app writes them. */
    private static String key(String row) {
        Matcher table = SHORT_TABLE.matcher(row);
        Matcher unique = UNIQUE.matcher(row);
        return (table.find() ? table.group(1) : "") + "\t" + (unique.find() ? unique.group(1) : "");
    }

    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(String.valueOf(base64)), StandardCharsets.UTF_8);
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
