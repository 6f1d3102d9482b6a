// Part of the stand-in for the app's backend server (used by the tests and the start command).
// Articles, schools and the address tree, early sign, config, reports, ads, pixel game, messages,
// stats and cloud upload tokens.
package stubserver;

import com.google.gson.JsonElement;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import static stubserver.StubServer.data;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.page;

/**
 * Binds many paths on StubServer to handlers that read the request, change the shared
 * Store.INSTANCE collections, and either return a data map or throw fail with a code and message.
 * Articles and comments are stored with id-only user placeholders; article() and comment() hand
 * out per-viewer copies with expanded users and lighted flags, so stored records never hold
 * viewer-specific data. Sign ranks, scores and counts are not stored: each call recomputes them
 * from st.signs by way of periodStart, score and ranking. Replies and likes on comments notify
 * their targets through UserRoutes.message, and the cloud token route feeds the Authorization
 * check in Bs2.handle.
 */
final class MiscRoutes {
    /** A sign before this local hour of the server clock is "early" (status 1), later "late" (2). */
    static final int EARLY_BEFORE_HOUR = 8;
    /**
     * The request's messageType is an index into this array, and unread echoes the name, e.g. 2
     * gives "NOTICE"; index 0 ("ALL") applies no type filter.
     */
    private static final String[] MESSAGE_TYPES = {"ALL", "SYSTEM", "NOTICE", "USER", "BUSNIESS", "AUTH"};
    /**
     * Fixed image bytes stored for every pixel export; only the f parameter picks between them.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==");
    private static final Store st = Store.INSTANCE;

    private MiscRoutes() {
    }

    static void register(StubServer s) {
        // articles
        s.route("/article/recommend", true, r -> {
            // Recommended articles come unpaged, newest publishAt first, and only with the
            // statuses sortedArticles keeps.
            List<Model.Article> out = new ArrayList<>();
            for (Model.Article a : sortedArticles()) {
                if (Boolean.TRUE.equals(a.recommend)) {
                    out.add(article(a, r.uid(), false));
                }
            }
            return data("articles", out);
        });
        s.route("/article/list", true, r -> {
            long cursor = r.cursor("timestamp");
            List<Model.Article> found = new ArrayList<>();
            for (Model.Article a : sortedArticles()) {
                // The strict less-than excludes the article at the cursor itself, so passing the
                // last publishAt seen returns the next older page, which is always read as page 1.
                if (a.publishAt < cursor) {
                    found.add(article(a, r.uid(), false));
                }
            }
            return data("articles", page(found, 1, r.size(20)));
        });
        s.route("/article/detail", true, r -> {
            Model.Article a = needArticle(r.lng("id"));
            // The count rises before the copy is made, so the answer already includes this read.
            a.readCount++;
            return data("article", article(a, r.uid(), true));
        });
        s.route("/article/comment/list", true, MiscRoutes::articleComments);
        s.route("/article/comment/reply", true, r -> {
            Model.ArticleComment c = needArticleComment(r.lng("cid"));
            long cursor = r.cursor("timestamp");
            List<Model.ArticleComment> found = new ArrayList<>();
            for (Model.ArticleComment x : replies(c.id)) {
                if (x.createAt < cursor) {
                    // replies() is oldest first; inserting at the front makes the page newest
                    // first.
                    found.add(0, comment(x, r.uid(), false));
                }
            }
            return data("comments", page(found, 1, r.size(20)));
        });
        s.route("/article/comment/add", true, MiscRoutes::articleCommentAdd);
        s.route("/article/light/add", true, r -> articleLight(r, true));
        s.route("/article/light/cancel", true, r -> articleLight(r, false));
        // schools and places
        // search and add serve the register screen too, before the user has an account
        s.route("/school/search", false, MiscRoutes::schoolSearch);
        s.route("/school/nearby", true, r -> {
            double lat = UserRoutes.need(r.dbl("lat"), "lat");
            double lng = UserRoutes.need(r.dbl("lng"), "lng");
            List<Model.School> found = new ArrayList<>();
            for (Model.School sc : st.schools.values()) {
                if (sc.lat != null && sc.lng != null) {
                    found.add(school(sc, null));
                }
            }
            // Schools without coordinates are left out; the rest are ordered nearest first,
            // measured by UserRoutes.distance.
            found.sort(Comparator.comparingDouble(sc -> UserRoutes.distance(lat, lng, sc.lat, sc.lng)));
            return data("items", page(found, r.page(), r.size(20)));
        });
        // places near a point (the schools of the seed, as a map service would list them); pageIndex from 0
        s.route("/lbs/poi/search", true, r -> {
            double lat = UserRoutes.need(r.dbl("lat"), "lat");
            double lng = UserRoutes.need(r.dbl("lng"), "lng");
            // radius defaults to 1000, in the units of UserRoutes.distance, the same value
            // reported as each place's distance.
            int radius = r.integer("radius") == null ? 1000 : r.integer("radius");
            List<Model.School> found = new ArrayList<>();
            for (Model.School sc : st.schools.values()) {
                if (sc.lat != null && sc.lng != null && UserRoutes.distance(lat, lng, sc.lat, sc.lng) <= radius) {
                    found.add(sc);
                }
            }
            found.sort(Comparator.comparingDouble(sc -> UserRoutes.distance(lat, lng, sc.lat, sc.lng)));
            int index = r.integer("pageIndex") == null ? 0 : r.integer("pageIndex");
            int size = r.size(20);
            List<Map<String, Object>> pois = new ArrayList<>();
            // pageIndex counts from 0 but page() from 1, so pageIndex 0 asks for page 1.
            for (Model.School sc : page(found, index + 1, size)) {
                pois.add(data("id", "school-" + sc.id, "name", sc.schoolName, "address", sc.addr, "province", sc.provinceName,
                        "city", sc.cityName, "area", sc.areaName, "latitude", sc.lat, "longitude", sc.lng,
                        "distance", (int) UserRoutes.distance(lat, lng, sc.lat, sc.lng)));
            }
            // pageCount rounds up: 45 places at size 20 give (45 + 19) / 20 = 3.
            return data("pageIndex", index, "pageCount", (found.size() + size - 1) / size, "pois", pois);
        });
        s.route("/school/detail", true, r -> data("school", school(st.needSchool(r.lng("id")), null)));
        s.route("/school/add", false, MiscRoutes::schoolAdd);
        s.route("/common/address", false, r -> {
            Long since = r.lng("lastUpdateAt");
            // The whole province tree is sent only when the client has none or has one older than
            // st.areasUpdateAt; an empty list means nothing changed.
            return data("allCity", since == null || since < st.areasUpdateAt ? st.provinces : new ArrayList<>());
        });
        // config, time, reports, feedback
        s.route("/common/config", false, r -> {
            // Configs are kept under the id as a string.
            JsonElement c = st.config.get(String.valueOf(r.needLong("id")));
            if (c == null) {
                throw fail(404, "配置不存在");
            }
            return data("config", c);
        });
        s.route("/common/time", false, r -> null);
        s.route("/common/report", true, r -> {
            Model.Report rep = new Model.Report();
            rep.id = st.id();
            rep.userId = r.uid();
            rep.type = r.needInt("type");
            rep.rid = r.needLong("rid");
            List<Long> reasons = r.longs("reason");
            // The reason ids are joined with commas, e.g. [1, 3] gives "1,3"; no reasons give
            // null.
            rep.reason = reasons.isEmpty() ? null : String.join(",", reasons.stream().map(String::valueOf).toArray(String[]::new));
            rep.createAt = rep.updateAt = st.now();
            st.reports.add(rep);
            return data("report", rep);
        });
        s.route("/common/feedback", true, r -> {
            Model.Feedback f = new Model.Feedback();
            f.id = st.id();
            f.userId = r.uid();
            f.type = r.integer("type");
            f.content = r.need("content");
            f.imgUrls = r.str("imgUrls");
            f.deviceInfo = r.str("deviceInfo");
            f.createAt = st.now();
            st.feedbacks.add(f);
            return null;
        });
        // early sign
        s.route("/sign/detail", true, MiscRoutes::signDetail);
        s.route("/sign/sign", true, MiscRoutes::sign);
        s.route("/sign/rank", true, r -> {
            int type = rankType(r);
            List<Map<String, Object>> items = new ArrayList<>();
            // Each ranked user comes with a viewer-specific user view, the full sign summary, and
            // this week's and this month's scores.
            for (long uid : page(ranking(type), r.page(), r.size(20))) {
                items.add(data("user", st.view(uid, r.uid()), "signUser", signUser(uid),
                        "weekScore", score(uid, periodStart(2)), "monthScore", score(uid, periodStart(3))));
            }
            return data("items", items);
        });
        s.route("/sign/rank/user", true, r -> {
            // rankType is called only to reject values outside 1-5; the answer does not depend on
            // it.
            rankType(r);
            return data("signUser", signUser(r.lng("uid") == null ? r.uid() : st.needUser(r.lng("uid")).id));
        });
        s.route("/sign/record", true, MiscRoutes::signRecords);
        s.route("/sign/friends", true, r -> {
            List<Long> ids = new ArrayList<>();
            // Friends are listed in today's sign order. Since ranking(1) holds only users who
            // signed today, todayRecord below always finds a record.
            for (long uid : ranking(1)) {
                if (st.friends(r.uid(), uid)) {
                    ids.add(uid);
                }
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (long uid : page(ids, r.page(), r.size(20))) {
                out.add(data("rank", rank(uid, 1), "user", st.view(uid, r.uid()), "signTime", todayRecord(uid).createAt));
            }
            return data("friends", out);
        });
        s.route("/sign/cover/hold", true, MiscRoutes::holdCover);
        // ads
        s.route("/ad/list", false, r -> {
            Integer category = r.integer("category");
            Integer total = r.integer("total");
            List<Model.AdInfo> out = new ArrayList<>();
            for (Model.AdInfo a : st.ads) {
                // A null or 0 category matches all ads; only ads whose start and end times include
                // now are kept, and a positive total caps how many come back, in st.ads order.
                if ((category == null || category == 0 || a.category == category.longValue())
                        && a.startAt <= st.now() && a.endAt >= st.now() && (total == null || total <= 0 || out.size() < total)) {
                    out.add(withHost(a, r.host));
                }
            }
            return data("ads", out);
        });
        s.route("/ad/stat/load", false, r -> {
            // Unknown ids fail with 404 before anything is counted; known ones add one to a per-ad
            // counter.
            st.adLoads.merge(needAd(r.needLong("id")).id, 1, Integer::sum);
            return null;
        });
        s.route("/ad/stat/click", false, r -> {
            st.adClicks.merge(needAd(r.needLong("id")).id, 1, Integer::sum);
            return null;
        });
        // pixel game
        s.route("/pixel/board/default", true, r -> data("id", st.boardId, "url", st.boardUrl));
        // needBuilding admits only the default board's id.
        s.route("/pixel/build/info", true, r -> data("info", buildInfo(needBuilding(r), r.uid())));
        s.route("/pixel/build/image", true, r -> {
            long id = needBuilding(r);
            String f = r.need("f").toLowerCase();
            if (!f.equals("gif") && !f.equals("png")) {
                throw fail(301, "参数错误: f");
            }
            // st.id() makes every key unique; the image is stored in the dankeimage bucket and
            // served through the /bs2dl route, which is Bs2.download.
            String key = "pixel_" + id + "_" + st.id() + "." + f;
            Bs2.put("dankeimage", key, f.equals("gif") ? GIF : PNG);
            return data("url", "http://" + (r.host == null ? "127.0.0.1" : r.host) + "/bs2dl/dankeimage/" + key);
        });
        // messages, stats, IM and cloud tokens
        s.route("/message/unread", true, MiscRoutes::unread);
        s.route("/stats/video/load", true, r -> {
            // Parameters are stored as they are, without checks; both routes append to the same
            // list.
            st.videoStats.add(r.params);
            return null;
        });
        s.route("/stats/video/play", true, r -> {
            st.videoStats.add(r.params);
            return null;
        });
        s.route("/cloud/bs2/token", true, r -> {
            // The token binds a bucket and an optional key. Bs2.handle later accepts it as the
            // Authorization header, and with no key it covers every key in the bucket.
            Model.CloudToken t = new Model.CloudToken();
            t.bucket = r.need("bucket");
            t.key = r.str("key");
            t.uid = r.uid();
            String token = Store.hex(16);
            st.cloudTokens.put(token, t);
            return data("token", token);
        });
    }

    // ---- articles ----

    private static List<Model.Article> sortedArticles() {
        // Articles with a null status or status 1 are listed, newest publishAt first.
        List<Model.Article> out = new ArrayList<>();
        for (Model.Article a : st.articles.values()) {
            if (a.status == null || a.status == 1) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparingLong((Model.Article a) -> a.publishAt).reversed());
        return out;
    }

    private static Model.Article needArticle(Long id) {
        Model.Article a = id == null ? null : st.articles.get(id);
        if (a == null) {
            throw fail(404, "文章不存在");
        }
        return a;
    }

    private static Model.ArticleComment needArticleComment(Long id) {
        Model.ArticleComment c = id == null ? null : st.articleComments.get(id);
        if (c == null) {
            throw fail(305, "评论已删除");
        }
        return c;
    }

    /**
     * Stored comments and articles hold id-only user placeholders; st.view expands them for each
     * viewer at read time.
     */
    private static Long idOf(Model.User stub) {
        return stub == null ? null : stub.id;
    }

