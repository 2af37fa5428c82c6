// Stand-in for the organisation's backend server, used for runs and tests: a small HTTP server on
// the loopback address answering the app's requests from an in-memory copy of a data file.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final String KEY = "AES_KEY_PLACEHOLDER";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Document data;
    private final Map<String, Integer> hits = new HashMap<>();

    /** A refused request: answered as an error reply. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private BackendServer(int port, String dataFile) throws IOException {
        try {
            data = builder().parse(new File(dataFile));
        } catch (Exception e) {
            throw new IOException("cannot read " + dataFile, e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static BackendServer start(int port, String dataFile) throws IOException {
        BackendServer s = new BackendServer(port, dataFile);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://localhost:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** String value of an XPath on the in-memory data (what the server recorded). */
    public synchronized String query(String xpath) {
        try {
            return XPathFactory.newInstance().newXPath().evaluate(xpath, data);
        } catch (Exception e) {
            throw new IllegalArgumentException(xpath, e);
        }
    }

    /** How many requests have come for that path, e.g. "gallery". */
    public synchronized int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/backend/data.xml");
        System.out.println("Backend stand-in at " + s.url());
        Thread.currentThread().join();
    }

    // ---- AES of the protocol: key = first 16 bytes of SHA-1 of KEY, AES/ECB/PKCS5, Base64 ----

    private static Cipher aes(int mode) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(KEY.getBytes(UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"));
        return c;
    }

    /** Encodes as the app does (tests can use it to build user_name, pwd, ID). */
    public static String enc(String s) {
        try {
            return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes, or null when s is not a valid encoding. */
    public static String dec(String s) {
        if (s == null) return null;
        try {
            // a '+' left unescaped in a query arrives as a space
            byte[] b = Base64.getDecoder().decode(s.trim().replace(' ', '+'));
            return new String(aes(Cipher.DECRYPT_MODE).doFinal(b), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "text/xml; charset=utf-8";
        int status = 200;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) p.putAll(params(body));
            String path = ex.getRequestURI().getPath().substring(1);
            Object r;
            synchronized (this) {
                hits.merge(path, 1, Integer::sum);
                try {
                    r = route(path, p, body);
                } catch (Fail f) {
                    r = error(f.code, f.getMessage());
                }
            }
            if (r == null) {
                status = 404;
                r = error(404, "Not found: /" + path);
            }
            if (r instanceof byte[]) {
                out = (byte[]) r;
                type = "image/png";
            } else if (r instanceof String) {
                out = ((String) r).getBytes(UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                out = serialize((Document) r).getBytes(UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = ("<root><error><error_code>500</error_code><error_str>" + e + "</error_str></error></root>")
                    .replace("&", "&amp;").getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(String path, Map<String, String> p, String body) throws Exception {
        if (path.startsWith("img/") && path.endsWith(".png")) return png(path.substring(4));
        if (path.startsWith("page/")) return page(path.substring(5));
        switch (path) {
            case "locale": return locale(p);
            case "login": return login(p);
            case "resend": return resend(p);
            case "menu": return menu(user(p.get("user_id")));
            case "news": return info(user(p.get("user_id")), p, false);
            case "alerts": return info(user(p.get("user_id")), p, true);
            case "html_news": return htmlNews(p);
            case "confirmed_alert": return confirmRead(p);
            case "confirmed_rsvp": return confirmRsvp(p);
            case "delete_alert": return delete(body);
            case "gallery": return gallery(user(p.get("user_id")), p);
            case "surveys": return surveys(user(p.get("user_id")), p);
            case "survey_item": return survey(user(p.get("user_id")), p);
            case "submit_survey": return submit(body);
            case "settings": return settings(user(p.get("user_id")));
            case "enable_alerts":
            case "enable_emails": return enable(path, p);
            case "welcome_alert": return welcome(p);
            case "error_to_server": return report(p);
            default: return null;
        }
    }

    // ---- endpoints ----

    private Document locale(Map<String, String> p) {
        String lang = p.get("locale");
        if (p.containsKey("user_id")) lang = user(p.get("user_id")).getAttribute("locale");
        Element loc = kid(sec("locales"), "locale", "lang", lang);
        if (loc == null) loc = kid(sec("locales"), "locale", "lang", "en");
        Document d = newDoc("locale");
        for (Element k : kids(loc, null)) add(d.getDocumentElement(), k.getTagName(), k.getTextContent().trim());
        return d;
    }

    private Document login(Map<String, String> p) {
        String email = dec(p.get("user_name")), pwd = dec(p.get("pwd"));
        Element u = null;
        for (Element e : kids(sec("users"), "user"))
            if (email != null && e.getAttribute("email").equalsIgnoreCase(email.trim())) u = e;
        if (u == null) throw new Fail(1002, "Unknown user");
        if (pwd == null || !pwd.equals(u.getAttribute("pwd"))) throw new Fail(1003, "Wrong password");
        if (p.get("xid") != null && !p.get("xid").isEmpty()) u.setAttribute("xid", p.get("xid"));
        u.setAttribute("device", p.getOrDefault("device", ""));
        u.setAttribute("last_login", now());
        Document d = newDoc("root");
        Element r = d.getDocumentElement();
        add(r, "user_id", enc(u.getAttribute("id")));
        Element org = sec("org");
        for (String k : new String[]{"name", "surname", "enable_emails", "enable_alerts", "version", "locale",
                "clientname", "clientid", "barcode_scan", "barcode", "barCodeType", "bgColor", "appMenuTextColor",
                "appColor1", "appColor2", "appColor3", "appColor4", "appColor5"})
            add(r, k, u.hasAttribute(k) ? u.getAttribute(k) : org.getAttribute(k));
        return d;
    }

    private Document resend(Map<String, String> p) {
        String email = dec(p.get("user_name")), client = dec(p.get("clientid"));
        if ("-".equals(client)) client = "";
        Element u = null;
        for (Element e : kids(sec("users"), "user"))
            if (email != null && e.getAttribute("email").equalsIgnoreCase(email.trim())
                    && e.getAttribute("clientid").equals(client)) u = e;
        Document d = newDoc("root");
        if (u == null) {
            add(d.getDocumentElement(), "confirmed", "0");
            add(d.getDocumentElement(), "message", "This e-mail address is not registered with this client.");
        } else {
            log("resend", u).setAttribute("email", u.getAttribute("email"));
            add(d.getDocumentElement(), "confirmed", "1");
            add(d.getDocumentElement(), "message", "A new password was sent to " + u.getAttribute("email") + ".");
        }
        return d;
    }

    private Document menu(Element u) {
        Document d = newDoc("root");
        Element list = add(d.getDocumentElement(), "menu_items", null);
        for (Element m : kids(sec("menu"), "item")) {
            if (m.hasAttribute("barcode") && u.getAttribute("barcode").isEmpty()) continue;
            Element it = add(list, "menu_item", null);
            fields(it, m, "id", "ttl", "link", "icon");
            add(it, "selected", "1".equals(m.getAttribute("selected")) ? "1" : "0");
        }
        return d;
    }

    /** News or the user's alerts: paged list, one item (ID), or a month of events (m, y). */
    private Document info(Element u, Map<String, String> p, boolean alerts) {
        List<Element> all = alerts ? inbox(u) : kids(sec("news"), "item");
        if (p.containsKey("ID")) {
            Element one = find(all, id(p));
            if (one == null) throw new Fail(1004, "Unknown item");
            all = List.of(one);
        } else if (p.containsKey("m") && p.containsKey("y")) {
            int m = num(p.get("m")), y = num(p.get("y"));
            if (m < 1 || m > 12) throw new Fail(1005, "Bad month");
            String prefix = String.format("%04d-%02d-", y, m);
            List<Element> month = new ArrayList<>();
            for (Element e : all) if (e.getAttribute("event_date").startsWith(prefix)) month.add(e);
            all = month;
        } else {
            all = page(all, p);
        }
        Document d = newDoc("root");
        Element list = add(d.getDocumentElement(), "info_items", null);
        for (Element e : all) {
            Element st = alerts ? kid(u, "inbox", "id", e.getAttribute("id")) : null;
            Element it = add(list, "info_item", null);
            add(it, "alertType", alerts ? e.getAttribute("alertType") : "0");
            add(it, "id", e.getAttribute("id"));
            add(it, "extra_id", e.hasAttribute("extra_id") ? e.getAttribute("extra_id") : "0");
            add(it, "level", e.hasAttribute("level") ? e.getAttribute("level") : "0");
            add(it, "confirmed", st == null || "1".equals(st.getAttribute("read")) ? "1" : "0");
            fields(it, e, "ttl", "txt", "date");
            // an item without an event is dated by its date: the app lays it out as a note
            add(it, "event_date", e.hasAttribute("event_date") ? e.getAttribute("event_date") : e.getAttribute("date"));
            add(it, "icon", icon(e));
            fields(it, e, "img", "video");
            if (e.hasAttribute("rsvp")) {
                Element r = add(it, "rsvp", null);
                add(r, "ttl", e.getAttribute("rsvp"));
                add(r, "type", st != null && st.hasAttribute("rsvp") ? st.getAttribute("rsvp") : "-1");
            }
        }
        return d;
    }

    private String htmlNews(Map<String, String> p) {
        // the shared link carries ID in AES without encoded=1
        Element n = find(kids(sec("news"), "item"), dec(p.get("ID")));
        if (n == null) throw new Fail(1004, "Unknown item");
        return html(n.getAttribute("ttl"), "<p>" + n.getAttribute("date").replace('T', ' ') + "</p><p>"
                + text(n, "txt") + "</p>");
    }

    private Document confirmRead(Map<String, String> p) {
        state(user(p.get("user_id")), id(p)).setAttribute("read", "1");
        return confirmed("1");
    }

    private Document confirmRsvp(Map<String, String> p) {
        Element u = user(p.get("user_id"));
        String id = id(p), answer = p.get("rsvp_response");
        Element st = state(u, id);
        if (!find(kids(sec("alerts"), "item"), id).hasAttribute("rsvp")) throw new Fail(1005, "No RSVP for this item");
        if (!"0".equals(answer) && !"1".equals(answer) && !"2".equals(answer)) throw new Fail(1005, "Bad RSVP answer");
        st.setAttribute("rsvp", answer);
        return confirmed("1");
    }

    private Document delete(String body) throws Exception {
        Element root = parse(body);
        Element u = user(text(root, "user_id"));
        List<Element> gone = new ArrayList<>();
        for (Element item : elements(root, "item")) gone.add(state(u, text(item, "id")));
        if (gone.isEmpty()) throw new Fail(1005, "Nothing to delete");
        for (Element st : gone) st.setAttribute("deleted", "1");
        return confirmed("1");
    }

    private Document gallery(Element u, Map<String, String> p) {
        Document d = newDoc("root");
        Element list = add(d.getDocumentElement(), "gallery_items", null);
        for (Element g : page(kids(sec("gallery"), "item"), p)) {
            Element it = add(list, "gallery_item", null);
            fields(it, g, "id", "ttl", "txt");
            add(it, "icon", icon(g));
            fields(it, g, "img", "video", "url");
        }
        return d;
    }

    private Document surveys(Element u, Map<String, String> p) {
        Document d = newDoc("root");
        Element list = add(d.getDocumentElement(), "survey_items", null);
        for (Element s : page(kids(sec("surveys"), "survey"), p)) surveyHead(add(list, "survey_item", null), s, u);
        return d;
    }

    private Document survey(Element u, Map<String, String> p) {
        Element s = find(kids(sec("surveys"), "survey"), id(p));
        if (s == null) throw new Fail(1004, "Unknown survey");
        Element ans = kid(u, "answers", "survey", s.getAttribute("id"));
        Document d = newDoc("root");
        Element it = add(d.getDocumentElement(), "survey_item", null);
        surveyHead(it, s, u);
        add(it, "survey_txt", text(s, "txt"));
        Element cards = add(it, "survey_cards", null);
        for (Element c : kids(s, "card")) {
            Element card = add(cards, "survey_card", null);
            add(card, "card_id", c.getAttribute("id"));
            add(card, "card_ttl", c.getAttribute("ttl"));
            add(card, "card_txt", text(c, "txt"));
            if (c.hasAttribute("img")) add(card, "card_img", c.getAttribute("img"));
            Element a = ans == null ? null : kid(ans, "card", "id", c.getAttribute("id"));
            String v = a == null ? "" : a.getTextContent();
            switch (c.getAttribute("kind")) {
                case "free":
                    // an empty card_answer_free would make the app drop the card's kind
                    Element f = add(card, "survey_card_free", null);
                    if (!v.isEmpty()) add(f, "card_answer_free", v);
                    break;
                case "rate":
                    Element r = add(card, "survey_card_rate", null);
                    add(r, "card_max_rate", c.getAttribute("max"));
                    add(r, "card_answer_rate", v.isEmpty() ? "-1" : v);
                    break;
                case "yesno":
                    add(add(card, "survey_card_yesno", null), "card_answer_yesno", v.isEmpty() ? "-1" : v);
                    break;
                default: // radio, check
                    Element m = add(card, "survey_card_multi", null);
                    // "1" for radio buttons, "0" for check boxes
                    add(m, "survey_card_multi_radio", "radio".equals(c.getAttribute("kind")) ? "1" : "0");
                    Element opts = add(m, "survey_card_multi_answers", null);
                    List<String> sel = Arrays.asList(v.trim().split("\\s+"));
                    for (Element o : kids(c, "option")) {
                        Element oa = add(opts, "survey_card_multi_answer", null);
                        add(oa, "m_id", o.getAttribute("id"));
                        add(oa, "m_txt", o.getTextContent().trim());
                        add(oa, "m_selected", sel.contains(o.getAttribute("id")) ? "1" : "0");
                    }
            }
        }
        return d;
    }

    private void surveyHead(Element it, Element s, Element u) {
        Element ans = kid(u, "answers", "survey", s.getAttribute("id"));
        add(it, "survey_id", s.getAttribute("id"));
        add(it, "survey_ttl", s.getAttribute("ttl"));
        add(it, "survey_start_date", s.getAttribute("start"));
        add(it, "survey_end_date", s.getAttribute("end"));
        add(it, "survey_img", s.getAttribute("img"));
        add(it, "survey_completed", ans != null && "1".equals(ans.getAttribute("completed")) ? "1" : "0");
        add(it, "survey_results", "1".equals(s.getAttribute("results")) ? "1" : "0");
    }

    /** Body as IRIS_Survey_XML_submit builds it: user_id (token), survey_id (AES), cards. */
    private Document submit(String body) throws Exception {
        Element root = parse(body);
        Element u = user(text(root, "user_id"));
        Element item = kid(root, "survey_item", null, null);
        Element s = item == null ? null : find(kids(sec("surveys"), "survey"), dec(text(item, "survey_id")));
        if (s == null) throw new Fail(1004, "Unknown survey");
        Element ans = data.createElement("answers");
        ans.setAttribute("survey", s.getAttribute("id"));
        for (Element sc : elements(item, "survey_card")) {
            Element c = kid(s, "card", "id", text(sc, "card_id"));
            if (c == null) throw new Fail(1004, "Unknown card " + text(sc, "card_id"));
            String kind = c.getAttribute("kind"), v;
            if (kind.equals("free")) {
                v = deep(sc, "card_answer_free");
            } else if (kind.equals("rate") || kind.equals("yesno")) {
                int n = num(deep(sc, kind.equals("rate") ? "card_answer_rate" : "card_answer_yesno"));
                int max = kind.equals("rate") ? num(c.getAttribute("max")) : 1;
                if (n < -1 || n > max) throw new Fail(1005, "Bad answer for card " + c.getAttribute("id"));
                v = n < 0 ? "" : "" + n;
            } else {
                StringBuilder sel = new StringBuilder();
                for (Element a : elements(sc, "survey_card_multi_answer")) {
                    String mid = text(a, "m_id"), on = text(a, "m_selected");
                    if (kid(c, "option", "id", mid) == null) throw new Fail(1004, "Unknown option " + mid);
                    if ("true".equals(on) || "1".equals(on)) sel.append(sel.length() > 0 ? " " : "").append(mid);
                }
                if (kind.equals("radio") && sel.indexOf(" ") >= 0) throw new Fail(1005, "Only one answer allowed");
                v = sel.toString();
            }
            add(ans, "card", v == null ? "" : v).setAttribute("id", c.getAttribute("id"));
        }
        Element old = kid(u, "answers", "survey", s.getAttribute("id"));
        if (old != null) u.removeChild(old);
        ans.setAttribute("completed", "1");
        ans.setAttribute("date", now());
        u.appendChild(ans);
        return confirmed("1");
    }

    private Document settings(Element u) {
        Document d = newDoc("root");
        Element list = add(d.getDocumentElement(), "settings_items", null);
        for (Element s : kids(sec("settings"), "item")) {
            Element it = add(list, "settings_item", null);
            for (String n : new String[]{"id", "icon", "option", "option1", "option2", "option3", "option4"})
                if (s.hasAttribute(n)) add(it, n, s.getAttribute(n).replace("{email}", u.getAttribute("email")));
        }
        return d;
    }

    private Document enable(String key, Map<String, String> p) {
        Element u = user(p.get("user_id"));
        String v = p.get(key);
        if (!"0".equals(v) && !"1".equals(v)) throw new Fail(1005, "Bad value for " + key);
        u.setAttribute(key, v);
        return confirmed("1");
    }

    /** Adds a welcome (101) or test (102) alert for the user and records the push for it. */
    private Document welcome(Map<String, String> p) {
        Element u = user(p.get("user_id"));
        String type = p.get("type_id");
        if (!"101".equals(type) && !"102".equals(type)) throw new Fail(1005, "Bad type_id");
        if ("0".equals(u.getAttribute("enable_alerts"))) throw new Fail(1006, "Push alerts are disabled for this user");
        int max = 0;
        for (Element a : kids(sec("alerts"), "item")) max = Math.max(max, num(a.getAttribute("id")));
        String id = "" + (max + 1), date = now();
        String ttl = type.equals("101") ? "Welcome to " + sec("org").getAttribute("name") : "Test alert";
        Element a = data.createElement("item");
        a.setAttribute("id", id);
        a.setAttribute("alertType", type);
        a.setAttribute("level", "1");
        a.setAttribute("date", date);
        a.setAttribute("ttl", ttl);
        a.setAttribute("img", "{server}img/a" + id + ".png");
        add(a, "txt", type.equals("101") ? "Hello " + u.getAttribute("name") + ", welcome!"
                : "This test alert was sent on " + date.replace('T', ' ') + ".");
        sec("alerts").appendChild(a);
        add(u, "inbox", null).setAttribute("id", id);
        Element push = log("push", u);
        String[][] f = {{"xid", u.getAttribute("xid")}, {"clientName", u.getAttribute("clientname")},
                {"clientID", u.getAttribute("clientid")}, {"typeID", type}, {"alertID", id}, {"extraID", "0"},
                {"alertLevel", "1"}, {"dateSent", date}, {"title", ttl}};
        for (String[] kv : f) push.setAttribute(kv[0], kv[1]);
        return newDoc("root");
    }

    private Document report(Map<String, String> p) {
        String id = dec(p.get("user_id"));
        Element r = log("report", null);
        r.setAttribute("user", id == null ? "" : id);
        r.setTextContent(p.getOrDefault("code", ""));
        return confirmed("1");
    }

    private Object page(String name) {
        Element pg = kid(sec("pages"), "page", "name", name);
        return pg == null ? null : html(name, pg.getTextContent().trim());
    }

    /** A small solid-colour PNG, its colour derived from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        int h = name.hashCode();
        int rgb = Color.HSBtoRGB((h & 0xffff) / 65535f, 0.45f + ((h >>> 16) & 0xff) / 1020f, 0.8f);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- data helpers ----

    /** The user whose token (AES of the id) this is; refused otherwise. */
    private Element user(String token) {
        Element u = kid(sec("users"), "user", "id", dec(token));
        if (u == null) throw new Fail(1002, "Unknown user");
        return u;
    }

    /** The user's alerts not deleted, newest first. */
    private List<Element> inbox(Element u) {
        List<Element> list = new ArrayList<>();
        for (Element st : kids(u, "inbox"))
            if (!"1".equals(st.getAttribute("deleted"))) {
                Element a = kid(sec("alerts"), "item", "id", st.getAttribute("id"));
                if (a != null) list.add(a);
            }
        list.sort((a, b) -> b.getAttribute("date").compareTo(a.getAttribute("date")));
        return list;
    }

    /** The user's state for an alert he has and hasn't deleted; refused otherwise. */
    private Element state(Element u, String id) {
        Element st = kid(u, "inbox", "id", id);
        if (st == null || "1".equals(st.getAttribute("deleted"))) throw new Fail(1004, "Unknown item " + id);
        return st;
    }

    /** The item id of the request: AES with encoded=1, plain otherwise. */
    private static String id(Map<String, String> p) {
        String id = "1".equals(p.get("encoded")) ? dec(p.get("ID")) : p.get("ID");
        if (id == null) throw new Fail(1004, "Unknown item");
        return id;
    }

    private static List<Element> page(List<Element> all, Map<String, String> p) {
        if (!p.containsKey("recordsperpage")) return all;
        int n = num(p.get("recordsperpage")), pg = p.containsKey("pageNum") ? num(p.get("pageNum")) : 1;
        if (n < 1 || pg < 1) throw new Fail(1005, "Bad paging");
        int from = (pg - 1) * n;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + n));
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            throw new Fail(1005, "Not a number: " + s);
        }
    }

    private Element sec(String name) {
        Element root = data.getDocumentElement();
        Element e = kid(root, name, null, null);
        if (e == null) e = (Element) root.appendChild(data.createElement(name));
        return e;
    }

    private Element log(String what, Element u) {
        Element e = add(sec("log"), what, null);
        if (u != null) e.setAttribute("user", u.getAttribute("id"));
        e.setAttribute("date", now());
        return e;
    }

    private static List<Element> kids(Element e, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) list.add((Element) n);
        return list;
    }

    private static Element kid(Element e, String tag, String attr, String value) {
        for (Element k : kids(e, tag)) if (attr == null || k.getAttribute(attr).equals(value)) return k;
        return null;
    }

    private static Element find(List<Element> list, String id) {
        for (Element e : list) if (e.getAttribute("id").equals(id)) return e;
        return null;
    }

    /** Descendants with that tag, in document order. */
    private static List<Element> elements(Element e, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nl = e.getElementsByTagName(tag);
        for (int i = 0; i < nl.getLength(); i++) list.add((Element) nl.item(i));
        return list;
    }

    /** Text of the direct child with that tag, or null. */
    private static String text(Element e, String tag) {
        Element k = kid(e, tag, null, null);
        return k == null ? null : k.getTextContent().trim();
    }

    /** Text of the first descendant with that tag, or null. */
    private static String deep(Element e, String tag) {
        List<Element> l = elements(e, tag);
        return l.isEmpty() ? null : l.get(0).getTextContent().trim();
    }

    // ---- reply helpers ----

    /** Copies each named field (attribute or child element) of src present there as a child of dst. */
    private static void fields(Element dst, Element src, String... names) {
        for (String n : names) {
            String v = src.hasAttribute(n) ? src.getAttribute(n) : text(src, n);
            if (v != null) add(dst, n, v);
        }
    }

    /** The list picture: icon, or else the image. */
    private static String icon(Element e) {
        return e.hasAttribute("icon") ? e.getAttribute("icon") : e.getAttribute("img");
    }

    /** Adds a child element; text with markup goes in CDATA so the app reads it as one node. */
    private static Element add(Element parent, String name, String text) {
        Document d = parent.getOwnerDocument();
        Element e = (Element) parent.appendChild(d.createElement(name));
        if (text != null && !text.isEmpty())
            e.appendChild(text.contains("<") || text.contains("&") ? d.createCDATASection(text) : d.createTextNode(text));
        return e;
    }

    private static Document confirmed(String v) {
        Document d = newDoc("root");
        add(d.getDocumentElement(), "confirmed", v);
        return d;
    }

    /** The app finds <error> below the root only. */
    private static Document error(int code, String msg) {
        Document d = newDoc("root");
        Element e = add(d.getDocumentElement(), "error", null);
        add(e, "error_code", "" + code);
        add(e, "error_str", msg);
        return d;
    }

    private String html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>").replace("{server}", url());
    }

    private String serialize(Document d) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(d), new StreamResult(w));
        return w.toString().replace("{server}", url());
    }

    private static Document newDoc(String root) {
        try {
            Document d = builder().newDocument();
            d.setXmlStandalone(true);
            d.appendChild(d.createElement(root));
            return d;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element parse(String xml) {
        try {
            return builder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8))).getDocumentElement();
        } catch (Exception e) {
            throw new Fail(1005, "Bad XML body");
        }
    }

    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        if (query == null) return p;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return p;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
