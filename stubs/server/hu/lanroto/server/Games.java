package hu.lanroto.server;

import hu.lanroto.server.LocalServer.Reply;
import hu.lanroto.server.LocalServer.Request;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The local stand-in server's group games (not the real ones), kept in memory: gamecreate.php gives
 * a PIN, gamelogin.php with the PIN gives the game, gamecanstart.php and gameend.php start and end
 * it, gameresult.php keeps a player's result, gamedeleteplayer.php drops a player, and gamestat.php
 * (like the others) lists the game's players and results. Parameters and replies as the app's
 * MyGameTeacherSubPanel sends and reads them (text values in Base64).
 */
public final class Games {
    /** The games by their PIN. */
    public static final Map<String, Game> games = new ConcurrentHashMap<>();

    private static final AtomicLong lastId = new AtomicLong();
    private static final Random random = new Random();

    public static final class Game {
        public long id;
        public String pin;
        public String xml;
        public String email;
        public String status;
        public String createDate;
        public int maxPlayerCount;
        /** The players by nickname, in order of joining. */
        public final Map<String, Player> players = new LinkedHashMap<>();
    }

    public static final class Player {
        String nickname;
        String email;
        String host1;
        String host2;
        int resultCount;
        /** -1 while the player has sent no result. */
        public int score = -1;
        String result = "";
    }

    Games() {
        games.clear();
    }

    /** gamecreate.php: a new game with a new PIN; a homework game (canstart=Y) can be played at once. */
    Reply create(Request request) {
        Game game = new Game();
        game.id = lastId.incrementAndGet();
        game.xml = request.params.get("game");
        game.email = request.params.getOrDefault("em", "");
        game.status = "Y".equals(request.params.get("canstart")) ? "START" : "WAIT";
        game.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        game.maxPlayerCount = Integer.parseInt(request.params.getOrDefault("maxplayercount", "0"));
        do {
            game.pin = String.valueOf(100000 + random.nextInt(900000));
        } while (games.putIfAbsent(game.pin, game) != null);
        return Reply.xml("<game_pin game_pin=\"" + game.pin + "\" game_id=\"" + game.id + "\" />\n");
    }

    /** gamelogin.php: joins the player (again from the same device) and gives the game. */
    Reply login(Request request) {
        Game game = games.get(decode(request.params.get("game_pin")));
        if (game == null) {
            return error("NO_PIN");
        }
        synchronized (game) {
            String nickname = decode(request.params.get("game_nickname"));
            Player player = game.players.get(nickname);
            if (player != null && !(player.host1.equals(request.params.get("h1")) && player.host2.equals(request.params.get("h2")))) {
                return error("SAME_NAME");
            }
            if (player == null && game.players.size() >= game.maxPlayerCount) {
                return error("TOO_MANY_PLAYERS");
            }
            if (player == null && !"END".equals(game.status)) {
                player = new Player();
                player.nickname = nickname;
                player.email = request.params.getOrDefault("em", "");
                player.host1 = request.params.getOrDefault("h1", "");
                player.host2 = request.params.getOrDefault("h2", "");
                game.players.put(nickname, player);
            }
            return Reply.xml("<gamelogin game=\"" + game.xml + "\" game_id=\"" + game.id + "\" createdate=\""
                    + encode(game.createDate) + "\" maxplayercount=\"" + game.maxPlayerCount + "\" />\n" + stats(game));
        }
    }

    /** gamecanstart.php: the players may start. */
    Reply canStart(Request request) {
        Game game = find(request);
        if (game == null) {
            return error("NO_PIN");
        } else if ("END".equals(game.status)) {
            return error("GAME_OVER");
        }
        game.status = "START";
        return Reply.xml("<gamestart />\n" + stats(game));
    }

    /** gameend.php: the game is over. */
    Reply end(Request request) {
        Game game = find(request);
        if (game == null) {
            return error("NO_PIN");
        }
        game.status = "END";
        return stat(request);
    }

    /** gameresult.php: keeps the player's score and answers. */
    Reply result(Request request) {
        Game game = find(request);
        if (game == null) {
            return error("NO_PIN");
        }
        synchronized (game) {
            Player player = game.players.get(decode(request.params.get("game_nickname")));
            if (player == null) {
                return error("NO_LOGIN");
            }
            player.score = Integer.parseInt(request.params.get("game_score"));
            player.result = request.params.getOrDefault("game_result", "");
            player.resultCount++;
        }
        return stat(request);
    }

    /** gamedeleteplayer.php: the game starter drops a player. */
    Reply deletePlayer(Request request) {
        Game game = find(request);
        if (game == null) {
            return error("NO_PIN");
        }
        synchronized (game) {
            game.players.remove(decode(request.params.get("delete_nickname")));
        }
        return stat(request);
    }

    /** gamestat.php: the game's status, players and results; a player asking must still be in the game. */
    Reply stat(Request request) {
        Game game = find(request);
        if (game == null) {
            return error("NO_PIN");
        }
        String nickname = request.params.get("game_nickname");
        if (nickname != null && !game.players.containsKey(decode(nickname))) {
            return error("NO_LOGIN");
        }
        return Reply.xml(stats(game));
    }

    private static Game find(Request request) {
        Game game = games.get(decode(request.params.get("game_pin")));
        return (game != null && String.valueOf(game.id).equals(request.params.get("game_id"))) ? game : null;
    }

    private static String stats(Game game) {
        StringBuilder xml = new StringBuilder("<gamestatus game_status=\"" + game.status + "\" email=\"" + game.email + "\" />\n");
        synchronized (game) {
            for (Player player : game.players.values()) {
                xml.append("<gamestatlogin nickname=\"").append(encode(player.nickname)).append("\" email=\"").append(player.email)
                        .append("\" host1=\"").append(player.host1).append("\" host2=\"").append(player.host2)
                        .append("\" result_count=\"").append(player.resultCount).append("\" game_score=\"").append(player.score)
                        .append("\" game_result=\"").append(player.result).append("\" />\n");
            }
        }
        return xml.toString();
    }

    private static Reply error(String code) {
        return Reply.xml("<error error_code=\"" + code + "\" />\n");
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String base64) {
        return (base64 == null) ? "" : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