    private static Model.User stub(Long uid) {
        if (uid == null) {
            return null;
        }
        Model.User u = new Model.User();
        u.id = uid;
        return u;
    }

    /** Top-level comments of an article, oldest first. */
    private static List<Model.ArticleComment> topComments(long aid) {
        List<Model.ArticleComment> out = new ArrayList<>();
        for (Model.ArticleComment c : st.articleComments.values()) {
            if (c.aid == aid && c.pid == null) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((Model.ArticleComment c) -> c.createAt));
        return out;
    }

    /** Replies of a comment, oldest first. */
    private static List<Model.ArticleComment> replies(long cid) {
        List<Model.ArticleComment> out = new ArrayList<>();
        for (Model.ArticleComment c : st.articleComments.values()) {
            if (c.pid != null && c.pid == cid) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingLong((Model.ArticleComment c) -> c.createAt));
        return out;
    }

    private static Model.ArticleComment comment(Model.ArticleComment c, long viewer, boolean withReplies) {
        // Works on a copy so the viewer's user views and lighted flag never change the stored
        // comment.
        Model.ArticleComment o = c.copy();
        o.user = st.view(idOf(c.user), viewer);
        o.beUser = st.view(idOf(c.beUser), viewer);
        // Likes are kept as "viewerId:targetId" strings, the same form articleLight writes.
        o.lighted = st.articleLights.contains(viewer + ":" + c.id);
        o.comments = null;
        if (withReplies) {
            o.comments = new ArrayList<>();
            // At most the three oldest replies come inline, without their own replies.
            for (Model.ArticleComment x : page(replies(c.id), 1, 3)) {
                o.comments.add(comment(x, viewer, false));
            }
        }
        return o;
    }

