// A small working stand-in of the app's backend and token server, for tests and runs by hand.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the paths the app calls (all POST), listed below and in PATHS, from the data file plus
 * what it receives.
 * Choices where the app's code does not fix the reply:
 * - Identity: the caller is the person whose s/Soggetto matches; p/Profilo and
 *   imp/Impianto/Installazione must match too when given.
 * - api/AppServiceGetElencoTimbrature: the caller's clockings (same Soggetto and Installazione).
 *   IdStatoApprovazione 2 ("Approvata") for a clocking received online (api/AppServiceTimbra/),
 *   0 ("In attesa") for one received through api/AppServiceTimbraOffline/.
 * - v2/PresentiAssenti/PresentiAssenti stamps (the person's clockings at the caller's plant on the
 *   day of dt, up to its minute): "s" = seconds since midnight, "m" = "HH:mm", "sg" = 1-based
 *   position of the stamp in that day, "i" = clocking id (1-based order of arrival), "tr" = false.
 *   Soggetto "id" = the person's profile id, "isp" = the last stamp is "E". An empty "uo" list
 *   means every unit.
 * - v2/PresentiAssenti/PresentiAssenti "md": the app only forwards an unlabelled switch
 *   (PrePresentiAssentiActivity "check", off by default; its label lives in the missing layout).
 *   Read here as "1" = only the people present at dt, "0" = everybody of the chosen units,
 *   present or absent (the default view).
 * - Request states (stId): 0 pending, 1 approved, 2 cancelled, 3 refused. A request with isa=true
 *   and stId 0 is an approved request whose cancellation awaits a decision.
 * - Unknown caller on an envelope path: HTTP 200, statusCode 403. Decision paths (where the app
 *   looks only at the HTTP status): unknown rid 404, already decided 409, missing required note 400.
 */
