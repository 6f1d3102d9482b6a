// Part of the stand-in for the app's backend server (used by the tests and the start command).
// The one process-wide in-memory state, loaded from /stubserver/seed.json, and shared helpers.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.GSON;
import static stubserver.StubServer.fail;

final class Store {
    static final Store INSTANCE = new Store();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Clock clock = Clock.systemDefaultZone();
    private long lastStamp;
    private long nextId;
    long nextSchoolId;

    // users and sessions
    final Map<Long, Model.User> users = new LinkedHashMap<>();
    final Map<String, Long> accounts = new HashMap<>();          // "loginType:tokenId" -> uid
    final Map<String, Long> sessions = new HashMap<>();          // token -> uid
    final Map<Long, Model.UserSetting> settings = new HashMap<>();
    final Map<String, Model.Rel> rels = new HashMap<>();         // "owner:other" -> owner's view
    final Map<Long, Set<Long>> doNotSee = new HashMap<>();       // owner does not see these users' stories
    final Map<Long, Set<Long>> hideFrom = new HashMap<>();       // these users can not see owner's stories
    final Map<Long, double[]> locations = new HashMap<>();       // uid -> {lat, lng, time}
    final Map<Long, String> imTokens = new HashMap<>();
    final Map<String, Long> qrCodes = new HashMap<>();           // code -> uid
    final Map<Long, String> userQr = new HashMap<>();
    final Map<String, Model.Invite> invites = new LinkedHashMap<>(); // upper-case code -> invite
    final List<Model.Introduction> intros = new ArrayList<>();
    final List<Model.AuthApply> auths = new ArrayList<>();
    final List<Model.Message> messages = new ArrayList<>();
    // content
    final Map<Long, Model.Story> stories = new LinkedHashMap<>();
    final Map<Long, Model.Comment> comments = new LinkedHashMap<>();
    final Map<Long, Model.Light> lights = new LinkedHashMap<>();
    final Map<Long, Model.Topic> topics = new LinkedHashMap<>();
    final Map<Long, Model.Article> articles = new LinkedHashMap<>();
    final Map<Long, Model.ArticleComment> articleComments = new LinkedHashMap<>();
    final Set<String> articleLights = new LinkedHashSet<>();     // "uid:rid"
    // places
    final Map<Long, Model.School> schools = new LinkedHashMap<>();
    List<Model.Province> provinces = new ArrayList<>();
    long areasUpdateAt;
    // early sign
    final List<Model.SignRecord> signs = new ArrayList<>();
    final Map<Long, Model.SignCover> covers = new HashMap<>();   // day start -> held cover
    Model.SignCover defaultCover;
    // misc
    JsonObject config;
    final List<Model.AdInfo> ads = new ArrayList<>();
    final Map<Long, Integer> adLoads = new HashMap<>();
    final Map<Long, Integer> adClicks = new HashMap<>();
    final List<Model.Report> reports = new ArrayList<>();
    final List<Model.Feedback> feedbacks = new ArrayList<>();
    final List<Map<String, String>> videoStats = new ArrayList<>();
    long boardId;
    String boardUrl;
    final List<long[]> buildOps = new ArrayList<>();             // {buildingId, uid, time}
    // cloud storage
    final Map<String, Model.CloudToken> cloudTokens = new HashMap<>();
    final Map<String, Model.Blob> blobs = new HashMap<>();       // "bucket/key" -> object
    final Map<String, Model.Multipart> uploads = new HashMap<>();

    private Store() {
        reset();
    }

    synchronized void setClock(Clock c) {
        clock = c;
        lastStamp = 0;
    }

    long now() {
        return clock.millis();
    }

    /** A strictly increasing creation time, so time cursors never skip an item. */
    long stamp() {
        long t = Math.max(now(), lastStamp + 1);
        lastStamp = t;
        return t;
    }

    /** The timestamp sent in an answer; every later stamp() is strictly greater. */
    long served() {
        long t = now();
        lastStamp = Math.max(lastStamp, t);
        return t;
    }

    long id() {
        return nextId++;
    }

    ZoneId zone() {
        return clock.getZone();
    }

    LocalDate date(long ms) {
        return Instant.ofEpochMilli(ms).atZone(zone()).toLocalDate();
    }