    private static Model.Article article(Model.Article a, long viewer, boolean withComments) {
        Model.Article o = a.copy();
        o.user = st.view(idOf(a.user), viewer);
        o.lighted = st.articleLights.contains(viewer + ":" + a.id);
        o.comments = null;
        if (withComments) {
            List<Model.ArticleComment> top = topComments(a.id);
            o.comments = new ArrayList<>();
            // Walks from the newest top comment back and keeps at most three, e.g. with 5 comments
            // indexes 4, 3 and 2, each with up to three replies.
            for (int i = top.size() - 1; i >= 0 && o.comments.size() < 3; i--) {
                o.comments.add(comment(top.get(i), viewer, true));
            }
        }
        return o;
    }

    /**
     * type 1: the hot ones (liked at least once, most liked first, at most 3); type 2: paged by the
     * createAt cursor. Newest first.
     */
    private static Object articleComments(StubServer.Req r) {
        Model.Article a = needArticle(r.lng("aid"));
        Integer type = r.integer("type");
        // Any type other than 2, or no type at all, means the hot list, which ignores the cursor.
        boolean hot = type == null || type != 2;
        long cursor = hot ? Long.MAX_VALUE : r.cursor("timestamp");
        List<Model.ArticleComment> found = new ArrayList<>();
        for (Model.ArticleComment c : topComments(a.id)) {
            if (c.createAt < cursor && (!hot || c.lightCount > 0)) {
                // Inserting at the front gives newest first. List.sort is stable, so hot comments
                // with equal likes stay newest first after the sort below.
                found.add(0, comment(c, r.uid(), true));
            }
        }
        if (hot) {
            found.sort(Comparator.comparingInt((Model.ArticleComment c) -> c.lightCount).reversed());
            // The hot list ignores the size parameter and returns at most 3.
            return data("comments", page(found, 1, 3));
        }
        return data("comments", page(found, 1, r.size(20)));
    }

