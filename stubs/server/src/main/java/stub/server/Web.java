// Stand-in of the app's web and update servers: the pages the app opens (data/www), the update
// file android.json and its APK, light-app icons, user photos, group avatars, the WeChat binding
// form and the light-app git repositories over dumb HTTP.
package stub.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

final class Web {
    final State st;
    final Path www, git;
    final String app;
    final byte[] apk;

    Web(State st, Path data, Path work) throws IOException, InterruptedException {
        this.st = st;
        www = data.resolve("www").toAbsolutePath().normalize();
        git = Files.createDirectories(work.resolve("repos")).toAbsolutePath().normalize();
        JSONObject up = st.seed.getJSONObject("update");
        app = up.getString("app").toLowerCase();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write(("<!-- stand-in update package, version " + up.getInt("version") + " -->").getBytes(StandardCharsets.UTF_8));
        }
        apk = b.toByteArray();
        for (Object o : st.seed.getJSONObject("lightApps").getJSONArray("apps")) {
            JSONObject a = (JSONObject) o;
            if (a.has("git")) makeRepo(data.resolve(a.getString("source")), git.resolve(a.getString("git").substring(1)));
        }
    }

    /** A bare repository at repo holding the files of src, served by dumb HTTP (update-server-info). */
    static void makeRepo(Path src, Path repo) throws IOException, InterruptedException {
        Path tmp = Files.createTempDirectory("lapp-src");
        List<Path> files;
        try (var s = Files.walk(src)) { files = s.filter(Files::isRegularFile).toList(); }
        for (Path f : files) {
            Path t = tmp.resolve(src.relativize(f).toString());
            Files.createDirectories(t.getParent());
            Files.copy(f, t);
        }
        if (Files.exists(repo)) try (var s = Files.walk(repo)) {
            for (Path f : s.sorted(java.util.Comparator.reverseOrder()).toList()) Files.delete(f);
        }
        git(tmp, "init", "-q");
        git(tmp, "add", "-A");
        git(tmp, "-c", "user.name=stand-in", "-c", "user.email=stand-in@127.0.0.1", "commit", "-q", "-m", "light app");
        git(repo.getParent() == null ? tmp : Files.createDirectories(repo.getParent()), "clone", "-q", "--bare", tmp.toString(), repo.toString());
        git(repo, "update-server-info");
    }

    /** Commits file (relative to the repository's root) holding content into the served repository gitPath. */
    void publish(String gitPath, String file, String content) throws IOException, InterruptedException {
        Path repo = git.resolve(gitPath.substring(1)), w = Files.createTempDirectory("lapp-pub").resolve("w");
        git(w.getParent(), "clone", "-q", repo.toString(), "w");
        Files.writeString(w.resolve(file), content);
        git(w, "add", file);
        git(w, "-c", "user.name=stand-in", "-c", "user.email=stand-in@127.0.0.1", "commit", "-q", "-m", "new version");
        git(w, "push", "-q", "origin", "HEAD");
        git(repo, "update-server-info");
    }

    static void git(Path dir, String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add("git");
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("git " + String.join(" ", args) + " failed");
    }

    void handle(Req r) throws IOException {
        String path = r.path;
        if (path.equals("/" + app + "/an/android.json")) {
            JSONObject up = st.seed.getJSONObject("update");
            r.json(new JSONObject().put("version", up.getInt("version")).put("description", up.getString("description"))
                    .put("apk_url", "/" + app + ".apk").put("enforced_version", up.getInt("enforced_version")));
        } else if (path.equals("/" + app + "/an/" + app + ".apk")) {
            r.send(200, "application/vnd.android.package-archive", apk);
        } else if (path.startsWith("/lapp/icons/") && path.endsWith(".png")) {
            r.send(200, "image/png", icon(path.substring(12, path.length() - 4)));
        } else if (path.startsWith("/photo/")) {
            State.User u = st.user(path.substring(7));
            if (u == null || u.photo == null) r.text(404, "text/plain", "no photo"); else r.send(200, "image/jpeg", u.photo);
        } else if (path.startsWith("/avatar/group/")) {
            State.Group g = st.group(path.substring(14));
            if (g == null || g.avatar == null) r.text(404, "text/plain", "no avatar"); else r.send(200, "image/jpeg", g.avatar);
        } else if (path.startsWith("/bindweixin/") && "POST".equals(r.ex.getRequestMethod())) {
            State.User u = st.byLogin(r.p("username") == null ? "" : r.p("username"));
            boolean ok = u != null && u.password.equals(r.p("password"));
            if (ok) synchronized (st) { st.wxBound.add(u.uid); }
            r.text(ok ? 200 : 403, "text/html; charset=utf-8", "<html><body><p>" + (ok ? "WeChat bound to " + u.name : "Wrong account or password") + "</p></body></html>");
        } else if (Files.exists(git.resolve(path.substring(1)).normalize())) {
            serve(r, git, path.substring(1));
        } else {
            serve(r, www, path.substring(1));
        }
    }

    static void serve(Req r, Path root, String rel) throws IOException {
        Path f = root.resolve(rel).normalize();
        if (Files.isDirectory(f)) f = f.resolve("index.html");
        if (!f.startsWith(root) || !Files.isRegularFile(f)) { r.text(404, "text/plain", "not found: " + r.path); return; }
        String n = f.getFileName().toString();
        String type = n.endsWith(".html") || n.endsWith(".php") ? "text/html; charset=utf-8" : n.endsWith(".js") ? "application/javascript"
                : n.endsWith(".css") ? "text/css" : n.endsWith(".png") ? "image/png" : "application/octet-stream";
        r.send(200, type, Files.readAllBytes(f));
    }

    /** A 96x96 icon: a square coloured after the name, with a white disc (no fonts needed). */
    static byte[] icon(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(28, 28, 40, 40);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }
}
