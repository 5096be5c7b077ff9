/*
 * Stand-in for the app's server, which is its maker's and can't be had here: a small working
 * replacement that answers the commands of shared/api.md (POST <base>api?cmd=NAME, form
 * parameters, the isSuccess/payload or isSuccess/errorCode/errorMsg envelope) from the state it
 * holds, loaded at start from stubs/server/seed.json. It also serves a small file as the app update.
 * Run alone: java -cp <classes>:<gson> standin.ApiServer [port] [seed.json]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers form-encoded API requests from an in-memory state that Gson loads from a seed JSON file,
 * with the token table always started empty. handleApi merges query and body parameters, runs
 * answer under a lock so commands apply one at a time, and wraps the result or the ApiError code
 * in the success or error envelope. checkConnection, checkAndroidVersion and loginMobile need no
 * token; every other command first maps its token to a user that loginMobile stored, or fails with
 * 101. Bag moves must follow the NEXT table unless isFreeUpdate is set, and setStatus stamps each
 * change in epoch seconds, which changesSince compares against the client's timestamp. stop keeps
 * the state, so a later start goes on from it.
 */
public class ApiServer {

    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    /** The moves a bag may make, by status code. */
    static final Map<Integer, List<Integer>> NEXT = new HashMap<>();
    static {
        NEXT.put(1, Arrays.asList(2, 3));
        NEXT.put(3, Arrays.asList(4));
        NEXT.put(4, Arrays.asList(6, 9, 8, 7));
        NEXT.put(6, Arrays.asList(7));
        NEXT.put(7, Arrays.asList(6));
    }
    static final int SPARE = 2, DISTRIBUTED = 4, BANK = 7;

    public static class User {
        public String email, password, username, eventID, stationID;
        public int userType;
        public boolean blocked, activated;
    }

    public static class Event {
        public String id, eventName, eventDate;
    }

    public static class Station {
        public String id, eventID, stationName;
        public boolean isCount;
        public int numOfPreAssignToStation, totalBankQuota;
        public long excessQuotaTimestamp;
    }

    public static class Group {
        public String id, stationID, groupName;
    }

    public static class Bag {
        public String id, flagBagNum, volunteerName, volunteerPhone, groupID, eventID, stationID, collectedByStationID;
        public int status;
        public long updated;
    }

    /** The whole state; public so that a run can look at it or change it. */
    public static class State {
        public int version;
        public List<User> users = new ArrayList<>();
        public List<Event> events = new ArrayList<>();
        public List<Station> stations = new ArrayList<>();
        public List<Group> groups = new ArrayList<>();
        public List<Bag> bags = new ArrayList<>();
        public Map<String, User> tokens = new HashMap<>();
    }

    /** An answer with an error code. */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public final State state;
    private HttpServer http;
    private int port;

