// Stand-in for the app's backend (not the real service): the image host cdn.clinicapp.example
// (multipart upload with an upload token, download by key, seeded solid-colour PNGs) of the test
// server that BackendServer runs for the tests and the start command.
package backend;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static backend.Store.obj;

final class Cdn {
    private Cdn() {
    }

    /** POST / uploads (answers {"key"}); GET /{key} answers the bytes. */
    static Object handle(Store st, Req r) {
        if (r.method.equals("POST") && r.path.equals("/")) return upload(st, r);
        if (r.method.equals("GET") && r.path.length() > 1) {
            String key = r.path.substring(1);
            byte[] b = image(st, key);
            if (b == null) throw Fail.notFound("NOT_FOUND", "文件不存在");
            return b;
        }
        throw Fail.notFound("NOT_FOUND", "接口不存在");
    }

    static String contentType(byte[] b) {
        return b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? "image/png" : "image/jpeg";
    }

    /** Stored bytes, or a seeded solid-colour PNG rendered on first use. */
    private static byte[] image(Store st, String key) {
        byte[] b = st.images.get(key);
        if (b != null || !st.imageColors.containsKey(key)) return b;
        boolean banner = key.startsWith("banner"), icon = key.startsWith("st-");
        BufferedImage img = new BufferedImage(banner ? 360 : icon ? 48 : 160, banner ? 150 : icon ? 48 : 120, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(st.imageColors.get(key)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        st.images.put(key, out.toByteArray());
        return out.toByteArray();
    }

    /** Keeps the seeded images findable as uploaded keys (e.g. for medical-record picKeys). */
    static boolean exists(Store st, String key) {
        return st.images.containsKey(key) || st.imageColors.containsKey(key);
    }

    private static Object upload(Store st, Req r) {
        String ct = r.ex.getRequestHeaders().getFirst("Content-Type");
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        if (bi < 0) throw Fail.bad("INVALID_REQUEST", "需要 multipart/form-data");
        String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        Map<String, byte[]> fields = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        byte[] body = r.body, delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = attr(head, "name"), file = attr(head, "filename");
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            if (name != null) {
                fields.put(name, value);
                if (file != null) fileNames.put(name, file);
            }
            pos = next + 2;
        }
        String token = fields.containsKey("token") ? new String(fields.get("token"), StandardCharsets.UTF_8).trim() : null;
        Long exp = token == null ? null : st.uptokens.get(token);
        if (exp == null || exp < System.currentTimeMillis()) throw new Fail(401, "UNAUTHORIZED", "上传凭证无效");
        byte[] data = fields.get("file");
        if (data == null || data.length == 0) throw Fail.bad("INVALID_REQUEST", "缺少文件");
        String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8).trim() : "";
        if (key.isEmpty()) key = "rec/" + st.token("") + (contentType(data).equals("image/png") ? ".png" : ".jpg");
        st.images.put(key, data);
        System.out.println("[backend] stored image " + key + " (" + data.length + " bytes, " + fileNames.getOrDefault("file", "-") + ")");
        return obj("key", key, "url", Store.CDN + key);
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
