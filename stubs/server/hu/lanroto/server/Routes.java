package hu.lanroto.server;

import hu.lanroto.server.LocalServer.Reply;
import hu.lanroto.util.MyUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The routes of the local stand-in server (see LocalServer), made anew at each start: each
 * feature that talks to a server adds its routes here.
 */
final class Routes {
    /** Downloads of each module file, as the app reports them after a download. */
    static final Map<String, Integer> downloads = new ConcurrentHashMap<>();

    private Routes() {
    }

    static void addAll() throws Throwable {
        Content content = new Content(new File("stubs/server/content"));
        content.put("download/module/A1.zip", SampleModule.zip(new File(content.dir, "A1_words.txt"), "A1", "A1 - Beginner words",
                MyUtil.getInstallDateTime("2024-03-01 10:00:00").getTime()));
        LocalServer.route("/download/", content);
        LocalServer.route("/index.php?code=downloads.php", request -> {
            downloads.merge(String.valueOf(request.params.get("filename")), 1, Integer::sum);
            return Reply.text("OK");
        });
        SharedLists sharedLists = new SharedLists(new File(content.dir, "shared_lists.txt"));
        LocalServer.route("/sync/search.php", sharedLists::search);
        LocalServer.route("/sync/downloadshared.php", sharedLists::download);
        LocalServer.route("/sync/downloaded.php", sharedLists::downloaded);
        LocalServer.route("/sync/reportproblem.php", sharedLists::report);
        SyncRoute.add();
        RegRoute.add();
        ImageSearch imageSearch = new ImageSearch();
        LocalServer.route("/sync/imagesearch.php", imageSearch);
        LocalServer.route("/imagesearch/", imageSearch);
        Games games = new Games();
        LocalServer.route("/sync/gamecreate.php", games::create);
        LocalServer.route("/sync/gamelogin.php", games::login);
        LocalServer.route("/sync/gamecanstart.php", games::canStart);
        LocalServer.route("/sync/gameend.php", games::end);
        LocalServer.route("/sync/gameresult.php", games::result);
        LocalServer.route("/sync/gamedeleteplayer.php", games::deletePlayer);
        LocalServer.route("/sync/gamestat.php", games::stat);
    }
}
