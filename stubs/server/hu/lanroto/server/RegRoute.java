package hu.lanroto.server;

import hu.lanroto.server.LocalServer.Reply;
import hu.lanroto.server.LocalServer.Request;
import hu.lanroto.util.MyUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The local stand-in server's account operations (index.php?code=prgreg), not the real ones: a
 * plain sign-in that accepts. An account is made by its first REG_USER; its password is kept as the
 * app sends it (encrypted), and the password hashes (pwbc) given with a right password are its
 * sign-in tokens, until the password changes. A wrong one is answered "Incorrect password".
 * Every licence operation is refused: no product number is listed, made or registered here.
 */
public final class RegRoute implements LocalServer.Route {

    static final class Account {
        final int id;
        final String email;
        final String createdate = MyUtil.getInstallDateTimeString(new Date());
        String password = "";
        String fullname = "";
        final Set<String> tokens = new HashSet<>();
        final Map<String, String> billing = new ConcurrentHashMap<>();

        Account(int id, String email) {
            this.id = id;
            this.email = email;
        }
    }

    /** The accounts by e-mail address, new at each server start. */
    static Map<String, Account> accounts;

    static void add() {
        accounts = new ConcurrentHashMap<>();
        LocalServer.route("/index.php?code=prgreg", new RegRoute());
    }

    /** The account whose password the request's pwbc proves, or null. */
    static Account signedIn(Map<String, String> params) {
        Account a = accounts.get(String.valueOf(params.get("email")));
        if (a == null) {
            return null;
        }
        synchronized (a) {
            return (a.password.isEmpty() || a.tokens.contains(params.get("pwbc"))) ? a : null;
        }
    }

    static String error(String text) {
        return "<error error=\"" + attr(text) + "\"/>";
    }

    static String attr(String s) {
        return (s == null) ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The refusal of the licence operations (REG_LIST, REG_ADD_COMPUTER, REG_REMOVE_COMPUTER, REG_CREATE_PRODUCTNUMBER). */
    public static final String NO_LICENCE = "No licence is available from this server.";

    public Reply handle(Request request) {
        Map<String, String> p = request.params;
        String op = String.valueOf(p.get("operation"));
        String email = p.getOrDefault("email", "");
        Account a = accounts.get(email);
        if ("REG_USER".equals(op)) {
            a = accounts.computeIfAbsent(email, e -> new Account(accounts.size() + 1, e));
            synchronized (a) {
                String pw = p.getOrDefault("pw", "");
                if (!a.password.isEmpty() && !a.password.equals(pw) && !a.tokens.contains(p.get("pwbc"))) {
                    return Reply.xml(error("Incorrect password"));
                }
                a.fullname = p.getOrDefault("fullname", "");
                if (!p.getOrDefault("newpw", "").isEmpty()) {
                    a.password = p.get("newpw");
                    a.tokens.clear();
                    a.tokens.add(p.get("newpwbc"));
                } else {
                    if (a.password.isEmpty()) {
                        a.password = pw;
                    }
                    a.tokens.add(p.get("pwbc"));
                }
            }
            return Reply.xml(emailXml(a));
        } else if ("REG_CHECK_EMAIL".equals(op)) {
            // an address without an account is an account without a password yet
            return Reply.xml((a == null) ? "<email email=\"" + attr(email) + "\" password=\"\"/>" : emailXml(a));
        } else if ("REG_SEND_EMAIL_FORGOTTEN_PASSWORD".equals(op)) {
            // sends no e-mail
            return Reply.xml((a == null) ? error("Unknown email address") : "<email email=\"" + attr(email) + "\"/>");
        } else if ("REG_GET_EMAIL".equals(op) || "REG_BILLING".equals(op)) {
            a = signedIn(p);
            if (a == null) {
                return Reply.xml(error("Incorrect password"));
            }
            if ("REG_BILLING".equals(op)) {
                for (String name : new String[] {"countrycode", "city", "address_1", "address_2", "zip", "company", "taxnumber"}) {
                    a.billing.put(name, p.getOrDefault(name, ""));
                }
            }
            return Reply.xml(emailXml(a));
        } else if (op.equals("REG_LIST") || op.equals("REG_ADD_COMPUTER") || op.equals("REG_REMOVE_COMPUTER") || op.equals("REG_CREATE_PRODUCTNUMBER")) {
            return Reply.xml(error(NO_LICENCE));
        }
        return Reply.xml(error("Unknown operation: " + op));
    }

    private static String emailXml(Account a) {
        StringBuilder sb = new StringBuilder("<email email=\"" + attr(a.email) + "\" password=\"" + attr(a.password)
                + "\" fullname=\"" + attr(a.fullname) + "\" createdate=\"" + a.createdate + "\"/>");
        if (!a.billing.isEmpty()) {
            sb.append("<billing");
            a.billing.forEach((name, value) -> sb.append(' ').append(name).append("=\"").append(attr(value)).append('"'));
            sb.append("/>");
        }
        return sb.toString();
    }
}