    private static Object articleCommentAdd(StubServer.Req r) {
        Model.Article a = needArticle(r.lng("aid"));
        String content = r.need("content");
        Model.ArticleComment parent = null;
        if (r.lng("pid") != null) {
            // The parent must belong to the same article.
            parent = needArticleComment(r.lng("pid"));
            if (!parent.aid.equals(a.id)) {
                throw fail(305, "评论已删除");
            }
            // Replies always hang on a top-level comment: replying to reply 11 of comment 10
            // stores pid 10 and raises comment 10's commentCount.
            if (parent.pid != null) {
                parent = st.articleComments.get(parent.pid);
            }
        }
        // An explicit beUid must be an existing user. Otherwise the target is the author of the
        // comment named by pid, which may be a reply rather than the top-level parent.
        Long be = r.lng("beUid");
        if (be != null) {
            st.needUser(be);
        } else if (r.lng("pid") != null) {
            be = idOf(st.articleComments.get(r.lng("pid")).user);
        }
        Model.ArticleComment c = new Model.ArticleComment();
        c.id = st.id();
        c.aid = a.id;
        c.pid = parent == null ? null : parent.id;
        c.user = stub(r.uid());
        c.beUser = stub(be);
        c.content = content;
        c.createAt = st.stamp();
        st.articleComments.put(c.id, c);
        a.commentCount++;
        if (parent != null) {
            parent.commentCount++;
        }
        // Nobody is notified when replying to themselves. Without a pid, the message shows the new
        // comment; with one, it shows the comment replied to.
        if (be != null && be != r.uid()) {
            // The message carries the article with the comment replied to.
            Model.Article o = article(a, be, false);
            o.comments = Collections.singletonList(comment(r.lng("pid") != null ? st.articleComments.get(r.lng("pid")) : c, be, false));
            UserRoutes.message(be, r.uid(), 4, 62, "回复", content,
                    data("uid", r.uid(), "nickName", r.me.nickname, "avatar", r.me.avatar, "object", o), null);
        }
        return data("comment", comment(c, r.uid(), false));
    }

