/*
 * Loads the JSON data file once into a single in-memory JsonObject, then serves local HTTP
 * requests through the synchronized handle, so requests run one at a time against that shared
 * tree. The request path splits into a prefix and an endpoint, and answer picks a handler from
 * them. Each handler decrypts its request fields, looks up the client, user and vehicle records,
 * and builds an encrypted result shaped like the app's parsers, which handle writes out as JSON.
 * Logout and UpdateDeviceTokenV2 change only that in-memory tree, and getDeviceToken reads it
 * back. A non-POST request, any other path shape, or an unknown client or endpoint gets 404 with a
 * failure reply, and a RuntimeException in a handler gets 500.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvora.arrowdev.commonclasses.Encrypted;
import com.pelvora.arrowdev.model.AlertDetailModel;
import com.pelvora.arrowdev.model.CheckAppUpdateModel;
import com.pelvora.arrowdev.model.ClientLoginModel;
import com.pelvora.arrowdev.model.IgnitionDetailsModel;
import com.pelvora.arrowdev.model.IgnitionHistoryDetails;
import com.pelvora.arrowdev.model.UpdateTokenModel;
import com.pelvora.arrowdev.model.UserIdModel;
import com.pelvora.arrowdev.model.UserLoginModel;
import com.pelvora.arrowdev.model.VehicleStatusListModel;
import com.pelvora.arrowdev.parser.BaseParser;
import com.pelvora.arrowdev.parser.CheckUpdatesParser;
import com.pelvora.arrowdev.parser.TmStatusParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import model.AlertsModel;
import model.DynamicModel;
import model.Trips;
import model.TripsHistory;
import model.VehicleStatus;
import parser.AlertParser;
import parser.ClientLoginParser;
import parser.DashBoardDetailParser;
import parser.DynamicListParser;
import parser.TripHistoryParser;
import parser.TripListsParser;
import parser.UserLoginParser;
import parser.VehicleStatusListParser;

/**
 * Stand-in for the fleet-tracking server (the REST API of callalia.MdvrApiService), for runs and
 * tests on this machine. It serves the plain JSON data file stubs/server/tracking-data.json (or
 * the file named by the system property "tracking.server.data" or given to start) on 127.0.0.1,
 * decrypts every request field and encrypts the reply fields with the app's own Encrypted, and
 * replies in the shapes of the app's parser classes. URL layout:
 * POST /auth/URLAuthorization and /auth/CheckAppUpdate (the auth URL, URLs.PRODUCTION_URL);
 * POST /{client}/{Endpoint} for the rest, where /{client}/ is the url URLAuthorization returns.
 * Run it by hand with: java server.TrackingServer [port].
 */
public final class TrackingServer {
    public static final String DATA_PROPERTY = "tracking.server.data";
    public static final String DEFAULT_DATA = "stubs/server/tracking-data.json";
    private static final String NONE = "No Records found";
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    /** Vehicle state in the data, list type the app sends, status text the app reads. */
    private static final String[][] STATES = {{"moving", "m", "Moving"}, {"idle", "i", "Idle"},
            {"stopped", "s", "Stopped"}, {"inactive", "ia", "Inactive"},
            {"outofservice", "io", "Out Of Service"}, {"notpolling", "np", "Not Polling"}};
    private static final String[] TM_STATES = {"queing", "plant", "loading", "onroute", "checkpoint",
            "paused", "onsite", "unloading", "leftsite", "idle", "workshop", "washing", "tminactive", "statena"};

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer http;

    private TrackingServer(int port, String dataFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, JsonObject.class);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static TrackingServer start() {
        return start(0);
    }

    public static TrackingServer start(int port) {
        return start(port, System.getProperty(DATA_PROPERTY, DEFAULT_DATA));
    }

