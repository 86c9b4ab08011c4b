package com.fenbelia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the organisation's web service and the chat service, which can't be reached here:
 * one small HTTPS server on 127.0.0.1:443 (the hosts in stubs/hosts) that answers from
 * stubs/data.xml, keeps each chat's events, serves stubs/files/ and records, and prints, what the
 * app sends. Started once per JVM by the tests and by the start command.
 */
public final class StubService {
    /** What the app sent, newest last, as "Path name=value&...". */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    /** Each chat's events, as XML, by chat id. */
    public static final Map<String, List<String>> chats = Collections.synchronizedMap(new HashMap<String, List<String>>());
    private static final String FOLDER = System.getProperty("stubs", "stubs");
    private static HttpsServer server;
    private static Document data;

    private StubService() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(FOLDER, "data.xml"));
        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(FOLDER, "keystore.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/Service.asmx/", StubService::service);
        server.createContext("/liveperson.net/api/account/", StubService::chat);
        server.createContext("/files/", StubService::file);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The newest record that starts with prefix, or null. */
    public static String lastRecord(String prefix) {
        synchronized (records) {
            for (int i = records.size() - 1; i >= 0; i--) {
                if (records.get(i).startsWith(prefix)) {
                    return records.get(i);
                }
            }
        }
        return null;
    }

    private static void record(String line) {
        records.add(line);
        System.out.println("stand-in service: " + line);
    }

    private static void service(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/Service.asmx/".length());
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> q = form(query);
        record(name + " " + query);
        switch (name) {
            case "GetOrganization":
                answer(exchange, 200, xml("organizations", org("key", q.get("orgKey")), "organization"));
                break;
            case "GetNewContent":
                answer(exchange, 200, xml("topics", org("orgId", q.get("orgid")), "inbox"));
                break;
            case "GetSelfHelp":
                answer(exchange, 200, xml("topics", org("orgId", q.get("OrganizationId")), "selfhelp"));
                break;
            case "GetServices":
                answer(exchange, 200, xml("topics", org("orgId", q.get("orgid")), "services"));
                break;
            case "RequestService":
            case "RequestContact":
            case "SubmitFeedback":
                boolean done = org("orgId", q.get("orgid")) != null && !q.containsValue("");
                answer(exchange, 200, "<response><return>" + (done ? 1 : 0) + "</return></response>");
                break;
            case "TrackUse":
            case "TrackPhoneUse":
                answer(exchange, 200, "<response><return>1</return></response>");
                break;
            default:
                answer(exchange, 404, "<error>unknown call</error>");
        }
    }

    /** The org whose key attribute, or whose settings' element, has this value; null if none. */
    private static Element org(String field, String value) {
        NodeList orgs = data.getElementsByTagName("org");
        for (int i = 0; i < orgs.getLength(); i++) {
            Element org = (Element) orgs.item(i);
            String own = field.equals("key") ? org.getAttribute("key")
                    : org.getElementsByTagName(field).item(0).getTextContent();
            if (own.equals(value)) {
                return org;
            }
        }
        return null;
    }

    /** The elements of part (with the topics of a list part) of an org, under root. */
    private static String xml(String root, Element org, String part) throws IOException {
        StringWriter out = new StringWriter().append("<" + root + ">");
        if (org != null) {
            Element section = (Element) org.getElementsByTagName(part).item(0);
            NodeList items = part.equals("organization") ? org.getElementsByTagName(part) : section.getElementsByTagName("topic");
            try {
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                for (int i = 0; i < items.getLength(); i++) {
                    transformer.transform(new DOMSource(items.item(i)), new StreamResult(out));
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return out.append("</" + root + ">").toString();
    }

    /**
     * POST .../chat/request starts a chat; GET .../chat/ID/events?from=N gives its events from N
     * on; POST .../chat/ID/events adds a line (text=, with by= for the counsellor's side) or ends
     * it (state=ended).
     */
    private static void chat(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(path.indexOf("/chat/") + "/chat/".length()).split("/");
        if (parts[0].equals("request") && exchange.getRequestMethod().equals("POST")) {
            String id = String.valueOf(chats.size() + 1);
            chats.put(id, Collections.synchronizedList(new ArrayList<String>()));
            record("chat " + id + " started");
            answer(exchange, 201, "<chat><id>" + id + "</id></chat>");
            return;
        }
        List<String> events = chats.get(parts[0]);
        if (events == null || parts.length < 2 || !parts[1].equals("events")) {
            answer(exchange, 404, "<error>no such chat</error>");
        } else if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> f = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (events) {
                String id = String.valueOf(events.size());
                if ("ended".equals(f.get("state"))) {
                    events.add("<event id=\"" + id + "\" type=\"state\"><state>ended</state></event>");
                    record("chat " + parts[0] + " ended");
                } else {
                    String by = f.containsKey("by") ? f.get("by") : "You";
                    events.add("<event id=\"" + id + "\" type=\"line\"><by>" + escape(by) + "</by><text>" + escape(f.get("text")) + "</text></event>");
                    record("chat " + parts[0] + " " + by + ": " + f.get("text"));
                }
            }
            answer(exchange, 201, "<ok/>");
        } else {
            int from = Integer.parseInt(form(exchange.getRequestURI().getRawQuery()).getOrDefault("from", "0"));
            StringBuilder out = new StringBuilder("<events>");
            synchronized (events) {
                for (int i = from; i < events.size(); i++) {
                    out.append(events.get(i));
                }
            }
            answer(exchange, 200, out.append("</events>").toString());
        }
    }

    /** Serves a file of stubs/files/ as plain bytes, as a device's image and download code expects. */
    private static void file(HttpExchange exchange) throws IOException {
        File file = new File(new File(FOLDER, "files"), new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            answer(exchange, 404, "<error>no such file</error>");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void answer(HttpExchange exchange, int status, String xml) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        send(exchange, status, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
