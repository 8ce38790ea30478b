// Stand-in of the app's file server (offline_ip): upload token, resumable 128 KiB block upload
// with X-Content-Range / X-Checksum, and downloads with Range.
package stub.server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.json.JSONObject;

final class Transfer {
    static final class Part {
        Path file;
        long total, size;
        String checksum = "";
        final CRC32 crc = new CRC32();
    }

    final State st;
    final Path dir;
    final Map<String, String> tokens = new HashMap<>();   // upload token -> uid
    final Map<String, Part> parts = new HashMap<>();      // uid + session id -> partial upload

    Transfer(State st, Path dir) throws IOException {
        this.st = st;
        this.dir = Files.createDirectories(dir);
    }

    /** GET <authUrlSuffix>?uid=&suffix=&auth_token= */
    void token(Req r) throws IOException {
        State.User u = st.byToken(r.p("auth_token"));
        if (u == null) { r.json(Rest.error(10106, "auth_token expired or unknown")); return; }
        String t = st.newToken();
        synchronized (this) { tokens.put(t, u.uid); }
        r.json(new JSONObject().put("result", new JSONObject().put("success", 1).put("token", t)));
    }

    /** POST /upload?token=&suffix=.ext&thum=&fileName=...: one block. */
    synchronized void upload(Req r) throws IOException {
        String uid = tokens.get(r.p("token"));
        String range = r.header("X-Content-Range"), session = r.header("X-Session-ID");
        if (uid == null) { r.text(401, "application/json", Rest.error(10106, "upload token unknown").toString()); return; }
        if (range == null || session == null || !range.startsWith("bytes ")) { r.text(400, "text/plain", "X-Content-Range and X-Session-ID needed"); return; }
        String[] se = range.substring(6).split("[-/]");
        long a = Long.parseLong(se[0]), b = Long.parseLong(se[1]), total = Long.parseLong(se[2]);
        String key = uid + "/" + session;
        Part p = parts.get(key);
        if (p == null || a == 0) {
            if (a != 0) { r.text(416, "text/plain", "no earlier blocks of this upload"); return; }
            if (p != null) Files.deleteIfExists(p.file);
            p = new Part();
            p.file = Files.createTempFile(dir, "part", ".bin");
            p.total = total;
            parts.put(key, p);
        } else if (!p.checksum.equals(r.header("X-Last-Checksum"))) {
            r.text(409, "text/plain", "X-Last-Checksum does not match");
            return;
        }
        if (a != p.size) { reply201(r, p); return; }
        if (b - a + 1 != r.body.length || b >= total) { r.text(400, "text/plain", "block does not match its range"); return; }
        try (RandomAccessFile f = new RandomAccessFile(p.file.toFile(), "rw")) {
            f.seek(a);
            f.write(r.body);
        }
        p.size += r.body.length;
        p.crc.update(r.body);
        p.checksum = Long.toHexString(p.crc.getValue());
        if (p.size < p.total) { reply201(r, p); return; }
        parts.remove(key);
        String suffix = r.p("suffix") == null ? "" : r.p("suffix");
        if (!suffix.isEmpty() && !suffix.startsWith(".")) suffix = "." + suffix;
        String id = st.newToken().substring(0, 12);
        Path fin = dir.resolve(id + suffix);
        Files.move(p.file, fin);
        JSONObject res = new JSONObject().put("success", 1).put("url", "/files/" + fin.getFileName());
        BufferedImage img = null;
        try { img = ImageIO.read(fin.toFile()); } catch (IOException e) { /* not an image */ }
        if (img != null) {
            res.put("small_url", "/files/" + thumb(img, id + "_s", suffix, 160, fin));
            res.put("medium_url", "/files/" + thumb(img, id + "_m", suffix, 640, fin));
        }
        System.out.println("upload done " + fin + " (" + p.total + " bytes) by " + uid);
        r.ex.getResponseHeaders().set("X-Checksum", p.checksum);
        r.json(new JSONObject().put("status", "0").put("result", res));
    }

    static void reply201(Req r, Part p) throws IOException {
        r.ex.getResponseHeaders().set("X-Checksum", p.checksum);
        r.text(201, "text/plain", "0-" + (p.size - 1) + "/" + p.total);
    }

    /** A copy scaled to at most max pixels wide; the original when it is smaller already. */
    String thumb(BufferedImage img, String name, String suffix, int max, Path orig) throws IOException {
        if (img.getWidth() <= max) return orig.getFileName().toString();
        int h = Math.max(1, img.getHeight() * max / img.getWidth());
        BufferedImage t = new BufferedImage(max, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = t.createGraphics();
        g.drawImage(img, 0, 0, max, h, null);
        g.dispose();
        String fmt = suffix.equalsIgnoreCase(".png") ? "png" : "jpg";
        Path out = dir.resolve(name + "." + fmt);
        ImageIO.write(t, fmt, out.toFile());
        return out.getFileName().toString();
    }

    /** GET /files/<name> with an optional Range: bytes=N- */
    void download(Req r) throws IOException {
        String name = r.path.substring("/files/".length());
        Path f = dir.resolve(name).normalize();
        if (name.contains("/") || !f.startsWith(dir) || !Files.isRegularFile(f)) { r.text(404, "text/plain", "no such file"); return; }
        byte[] all = Files.readAllBytes(f);
        String range = r.header("Range");
        if (range == null || !range.startsWith("bytes=")) { r.send(200, "application/octet-stream", all); return; }
        String[] se = range.substring(6).split("-", -1);
        int from = Integer.parseInt(se[0]);
        int to = se.length > 1 && !se[1].isEmpty() ? Math.min(all.length - 1, Integer.parseInt(se[1])) : all.length - 1;
        if (from > all.length) { r.text(416, "text/plain", "range not satisfiable"); return; }
        r.ex.getResponseHeaders().set("Content-Range", from > to ? "bytes */" + all.length : "bytes " + from + "-" + to + "/" + all.length);
        byte[] part = from > to ? new byte[0] : java.util.Arrays.copyOfRange(all, from, to + 1);
        r.send(206, "application/octet-stream", part);
    }
}
