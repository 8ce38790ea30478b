// Stand-in of the app's servers, on loopback: the app/REST server, file server, update server,
// SOAP meeting server and light-app git repositories over HTTP(S), and the MQTT broker (class
// stub.server.Broker, started here when present). Arguments are key=value; see usage().
package stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class Main {
    static String host = "127.0.0.1";
    static int httpsPort = 8443, httpPort = 80, gitPort = 8011, mqttPort = 8883, sipPort = 5060;

    static State state;
    static Rest rest;
    static Transfer transfer;
    static Soap soap;
    static Web web;

    static String usage() {
        return "args (all optional, key=value): host=127.0.0.1 https=8443 http=80 git=8011 mqtt=8883 sip=5060 "
                + "data=stubs/server/data keystore=<data>/../server.p12 storepass=123456 ttl=86400 (token seconds) "
                + "dial=1500 (ms until the bridge has a meeting member in) work=<temp dir>";
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String s : args) {
            int i = s.indexOf('=');
            if (i < 0) { System.out.println(usage()); return; }
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        System.setProperty("java.awt.headless", "true");
        host = a.getOrDefault("host", host);
        httpsPort = Integer.parseInt(a.getOrDefault("https", "" + httpsPort));
        httpPort = Integer.parseInt(a.getOrDefault("http", "" + httpPort));
        gitPort = Integer.parseInt(a.getOrDefault("git", "" + gitPort));
        mqttPort = Integer.parseInt(a.getOrDefault("mqtt", "" + mqttPort));
        sipPort = Integer.parseInt(a.getOrDefault("sip", "" + sipPort));
        Path data = Paths.get(a.getOrDefault("data", "stubs/server/data")).toAbsolutePath().normalize();
        Path keystore = Paths.get(a.getOrDefault("keystore", data.resolveSibling("server.p12").toString())).toAbsolutePath();
        String storepass = a.getOrDefault("storepass", "123456");
        Path work = a.containsKey("work") ? Files.createDirectories(Paths.get(a.get("work"))) : Files.createTempDirectory("stub-server");

        state = new State(data.resolve("seed.json"), Long.parseLong(a.getOrDefault("ttl", "86400")) * 1000);
        rest = new Rest(state);
        transfer = new Transfer(state, work.resolve("files"));
        soap = new Soap(state, Long.parseLong(a.getOrDefault("dial", "1500")));
        web = new Web(state, data, work);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) { ks.load(in, storepass.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storepass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(host, httpsPort), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        serve(https);
        for (int port : new int[] {httpPort, gitPort}) {
            // 80 and 8011 are the ports the app names: a second server on this machine goes without.
            try {
                if (port > 0) serve(HttpServer.create(new InetSocketAddress(host, port), 64));
            } catch (java.net.BindException e) {
                System.out.println("port " + port + " taken: not served");
            }
        }

        // MQTT broker: new stub.server.Broker(State, int port, String keyStorePath,
        // String keyStorePassword).start(), when that class is present.
        try {
            Class<?> b = Class.forName("stub.server.Broker");
            Object broker = b.getConstructor(State.class, int.class, String.class, String.class)
                    .newInstance(state, mqttPort, keystore.toString(), storepass);
            b.getMethod("start").invoke(broker);
        } catch (ClassNotFoundException e) {
            System.out.println("no stub.server.Broker class: MQTT not started");
        }
        System.out.println("stand-in server up: https " + host + ":" + httpsPort + ", http " + httpPort + ", git " + gitPort
                + ", mqtt " + mqttPort + ", data " + data + ", work " + work);
    }

    static void serve(HttpServer s) {
        s.createContext("/", Main::route);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
    }

    static void route(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            String p = r.path;
            if (p.startsWith("/elgg/services/api/rest/json")) rest.handle(r);
            else if (p.equals("/appframe/web/index.php") && "get.apps".equals(r.query.get("method"))) rest.apps(r);
            else if (p.equals("/djsys/webserver/orginfo.php")) rest.orginfo(r);
            else if (p.equals("/upload/token")) transfer.token(r);
            else if (p.equals("/upload")) transfer.upload(r);
            else if (p.startsWith("/files/")) transfer.download(r);
            else if (p.endsWith("/webservice/confer.php") || p.endsWith("/webservice/server.php")) soap.handle(r);
            else web.handle(r);
        } catch (Exception e) {
            e.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (IOException ignored) { /* already answered */ }
        } finally {
            ex.close();
        }
    }
}