    public ApiServer(String seedPath) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            state = new Gson().fromJson(reader, State.class);
        }
        state.tokens = new HashMap<>();
    }

    /** Starts answering on this machine's loopback; port 0 takes a free one. */
    public void start(int wantedPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        http.createContext("/api", this::handleApi);
        http.createContext("/update.apk", this::handleUpdate);
        http.start();
        port = http.getAddress().getPort();
    }

    /** Stops answering; the state stays, so a later start goes on from it. */
    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 1 ? args[1] : DEFAULT_SEED);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server at " + server.baseUrl());
    }

    private void handleUpdate(HttpExchange exchange) throws IOException {
        byte[] body = ("update of version " + state.version + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        send(exchange, body);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        JsonObject answer = new JsonObject();
        try {
            JsonObject payload;
            synchronized (this) {
                payload = answer(params.getOrDefault("cmd", ""), params);
            }
            answer.addProperty("isSuccess", true);
            answer.add("payload", payload);
        } catch (ApiError e) {
            answer.addProperty("isSuccess", false);
            answer.addProperty("errorCode", e.code);
            answer.addProperty("errorMsg", e.getMessage());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    JsonObject answer(String cmd, Map<String, String> p) throws ApiError {
        switch (cmd) {
            case "checkConnection":
                return new JsonObject();
            case "checkAndroidVersion":
                JsonObject version = new JsonObject();
                version.addProperty("version", state.version);
                version.addProperty("updateurl", baseUrl() + "update.apk");
                return version;
            case "loginMobile":
                return login(p.get("email"), p.get("password"));
            default:
                break;
        }
        User user = state.tokens.get(p.get("token"));
        if (user == null) {
            throw new ApiError(101, "token expired");
        }
        switch (cmd) {
            case "logoutMobile":
                state.tokens.remove(p.get("token"));
                return new JsonObject();
            case "getStationList":
                JsonObject stations = new JsonObject();
                stations.add("stations", stationList(p.get("eventID")));
                return stations;
            case "getStationDetail":
                JsonObject detail = new JsonObject();
                detail.add("station", stationJson(station(p.get("stationID"))));
                return detail;
            case "getGroupList":
                return groupList(station(p.get("stationID")));
            case "getFlagBagList":
                return flagBagList(station(p.get("stationID")));
            case "getFlagBagStatus":
                return flagBagStatus(station(p.get("stationID")), p.get("flagBagID"));
            case "updateSignleFlagBag": {
                Station station = station(p.get("stationID"));
                moveBag(station, p.get("flagBagID"), parseInt(p.get("status")), Boolean.parseBoolean(p.get("isFreeUpdate")));
                return changesSince(station, parseLong(p.get("timestamp")));
            }
            case "checkOutSpareFlagBag":
                checkOutSpare(station(p.get("stationID")), p.get("flagBagID"), p.get("name"), p.get("phone"));
                return new JsonObject();
            case "updateGroupFlagBag":
                moveGroup(station(p.get("stationID")), p.get("flagBagID"), parseInt(p.get("status")));
                return new JsonObject();
            case "updateOfflineData": {
                Station station = station(p.get("stationID"));
                applyOfflineData(station, p.get("data"));
                return changesSince(station, parseLong(p.get("timestamp")));
            }
            case "getBankQuota": {
                Station station = station(p.get("stationID"));
                JsonObject quota = new JsonObject();
                quota.addProperty("remainedBankQuota", station.totalBankQuota - bankCount(station));
                quota.addProperty("excessQuotaTimestamp", station.excessQuotaTimestamp);
                return quota;
            }
            default:
                throw new ApiError(100, "command not found");
        }
    }

    private JsonObject login(String email, String password) throws ApiError {
        User user = null;
        for (User u : state.users) {
            if (u.email.equalsIgnoreCase(String.valueOf(email))) {
                user = u;
            }
        }
        if (user == null) {
            throw new ApiError(202, "user not found");
        } else if (!user.password.equalsIgnoreCase(String.valueOf(password))) {
            throw new ApiError(201, "password incorrect");
        } else if (user.blocked) {
            throw new ApiError(206, "user blocked");
        } else if (!user.activated) {
            throw new ApiError(209, "user not activated");
        }
        String token = UUID.randomUUID().toString();
        state.tokens.put(token, user);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("userType", user.userType);
        o.addProperty("username", user.username);
        o.addProperty("actionCode", user.userType);
        o.addProperty("msg", "login success");
        if (user.userType == 1) {
            JsonArray events = new JsonArray();
            for (Event e : state.events) {
                JsonObject event = new JsonObject();
                event.addProperty("id", e.id);
                event.addProperty("eventName", e.eventName);
                event.addProperty("numOfStation", stationList(e.id).size());
                event.addProperty("eventDate", e.eventDate);
                events.add(event);
            }
            o.add("eventList", events);
        } else if (user.userType == 2) {
            o.add("stationList", stationList(user.eventID));
        } else {
            o.addProperty("stationID", user.stationID);
        }
        return o;
    }

    private Event event(String id) {
        for (Event e : state.events) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    private Station station(String id) throws ApiError {
        for (Station s : state.stations) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        throw new ApiError(801, "station not found");
    }

    private Group group(String id) {
        for (Group g : state.groups) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** A bag of the station's event, or 573. */
    private Bag bagOfEvent(Station station, String id) throws ApiError {
        for (Bag b : state.bags) {
            if (b.id.equals(id) && b.eventID.equals(station.eventID)) {
                return b;
            }
        }
        throw new ApiError(573, "flag bag not in this event");
    }

    /** A bag of the station's own, or 573 / 567. */
    private Bag bagOfStation(Station station, String id) throws ApiError {
        Bag bag = bagOfEvent(station, id);
        if (!station.id.equals(bag.stationID)) {
            throw new ApiError(567, "flag bag of another station");
        }
        return bag;
    }

    private JsonArray stationList(String eventID) {
        JsonArray list = new JsonArray();
        for (Station s : state.stations) {
            if (s.eventID.equals(eventID)) {
                list.add(stationJson(s));
            }
        }
        return list;
    }

    private JsonObject stationJson(Station s) {
        Event e = event(s.eventID);
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("eventName", e.eventName);
        o.addProperty("stationName", s.stationName);
        o.addProperty("eventDate", e.eventDate);
        return o;
    }

    private JsonObject groupList(Station station) {
        JsonArray groups = new JsonArray();
        for (Group g : state.groups) {
            if (g.stationID.equals(station.id)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", g.id);
                o.addProperty("groupName", g.groupName);
                o.addProperty("numOfFlagBag", membersOf(g.id).size());
                groups.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("groups", groups);
        return o;
    }

    private List<Bag> membersOf(String groupID) {
        List<Bag> members = new ArrayList<>();
        for (Bag b : state.bags) {
            if (groupID.equals(b.groupID)) {
                members.add(b);
            }
        }
        return members;
    }

    /** The station's own bags and those it collected for another station. */
    private boolean isListed(Station station, Bag b) {
        return station.id.equals(b.stationID) || station.id.equals(b.collectedByStationID);
    }

    private JsonObject bagJson(Station station, Bag b) {
        Group g = b.groupID == null ? null : group(b.groupID);
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("flagBagNum", b.flagBagNum);
        o.addProperty("volunteerName", b.volunteerName);
        o.addProperty("groupID", b.groupID);
        o.addProperty("groupName", g == null ? null : g.groupName);
        o.addProperty("status", b.status);
        o.addProperty("isCollectByOtherStation", station.id.equals(b.stationID)
                && b.collectedByStationID != null && !station.id.equals(b.collectedByStationID));
        o.addProperty("isCollectForOtherStation", !station.id.equals(b.stationID) && station.id.equals(b.collectedByStationID));
        o.addProperty("volunteerPhone", b.volunteerPhone);
        return o;
    }

    private JsonObject timestamps(Station station) {
        JsonObject o = new JsonObject();
        long now = now();
        o.addProperty("currentTimestamp", now);
        // the answer holds every change up to now
        o.addProperty("lastUpdatedTimestamp", now);
        o.addProperty("excessQuotaTimestamp", station.excessQuotaTimestamp);
        return o;
    }

    private JsonObject flagBagList(Station station) {
        JsonObject o = timestamps(station);
        JsonArray bags = new JsonArray();
        for (Bag b : state.bags) {
            if (isListed(station, b)) {
                bags.add(bagJson(station, b));
            }
        }
        o.addProperty("isCount", station.isCount);
        o.addProperty("numOfPreAssignToStation", station.numOfPreAssignToStation);
        o.addProperty("totalBankQuota", station.totalBankQuota);
        o.add("flagbags", bags);
        return o;
    }

    /** The station's bags changed at or after the client's timestamp. */
    private JsonObject changesSince(Station station, long timestamp) {
        JsonArray update = new JsonArray();
        for (Bag b : state.bags) {
            if (isListed(station, b) && b.updated >= timestamp) {
                update.add(bagJson(station, b));
            }
        }
        JsonObject changes = new JsonObject();
        changes.add("add", new JsonArray());
        changes.add("update", update);
        changes.add("delete", new JsonArray());
        JsonObject o = timestamps(station);
        o.add("updatedFlagbags", changes);
        return o;
    }

    private JsonObject flagBagStatus(Station station, String flagBagID) throws ApiError {
        Bag bag = bagOfEvent(station, flagBagID);
        if (bag.status == 1) {
            throw new ApiError(578, "flag bag not assigned to a station");
        }
        JsonObject o = new JsonObject();
        o.addProperty("currentStatus", bag.status);
        JsonArray coming = new JsonArray();
        for (int next : next(bag.status)) {
            coming.add(next);
        }
        o.add("comingStatus", coming);
        o.addProperty("flagBagNum", bag.flagBagNum);
        o.addProperty("volunteerName", bag.volunteerName);
        return o;
    }

    /** The statuses a bag in this status may move to. */
    private static List<Integer> next(int status) {
        return NEXT.getOrDefault(status, new ArrayList<>());
    }

    private void setStatus(Station station, Bag bag, int status) {
        bag.status = status;
        bag.updated = now();
        if (station.excessQuotaTimestamp == 0 && bankCount(station) > station.totalBankQuota) {
            station.excessQuotaTimestamp = now();
        }
    }

    private void moveBag(Station station, String flagBagID, int status, boolean isFreeUpdate) throws ApiError {
        Bag bag = bagOfStation(station, flagBagID);
        if (!isFreeUpdate && !next(bag.status).contains(status)) {
            throw new ApiError(578, "flag bag in a wrong status");
        }
        setStatus(station, bag, status);
    }

    private void checkOutSpare(Station station, String flagBagID, String name, String phone) throws ApiError {
        Bag bag = bagOfStation(station, flagBagID);
        if (bag.status != SPARE) {
            throw new ApiError(578, "flag bag is not a spare one");
        }
        bag.volunteerName = name;
        bag.volunteerPhone = phone;
        setStatus(station, bag, DISTRIBUTED);
    }

    private void moveGroup(Station station, String flagBagID, int status) throws ApiError {
        Bag bag = bagOfStation(station, flagBagID);
        if (bag.groupID == null) {
            throw new ApiError(578, "flag bag has no group");
        }
        List<Bag> members = membersOf(bag.groupID);
        Set<Integer> statuses = new LinkedHashSet<>();
        for (Bag b : members) {
            statuses.add(b.status);
        }
        if (statuses.size() > 1) {
            throw new ApiError(565, "the group's bags are not all in one status");
        }
        if (!next(bag.status).contains(status)) {
            throw new ApiError(563, "not a next status of the group");
        }
        for (Bag b : members) {
            setStatus(station, b, status);
        }
    }

    /** Applies each queued change as its own command would; a change the rules refuse is left out. */
    private void applyOfflineData(Station station, String data) {
        for (JsonElement element : JsonParser.parseString(data).getAsJsonArray()) {
            JsonObject change = element.getAsJsonObject();
            String flagBagID = change.get("flagBagID").getAsString();
            try {
                if ("2".equals(change.get("updateType").getAsString())) {
                    checkOutSpare(station, flagBagID, change.get("name").getAsString(), change.get("phone").getAsString());
                } else if ("2".equals(change.get("dataType").getAsString())) {
                    moveGroup(station, flagBagID, change.get("status").getAsInt());
                } else {
                    moveBag(station, flagBagID, change.get("status").getAsInt(), change.get("isFreeUpdate").getAsBoolean());
                }
            } catch (ApiError e) {
                System.err.println("offline change of " + flagBagID + " refused: " + e.code);
            }
        }
    }

    private int bankCount(Station station) {
        int count = 0;
        for (Bag b : state.bags) {
            if (station.id.equals(b.stationID) && b.status == BANK) {
                count++;
            }
        }
        return count;
    }

    private static int parseInt(String s) throws ApiError {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new ApiError(103, "missing parameters");
        }
    }

    private static long parseLong(String s) throws ApiError {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new ApiError(103, "missing parameters");
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