    /** rid names an article comment (what the app sends) or, failing that, an article. */
    private static Object articleLight(StubServer.Req r, boolean on) {
        // Only a missing type or type 2 is accepted.
        Integer type = r.integer("type");
        if (type != null && type != 2) {
            throw fail(301, "参数错误: type");
        }
        long rid = r.needLong("rid");
        // Comment ids are checked first, so an id held by both a comment and an article lights the
        // comment.
        Model.ArticleComment c = st.articleComments.get(rid);
        Model.Article a = c == null ? st.articles.get(rid) : null;
        if (c == null && a == null) {
            throw fail(404, "内容不存在");
        }
        String key = r.uid() + ":" + rid;
        // The set makes likes idempotent: liking twice adds 1 once, and unliking something not
        // liked changes nothing (delta 0).
        int delta = on ? (st.articleLights.add(key) ? 1 : 0) : (st.articleLights.remove(key) ? -1 : 0);
        if (c != null) {
            c.lightCount += delta;
            Long author = idOf(c.user);
            // Only a new like from someone other than the author sends a message.
            if (delta > 0 && author != null && author != r.uid()) {
                Model.Article o = article(st.articles.get(c.aid), author, false);
                o.comments = Collections.singletonList(comment(c, author, false));
                UserRoutes.message(author, r.uid(), 4, 61, "点赞", r.me.nickname + "赞了你的评论",
                        data("uid", r.uid(), "nickName", r.me.nickname, "avatar", r.me.avatar, "object", o), null);
            }
        } else {
            a.lightCount += delta;
        }
        return null;
    }

    // ---- schools ----

    static final int SCHOOL_MIN = 3;

    private static Model.School school(Model.School s, String keyword) {
        Model.School o = s.copy();
        int n = 0;
        // Counts this school's students by scanning every user on each call.
        for (Model.User u : st.users.values()) {
            if (s.id.equals(u.schoolId)) {
                n++;
            }
        }
        o.count = n;
        o.currentNums = (long) n;
        // a school's feed opens once it has SCHOOL_MIN students; below that, minus the number missing
        o.totalNums = (long) n - SCHOOL_MIN;
        // isMatch is 1 only when the keyword equals the school name, ignoring case; a partial
        // match gives 0.
        o.isMatch = keyword != null && !keyword.isEmpty() && keyword.equalsIgnoreCase(s.schoolName) ? 1 : 0;
        return o;
    }

    private static boolean matches(Long want, Long have) {
        // A null or 0 filter matches any place.
        return want == null || want == 0 || want.equals(have);
    }

    private static Object schoolSearch(StubServer.Req r) {
        String kw = r.str("keyword") == null ? "" : r.str("keyword").trim();
        Integer type = r.integer("schoolType");
        List<Model.School> found = new ArrayList<>();
        for (Model.School s : st.schools.values()) {
            // The keyword matches any part of the name, ignoring case.
            if ((kw.isEmpty() || s.schoolName.toLowerCase().contains(kw.toLowerCase()))
                    && (type == null || type == 0 || type.equals(s.schoolType))
                    && matches(r.lng("provinceId"), s.provinceId) && matches(r.lng("cityId"), s.cityId)
                    && matches(r.lng("areaId"), s.areaId)) {
                found.add(school(s, kw));
            }
        }
        // Exact name matches come first; the stable sort keeps the map's order within each group.
        found.sort(Comparator.comparingInt((Model.School s) -> -s.isMatch));
        Model.SchoolPage p = new Model.SchoolPage();
        p.pageIndex = r.page();
        p.pageSize = r.size(20);
        p.totalRow = (long) found.size();
        // totalPage rounds up, e.g. 41 rows at size 20 give 3.
        p.totalPage = (found.size() + p.pageSize - 1L) / p.pageSize;
        p.list = page(found, p.pageIndex, p.pageSize);
        return data("schoolPage", p);
    }

    private static Long zeroToNull(Long v) {
        return v == null || v == 0 ? null : v;
    }

