/*
 * Answers every path from records read once out of a pipe-separated data file, which never change
 * while it runs. Each game API reply in this stub holds only a result or error element inside
 * eveapi, unlike the game's XML API, which also sent currentTime and cachedUntil elements with
 * every answer.
 */
package kosstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN, not part of the program: one small server on this machine in place of three servers
 * that are gone, all answering from the made-up records of stubs/kos-data.txt:
 * - the game's XML API (POST /eve/CharacterID, /eve/CharacterName, /eve/CharacterInfo,
 *   /account/APIKeyInfo, /char/ContactList .xml.aspx), for -Deveapi.url=http://127.0.0.1:PORT;
 * - the KOS web service (GET /api/?c=json&type=unit|corp&q=...[&max=N]), JSON sent as text/plain with a charset;
 * - a killboard search (POST ...?searchphrase=NAME), answering 302 to the pilot's page.
 * The KOS service and killboard are reached as an HTTP proxy: -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT.
 * Start: java stubs/kosstub/KOSStubServer.java [port, default 8765] [data file]
 */
public class KOSStubServer {
    private final Map<String, List<String[]>> m_records = new HashMap<>();

    public KOSStubServer(String p_dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(p_dataFile))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] fields = line.split("\\|", -1);
                m_records.computeIfAbsent(fields[0], kind -> new ArrayList<>()).add(fields);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, args.length > 1 ? args[1] : "stubs/kos-data.txt");
        System.out.println("Stand-in server listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int p_port, String p_dataFile) throws IOException {
        KOSStubServer stub = new KOSStubServer(p_dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p_port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange p_exchange) throws IOException {
        String path = p_exchange.getRequestURI().getPath();
        Map<String, String> params = parse(p_exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(p_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String[] searchedPilot = find("pilot", 2, params.get("searchphrase"));
        if (path.startsWith("/api/")) {
            reply(p_exchange, 200, "text/plain; charset=utf-8", kosSearch(params));
        } else if (path.endsWith(".xml.aspx")) {
            String page = path.substring(path.lastIndexOf('/') + 1, path.length() - ".xml.aspx".length());
            reply(p_exchange, 200, "text/xml", "<?xml version='1.0' encoding='UTF-8'?>\n<eveapi version=\"2\">" + gameApi(page, params) + "</eveapi>");
        } else if (searchedPilot != null) {
            String host = p_exchange.getRequestHeaders().getFirst("Host");
            p_exchange.getResponseHeaders().add("Location", "http://" + host + "/?a=pilot_detail&plt_id=" + searchedPilot[1]);
            reply(p_exchange, 302, "text/plain", "");
        } else {
            reply(p_exchange, 404, "text/plain", "Not found");
        }
    }

    /** The KOS service: case-insensitive substring match on pilots (type unit) or corps. */
    private String kosSearch(Map<String, String> p_params) {
        String kind = "unit".equals(p_params.get("type")) ? "pilot" : p_params.get("type");
        String query = p_params.getOrDefault("q", "").toLowerCase();
        int max = Integer.parseInt(p_params.getOrDefault("max", "1000"));
        List<String> results = new ArrayList<>();
        for (String[] record : m_records.getOrDefault(kind, List.of())) {
            if (results.size() < max && !"-".equals(record[kind.equals("pilot") ? 3 : 4]) && record[2].toLowerCase().contains(query)) {
                results.add(kind.equals("pilot") ? pilotJson(record) : corpJson(record));
            }
        }
        return "{\"code\":100,\"message\":\"OK\",\"total\":" + results.size() + ",\"results\":[" + String.join(",", results) + "]}";
    }

    private String pilotJson(String[] p_pilot) {
        return "{" + resultJson("pilot", p_pilot[1], p_pilot[2], p_pilot[3]) + ",\"corp\":" + corpJson(find("corp", 1, p_pilot[4])) + "}";
    }

    private String corpJson(String[] p_corp) {
        String[] alliance = find("alliance", 1, p_corp[6]);
        return "{" + resultJson("corp", p_corp[1], p_corp[2], p_corp[4]) + ",\"ticker\":\"" + p_corp[3] + "\",\"npc\":" + p_corp[5]
                + (alliance == null ? "" : ",\"alliance\":{" + resultJson("alliance", alliance[1], alliance[2], alliance[4]) + ",\"ticker\":\"" + alliance[3] + "\"}") + "}";
    }

    private static String resultJson(String p_type, String p_id, String p_label, String p_kos) {
        return "\"type\":\"" + p_type + "\",\"label\":\"" + p_label.replace("\"", "\\\"") + "\",\"icon\":\"" + p_type + ".png\",\"eveid\":" + p_id + ",\"kos\":" + "true".equals(p_kos);
    }

    /** The game's XML API pages that the program reads. */
    private String gameApi(String p_page, Map<String, String> p_params) {
        StringBuilder rows = new StringBuilder();
        switch (p_page) {
        case "CharacterID":
        case "CharacterName":
            for (String value : p_params.getOrDefault(p_page.equals("CharacterID") ? "names" : "ids", "").split(",")) {
                for (String kind : new String[] {"pilot", "corp", "alliance"}) {
                    String[] record = find(kind, p_page.equals("CharacterID") ? 2 : 1, value);
                    if (record != null) {
                        rows.append("<row name=\"").append(xml(record[2])).append("\" characterID=\"").append(record[1]).append("\"/>");
                    }
                }
            }
            return result("<rowset name=\"characters\" key=\"characterID\" columns=\"name,characterID\">" + rows + "</rowset>");
        case "CharacterInfo":
            String[] pilot = find("pilot", 1, p_params.get("characterID"));
            if (pilot == null) {
                return "<error code=\"105\">Invalid characterID.</error>";
            }
            String[] corp = find("corp", 1, pilot[4]);
            String[] alliance = find("alliance", 1, corp[6]);
            for (String corpId : (pilot[4] + "," + pilot[5]).split(",")) {
                if (!corpId.isEmpty()) {
                    rows.append("<row recordID=\"").append(rows.length()).append("\" corporationID=\"").append(corpId).append("\" startDate=\"2014-01-01 00:00:00\"/>");
                }
            }
            return result("<characterID>" + pilot[1] + "</characterID><characterName>" + xml(pilot[2]) + "</characterName><corporationID>" + corp[1]
                    + "</corporationID><corporation>" + xml(corp[2]) + "</corporation>"
                    + (alliance == null ? "" : "<allianceID>" + alliance[1] + "</allianceID><alliance>" + xml(alliance[2]) + "</alliance>")
                    + "<rowset name=\"employmentHistory\" key=\"recordID\" columns=\"recordID,corporationID,startDate\">" + rows + "</rowset>");
        case "APIKeyInfo":
        case "ContactList":
            String[] key = find("key", 1, p_params.get("keyID"));
            if (key == null || !key[2].equals(p_params.get("vCode"))) {
                return "<error code=\"203\">Authentication failure.</error>";
            }
            String[] owner = find("pilot", 1, key[4]);
            if (p_page.equals("APIKeyInfo")) {
                return result("<key accessMask=\"" + key[3] + "\" type=\"Character\" expires=\"\"><rowset name=\"characters\" key=\"characterID\" columns=\"characterID,characterName,corporationID,corporationName\">"
                        + "<row characterID=\"" + owner[1] + "\" characterName=\"" + xml(owner[2]) + "\" corporationID=\"" + owner[4] + "\" corporationName=\"" + xml(find("corp", 1, owner[4])[2]) + "\"/></rowset></key>");
            }
            if ((Long.parseLong(key[3]) & 16) == 0) {
                return "<error code=\"220\">Invalid Page for this key.</error>";
            }
            for (String list : new String[] {"contactList", "corporateContactList", "allianceContactList"}) {
                rows.append("<rowset name=\"").append(list).append("\" key=\"contactID\" columns=\"contactID,contactName,standing,contactTypeID,labelMask\">");
                for (String[] contact : m_records.getOrDefault("contact", List.of())) {
                    if (contact[1].equals(key[1]) && contact[2].equals(list)) {
                        rows.append("<row contactID=\"").append(contact[3]).append("\" contactName=\"\" standing=\"").append(contact[4]).append("\" contactTypeID=\"1377\" labelMask=\"0\"/>");
                    }
                }
                rows.append("</rowset>");
            }
            return result(rows.toString());
        default:
            return "<error code=\"404\">Page not served by the stand-in.</error>";
        }
    }

    private static String result(String p_content) {
        return "<result>" + p_content + "</result>";
    }

    /** The first record of the kind whose field equals the value, ignoring case. */
    private String[] find(String p_kind, int p_field, String p_value) {
        for (String[] record : m_records.getOrDefault(p_kind, List.of())) {
            if (record[p_field].equalsIgnoreCase(p_value)) {
                return record;
            }
        }
        return null;
    }

    private static String xml(String p_text) {
        return p_text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parse(String p_query) {
        Map<String, String> params = new HashMap<>();
        if (p_query != null) {
            for (String pair : p_query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2) {
                    params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void reply(HttpExchange p_exchange, int p_status, String p_contentType, String p_body) throws IOException {
        byte[] body = p_body.getBytes(StandardCharsets.UTF_8);
        p_exchange.getResponseHeaders().set("Content-Type", p_contentType);
        p_exchange.sendResponseHeaders(p_status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = p_exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