    long dayStart(LocalDate d) {
        return d.atStartOfDay(zone()).toInstant().toEpochMilli();
    }

    LocalDate today() {
        return date(now());
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String code(int len) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
        }
        return sb.toString();
    }

    // ---- users ----

    Model.User userByToken(String token) {
        Long uid = token == null ? null : sessions.get(token);
        return uid == null ? null : users.get(uid);
    }

    Model.User needUser(Long id) {
        Model.User u = id == null ? null : users.get(id);
        if (u == null) {
            throw fail(404, "用户不存在");
        }
        return u;
    }

    /** The user as the viewer sees it: with the viewer's remark name and group, and the age. */
    Model.User view(Model.User u, Long viewer) {
        if (u == null) {
            return null;
        }
        Model.User c = u.copy();
        Model.Rel r = viewer == null ? null : rels.get(viewer + ":" + u.id);
        c.remask = r == null ? null : r.remark;
        c.tag = r == null ? null : r.tag;
        if (u.birthday != null) {
            c.age = Math.max(0, Period.between(date(u.birthday), today()).getYears());
        }
        return c;
    }

    Model.User view(Long uid, Long viewer) {
        return uid == null ? null : view(users.get(uid), viewer);
    }

    Model.UserSetting setting(long uid) {
        return settings.computeIfAbsent(uid, k -> {
            Model.UserSetting s = new Model.UserSetting();
            s.id = k;
            s.userId = k;
            s.createAt = s.updateAt = now();
            return s;
        });
    }

    String login(Model.User u) {
        String tok = hex(16);
        sessions.put(tok, u.id);
        return tok;
    }

    // ---- relations ----

    Model.Rel rel(long a, long b) {
        return rels.get(a + ":" + b);
    }

    int status(long a, long b) {
        Model.Rel r = rel(a, b);
        return r == null ? 0 : r.status;
    }

    void setStatus(long a, long b, int status) {
        Model.Rel r = rels.computeIfAbsent(a + ":" + b, k -> new Model.Rel());
        if (r.status != status) {
            r.status = status;
            r.updateAt = stamp();
        }
    }

    void dropRel(long a, long b) {
        rels.remove(a + ":" + b);
    }

    boolean friends(long a, long b) {
        return status(a, b) == 3;
    }

    /** Either side has blacklisted the other. */
    boolean blocked(long a, long b) {
        return status(a, b) == 4 || status(b, a) == 4;
    }

    List<Long> friendIds(long uid) {
        List<Long> out = new ArrayList<>();
        for (Model.User u : users.values()) {
            if (friends(uid, u.id)) {
                out.add(u.id);
            }
        }
        return out;
    }

    Set<Long> set(Map<Long, Set<Long>> m, long uid) {
        return m.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    // ---- stories ----

    /** Whether the viewer may see the story (visibility type, blacklist and story block lists). */
    boolean canSee(long viewer, Model.Story s) {
        long author = s.userId;
        if (author == viewer) {
            return true;
        }
        if (blocked(viewer, author) || set(doNotSee, viewer).contains(author) || set(hideFrom, author).contains(viewer)) {
            return false;
        }
        int t = s.authType == null ? 1 : s.authType;
        switch (t) {
            case 1:
                return true;
            case 2:
                Model.User v = users.get(viewer);
                return friends(viewer, author) || (v != null && v.schoolId != null && v.schoolId.equals(s.schoolId));
            case 3:
                return friends(viewer, author);
            default:
                return false;
        }
    }

    Model.Story needStory(Long id, long viewer) {
        Model.Story s = id == null ? null : stories.get(id);
        if (s == null || !canSee(viewer, s)) {
            throw fail(404, "故事不存在或已删除");
        }
        return s;
    }

    // ---- schools ----

    Model.School needSchool(Long id) {
        Model.School s = id == null ? null : schools.get(id);
        if (s == null) {
            throw fail(404, "学校不存在");
        }
        return s;
    }

    /** Copies the school and its place into the user's fields. */
    void applySchool(Model.User u, Model.School s) {
        u.schoolId = s.id;
        u.school = s.schoolName;
        u.schoolType = s.schoolType;
        u.provinceId = s.provinceId;
        u.province = s.provinceName;
        u.cityId = s.cityId;
        u.city = s.cityName;
        u.areaId = s.areaId;
        u.area = s.areaName;
    }

    String placeName(Long provinceId, Long cityId, Long areaId) {
        for (Model.Province p : provinces) {
            if (cityId == null && p.id.equals(provinceId)) {
                return p.name;
            }
            for (Model.City c : p.cityList) {
                if (areaId == null && c.id.equals(cityId)) {
                    return c.name;
                }
                for (Model.District d : c.areaList) {
                    if (d.id.equals(areaId)) {
                        return d.name;
                    }
                }
            }
        }
        return null;
    }

    // ---- seed ----

    synchronized void reset() {
        users.clear();
        accounts.clear();
        sessions.clear();
        settings.clear();
        rels.clear();
        doNotSee.clear();
        hideFrom.clear();
        locations.clear();
        imTokens.clear();
        qrCodes.clear();
        userQr.clear();
        invites.clear();
        intros.clear();
        auths.clear();
        messages.clear();
        stories.clear();
        comments.clear();
        lights.clear();
        topics.clear();
        articles.clear();
        articleComments.clear();
        articleLights.clear();
        schools.clear();
        signs.clear();
        covers.clear();
        ads.clear();
        adLoads.clear();
        adClicks.clear();
        reports.clear();
        feedbacks.clear();
        videoStats.clear();
        buildOps.clear();
        cloudTokens.clear();
        blobs.clear();
        uploads.clear();
        lastStamp = 0;
        nextId = 100000;
        nextSchoolId = 100000000;
        load();
    }

    private <T> List<T> list(JsonObject seed, String name, Type type) {
        JsonElement e = seed.get(name);
        return e == null ? new ArrayList<>() : GSON.fromJson(e, type);
    }

    private void load() {
        JsonObject seed;
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/stubserver/seed.json is not on the class path");
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                seed = new JsonParser().parse(r).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        areasUpdateAt = seed.get("areasUpdateAt").getAsLong();
        provinces = list(seed, "areas", new TypeToken<List<Model.Province>>() { }.getType());
        for (Model.School s : this.<Model.School>list(seed, "schools", new TypeToken<List<Model.School>>() { }.getType())) {
            schools.put(s.id, s);
        }
        for (Model.User u : this.<Model.User>list(seed, "users", new TypeToken<List<Model.User>>() { }.getType())) {
            if (u.schoolId != null && schools.containsKey(u.schoolId)) {
                applySchool(u, schools.get(u.schoolId));
            }
            users.put(u.id, u);
        }
        for (JsonElement a : seed.getAsJsonArray("accounts")) {
            JsonObject o = a.getAsJsonObject();
            accounts.put(o.get("type").getAsInt() + ":" + o.get("tokenId").getAsString(), o.get("uid").getAsLong());
        }
        for (JsonElement a : seed.getAsJsonArray("inviteCodes")) {
            JsonObject o = a.getAsJsonObject();
            Model.Invite inv = new Model.Invite();
            inv.id = id();
            inv.code = o.get("code").getAsString().toUpperCase();
            inv.userId = o.get("userId").getAsLong();
            inv.createAt = users.get(inv.userId).createAt;
            invites.put(inv.code, inv);
        }
        for (Model.Topic t : this.<Model.Topic>list(seed, "topics", new TypeToken<List<Model.Topic>>() { }.getType())) {
            topics.put(t.id, t);
        }
        for (Model.Story s : this.<Model.Story>list(seed, "stories", new TypeToken<List<Model.Story>>() { }.getType())) {
            stories.put(s.id, s);
        }
        for (Model.Article a : this.<Model.Article>list(seed, "articles", new TypeToken<List<Model.Article>>() { }.getType())) {
            articles.put(a.id, a);
        }
        for (Model.ArticleComment c : this.<Model.ArticleComment>list(seed, "articleComments",
                new TypeToken<List<Model.ArticleComment>>() { }.getType())) {
            articleComments.put(c.id, c);
        }
        ads.addAll(this.<Model.AdInfo>list(seed, "ads", new TypeToken<List<Model.AdInfo>>() { }.getType()));
        config = seed.getAsJsonObject("config");
        JsonObject board = seed.getAsJsonObject("pixelBoard");
        boardId = board.get("id").getAsLong();
        boardUrl = board.get("url").getAsString();
        defaultCover = GSON.fromJson(seed.get("signCover"), Model.SignCover.class);
    }
}