    /** New schools get temporary ids from 100000000 and isVerify false; same name and place = same school. */
    private static Object schoolAdd(StubServer.Req r) {
        String name = r.need("schoolName");
        Long provinceId = zeroToNull(r.lng("provinceId"));
        Long cityId = zeroToNull(r.lng("cityId"));
        Long areaId = zeroToNull(r.lng("areaId"));
        if (provinceId == null) {
            throw fail(301, "缺少参数: provinceId");
        }
        // A school counts as the same when the name matches ignoring case and the province, city
        // and area ids are equal (two nulls count as equal); the existing school is returned and
        // nothing is created.
        for (Model.School s : st.schools.values()) {
            if (s.schoolName.equalsIgnoreCase(name) && provinceId.equals(s.provinceId)
                    && Objects.equals(cityId, s.cityId) && Objects.equals(areaId, s.areaId)) {
                return data("school", school(s, null));
            }
        }
        Model.School s = new Model.School();
        s.id = st.nextSchoolId++;
        s.schoolName = name;
        s.schoolType = r.integer("schoolType") == null ? 0 : r.integer("schoolType");
        s.provinceId = provinceId;
        s.cityId = cityId;
        s.areaId = areaId;
        // Names given in the request take precedence; otherwise they come from st.placeName, and
        // the city or area name stays null when its id is absent.
        s.provinceName = r.str("provinceName") != null ? r.str("provinceName") : st.placeName(provinceId, null, null);
        s.cityName = r.str("cityName") != null ? r.str("cityName") : cityId == null ? null : st.placeName(provinceId, cityId, null);
        s.areaName = r.str("areaName") != null ? r.str("areaName") : areaId == null ? null : st.placeName(provinceId, cityId, areaId);
        s.isVerify = false;
        s.creatAt = s.updateAt = st.now();
        st.schools.put(s.id, s);
        return data("school", school(s, null));
    }

    // ---- early sign ----

    private static int rankType(StubServer.Req r) {
        int t = r.needInt("rankType");
        // Valid rank types run from 1 to 5; periodStart gives their meaning.
        if (t < 1 || t > 5) {
            throw fail(301, "参数错误: rankType");
        }
        return t;
    }

    private static List<Model.SignRecord> records(long uid) {
        // Keeps st.signs order. sign() appends, so for each user the first record is the earliest
        // and the last the latest, which signUser relies on.
        List<Model.SignRecord> out = new ArrayList<>();
        for (Model.SignRecord s : st.signs) {
            if (s.uid == uid) {
                out.add(s);
            }
        }
        return out;
    }

    private static Model.SignRecord todayRecord(long uid) {
        // A record belongs to today when its signDay equals the start of the store's current day.
        long today = st.dayStart(st.today());
        for (Model.SignRecord s : st.signs) {
            if (s.uid == uid && s.signDay == today) {
                return s;
            }
        }
        return null;
    }

    /** Start (ms) of the rank period: 1 today, 2 this week (Monday), 3 this month, 5 this year, 4 all time. */
    private static long periodStart(int type) {
        // Type 4 and any unlisted type fall through to Long.MIN_VALUE, i.e. all time. with(MONDAY)
        // stays within the Monday-based week, so a Sunday maps to the Monday six days before.
        LocalDate d = st.today();
        switch (type) {
            case 1:
                return st.dayStart(d);
            case 2:
                return st.dayStart(d.with(DayOfWeek.MONDAY));
            case 3:
                return st.dayStart(d.withDayOfMonth(1));
            case 5:
                return st.dayStart(d.withDayOfYear(1));
            default:
                return Long.MIN_VALUE;
        }
    }

    /** 2 points per early sign, 1 per late sign, since the given day start. */
    private static long score(long uid, long from) {
        long n = 0;
        for (Model.SignRecord s : records(uid)) {
            if (s.signDay >= from) {
                // Status 1 (early) earns 2 points and anything else 1; the status-0 records built
                // in signRecords never enter st.signs.
                n += s.status == 1 ? 2 : 1;
            }
        }
        return n;
    }

    /** Day rank: today's signers by sign time. Others: by period score, then by uid. */
    private static List<Long> ranking(int type) {
        List<Long> out = new ArrayList<>();
        // The day rank lists only today's signers, in order of sign time, so a user who has not
        // signed today is not in it.
        if (type == 1) {
            List<Model.SignRecord> today = new ArrayList<>();
            long day = st.dayStart(st.today());
            for (Model.SignRecord s : st.signs) {
                if (s.signDay == day) {
                    today.add(s);
                }
            }
            today.sort(Comparator.comparingLong((Model.SignRecord s) -> s.createAt));
            for (Model.SignRecord s : today) {
                out.add(s.uid);
            }
            return out;
        }
        long from = periodStart(type);
        TreeMap<Long, Long> scores = new TreeMap<>();
        for (Model.SignRecord s : st.signs) {
            if (s.signDay >= from) {
                scores.merge(s.uid, s.status == 1 ? 2L : 1L, Long::sum);
            }
        }
        out.addAll(scores.keySet());
        // Sorted by score descending, then uid ascending: uid 5 and uid 3 with 4 points each and
        // one user with 6 give the 6-point user, then 3, then 5. Users with no sign in the period
        // are absent.
        out.sort(Comparator.comparingLong((Long uid) -> -scores.get(uid)).thenComparing(uid -> uid));
        return out;
    }

    private static int rank(long uid, int type) {
        // indexOf gives -1 for an unranked user, so the rank is 0.
        return ranking(type).indexOf(uid) + 1;
    }