public class StandInServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final List<String> FLAGS = Arrays.asList("AllowUpdateNoteAtConfirm", "ShowInsertRequest",
            "CanApproveRequest", "Abilitato", "ShowClockings", "ShowLocalClockings", "SendLocalClockings", "NotaQrCodeObb",
            "PresentiAssenti", "PermettiLogout", "ObbligSelezioneCausale", "TimbraturaTramiteQrCode",
            "PermettiInvioMailTimbLocali", "IngoreAutGeo", "OnLine", "OffLine");
    private static final List<String> TEXTS = Arrays.asList("Linkedin", "GooglePlus", "Facebook", "Avatar", "Skype", "BadgeBlueTooth");
    private static final String[] STATES = {"In attesa", "Approvata", "Annullata", "Rifiutata"};
    private static final String RQ = "v2/InserimentoRichieste/";
    private static final Set<String> PATHS = new HashSet<>(Arrays.asList(
            "api/AppServiceGetAggiornamentoAnagrafica", "api/AppServiceVerificaAggiornamentoAnagrafica",
            "api/AppServiceVerificaRegistrazione", "api/AppServiceTimbra", "api/AppServiceTimbraOffline",
            "api/AppServiceGetElencoTimbrature", "api/AppServiceHubNotification", "api/AppServiceRegistrazioneStep1",
            "api/AppServiceRegistrazioneV2Step2", "v2/Registrazione/Logout", "v2/Registrazione/Step1OnlyEmailForTimeMap",
            "v2/Registrazione/StepSingleForTimeMap", "v2/Registrazione/StepSingleWithQrCode", RQ + "MyRichieste",
            RQ + "Salva", RQ + "GetShowMyRichieste", RQ + "DaApprovareSoggetti", RQ + "OperazioneApprova",
            RQ + "OperazioneRifiuta", RQ + "OperazioneApprovaAnnullamento", RQ + "OperazioneRifiutaAnnullamento",
            "v2/PresentiAssenti/UnitaOrganizzative", "v2/PresentiAssenti/PresentiAssenti"));

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final JsonObject data;
    private final Set<String> tokens = new HashSet<>();
    private final List<JsonObject> clockings = new ArrayList<>(), requests = new ArrayList<>(), decisions = new ArrayList<>(),
            pushes = new ArrayList<>(), logouts = new ArrayList<>(), errors = new ArrayList<>();
    private String refuse;
    private int nextRid = 1;

    /** An HTTP status and a JSON body. */
    private static final class Reply {
        final int code; final JsonElement body;
        Reply(int code, JsonElement body) { this.code = code; this.body = body; }
    }

    private StandInServer(int port, JsonObject data) throws IOException {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("requests")) {
            JsonObject r = e.getAsJsonObject();
            requests.add(request(str(r, "rid"), person("m", str(r, "owner")), str(r, "imp"), type(str(r, "type")),
                    str(r, "gdal"), str(r, "gal"), str(r, "d"), r.getAsJsonArray("notes"), r.get("isa").getAsBoolean(),
                    r.get("isnro").getAsBoolean(), r.get("stId").getAsInt()));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StandInServer start(int port, String dataFile) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            return new StandInServer(port, new JsonParser().parse(r).getAsJsonObject());
        }
    }

    public int port() { return http.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println(s.url());
    }

    public synchronized List<JsonObject> clockings() { return copy(clockings); }
    public synchronized List<JsonObject> requests() { return copy(requests); }
    public synchronized List<JsonObject> decisions() { return copy(decisions); }
    public synchronized List<JsonObject> pushRegistrations() { return copy(pushes); }
    public synchronized List<JsonObject> logouts() { return copy(logouts); }
    public synchronized List<JsonObject> errorLogs() { return copy(errors); }
    public synchronized void setRefuseClockings(String message) { refuse = message; }

    private static List<JsonObject> copy(List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) out.add(o.deepCopy());
        return out;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) raw.write(buf, 0, n);
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            synchronized (this) {
                r = route(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Authorization"), raw.toByteArray());
            }
        } catch (RuntimeException e) {
            r = message(500, "Errore interno: " + e);
        }
        byte[] out = GSON.toJson(r.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(r.code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Reply route(String method, String path, String auth, byte[] raw) {
        if (!"POST".equals(method)) return message(405, "Metodo non consentito");
        if (path.equals("v1/Jwt/GetTokenJson")) return token(new String(raw, StandardCharsets.UTF_8));
        if (path.equals("TabletError")) { // no auth; LogToServer writes the low byte of each char: read as Latin-1
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            errors.add(parse(text) != null ? parse(text) : o("raw", text));
            return new Reply(200, new JsonObject());
        }
        if (!PATHS.contains(path)) return message(404, "Risorsa non trovata: " + path);
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7).trim()))
            return message(401, "Autorizzazione negata per questa richiesta.");
        JsonObject b = parse(new String(raw, StandardCharsets.UTF_8));
        if (b == null) return message(400, "Corpo della richiesta non valido");
        switch (path) {
            case "api/AppServiceGetAggiornamentoAnagrafica":
            case "api/AppServiceVerificaAggiornamentoAnagrafica": return profile(b);
            case "api/AppServiceVerificaRegistrazione": return verify(b);
            case "api/AppServiceTimbra": return clock(b, false);
            case "api/AppServiceTimbraOffline": return clock(b, true);
            case "api/AppServiceGetElencoTimbrature": return history(b);
            case "api/AppServiceHubNotification": pushes.add(b); return message(200, "Registrazione notifiche effettuata");
            case "api/AppServiceRegistrazioneStep1": return legacyStep1(b);
            case "api/AppServiceRegistrazioneV2Step2": return step2(b);
            case "v2/Registrazione/Logout": logouts.add(b); return envelope(200, o("logout", true), null);
            case "v2/Registrazione/Step1OnlyEmailForTimeMap": return step1Email(b);
            case "v2/Registrazione/StepSingleForTimeMap": {
                JsonObject x = person("m", str(b, "m"));
                return x != null && same(str(x, "p"), str(b, "p")) ? envelope(200, loginProfilo(x), null)
                        : envelope(404, o(), "Profilo non trovato per questo indirizzo e-mail");
            }
            case "v2/Registrazione/StepSingleWithQrCode": { // the scanned text is the activation code
                JsonObject x = person("att", str(b, "qr") == null ? null : str(b, "qr").trim());
                return x != null ? envelope(200, loginProfilo(x), null) : envelope(404, o(), "Codice QR non valido");
            }
            default: return withCaller(path, b);
        }
    }

    /** Envelope paths that need the caller (imp, p, s). */
    private Reply withCaller(String path, JsonObject b) {
        JsonObject me = who(b);
        if (me == null) return envelope(403, o(), "Utente non riconosciuto");
        String imp = str(b, "imp");
        switch (path) {
            case RQ + "MyRichieste": return envelope(200, o("r", data.getAsJsonArray("requestTypes")), null);
            case RQ + "Salva": return save(me, imp, b);
            case RQ + "GetShowMyRichieste": return mine(me, b);
            case RQ + "DaApprovareSoggetti": return toApprove(me);
            case "v2/PresentiAssenti/UnitaOrganizzative": return envelope(200, o("alb", tree(imp)), null);
            case "v2/PresentiAssenti/PresentiAssenti": return present(imp, b);
            default: return decide(me, path, b);
        }
    }

    // ---- token ----

    private Reply token(String form) {
        Map<String, String> f = new HashMap<>();
        try {
            for (String kv : form.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        } catch (IOException | IllegalArgumentException e) {
            return envelope(400, null, "Richiesta non valida", 400);
        }
        JsonObject c = data.getAsJsonObject("token");
        if (!str(c, "user").equals(f.get("user")) || !str(c, "password").equals(f.get("password")))
            return envelope(401, null, "Nome utente o password non validi", 401);
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.add(t);
        return envelope(200, o("token", t, "expire", LocalDateTime.now().plusHours(24).withNano(0).toString()), null);
    }

    // ---- registration ----

    private Reply step1Email(JsonObject b) {
        JsonObject x = person("m", str(b, "m"));
        if (x == null) return envelope(404, o(), "Indirizzo e-mail non registrato");
        String imp = str(b, "imp");
        JsonArray plants = x.getAsJsonArray("imp");
        JsonObject r = o("n", str(x, "nome"), "c", str(x, "cognome"), "m", str(x, "m"));
        if (imp == null && plants.size() == 1) imp = plants.get(0).getAsString();
        if (imp == null) { // several plants: the app shows a chooser and calls again with imp
            JsonArray li = new JsonArray();
            for (JsonElement p : plants) li.add(o("c", p.getAsString(), "rs", plantName(p.getAsString())));
            r.add("li", li);
        } else if (plant(x, imp) == null) {
            return envelope(404, o(), "Impianto non valido per questo indirizzo e-mail");
        } else {
            r.addProperty("imp", plant(x, imp));
        }
        return envelope(200, r, null);
    }

    private static JsonObject loginProfilo(JsonObject x) {
        return o("m", str(x, "m"), "imp", x.getAsJsonArray("imp").get(0).getAsString(), "n", str(x, "nome"),
                "c", str(x, "cognome"), "rfp", str(x, "p"), "rfs", str(x, "s"), "att", str(x, "att"));
    }

    private Reply legacyStep1(JsonObject b) {
        JsonObject x = person("m", str(b, "Email"));
        if (x == null || plant(x, str(b, "Impianto")) == null) return message(400, "Utente non trovato per questo impianto");
        return new Reply(200, o("nome", str(x, "nome"), "cognome", str(x, "cognome")));
    }

    private Reply step2(JsonObject b) {
        String code = str(b, "Codice");
        JsonObject x = person("m", str(b, "Email"));
        if (x == null || plant(x, str(b, "Impianto")) == null || !same(str(x, "att"), code)) x = person("att", code);
        return x == null ? envelope(400, o(), "Codice di attivazione non valido")
                : envelope(200, o("p", str(x, "p"), "s", str(x, "s")), null);
    }

    /** 200 registered, 400 revoked (the app then wipes itself), 404 unknown (ignored by the app). */
    private Reply verify(JsonObject b) {
        String s = str(b, "Soggetto"), code = str(b, "Codice");
        for (JsonObject x : people())
            if (same(str(x, "s"), s) && (code == null || code.equals(str(x, "att"))))
                return x.get("registrato").getAsBoolean() ? message(200, "Registrazione valida")
                        : message(400, "Registrazione revocata");
        return message(404, "Soggetto sconosciuto");
    }

    // ---- profile ----

    private Reply profile(JsonObject b) {
        JsonObject x = who(b);
        if (x == null) return message(404, "Soggetto sconosciuto");
        JsonObject f = x.getAsJsonObject("profilo");
        String imp = str(b, "Installazione");
        JsonObject r = o("Nome", str(x, "nome"), "Cognome", str(x, "cognome"), "Mail", str(x, "m"),
                "RagioneSociale", plantName(imp != null ? imp : x.getAsJsonArray("imp").get(0).getAsString()));
        for (String k : TEXTS) r.add(k, f.has(k) ? f.get(k) : JsonNull.INSTANCE);
        for (int i = 1; i <= 6; i++) r.addProperty("Causale" + i, causale(x, i));
        for (String k : FLAGS) r.addProperty(k, f.has(k) && f.get(k).getAsBoolean());
        boolean on = r.get("OnLine").getAsBoolean(), off = r.get("OffLine").getAsBoolean();
        r.addProperty("Confermata", on && off ? 2 : on ? 1 : off ? 0 : -2);
        r.addProperty("GeoIgnore", r.get("IngoreAutGeo").getAsBoolean() ? 1 : 0);
        r.addProperty("Profilo", str(x, "p"));
        r.addProperty("IdUltimaModifica", x.has("idUltimaModifica") ? str(x, "idUltimaModifica") : "1");
        r.addProperty("Lingua", str(b, "Lingua") != null ? str(b, "Lingua") : "it-IT");
        r.addProperty("Complete", true);
        r.addProperty("HasProfile", true);
        r.add("Beacons", new JsonArray());
        return new Reply(200, r);
    }

    private static String causale(JsonObject x, int i) {
        JsonElement e = x.getAsJsonObject("profilo").get("Causale" + i);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- clockings ----

    private Reply clock(JsonObject b, boolean offline) {
        if (refuse != null) return message(400, refuse);
        JsonObject x = who(b);
        if (x == null) return message(400, "Utente non riconosciuto");
        if (!x.get("registrato").getAsBoolean()) return message(400, "Registrazione revocata: timbratura non accettata");
        if (str(b, "Verso") == null || !b.has("Anno") || !b.has("Mese") || !b.has("Giorno"))
            return message(400, "Timbratura incompleta");
        JsonObject c = b.deepCopy();
        c.addProperty("offline", offline);
        clockings.add(c);
        return message(200, "Timbratura registrata");
    }

    private static int num(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0; }
    private static double dbl(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0; }
    private static JsonElement raw(JsonObject o, String k) { return o.has(k) ? o.get(k) : JsonNull.INSTANCE; }
    private static long day(JsonObject c) { return num(c, "Anno") * 10000L + num(c, "Mese") * 100 + num(c, "Giorno"); }
    private static int secs(JsonObject c) { return num(c, "Ora") * 3600 + num(c, "Minuti") * 60 + num(c, "Secondi"); }

    /** Clockings of a person at a plant, sorted by date and time. */
    private List<JsonObject> clockingsOf(JsonObject x, String imp) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : clockings)
            if (same(str(x, "s"), str(c, "Soggetto")) && imp != null && imp.equalsIgnoreCase(str(c, "Installazione"))) l.add(c);
        l.sort(Comparator.comparingLong((JsonObject c) -> day(c)).thenComparingInt(StandInServer::secs));
        return l;
    }

    private Reply history(JsonObject b) {
        JsonObject x = who(b);
        if (x == null) return message(404, "Soggetto sconosciuto");
        long from = parseLong(str(b, "Dal"), 0), to = parseLong(str(b, "Al"), 99999999);
        JsonArray out = new JsonArray();
        for (JsonObject c : clockingsOf(x, str(b, "Installazione"))) {
            if (day(c) < from || day(c) > to) continue;
            String voce = str(c, "Voce");
            String text = voce != null && voce.matches("000[1-6]") ? causale(x, voce.charAt(3) - '0') : "";
            boolean offline = c.get("offline").getAsBoolean();
            out.add(o("Anno", num(c, "Anno"), "Mese", num(c, "Mese"), "Giorno", num(c, "Giorno"), "Ora", num(c, "Ora"),
                    "Minuti", num(c, "Minuti"), "Secondi", num(c, "Secondi"), "Verso", str(c, "Verso"),
                    "Causale", text.isEmpty() ? null : text, "ValoreCausale", raw(c, "Voce"),
                    "Latitudine", dbl(c, "Latitudine"), "Longitudine", dbl(c, "Longitudine"),
                    "Accuratezza", dbl(c, "Accuratezza"), "GeoAddress", raw(c, "GeoAddress"),
                    "IdStatoApprovazione", offline ? 0 : 2, "StatoApprovazione", offline ? "In attesa" : "Approvata",
                    "CodiceTerminale", raw(c, "TermCode"), "Nota", raw(c, "Nota"), "IdCommessa", raw(c, "IdTrasferta")));
        }
        return new Reply(200, out);
    }

    // ---- requests ----

    private static JsonObject request(String rid, JsonObject owner, String imp, JsonObject type, String gdal, String gal,
                                      String d, JsonArray notes, boolean isa, boolean isnro, int stId) {
        return o("rid", rid, "s", str(owner, "s"), "imp", imp, "cid", str(type, "id"), "tp", type.get("tp").getAsInt(),
                "rc", str(type, "c"), "rd", str(type, "d"), "gdal", gdal, "gal", gal, "dal", shown(gdal), "al", shown(gal),
                "d", d, "rnd", notes == null ? new JsonArray() : notes, "isa", isa, "isnro", isnro, "stId", stId);
    }

    /** "2025-07-14T00:00:00" -> "14/07/2025". */
    private static String shown(String iso) {
        return iso != null && iso.matches("\\d{4}-\\d{2}-\\d{2}.*")
                ? iso.substring(8, 10) + "/" + iso.substring(5, 7) + "/" + iso.substring(0, 4) : iso;
    }

    /** "0930" -> "09:30". */
    private static String hhmm(String v) { return v != null && v.matches("\\d{4}") ? v.substring(0, 2) + ":" + v.substring(2) : v == null ? "" : v; }

    private Reply save(JsonObject me, String imp, JsonObject b) {
        JsonObject type = type(str(b, "cid"));
        if (type == null) return envelope(400, o(), "Tipo di richiesta sconosciuto");
        String note = str(b, "n") == null ? "" : str(b, "n").trim(), gdal = str(b, "gdal"), gal = str(b, "gal");
        if (type.get("no").getAsBoolean() && note.isEmpty())
            return envelope(400, o(), "La nota \u00e8 obbligatoria per questo tipo di richiesta");
        if (gdal == null) return envelope(400, o(), "Data di inizio mancante");
        if (gal == null) gal = gdal;
        if (gal.compareTo(gdal) < 0) return envelope(400, o(), "La data di fine precede quella di inizio");
        String d = ""; // duration text from the single vc entry: "HH:mm", "HH:mm - HH:mm" or "HH:mm Entrata/Uscita"
        JsonArray vc = b.has("vc") && b.get("vc").isJsonArray() ? b.getAsJsonArray("vc") : new JsonArray();
        if (vc.size() > 0) {
            JsonObject v = vc.get(0).getAsJsonObject();
            String a = str(v, "a"), dir = str(v, "v");
            d = hhmm(str(v, "d")) + (a != null && !a.equals("0") ? " - " + hhmm(a) : "")
                    + ("E".equals(dir) ? " Entrata" : "U".equals(dir) ? " Uscita" : "");
        }
        JsonArray notes = new JsonArray();
        if (!note.isEmpty()) notes.add(note);
        JsonObject r = request("N-" + nextRid++, me, imp, type, gdal, gal, d.trim(), notes, false, false, 0);
        r.addProperty("m", num(b, "m"));
        r.add("vc", vc.deepCopy());
        requests.add(r);
        return envelope(200, o("rid", r.get("rid")), null);
    }

    private Reply mine(JsonObject me, JsonObject b) {
        String from = day10(str(b, "dd"), "0000-00-00"), to = day10(str(b, "da"), "9999-99-99");
        List<JsonObject> sorted = new ArrayList<>(requests);
        sorted.sort(Comparator.comparing((JsonObject r) -> day10(str(r, "gdal"), "")));
        JsonArray out = new JsonArray();
        for (JsonObject r : sorted) {
            String d = day10(str(r, "gdal"), "");
            if (!same(str(r, "s"), str(me, "s")) || d.compareTo(from) < 0 || d.compareTo(to) > 0) continue;
            int st = r.get("stId").getAsInt();
            out.add(o("rd", str(r, "rd"), "n", r.get("rnd"), "d", str(r, "d"), "dal", str(r, "dal"), "al", str(r, "al"),
                    "tp", r.get("tp").getAsInt(), "st", stateText(r), "stId", st));
        }
        return envelope(200, out.size() == 0 ? o() : o("r", out), null);
    }

    private static String stateText(JsonObject r) {
        int st = r.get("stId").getAsInt();
        return st == 0 && r.get("isa").getAsBoolean() ? "In attesa di annullamento" : STATES[st];
    }

    private static String day10(String v, String dflt) { return v != null && v.length() >= 10 ? v.substring(0, 10) : dflt; }

    private boolean approves(JsonObject approver, String s) {
        for (JsonElement m : approver.getAsJsonArray("approva")) {
            JsonObject x = person("m", m.getAsString());
            if (x != null && same(str(x, "s"), s)) return true;
        }
        return false;
    }

    private Reply toApprove(JsonObject me) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject r : requests) {
            if (r.get("stId").getAsInt() != 0 || !approves(me, str(r, "s"))) continue;
            JsonObject i = o("st", stateText(r));
            for (String k : new String[]{"rid", "tp", "rc", "rd", "dal", "al", "d", "rnd", "isa", "isnro"}) i.add(k, r.get(k).deepCopy());
            groups.computeIfAbsent(str(r, "s"), k -> new JsonArray()).add(i);
        }
        JsonArray s = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject x = person("s", g.getKey());
            s.add(o("sn", str(x, "nome") + " " + str(x, "cognome"), "r", g.getValue()));
        }
        return envelope(200, o("s", s), null);
    }

    /** Approve -> 1, reject -> 3, approve cancellation -> 2, refuse cancellation -> 1. */
    private Reply decide(JsonObject me, String path, JsonObject b) {
        JsonObject r = null;
        for (JsonObject q : requests) if (same(str(q, "rid"), str(b, "rid")) && approves(me, str(q, "s"))) r = q;
        if (r == null) return envelope(404, o(), "Richiesta non trovata", 404);
        if (r.get("stId").getAsInt() != 0) return envelope(409, o(), "La richiesta \u00e8 gi\u00e0 stata gestita", 409);
        String op = path.substring(RQ.length()), note = str(b, "n") == null ? "" : str(b, "n").trim();
        if (op.startsWith("OperazioneRifiuta") && r.get("isnro").getAsBoolean() && note.isEmpty())
            return envelope(400, o(), "Per rifiutare questa richiesta serve una nota", 400);
        int st = op.equals("OperazioneApprova") ? 1 : op.equals("OperazioneRifiuta") ? 3
                : op.equals("OperazioneApprovaAnnullamento") ? 2 : 1;
        r.addProperty("stId", st);
        if (!note.isEmpty()) r.getAsJsonArray("rnd").add(note);
        decisions.add(o("path", path, "body", b));
        return envelope(200, o("rid", str(r, "rid"), "stId", st, "st", STATES[st]), null);
    }

    // ---- present / absent ----

    private JsonArray tree(String imp) {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("units").entrySet())
            if (e.getKey().equalsIgnoreCase(imp)) return e.getValue().getAsJsonArray();
        return new JsonArray();
    }

    /** Collects eid -> label of the chosen units and their sub-units (all units when chosen is empty). */
    private static void units(JsonElement nodes, Set<String> chosen, boolean inside, Map<String, String> out) {
        if (nodes == null || !nodes.isJsonArray()) return;
        for (JsonElement e : nodes.getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            boolean in = inside || chosen.isEmpty() || chosen.contains(str(u, "eid"));
            if (in) out.put(str(u, "eid"), str(u, "ed"));
            units(u.get("alb"), chosen, in, out);
        }
    }

    private Reply present(String imp, JsonObject b) {
        Matcher m = Pattern.compile("(\\d+)-(\\d+)-(\\d+)T(\\d+):(\\d+)").matcher(str(b, "dt") == null ? "" : str(b, "dt"));
        if (!m.find()) return envelope(400, o("sog", new JsonArray()), "Data non valida");
        long day = Long.parseLong(m.group(1)) * 10000 + Integer.parseInt(m.group(2)) * 100 + Integer.parseInt(m.group(3));
        int limit = Integer.parseInt(m.group(4)) * 3600 + Integer.parseInt(m.group(5)) * 60 + 59;
        Set<String> chosen = new HashSet<>();
        if (b.has("uo") && b.get("uo").isJsonArray()) for (JsonElement e : b.getAsJsonArray("uo")) chosen.add(e.getAsString());
        Map<String, String> labels = new HashMap<>();
        units(tree(imp), chosen, false, labels);
        JsonArray sog = new JsonArray();
        for (JsonObject x : people()) {
            if (!labels.containsKey(str(x, "uo"))) continue;
            JsonArray stamps = new JsonArray();
            String last = null;
            for (JsonObject c : clockingsOf(x, imp)) {
                if (day(c) != day || secs(c) > limit) continue;
                stamps.add(o("a", dbl(c, "Accuratezza"), "s", secs(c),
                        "m", String.format("%02d:%02d", num(c, "Ora"), num(c, "Minuti")), "tr", false, "sg", stamps.size() + 1,
                        "i", String.valueOf(clockings.indexOf(c) + 1), "v", last = str(c, "Verso"),
                        "lat", dbl(c, "Latitudine"), "lng", dbl(c, "Longitudine")));
            }
            boolean isp = "E".equals(last);
            if ("1".equals(str(b, "md")) && !isp) continue;
            sog.add(o("id", str(x, "p"), "no", str(x, "nome"), "con", str(x, "cognome"), "e", str(x, "m"),
                    "et", labels.get(str(x, "uo")), "pic", null, "isp", isp, "stamps", stamps));
        }
        return envelope(200, o("sog", sog), null);
    }

    // ---- data look-ups ----

    private List<JsonObject> people() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("people")) l.add(e.getAsJsonObject());
        return l;
    }

    /** The caller: s/Soggetto must match; p/Profilo and imp/Impianto/Installazione must match when given (not empty). */
    private JsonObject who(JsonObject b) {
        String s = str(b, "s", "Soggetto"), p = str(b, "p", "Profilo"), imp = str(b, "imp", "Impianto", "Installazione");
        for (JsonObject x : people())
            if (same(str(x, "s"), s) && (p == null || p.isEmpty() || p.equals(str(x, "p"))) && (imp == null || plant(x, imp) != null)) return x;
        return null;
    }

    /** The person whose key equals value (e-mail "m" compared ignoring case and outer spaces). */
    private JsonObject person(String key, String value) {
        for (JsonObject x : people())
            if (key.equals("m") ? value != null && str(x, "m").equalsIgnoreCase(value.trim()) : same(str(x, key), value)) return x;
        return null;
    }

    private JsonObject type(String id) {
        for (JsonElement e : data.getAsJsonArray("requestTypes"))
            if (same(str(e.getAsJsonObject(), "id"), id)) return e.getAsJsonObject();
        return null;
    }

    /** The person's plant code equal (ignoring case) to imp, or null. */
    private static String plant(JsonObject x, String imp) {
        for (JsonElement e : x.getAsJsonArray("imp")) if (e.getAsString().equalsIgnoreCase(imp)) return e.getAsString();
        return null;
    }

    private String plantName(String c) {
        for (JsonElement e : data.getAsJsonArray("plants"))
            if (str(e.getAsJsonObject(), "c").equalsIgnoreCase(c)) return str(e.getAsJsonObject(), "rs");
        return "";
    }

    // ---- small helpers ----

    /** First of the keys holding a non-null, non-empty scalar, as a string; else null. */
    private static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o == null ? null : o.get(k);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) return e.getAsString();
        }
        return null;
    }

    private static boolean same(String a, String b) { return a != null && a.equals(b); }

    private static long parseLong(String v, long dflt) {
        try { return v == null ? dflt : Long.parseLong(v.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    private static JsonObject parse(String s) {
        try {
            JsonElement e = new JsonParser().parse(s.isEmpty() ? "{}" : s);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A JSON object from key/value pairs; values are copied (JsonElement) or converted (null, String, number, boolean). */
    private static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static Reply message(int code, String text) { return new Reply(code, o("Message", text)); }

    private static Reply envelope(int statusCode, JsonElement response, String errorMsg) {
        return envelope(statusCode, response, errorMsg, 200);
    }

    private static Reply envelope(int statusCode, JsonElement response, String errorMsg, int http) {
        return new Reply(http, o("result", o("response", response, "statusCode", statusCode, "errorMsg", errorMsg)));
    }
}
