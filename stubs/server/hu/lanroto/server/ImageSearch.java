package hu.lanroto.server;

import hu.lanroto.server.LocalServer.Reply;
import hu.lanroto.server.LocalServer.Request;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The local stand-in server's image search (not the real one): /sync/imagesearch.php searches a few
 * plain placeholder images, one solid colour each, made when the server starts, by the text asked
 * (an empty text finds them all), a page of them from fromrow; the images it names are served under
 * /imagesearch/.
 */
final class ImageSearch implements LocalServer.Route {
    private static final String[] NAMES = {"dog", "cat", "house", "apple"};
    private static final int[] COLOURS = {0x8B5A2B, 0x607080, 0xC04040, 0x40A040};

    private final Map<String, byte[]> images = new HashMap<>();

    ImageSearch() throws Exception {
        for (int i = 0; i < NAMES.length; i++) {
            images.put(NAMES[i] + "_preview.png", png(64, 64, COLOURS[i]));
            images.put(NAMES[i] + ".png", png(320, 240, COLOURS[i]));
        }
    }

    public Reply handle(Request request) throws Exception {
        if (request.path.startsWith("/imagesearch/")) {
            byte[] image = images.get(request.path.substring("/imagesearch/".length()));
            return (image == null) ? Reply.notFound(request.path) : new Reply(200, "image/png", image);
        }
        String search = new String(Base64.getDecoder().decode(request.params.getOrDefault("search", "")), StandardCharsets.UTF_8);
        int from = Integer.parseInt(request.params.getOrDefault("fromrow", "0"));
        int count = Integer.parseInt(request.params.getOrDefault("count", "40"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<source>\n");
        int found = 0;
        for (int i = 0; i < NAMES.length; i++) {
            if (!NAMES[i].contains(search)) {
                continue;
            }
            if (found >= from && found < from + count) {
                xml.append("<previewimage id=\"").append(i + 1)
                        .append("\" preview_URL=\"").append(b64(request.base + "/imagesearch/" + NAMES[i] + "_preview.png"))
                        .append("\" image_URL=\"").append(b64(request.base + "/imagesearch/" + NAMES[i] + ".png"))
                        .append("\" author=\"").append(b64("Placeholder " + NAMES[i] + " (local server)")).append("\"/>\n");
            }
            found++;
        }
        return Reply.xml(xml.append("</source>\n").toString());
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] png(int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bos);
        return bos.toByteArray();
    }
}