    /** Days since the user registered (until yesterday) without a sign. */
    private static int unSignCount(long uid) {
        // Counts from the registration day through yesterday, both included; today never counts.
        // Registered three days ago with one past sign gives 3 - 1 = 2.
        Model.User u = st.users.get(uid);
        LocalDate first = st.date(u.createAt);
        LocalDate yesterday = st.today().minusDays(1);
        Set<Long> signed = new HashSet<>();
        for (Model.SignRecord s : records(uid)) {
            signed.add(s.signDay);
        }
        int n = 0;
        for (LocalDate d = first; !d.isAfter(yesterday); d = d.plusDays(1)) {
            if (!signed.contains(st.dayStart(d))) {
                n++;
            }
        }
        return n;
    }

    static Model.SignUser signUser(long uid) {
        Model.SignUser su = new Model.SignUser();
        List<Model.SignRecord> recs = records(uid);
        su.id = su.uid = uid;
        su.signCount = recs.size();
        su.unSignCount = unSignCount(uid);
        // Status 1 counts as early, and every other record as late.
        su.earlyCount = (int) recs.stream().filter(s -> s.status == 1).count();
        su.lateCount = recs.size() - su.earlyCount;
        long week = periodStart(2);
        long month = periodStart(3);
        su.weekSignCount = (int) recs.stream().filter(s -> s.signDay >= week).count();
        su.monthSignCount = (int) recs.stream().filter(s -> s.signDay >= month).count();
        su.dayRank = rank(uid, 1);
        su.weekRank = rank(uid, 2);
        su.monthRank = rank(uid, 3);
        su.allRank = rank(uid, 4);
        // The score covers all time.
        su.score = score(uid, Long.MIN_VALUE);
        Model.SignRecord last = recs.isEmpty() ? null : recs.get(recs.size() - 1);
        su.lastUserSignTime = su.lastUpdateSignTime = last == null ? null : last.createAt;
        // With no signs, createAt falls back to the user's registration time.
        su.createAt = recs.isEmpty() ? st.users.get(uid).createAt : recs.get(0).createAt;
        su.updateAt = last == null ? su.createAt : last.updateAt;
        return su;
    }

    private static Model.SignCover cover() {
        // Covers are kept under the day start; when nobody holds today's, the default cover is
        // shown with status 0 and no holder.
        Model.SignCover held = st.covers.get(st.dayStart(st.today()));
        Model.SignCover o = new Model.SignCover();
        Model.SignCover from = held != null ? held : st.defaultCover;
        o.storyId = from.storyId;
        o.image = from.image;
        o.signature = from.signature;
        o.status = held != null ? 1 : 0;
        o.holdCoverUser = held != null ? st.view(idOf(held.holdCoverUser), null) : null;
        return o;
    }

    private static Object signDetail(StubServer.Req r) {
        Model.SignRecord today = todayRecord(r.uid());
        List<Model.SignRecord> recs = records(r.uid());
        int early = (int) recs.stream().filter(s -> s.status == 1).count();
        // statusOfMyself is -2 before today's sign and 1 or 2 after it; isCanDoSign is true
        // exactly while no record exists for today.
        return data("statusOfMyself", today == null ? -2 : today.status, "coverImage", cover(),
                "early", early, "late", recs.size() - early, "unSign", unSignCount(r.uid()),
                "rank", rank(r.uid(), 1), "isSleepTime", false, "isCanDoSign", today == null);
    }

    private static Object sign(StubServer.Req r) {
        // One sign per user per day.
        if (todayRecord(r.uid()) != null) {
            throw fail(400, "今天已经签到过了");
        }
        ZoneId zone = st.zone();
        LocalDateTime now = LocalDateTime.ofInstant(Instant.ofEpochMilli(st.now()), zone);
        Model.SignRecord rec = new Model.SignRecord();
        rec.id = st.id();
        rec.uid = r.uid();
        // The hour is taken in the store's zone: 07:59 is early (1) and 08:00 is late (2).
        rec.status = now.getHour() < EARLY_BEFORE_HOUR ? 1 : 2;
        rec.signDay = st.dayStart(st.today());
        rec.createAt = rec.updateAt = st.stamp();
        st.signs.add(rec);
        return data("signUser", signUser(r.uid()), "signRecord", rec);
    }