    public static TrackingServer start(int port, String dataFile) {
        try {
            return new TrackingServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The app's first URL (URLs.PRODUCTION_URL): URLAuthorization and CheckAppUpdate. */
    public String getAuthUrl() {
        return getBaseUrl() + "auth/";
    }

    /** The push token UpdateDeviceTokenV2 last kept for that user ("" when none). */
    public synchronized String getDeviceToken(String userid) {
        for (JsonObject c : list(data, "clients")) {
            JsonObject user = find(list(c, "users"), "userid", userid);
            if (user != null) return s(user, "deviceToken");
        }
        return "";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        TrackingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Tracking-server stand-in, auth URL: " + server.getAuthUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object reply;
        try {
            String[] path = ex.getRequestURI().getPath().split("/");
            String body = read(ex.getRequestBody()).trim();
            reply = "POST".equals(ex.getRequestMethod()) && path.length == 3
                    ? answer(path[1], path[2], body.isEmpty() ? "{}" : body) : null;
            if (reply == null) {
                code = 404;
                reply = base("failure", "Unknown endpoint");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            reply = base("failure", "Server error");
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(String prefix, String endpoint, String body) {
        if (prefix.equals("auth")) {
            if (endpoint.equals("URLAuthorization")) return authorize(gson.fromJson(body, ClientLoginModel.class));
            if (endpoint.equals("CheckAppUpdate")) return checkUpdate(gson.fromJson(body, CheckAppUpdateModel.class));
            return null;
        }
        JsonObject client = client(prefix);
        if (client == null) return null;
        switch (endpoint) {
            case "Login": return login(client, gson.fromJson(body, UserLoginModel.class));
            case "Logout": return logout(client, gson.fromJson(body, UserIdModel.class));
            case "UpdateDeviceTokenV2": return updateToken(client, gson.fromJson(body, UpdateTokenModel.class));
            case "UpdateMobileAppVersion": return base("success", "App version updated");
            case "GetVehicleStats": return stats(client, gson.fromJson(body, UserIdModel.class));
            case "GetVehicleStatus": return liveRows(client, gson.fromJson(body, UserIdModel.class));
            case "GetVehicleStatusList": return statusList(client, gson.fromJson(body, VehicleStatusListModel.class));
            case "GetIgnitionDetails": return trips(client, gson.fromJson(body, IgnitionDetailsModel.class));
            case "GetIgnitionHistoryDetails": return route(client, gson.fromJson(body, IgnitionHistoryDetails.class));
            case "GetAlertStatus": return alerts(client, gson.fromJson(body, UserIdModel.class));
            case "GetAlertDetail": return alertDetail(client, gson.fromJson(body, AlertDetailModel.class));
            case "GetTransitMixerStatus": return mixers(client, gson.fromJson(body, UserIdModel.class));
            default: return null;
        }
    }

    // --- sign-in and account ---

    private ClientLoginParser.Model.Result authorize(ClientLoginModel req) {
        JsonObject c = client(dec(req.getClientName()));
        if (c == null || !s(c, "password").equals(dec(req.getPassword()))) {
            return new ClientLoginParser.Model.Result(enc("failure"), enc("Invalid client name or password"),
                    enc(""), enc("0"), enc("0"), enc("0"), enc("en"), enc("NA"));
        }
        return new ClientLoginParser.Model.Result(enc("success"), enc("Client authorized"),
                enc(getBaseUrl() + s(c, "name") + "/"), enc(s(c, "passwordvalidation")), enc(s(c, "fcmenabled")),
                enc(s(c, "mdvrenabled")), enc(s(c, "languageid")), enc(s(c, "mdvripaddress")));
    }

    private CheckUpdatesParser.Model.Result checkUpdate(CheckAppUpdateModel req) {
        JsonObject app = data.getAsJsonObject("app");
        if (!s(app, "name").equals(dec(req.getAppName())) || !s(app, "platform").equals(dec(req.getAppCategory()))) {
            return new CheckUpdatesParser.Model.Result(enc("failure"), enc("Unknown app"), enc("0"));
        }
        return new CheckUpdatesParser.Model.Result(enc("success"), enc("App is up to date"), enc(s(app, "forceupdate")));
    }

    private UserLoginParser.Model.Result login(JsonObject client, UserLoginModel req) {
        JsonObject u = find(list(client, "users"), "username", dec(req.getUsername()));
        if (u == null || !s(u, "password").equals(dec(req.getPassword()))) {
            return new UserLoginParser.Model.Result(enc("failure"), enc("Invalid username or password"),
                    enc(""), enc("0"), enc(""));
        }
        return new UserLoginParser.Model.Result(enc("success"), enc("Login successful"), enc(s(u, "userid")),
                enc(s(u, "isgroupenable")), enc(s(u, "ctype")));
    }

    private BaseParser.Model.Result logout(JsonObject client, UserIdModel req) {
        JsonObject u = user(client, req.getUserid());
        if (u == null) return base("failure", "Invalid user");
        u.remove("deviceToken");
        return base("success", "Logged out successfully");
    }

    private BaseParser.Model.Result updateToken(JsonObject client, UpdateTokenModel req) {
        JsonObject u = user(client, req.getUserid());
        if (u == null) return base("failure", "Invalid user");
        String token = dec(req.getDeviceToken());
        if (token.isEmpty()) return base("failure", "Device token missing");
        u.addProperty("deviceToken", token);
        return base("success", "Device token updated");
    }

    // --- vehicles ---

    private DashBoardDetailParser.Model.Result stats(JsonObject client, UserIdModel req) {
        JsonObject u = user(client, req.getUserid());
        List<JsonObject> vs = u == null ? new ArrayList<>() : vehicles(client, u);
        int[] n = new int[STATES.length];
        for (JsonObject v : vs) n[stateIndex(v)]++;
        String status = vs.isEmpty() ? "failure" : "success";
        String message = u == null ? "Invalid user" : vs.isEmpty() ? NONE : "Vehicle stats";
        return new DashBoardDetailParser.Model.Result(enc(status), enc(message), enc("" + vs.size()),
                enc("" + n[1]), enc("" + n[2]), enc("" + n[0]), enc("" + n[3]), enc("" + n[4]), enc("" + n[5]),
                enc("" + (n[0] + n[1] + n[2])));
    }

    private DynamicListParser.Model.Result liveRows(JsonObject client, UserIdModel req) {
        JsonObject u = user(client, req.getUserid());
        List<DynamicModel> rows = new ArrayList<>();
        if (u != null) {
            for (JsonObject v : vehicles(client, u)) {
                rows.add(new DynamicModel(enc(statusText(v)), enc(s(v, "gps").equals("1") ? "GpsValid.gif" : "GpsInvalid.gif"),
                        enc(s(v, "vehicleno")), enc(s(v, "vehiclename")), enc(s(v, "mobileno")), enc(s(v, "drivermobileno")),
                        enc(s(u, "username")), enc(s(v, "drivername")), enc(shown(s(v, "tracktime"))),
                        enc(s(v, "currentdistance")), enc(s(v, "previousdistance")), enc(s(v, "location")),
                        enc(s(v, "fuellevel")), enc(s(v, "duration")), enc(s(v, "temperature")), enc(s(v, "speed")),
                        enc(s(v, "acstatus")), enc(s(v, "ignition")), enc(s(v, "lat")), enc(s(v, "lon")),
                        enc(s(v, "idletime")), enc(s(v, "stoptime")), enc(active(v))));
            }
        }
        return new DynamicListParser.Model.Result(enc(rows.isEmpty() ? "failure" : "success"),
                enc(u == null ? "Invalid user" : rows.isEmpty() ? NONE : "Vehicle status"), rows);
    }

    private VehicleStatusListParser.Model.Result statusList(JsonObject client, VehicleStatusListModel req) {
        JsonObject u = user(client, req.getUserid());
        String type = dec(req.getListtype()).toLowerCase();
        List<VehicleStatus> rows = new ArrayList<>();
        boolean known = type.equals("a");
        for (String[] st : STATES) known |= st[1].equals(type);
        if (u == null || !known) {
            return new VehicleStatusListParser.Model.Result(rows, enc("failure"), enc(u == null ? "Invalid user" : "Invalid list type"));
        }
        for (JsonObject v : vehicles(client, u)) {
            if (!type.equals("a") && !STATES[stateIndex(v)][1].equals(type)) continue;
            // username goes plain: PieChartVehicleDetails keeps it as it comes and LocateVehicle shows it.
            rows.add(new VehicleStatus(enc("" + (rows.size() + 1)), enc(shown(s(v, "tracktime"))), enc(s(v, "vehicleno")),
                    enc(s(v, "location")), enc(s(v, "lat")), enc(s(v, "vehiclename")), enc(s(v, "temperature")),
                    enc(s(v, "lon")), s(u, "username"), enc(s(v, "drivername")), enc(s(v, "mobileno")),
                    enc(s(v, "drivermobileno")), enc(statusText(v)), enc(s(v, "acstatus")), enc(s(v, "speed")),
                    enc(s(v, "ignition")), enc(active(v)), enc(s(v, "fuellevel")), enc(s(v, "duration")),
                    enc(s(v, "mdvrunitno"))));
        }
        return new VehicleStatusListParser.Model.Result(rows, enc(rows.isEmpty() ? "failure" : "success"),
                enc(rows.isEmpty() ? NONE : "Vehicle list"));
    }

    private TmStatusParser.Model.Result mixers(JsonObject client, UserIdModel req) {
        JsonObject u = user(client, req.getUserid());
        int[] n = new int[TM_STATES.length];
        int total = 0;
        int notPolling = 0;
        for (JsonObject v : u == null ? new ArrayList<JsonObject>() : vehicles(client, u)) {
            int i = Arrays.asList(TM_STATES).indexOf(s(v, "tmstate"));
            if (i < 0) continue;
            n[i]++;
            total++;
            if (s(v, "state").equals("notpolling")) notPolling++;
        }
        String[] f = new String[TM_STATES.length];
        for (int i = 0; i < f.length; i++) f[i] = enc("" + n[i]);
        return new TmStatusParser.Model.Result(enc(total == 0 ? "failure" : "success"),
                enc(u == null ? "Invalid user" : total == 0 ? NONE : "Transit mixer status"),
                f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13],
                enc("" + total), enc("" + notPolling));
    }

    // --- trips and route points ---

    private TripListsParser.Model.Result trips(JsonObject client, IgnitionDetailsModel req) {
        JsonObject v = vehicle(client, dec(req.getVehicleNo()));
        LocalDateTime before = time(dec(req.getIgnitionDate()));
        List<JsonObject> found = new ArrayList<>();
        if (v != null && before != null) {
            for (JsonObject t : list(v, "trips")) if (time(s(t, "end")).isBefore(before)) found.add(t);
        }
        found.sort(Comparator.comparing((JsonObject t) -> s(t, "end")).reversed());
        List<Trips> rows = new ArrayList<>();
        for (JsonObject t : found.subList(0, Math.min(10, found.size()))) {
            Duration d = Duration.between(time(s(t, "start")), time(s(t, "end")));
            rows.add(new Trips(enc(shown(s(t, "start"))), enc(shown(s(t, "end"))), enc(s(t, "distance")),
                    enc(s(t, "from")), enc(s(t, "to")),
                    enc(String.format("%02d:%02d:%02d", d.toHours(), d.toMinutes() % 60, d.getSeconds() % 60))));
        }
        String message = v == null ? "Unknown vehicle" : before == null ? "Invalid date" : rows.isEmpty() ? NONE : "Trips";
        return new TripListsParser.Model.Result(rows, enc(rows.isEmpty() ? "failure" : "success"), enc(message));
    }

    private TripHistoryParser.Model.Result route(JsonObject client, IgnitionHistoryDetails req) {
        JsonObject v = vehicle(client, dec(req.getVehicleNo()));
        LocalDateTime from = time(dec(req.getIgnitionStartDateTime()));
        LocalDateTime to = time(dec(req.getIgnitionOffDateTime()));
        List<JsonObject> found = new ArrayList<>();
        if (v != null && from != null && to != null) {
            for (JsonObject p : list(v, "route")) {
                LocalDateTime t = time(s(p, "time"));
                if (!t.isBefore(from) && !t.isAfter(to)) found.add(p);
            }
        }
        found.sort(Comparator.comparing((JsonObject p) -> s(p, "time")));
        List<TripsHistory> rows = new ArrayList<>();
        for (JsonObject p : found) {
            rows.add(new TripsHistory(enc(s(p, "lat")), enc(s(p, "lon")), enc(s(p, "speed")),
                    enc(shown(s(p, "time"))), enc(s(p, "direction"))));
        }
        String message = v == null ? "Unknown vehicle" : from == null || to == null ? "Invalid date"
                : rows.isEmpty() ? NONE : "Route points";
        return new TripHistoryParser.Model.Result(rows, enc(rows.isEmpty() ? "failure" : "success"), enc(message));
    }

    // --- alerts ---

    private AlertParser.Model.Result alerts(JsonObject client, UserIdModel req) {
        JsonObject u = user(client, req.getUserid());
        List<JsonObject> found = u == null ? new ArrayList<JsonObject>() : userAlerts(client, u);
        found.sort(Comparator.comparing((JsonObject a) -> s(a, "datetime")).reversed());
        List<AlertsModel> rows = new ArrayList<>();
        for (JsonObject a : found) rows.add(alert(client, u, a));
        return new AlertParser.Model.Result(enc(rows.isEmpty() ? "failure" : "success"),
                enc(u == null ? "Invalid user" : rows.isEmpty() ? NONE : "Alerts"), rows);
    }

    private AlertParser.Model.Result alertDetail(JsonObject client, AlertDetailModel req) {
        JsonObject u = user(client, req.getUserid());
        JsonObject a = u == null ? null : find(userAlerts(client, u), "id", dec(req.getAlertId()));
        if (a == null) {
            return new AlertParser.Model.Result(enc("failure"), enc(u == null ? "Invalid user" : NONE),
                    Collections.<AlertsModel>emptyList());
        }
        return new AlertParser.Model.Result(enc("success"), enc("Alert detail"),
                Collections.singletonList(alert(client, u, a)));
    }

    private AlertsModel alert(JsonObject client, JsonObject u, JsonObject a) {
        JsonObject v = vehicle(client, s(a, "vehicleno"));
        boolean video = s(a, "videopresent").equals("1");
        String unit = s(v, "mdvrunitno");
        return new AlertsModel(enc(s(a, "vehicleno")), enc(s(v, "vehiclename")), enc(s(a, "alerttype")),
                enc(s(u, "username")), enc(s(v, "temperature")), enc(s(v, "mobileno")), enc(s(v, "drivername")),
                enc(s(v, "drivermobileno")), enc(shown(s(a, "datetime"))), enc(s(a, "location")),
                enc(s(a, "speed")), enc(s(a, "lat")), enc(s(a, "lon")), enc(s(a, "alerttypeid")),
                enc(s(a, "duration")), enc(s(a, "videopresent")), enc(unit.isEmpty() ? "NA" : unit),
                enc(video ? s(client, "videobaseurl") + unit + "/" : "NA"), enc(s(v, "acstatus")),
                enc(video ? s(a, "videofiles") : "NA"), enc(s(v, "fuellevel")), enc(active(v)));
    }

    private List<JsonObject> userAlerts(JsonObject client, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list(client, "alerts")) {
            JsonObject v = vehicle(client, s(a, "vehicleno"));
            if (v != null && s(v, "userid").equals(s(u, "userid"))) out.add(a);
        }
        return out;
    }

    // --- data look-ups ---

    private JsonObject client(String name) {
        for (JsonObject c : list(data, "clients")) if (s(c, "name").equalsIgnoreCase(name)) return c;
        return null;
    }

    private static JsonObject user(JsonObject client, String encryptedUserid) {
        return find(list(client, "users"), "userid", dec(encryptedUserid));
    }

    private static JsonObject vehicle(JsonObject client, String vehicleno) {
        return find(list(client, "vehicles"), "vehicleno", vehicleno);
    }

    private static List<JsonObject> vehicles(JsonObject client, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : list(client, "vehicles")) if (s(v, "userid").equals(s(u, "userid"))) out.add(v);
        return out;
    }

    private static int stateIndex(JsonObject v) {
        for (int i = 0; i < STATES.length; i++) if (STATES[i][0].equals(s(v, "state"))) return i;
        throw new IllegalStateException("Unknown state of " + s(v, "vehicleno"));
    }

    /** "Moving - N", "Idle - S", "Stopped - W", "Inactive", "Out Of Service", "Not Polling". */
    private static String statusText(JsonObject v) {
        int i = stateIndex(v);
        return STATES[i][2] + (i < 3 ? " - " + s(v, "direction") : "");
    }

    private static String active(JsonObject v) {
        return stateIndex(v) < 3 ? "1" : "0";
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) {
        for (JsonObject o : items) if (s(o, key).equals(value)) return o;
        return null;
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o != null && o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm"; null when it is neither. */
    private static LocalDateTime time(String text) {
        try {
            return LocalDateTime.parse(text.length() == 16 ? text + ":00" : text, DATA);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String shown(String dataTime) {
        return time(dataTime).format(SHOWN);
    }

    private static BaseParser.Model.Result base(String status, String message) {
        return new BaseParser.Model.Result(enc(status), enc(message));
    }

    private static String enc(String plain) {
        return Encrypted.INSTANCE.encryptData(plain);
    }

    private static String dec(String wire) {
        return wire == null ? "" : Encrypted.INSTANCE.decryptData(wire);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
