package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in server's data and rules. Tables are JSON objects keyed like the app's entity fields;
 * keys starting with "_" are links between tables (ids) and never leave the server.
 */
final class Store {
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final List<String> KINDS = Arrays.asList("reservation", "medicineRequest", "nurseRequest", "hospitalRequest", "labRequest");
    private static final String[] ROLES = {"doctor", "hospital", "lab"};
    private static final Map<String, String> LABEL = new HashMap<>();
    private static final int WEEKS = 4, SLOT_MINUTES = 30;
    private static final long TOKEN_LIFE = 3600_000L;

    static {
        LABEL.put("reservation", "حجز كشف");
        LABEL.put("medicineRequest", "طلب دواء");
        LABEL.put("nurseRequest", "طلب تمريض منزلي");
        LABEL.put("hospitalRequest", "طلب مستشفى");
        LABEL.put("labRequest", "طلب معمل");
    }

    private final Path seed;
    private final Map<String, JsonArray> t = new HashMap<>();
    private final Map<String, long[]> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private JsonObject version;

    Store(Path seed) {
        this.seed = seed;
        reset();
    }

    void reset() {
        JsonObject s;
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            s = conv(new Gson().fromJson(r, JsonElement.class)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        t.clear();
        tokens.clear();
        uploads.clear();
        for (Map.Entry<String, JsonElement> e : s.entrySet())
            if (e.getValue().isJsonArray()) t.put(e.getKey(), e.getValue().getAsJsonArray());
        version = s.getAsJsonObject("appVersion");
        for (String k : KINDS) t.put(k, new JsonArray());
        t.put("notification", new JsonArray());
    }

    /** Seed strings "yyyy-MM-dd" and "HH:mm" become epoch milliseconds (local time). */
    private static JsonElement conv(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), conv(x.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(conv(x));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            try {
                if (s.matches("\\d{4}-\\d{2}-\\d{2}")) return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime());
                if (s.matches("\\d{2}:\\d{2}")) return new JsonPrimitive(new SimpleDateFormat("HH:mm").parse(s).getTime());
            } catch (ParseException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return e;
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> all(String table) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : t.get(table)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject find(String table, Integer id) {
        if (id != null)
            for (JsonObject o : all(table)) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    private JsonObject need(String table, Integer id) {
        JsonObject o = find(table, id);
        if (o == null) throw new Fail(404, "غير موجود");
        return o;
    }

    private int nextId(String table) {
        int max = 0;
        for (JsonObject o : all(table)) max = Math.max(max, o.get("id").getAsInt());
        return max + 1;
    }

    private static Integer ref(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : null;
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static double num(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
    }

    private static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    private static boolean same(JsonObject o, String k, JsonElement v) {
        return has(o, k) && o.get(k).equals(v);
    }

    private static Integer intP(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? null : Integer.valueOf(v.trim());
    }

    private static Long longP(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? null : Long.valueOf(v.trim());
    }

    private static Double doubleP(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.isEmpty() ? null : Double.valueOf(v.trim());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static Calendar cal(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
    }

    private static int minuteOfDay(long ms) {
        Calendar c = cal(ms);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** The day of {@code day} at the time of day {@code minute}. */
    private static long at(long day, int minute) {
        Calendar c = cal(day);
        c.set(Calendar.HOUR_OF_DAY, minute / 60);
        c.set(Calendar.MINUTE, minute % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A copy without the internal "_" links. */
    private static JsonObject out(JsonObject o) {
        if (o == null) return null;
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy());
        return c;
    }

    static JsonObject response(JsonElement body, String message) {
        JsonObject r = new JsonObject();
        r.add("body", body);
        r.addProperty("message", message);
        return r;
    }

    String upload(StubServer.Part part) {
        String name = part.filename == null ? "" : part.filename;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        String path = "uploads/" + (uploads.size() + 1) + ext;
        uploads.put(path, part.data);
        return "/" + path;
    }

    byte[] media(String name) throws IOException {
        if (uploads.containsKey(name)) return uploads.get(name);
        Path f = seed.resolveSibling("media").resolve(name);
        return name.matches("[A-Za-z0-9_.-]+") && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    // ---------------------------------------------------------------- views

    JsonObject user(JsonObject u, boolean withPassword) {
        JsonObject o = out(u);
        if (o == null) return null;
        if (!withPassword) o.remove("password");
        for (String role : ROLES) {
            Integer id = ref(u, "_" + role);
            if (id != null) o.add(role, role.equals("doctor") ? doctor(find("doctor", id), true) : out(find(role, id)));
        }
        return o;
    }

    private JsonObject doctor(JsonObject d, boolean withClinics) {
        JsonObject o = out(d);
        o.add("department", out(find("department", ref(d, "_department"))));
        if (withClinics) {
            JsonArray a = new JsonArray();
            for (JsonObject c : all("clinic")) if (same(c, "_doctor", d.get("id"))) a.add(clinic(c, false));
            o.add("clinics", a);
        }
        return o;
    }

    private JsonObject clinic(JsonObject c, boolean withDoctor) {
        JsonObject o = out(c);
        if (withDoctor) o.add("doctor", doctor(find("doctor", ref(c, "_doctor")), false));
        return o;
    }

    /** The appointment with this id and the clinic holding it. */
    private JsonObject[] appointment(Integer id) {
        for (JsonObject c : all("clinic"))
            for (JsonElement a : c.getAsJsonArray("appointments"))
                if (id != null && a.getAsJsonObject().get("id").getAsInt() == id) return new JsonObject[]{a.getAsJsonObject(), c};
        throw new Fail(404, "الموعد غير موجود");
    }

    private JsonObject request(String kind, JsonObject r) {
        JsonObject o = out(r);
        o.add("user", user(find("user", ref(r, "_user")), false));
        switch (kind) {
            case "reservation":
                JsonObject[] ac = appointment(ref(r, "_appointment"));
                JsonObject a = out(ac[0]);
                a.add("clinic", clinic(ac[1], true));
                o.add("appointment", a);
                break;
            case "hospitalRequest":
                o.add("hospital", out(find("hospital", ref(r, "_hospital"))));
                break;
            case "labRequest":
                o.add("lab", out(find("lab", ref(r, "_lab"))));
                break;
            case "medicineRequest":
                if ("accepted".equals(str(r, "status"))) o.add("pharmacyUser", user(find("user", ref(r, "_responder")), false));
                break;
            case "nurseRequest":
                if ("accepted".equals(str(r, "status"))) o.add("nurseUser", user(find("user", ref(r, "_responder")), false));
                break;
        }
        return o;
    }

    private static String status(String kind) {
        return kind.equals("reservation") ? "stauts" : "status";
    }

    private JsonObject news(JsonObject n) {
        JsonObject o = out(n);
        o.remove("id");
        o.add("user", user(find("user", ref(n, "_user")), false));
        return o;
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject byLogin(String username, String password) {
        for (JsonObject u : all("user"))
            if (username != null && username.equals(str(u, "username")) && password != null && password.equals(str(u, "password")))
                return u;
        throw new Fail(401, "اسم المستخدم او كلمة المرور غير صحيحة");
    }

    JsonObject token(String username, String password) {
        JsonObject u = byLogin(username, password);
        String token = UUID.randomUUID().toString();
        long expiration = now() + TOKEN_LIFE;
        tokens.put(token, new long[]{u.get("id").getAsInt(), expiration});
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("expiration", expiration);
        return o;
    }

    /** The account of a token, or null for an unknown or expired one. */
    JsonObject caller(String token) {
        long[] v = token == null ? null : tokens.get(token);
        return v == null || v[1] < now() ? null : find("user", (int) v[0]);
    }

    JsonObject login(JsonObject body) {
        return user(byLogin(str(body, "username"), str(body, "password")), true);
    }

    JsonObject getUser(JsonObject me, int id) {
        return user(need("user", id), me.get("id").getAsInt() == id);
    }

    private boolean taken(String username, JsonObject except) {
        for (JsonObject u : all("user"))
            if (u != except && username != null && username.equalsIgnoreCase(str(u, "username"))) return true;
        return false;
    }

    JsonObject saveUser(JsonObject body) {
        if (taken(str(body, "username"), null)) return response(null, "اسم المستخدم موجود بالفعل");
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId("user"));
        for (String k : new String[]{"username", "password", "name", "phone", "birthday", "location"})
            if (has(body, k)) u.add(k, body.get(k).deepCopy());
        u.add("userRoles", new Gson().fromJson("[{\"role\":{\"name\":\"END_USER\"}}]", JsonArray.class));
        t.get("user").add(u);
        return response(user(u, true), null);
    }

    JsonObject updateProfile(JsonObject me, Map<String, String> p, List<StubServer.Part> files) {
        if (p.containsKey("username") && taken(p.get("username"), me)) return response(null, "اسم المستخدم موجود بالفعل");
        if (p.containsKey("password") && !p.get("password").equals(str(me, "password")) && !str(me, "password").equals(p.get("oldPassword")))
            return response(null, "كلمة المرور القديمة غير صحيحة");
        for (String k : new String[]{"name", "phone", "username", "password"})
            if (p.containsKey(k)) me.addProperty(k, p.get(k));
        if (p.containsKey("birthday")) me.addProperty("birthday", longP(p, "birthday"));
        String[][] loc = {{"langtude", "langtude"}, {"latitude", "latitude"}, {"government", "governate"},
                {"address", "adress"}, {"addressDetail", "addressDetail"}};
        for (String[] k : loc)
            if (p.containsKey(k[0])) {
                if (!has(me, "location")) me.add("location", new JsonObject());
                JsonObject l = me.getAsJsonObject("location");
                if (k[0].equals("langtude") || k[0].equals("latitude")) l.addProperty(k[1], doubleP(p, k[0]));
                else l.addProperty(k[1], p.get(k[0]));
            }
        if (!files.isEmpty()) me.addProperty("imageUrl", upload(files.get(0)));
        return response(user(me, true), null);
    }

    // ---------------------------------------------------------------- catalogue

    JsonArray list(String table) {
        JsonArray a = new JsonArray();
        for (JsonObject o : all(table)) a.add(out(o));
        return a;
    }

    JsonObject doctor(int id) {
        return doctor(need("doctor", id), true);
    }

    JsonObject clinic(int id) {
        return clinic(need("clinic", id), true);
    }

    JsonObject place(String table, int id) {
        return out(need(table, id));
    }

    private Set<String> governorates(String table, JsonObject o) {
        Set<String> s = new LinkedHashSet<>();
        if (has(o, "location") && has(o.getAsJsonObject("location"), "governate"))
            s.add(str(o.getAsJsonObject("location"), "governate"));
        if (table.equals("doctor"))
            for (JsonObject c : all("clinic"))
                if (same(c, "_doctor", o.get("id"))) s.addAll(governorates("clinic", c));
        return s;
    }

    JsonArray governorates(String table) {
        Set<String> s = new LinkedHashSet<>();
        for (JsonObject o : all(table)) s.addAll(governorates(table, o));
        JsonArray a = new JsonArray();
        for (String g : s) a.add(g);
        return a;
    }

    /** Doctors, hospitals or labs matching each filter that is given. */
    JsonArray search(String table, String name, String government, Integer departmentId, Boolean xRayCenter) {
        JsonArray a = new JsonArray();
        for (JsonObject o : all(table)) {
            if (!blank(name) && !str(o, "name").toLowerCase().contains(name.trim().toLowerCase())) continue;
            if (!blank(government) && !governorates(table, o).contains(government.trim())) continue;
            if (departmentId != null && departmentId > 0 && !Integer.valueOf(departmentId).equals(ref(o, "_department"))) continue;
            if (xRayCenter != null && xRayCenter != (has(o, "_xRayCenter") && o.get("_xRayCenter").getAsBoolean())) continue;
            a.add(table.equals("doctor") ? doctor(o, true) : out(o));
        }
        return a;
    }

    JsonObject appVersion() {
        JsonObject v = version.deepCopy();
        v.addProperty("code", Integer.getInteger("stub.versionCode", v.get("code").getAsInt()));
        String must = System.getProperty("stub.mustUpdate");
        if (must != null) v.addProperty("mustUpdate", Boolean.parseBoolean(must));
        return v;
    }

    // ---------------------------------------------------------------- appointments

    private boolean slotTaken(int appointmentId, long when) {
        for (JsonObject r : all("reservation"))
            if (ref(r, "_appointment") == appointmentId && r.get("_at").getAsLong() == when && !"rejected".equals(str(r, status("reservation"))))
                return true;
        return false;
    }

    /** The coming dates of each weekly appointment of the clinic, with their time slots. */
    JsonArray appointments(int clinicId) {
        JsonObject c = need("clinic", clinicId);
        JsonArray dates = new JsonArray();
        long day = at(now(), 0);
        for (int i = 0; i < WEEKS * 7; i++, day = at(day + 36 * 3600_000L, 0))
            for (JsonElement e : c.getAsJsonArray("appointments")) {
                JsonObject ap = e.getAsJsonObject();
                if (cal(day).get(Calendar.DAY_OF_WEEK) != ap.get("day").getAsInt()) continue;
                JsonArray times = new JsonArray();
                for (int m = minuteOfDay(ap.get("openTime").getAsLong()); m < minuteOfDay(ap.get("endTime").getAsLong()); m += SLOT_MINUTES) {
                    long when = at(day, m);
                    JsonObject slot = new JsonObject();
                    slot.addProperty("time", when);
                    slot.addProperty("avaliable", when > now() && !slotTaken(ap.get("id").getAsInt(), when));
                    times.add(slot);
                }
                JsonObject d = new JsonObject();
                d.add("appointment", ap.deepCopy());
                d.addProperty("date", day);
                d.add("appointmentTimes", times);
                dates.add(d);
            }
        return dates;
    }

    // ---------------------------------------------------------------- requests

    /** Whether {@code u} is a provider of the request: its doctor, hospital or lab, or a nurse or pharmacy that may answer it. */
    private boolean provides(JsonObject u, String kind, JsonObject r) {
        switch (kind) {
            case "reservation":
                return same(u, "_doctor", appointment(ref(r, "_appointment"))[1].get("_doctor"));
            case "hospitalRequest":
                return same(u, "_hospital", r.get("_hospital"));
            case "labRequest":
                return same(u, "_lab", r.get("_lab"));
            default:
                return has(u, kind.equals("nurseRequest") ? "nurse" : "pharmacy")
                        && (!has(r, "_responder") || same(r, "_responder", u.get("id")));
        }
    }

    private void notify(JsonObject to, String title, String body, String kind, JsonObject r) {
        JsonObject n = new JsonObject();
        n.addProperty("_user", to.get("id").getAsInt());
        n.addProperty("_kind", kind);
        n.addProperty("_ref", r.get("id").getAsInt());
        n.addProperty("_read", false);
        n.addProperty("title", title);
        n.addProperty("body", body);
        n.addProperty("date", now());
        t.get("notification").add(n);
    }

    JsonObject saveRequest(String kind, JsonObject me, Map<String, String> p, List<StubServer.Part> files) {
        JsonObject owner = me != null ? me : need("user", intP(p, "userId"));
        JsonObject prices = all("prices").isEmpty() ? null : all("prices").get(0);
        long now = now();
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId(kind));
        r.addProperty("_user", owner.get("id").getAsInt());
        r.addProperty("_created", now);
        r.addProperty(status(kind), "requesting");
        for (String k : new String[]{"name", "phone", "note"}) if (p.containsKey(k)) r.addProperty(k, p.get(k));
        if (p.containsKey("age")) r.addProperty("age", intP(p, "age"));
        String provider = null;
        switch (kind) {
            case "reservation": {
                JsonObject[] ac = appointment(intP(p, "appointmentId"));
                JsonObject ap = ac[0], c = ac[1];
                long day = longP(p, "appointmentDate"), time = longP(p, "appointmentTime");
                int minute = minuteOfDay(time);
                if (cal(day).get(Calendar.DAY_OF_WEEK) != ap.get("day").getAsInt()
                        || minute < minuteOfDay(ap.get("openTime").getAsLong()) || minute >= minuteOfDay(ap.get("endTime").getAsLong()))
                    throw new Fail(400, "الموعد خارج مواعيد العيادة");
                long when = at(day, minute);
                if (when <= now) throw new Fail(400, "هذا الموعد قد مضى");
                if (slotTaken(ap.get("id").getAsInt(), when)) throw new Fail(409, "هذا الموعد محجوز بالفعل");
                String type = p.containsKey("type") ? p.get("type") : "normal";
                double clinicPrice = type.equals("normal") ? num(c, "price")
                        : type.equals("follow") && has(c, "follow") && c.get("follow").getAsBoolean() ? num(c, "followPrice")
                        : type.equals("fast") && has(c, "fast") && c.get("fast").getAsBoolean() ? num(c, "fastPrice") : 0;
                double doctorPrice = has(c, "reservationPrice") ? num(c, "reservationPrice") : num(prices, "doctorReservation");
                double sum = clinicPrice + doctorPrice, discount = sum * num(c, "reservationDiscountRatio") / 100;
                r.addProperty("_appointment", ap.get("id").getAsInt());
                r.addProperty("_at", when);
                r.addProperty("appointmentDate", day);
                r.addProperty("appointmentTime", time);
                r.addProperty("type", type);
                r.addProperty("date", now);
                r.addProperty("clinicPrice", clinicPrice);
                r.addProperty("tax", doctorPrice);
                r.addProperty("total", sum - discount);
                break;
            }
            case "hospitalRequest":
            case "labRequest": {
                String table = kind.equals("hospitalRequest") ? "hospital" : "lab";
                JsonObject h = need(table, intP(p, table + "Id"));
                double tax = has(h, "tax") ? num(h, "tax") : num(prices, kind), discount = tax * num(h, "discount") / 100;
                r.addProperty("_" + table, h.get("id").getAsInt());
                r.addProperty("date", now);
                r.addProperty("tax", tax);
                r.addProperty("discount", discount);
                r.addProperty("total", tax - discount);
                break;
            }
            default: {
                JsonObject l = new JsonObject();
                l.addProperty("latitude", doubleP(p, "latitude"));
                l.addProperty("langtude", doubleP(p, "langtude"));
                l.addProperty("adress", p.get("address"));
                l.addProperty("addressDetail", p.get("addressDetail"));
                r.add("location", l);
                r.addProperty("tax", num(prices, kind));
                r.addProperty("total", num(prices, kind));
                if (kind.equals("medicineRequest")) {
                    r.addProperty("date", now);
                    if (!files.isEmpty()) r.addProperty("imageUrl", upload(files.get(0)));
                } else {
                    r.addProperty("nurseGender", p.get("nurseGender"));
                    r.addProperty("_gender", p.get("gender"));
                    r.addProperty("createdDate", now);
                    r.addProperty("date", longP(p, "date"));
                    r.addProperty("time", longP(p, "time"));
                    r.addProperty("_at", at(longP(p, "date"), minuteOfDay(longP(p, "time"))));
                }
            }
        }
        t.get(kind).add(r);
        for (JsonObject u : all("user"))
            if (provides(u, kind, r)) notify(u, LABEL.get(kind) + " جديد", blank(str(r, "name")) ? str(owner, "name") : str(r, "name"), kind, r);
        return request(kind, r);
    }

    JsonObject getRequest(String kind, JsonObject me, int id) {
        JsonObject r = need(kind, id);
        if (!same(r, "_user", me.get("id")) && !provides(me, kind, r)) throw new Fail(403, "غير مسموح");
        return request(kind, r);
    }

    private static final Comparator<JsonObject> NEWEST = Comparator.comparingLong((JsonObject r) -> r.get("_created").getAsLong()).reversed();

    /** The caller's provider view: current = requesting, or accepted and not yet past; history = the rest. */
    JsonArray providerList(String kind, JsonObject me, boolean current) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : all(kind)) {
            if (!provides(me, kind, r)) continue;
            String s = str(r, status(kind));
            boolean open = s.equals("requesting") || s.equals("accepted") && (!has(r, "_at") || r.get("_at").getAsLong() > now());
            if (open == current) l.add(r);
        }
        l.sort(NEWEST);
        JsonArray a = new JsonArray();
        for (JsonObject r : l) a.add(request(kind, r));
        return a;
    }

    JsonObject answer(String kind, JsonObject me, Map<String, String> p) {
        JsonObject r = need(kind, intP(p, kind + "Id"));
        if (!provides(me, kind, r)) throw new Fail(403, "غير مسموح");
        if (!"requesting".equals(str(r, status(kind)))) return response(null, "تم الرد على هذا الطلب من قبل");
        boolean accepted = Boolean.parseBoolean(p.get("accepted"));
        String s = accepted ? "accepted" : "rejected";
        r.addProperty(status(kind), s);
        if (kind.equals("medicineRequest") || kind.equals("nurseRequest")) r.addProperty("_responder", me.get("id").getAsInt());
        notify(find("user", ref(r, "_user")), (accepted ? "تم قبول " : "تم رفض ") + LABEL.get(kind), str(me, "name"), kind, r);
        JsonObject b = new JsonObject();
        b.addProperty("status", s);
        return response(b, null);
    }

    /** The text a user's request list can be searched by: patient, phone, note and provider names. */
    private static String words(String kind, JsonObject v) {
        StringBuilder b = new StringBuilder();
        for (String k : new String[]{"name", "phone", "note"}) b.append(' ').append(str(v, k));
        JsonObject provider = kind.equals("reservation") ? v.getAsJsonObject("appointment").getAsJsonObject("clinic")
                : v.has("hospital") ? v.getAsJsonObject("hospital") : v.has("lab") ? v.getAsJsonObject("lab")
                : v.has("pharmacyUser") ? v.getAsJsonObject("pharmacyUser") : v.has("nurseUser") ? v.getAsJsonObject("nurseUser") : null;
        if (provider != null) {
            b.append(' ').append(str(provider, "name"));
            for (String role : new String[]{"doctor", "pharmacy"})
                if (provider.has(role) && provider.get(role).isJsonObject()) b.append(' ').append(str(provider.getAsJsonObject(role), "name"));
        }
        return b.append(' ').append(LABEL.get(kind)).toString().toLowerCase();
    }

    JsonArray userRequests(JsonObject me, String searchKey) {
        List<Map.Entry<String, JsonObject>> l = new ArrayList<>();
        for (String kind : KINDS)
            for (JsonObject r : all(kind))
                if (same(r, "_user", me.get("id"))) l.add(new AbstractMap.SimpleEntry<>(kind, r));
        l.sort((x, y) -> NEWEST.compare(x.getValue(), y.getValue()));
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonObject> x : l) {
            JsonObject v = request(x.getKey(), x.getValue());
            if (!blank(searchKey) && !words(x.getKey(), v).contains(searchKey.trim().toLowerCase())) continue;
            JsonObject w = new JsonObject();
            w.add(x.getKey(), v);
            a.add(w);
        }
        return a;
    }

    // ---------------------------------------------------------------- news and notifications

    JsonObject saveNews(JsonObject me, Map<String, String> p, List<StubServer.Part> files) {
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId("news"));
        n.addProperty("_user", me.get("id").getAsInt());
        n.addProperty("title", p.get("title"));
        n.addProperty("body", p.get("body"));
        n.addProperty("expirationDate", longP(p, "expirationDate"));
        n.addProperty("creationDate", now());
        n.addProperty("accepted", false);
        JsonArray attachments = new JsonArray();
        for (StubServer.Part f : files) {
            JsonObject a = new JsonObject();
            a.addProperty("imageUrl", upload(f));
            attachments.add(a);
        }
        n.add("attachments", attachments);
        t.get("news").add(n);
        return news(n);
    }

    /** The caller's own news, or (me null) the accepted ones not yet expired; newest first. */
    JsonArray newsList(JsonObject me) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject n : all("news"))
            if (me != null ? same(n, "_user", me.get("id"))
                    : n.get("accepted").getAsBoolean() && (!has(n, "expirationDate") || n.get("expirationDate").getAsLong() > now()))
                l.add(n);
        l.sort(Comparator.comparingLong((JsonObject n) -> n.get("creationDate").getAsLong()).reversed());
        JsonArray a = new JsonArray();
        for (JsonObject n : l) a.add(news(n));
        return a;
    }

    JsonArray unreadNotifications(JsonObject me) {
        JsonArray a = new JsonArray();
        List<JsonObject> l = all("notification");
        for (int i = l.size() - 1; i >= 0; i--) {
            JsonObject n = l.get(i);
            if (!same(n, "_user", me.get("id")) || n.get("_read").getAsBoolean()) continue;
            n.addProperty("_read", true);
            JsonObject v = out(n);
            String kind = str(n, "_kind");
            v.add(kind, request(kind, need(kind, ref(n, "_ref"))));
            JsonObject un = new JsonObject();
            un.add("notification", v);
            a.add(un);
        }
        return a;
    }
}