    /** Real records between the two days, plus status-0 (absent) records for missed past days. */
    private static Object signRecords(StubServer.Req r) {
        LocalDate from = st.date(r.needLong("startTime"));
        LocalDate to = st.date(r.needLong("endTime"));
        // The TreeMap orders the records by day, and a real record always takes a day before any
        // absent one is filled in.
        Map<Long, Model.SignRecord> byDay = new TreeMap<>();
        for (Model.SignRecord s : records(r.uid())) {
            if (s.signDay >= st.dayStart(from) && s.signDay <= st.dayStart(to)) {
                byDay.put(s.signDay, s);
            }
        }
        LocalDate first = st.date(r.me.createAt);
        LocalDate yesterday = st.today().minusDays(1);
        // Absent days run from the later of registration and startTime to the earlier of endTime
        // and yesterday. Monday to Sunday, for a user registered Wednesday who signed Thursday,
        // when today is Friday, gives absent Wednesday, real Thursday, and nothing for Friday to
        // Sunday.
        for (LocalDate d = first.isAfter(from) ? first : from; !d.isAfter(to) && !d.isAfter(yesterday); d = d.plusDays(1)) {
            long day = st.dayStart(d);
            if (!byDay.containsKey(day)) {
                Model.SignRecord absent = new Model.SignRecord();
                absent.uid = r.uid();
                absent.status = 0;
                absent.signDay = day;
                byDay.put(day, absent);
            }
        }
        return data("userSignRecord", new ArrayList<>(byDay.values()));
    }

    private static Object holdCover(StubServer.Req r) {
        String image = r.need("image");
        long day = st.dayStart(st.today());
        // Only today's first signer may take the cover, and only while no one has taken it today.
        if (rank(r.uid(), 1) != 1) {
            throw fail(400, "只有今天第一个签到的人可以占领封面");
        }
        if (st.covers.containsKey(day)) {
            throw fail(400, "今天的封面已被占领");
        }
        // The cover is also stored as a type-5 story; storyId links the cover to that story.
        Model.Story s = new Model.Story();
        s.id = st.id();
        s.userId = r.uid();
        s.type = 5;
        s.images = image;
        s.content = r.str("signature");
        s.schoolId = r.me.schoolId;
        s.schoolName = r.me.school;
        s.createAt = s.updateAt = st.stamp();
        st.stories.put(s.id, s);
        Model.SignCover c = new Model.SignCover();
        c.storyId = s.id;
        c.image = image;
        c.signature = s.content;
        c.status = 1;
        c.holdCoverUser = stub(r.uid());
        st.covers.put(day, c);
        return data("storyId", s.id);
    }

    // ---- ads, pixel game, messages ----

    private static Model.AdInfo needAd(long id) {
        for (Model.AdInfo a : st.ads) {
            // Compares the boxed ad id with the given long by value.
            if (a.id.equals(id)) {
                return a;
            }
        }
        throw fail(404, "广告不存在");
    }

    private static long needBuilding(StubServer.Req r) {
        long id = r.needLong("id");
        if (id != st.boardId) {
            throw fail(404, "建筑不存在");
        }
        return id;
    }

    /**
     * Ops are what the board's own requests recorded for this building; reading these stats or
     * exporting an image records none. "online" = users with an op in the last 5 minutes.
     */
    private static Model.BuildInfo buildInfo(long id, long uid) {
        Model.BuildInfo info = new Model.BuildInfo();
        Set<Long> users = new HashSet<>();
        Set<Long> online = new HashSet<>();
        long ops = 0;
        long mine = 0;
        for (long[] op : st.buildOps) {
            // Each op holds the building id, the user id and a time in ms; an op within the last
            // 300000 ms (5 minutes) counts its user as online.
            if (op[0] == id) {
                ops++;
                mine += op[1] == uid ? 1 : 0;
                users.add(op[1]);
                if (op[2] > st.now() - 5 * 60 * 1000) {
                    online.add(op[1]);
                }
            }
        }
        info.id = id;
        info.opCount = ops;
        info.myOpCount = mine;
        info.userCount = (long) users.size();
        info.onlineCount = (long) online.size();
        return info;
    }

    /** Returns my unread messages of the type (0 = all), newest first, and marks them read. */
    private static Object unread(StubServer.Req r) {
        int type = r.needInt("messageType");
        // messageType must be an index into MESSAGE_TYPES, 0 to 5.
        if (type < 0 || type >= MESSAGE_TYPES.length) {
            throw fail(301, "参数错误: messageType");
        }
        List<Model.Message> out = new ArrayList<>();
        for (Model.Message m : st.messages) {
            if (m.toUid == r.uid() && m.readStatus == 0 && (type == 0 || m.type == type)) {
                // The copy is taken before the message is marked read, so the answer still shows
                // it unread, while a second call returns nothing new. Inserting at the front
                // reverses st.messages order.
                out.add(0, m.copy());
                m.readStatus = 1;
                m.updateAt = st.now();
            }
        }
        return data("messageType", MESSAGE_TYPES[type], "messages", out);
    }

    /** The seed keeps ad images as paths on this server; the answer names this server's host. */
    private static Model.AdInfo withHost(Model.AdInfo a, String host) {
        if (a.imgUrl == null || !a.imgUrl.startsWith("/")) {
            return a;
        }
        Model.AdInfo copy = StubServer.GSON.fromJson(StubServer.GSON.toJson(a), Model.AdInfo.class);
        copy.imgUrl = "http://" + host + a.imgUrl;
        return copy;
    }
}
