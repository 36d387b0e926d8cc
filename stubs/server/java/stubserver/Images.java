// Stands in for the Appbox image and page hosting: solid-colour PNG/JPEG images made on request, and small HTML pages.
package stubserver;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * GET https://<any sub>.{domain}/img/{w}x{h}/{rrggbb}.png|jpg : a w by h image of one colour.
 * GET https://<any sub>.{domain}/page/{name} : an HTML page, its title and body from pages.json
 * ({"name": {"title": "...", "body": "<p>...</p>"}}), else a page that names itself.
 */
final class Images {
    private final JSONObject pages;

    Images(Data d) throws Exception {
        pages = d.seed("pages");
        d.router.add("*", "GET", "/img/(\\d+)x(\\d+)/([0-9a-fA-F]{6})\\.(png|jpg)", this::image);
        d.router.add("*", "GET", "/page/([^/]+)", this::page);
    }

    private Reply image(Call c) throws IOException {
        int w = Math.min(Math.max(Integer.parseInt(c.param(0)), 1), 2000);
        int h = Math.min(Math.max(Integer.parseInt(c.param(1)), 1), 2000);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(c.param(2), 16)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return encode(img, c.param(3));
    }

    /** PNG or JPEG bytes of an image ("png", "jpg"). */
    static Reply encode(BufferedImage img, String format) throws IOException {
        boolean jpg = format.equals("jpg") || format.equals("jpeg");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, jpg ? "jpg" : "png", out);
        return Reply.bytes(out.toByteArray(), jpg ? "image/jpeg" : "image/png");
    }

    private Reply page(Call c) {
        String name = c.param(0);
        JSONObject p = pages.optJSONObject(name);
        String title = p == null ? name : p.optString("title", name);
        String body = p == null ? "<p>" + escape(name) + "</p>" : p.optString("body", "");
        return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
