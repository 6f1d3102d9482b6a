// Part of the stand-in for the app's backend server (used by the tests and the start command).
// Stories, story visibility settings, comments, lights and topics.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.StubServer.data;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.page;

final class StoryRoutes {
    private static final long DAY = 24L * 3600 * 1000;
    static final int TOPICS_PER_DAY = 2;
    private static final Store st = Store.INSTANCE;

    private StoryRoutes() {
    }

    static void register(StubServer s) {
        s.route("/story/list", true, StoryRoutes::list);
        s.route("/story/detail", true, r -> item(st.needStory(r.needLong("storyId"), r.uid()), r.uid()));
        s.route("/story/write", true, StoryRoutes::write);
        s.route("/story/delete", true, r -> {
            Model.Story story = st.stories.get(r.needLong("storyId"));
            if (story == null) {
                throw fail(404, "故事不存在或已删除");
            }
            if (story.userId != r.uid()) {
                throw fail(400, "只能删除自己的故事");
            }
            st.stories.remove(story.id);
            st.comments.values().removeIf(c -> c.rid.equals(story.id));
            st.lights.values().removeIf(l -> l.rid.equals(story.id));
            return null;
        });
        s.route("/story/count", true, r -> {
            long uid = r.lng("uid") == null ? r.uid() : st.needUser(r.lng("uid")).id;
            int stories = 0;
            int comments = 0;
            int lights = 0;
            for (Model.Story story : st.stories.values()) {
                if (story.userId == uid && st.canSee(r.uid(), story)) {
                    stories++;
                    comments += story.commentCount;
                    lights += story.lightCount;
                }
            }
            return data("storyCount", stories, "commentCount", comments, "lightCount", lights);
        });
        s.route("/story/world/new", true, r -> {
            Long since = r.lng("timeStamp");
            boolean hasNew = false;
            for (Model.Story story : st.stories.values()) {
                hasNew |= story.userId != r.uid() && story.authType == 1 && st.canSee(r.uid(), story)
                        && story.createAt > (since == null ? 0 : since);
            }
            return data("hasNew", hasNew);
        });
        s.route("/story/user/setting", true, StoryRoutes::userSetting);
        s.route("/story/setting/users", true, r -> {
            int type = r.needInt("type");
            if (type != 1 && type != 2) {
                throw fail(301, "参数错误: type");
            }
            List<Long> ids = new ArrayList<>(st.set(type == 1 ? st.doNotSee : st.hideFrom, r.uid()));
            ArrayList<Model.User> items = new ArrayList<>();
            for (Long id : page(ids, r.page(), r.size(20))) {
                items.add(st.view(id, r.uid()));
            }
            return data("items", items);
        });
        s.route("/comment/add", true, StoryRoutes::commentAdd);
        s.route("/comment/delete", true, r -> {
            Model.Comment c = st.comments.get(r.needLong("id"));
            if (c == null) {
                throw fail(404, "评论不存在");
            }
            Model.Story story = st.stories.get(c.rid);
            if (c.userId != r.uid() && (story == null || story.userId != r.uid())) {
                throw fail(400, "只能删除自己的评论");
            }
            st.comments.remove(c.id);
            if (story != null) {
                story.commentCount = Math.max(0, story.commentCount - 1);
            }
            return null;
        });
        s.route("/light/add", true, StoryRoutes::lightAdd);
        s.route("/light/delete", true, r -> {
            storyType(r);
            Model.Story story = st.needStory(r.needLong("rid"), r.uid());
            Model.Light mine = myLight(story.id, r.uid());
            if (mine != null) {
                st.lights.remove(mine.id);
                story.lightCount = Math.max(0, story.lightCount - 1);
            }
            return null;
        });
        s.route("/topic/list", true, StoryRoutes::topicList);
        s.route("/topic/detail", true, r -> data("topic", topicForm(needTopic(r.lng("topicId")), r.uid())));
        s.route("/topic/right", true, StoryRoutes::topicRight);
        s.route("/topic/add", true, StoryRoutes::topicAdd);
        s.route("/topic/joined", true, StoryRoutes::topicJoined);
        s.route("/topic/story/list", true, StoryRoutes::topicStories);
    }

    // ---- rendering ----

    static Model.Comment render(Model.Comment c, long viewer) {
        Model.Comment o = c.copy();
        o.user = st.view(c.userId, viewer);
        o.beUser = st.view(c.beUserId, viewer);
        return o;
    }

    /** A StoryItem (StoryDetailDataResponse shape). */
    static Map<String, Object> item(Model.Story s, long viewer) {
        List<Model.Comment> cs = new ArrayList<>();
        boolean hadComment = false;
        for (Model.Comment c : st.comments.values()) {
            if (c.rid.equals(s.id)) {
                cs.add(render(c, viewer));
                hadComment |= c.userId == viewer;
            }
        }
        List<Model.Light> ls = new ArrayList<>();
        for (Model.Light l : st.lights.values()) {
            if (l.rid.equals(s.id)) {
                Model.Light o = l.copy();
                o.user = st.view(l.userId, viewer);
                ls.add(0, o);
            }
        }
        return data("story", s.copy(), "user", st.view(s.userId, viewer),
                "topic", s.topicId == null ? null : topicView(st.topics.get(s.topicId)),
                "comments", cs, "lights", ls, "commentCount", s.commentCount, "lightCount", s.lightCount,
                "hadComment", hadComment, "hadLight", myLight(s.id, viewer) != null);
    }

    /** Visible stories passing the filter, strictly older than the cursor, newest first. */
    private static List<Map<String, Object>> timeline(long viewer, Predicate<Model.Story> filter, long cursor, int size) {
        List<Model.Story> found = new ArrayList<>();
        for (Model.Story s : st.stories.values()) {
            if (s.createAt < cursor && filter.test(s) && st.canSee(viewer, s)) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparingLong((Model.Story s) -> s.createAt).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Model.Story s : page(found, 1, size)) {
            out.add(item(s, viewer));
        }
        return out;
    }

    // ---- stories ----

    /** type 1 friends (and mine), 2 a school, 4 a user's, 5 my own, 7 world (public stories). */
    private static Object list(StubServer.Req r) {
        long me = r.uid();
        Predicate<Model.Story> filter;
        switch (r.needInt("type")) {
            case 1:
                filter = s -> s.userId == me || st.friends(me, s.userId);
                break;
            case 2:
                Long school = r.lng("schoolId") != null ? r.lng("schoolId") : r.me.schoolId;
                filter = s -> school != null && school.equals(s.schoolId);
                break;
            case 4:
                long uid = st.needUser(r.needLong("uid")).id;
                filter = s -> s.userId == uid && (uid == me || s.anonymous == null || s.anonymous == 0);
                break;
            case 5:
                filter = s -> s.userId == me;
                break;
            case 7:
                filter = s -> s.authType != null && s.authType == 1;
                break;
            default:
                throw fail(301, "参数错误: type");
        }
        return data("storys", timeline(me, filter, r.cursor("timestamp"), r.size(10)));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Object write(StubServer.Req r) {
        int type = r.needInt("type");
        if (type < 1 || type > 5) {
            throw fail(301, "参数错误: type");
        }
        String content = r.str("content");
        if ((type == 1 || type == 4) && blank(content)) {
            throw fail(301, "内容不能为空");
        }
        if (type == 2 && blank(r.str("images"))) {
            throw fail(301, "缺少参数: images");
        }
        if (type == 3 && blank(r.str("videos"))) {
            throw fail(301, "缺少参数: videos");
        }
        Integer auth = r.integer("authorityType");
        if (auth != null && (auth < 1 || auth > 4)) {
            throw fail(301, "参数错误: authorityType");
        }
        Long topicId = r.lng("topicId");
        if (topicId != null && !valid(needTopic(topicId))) {
            throw fail(400, "话题已过期");
        }
        Model.Story s = new Model.Story();
        s.id = st.id();
        s.userId = r.uid();
        s.type = type;
        s.subType = r.integer("subType");
        s.topicId = topicId;
        s.content = content;
        s.images = blank(r.str("images")) ? null : r.str("images");
        s.videosImg = blank(r.str("videosImg")) ? null : r.str("videosImg");
        s.videos = blank(r.str("videos")) ? null : r.str("videos");
        s.linkUrl = r.str("linkUrl");
        s.schoolId = r.lng("schoolId") != null ? r.lng("schoolId") : r.me.schoolId;
        Model.School school = s.schoolId == null ? null : st.schools.get(s.schoolId);
        s.schoolName = school != null ? school.schoolName : r.me.school;
        s.poi = r.str("poi");
        s.address = r.str("address");
        s.lat = r.dbl("lat");
        s.lng = r.dbl("lng");
        s.cityId = r.integer("cityId");
        s.cityName = r.str("cityName");
        s.authType = auth == null ? 1 : auth;
        s.authorityValues = r.str("authorityValues");
        s.showStatus = r.integer("showStatus");
        s.anonymous = r.integer("anonymous") == null ? 0 : r.integer("anonymous");
        s.anonymousName = s.anonymous > 0 ? "匿名同学" + (s.id % 1000) : null;
        s.beCmtShow = r.integer("beCmtShow") == null ? 0 : r.integer("beCmtShow");
        s.createAt = s.updateAt = st.stamp();
        st.stories.put(s.id, s);
        Model.Topic t = topicId == null ? null : st.topics.get(topicId);
        if (t != null && t.userId != null && t.userId != r.uid()) {
            UserRoutes.message(t.userId, r.uid(), 4, 51, "话题", content,
                    data("uid", r.uid(), "nickName", r.me.nickname, "avatar", r.me.avatar, "object", topicView(t)), null);
        }
        return item(s, r.uid());
    }

    /** GET reads {isBlack, hideHe, hideMe}; POST adds/removes (type 1 do-not-see-who, 2 who-can-not-see). */
    private static Object userSetting(StubServer.Req r) {
        long me = r.uid();
        long other = st.needUser(r.needLong("ruid")).id;
        if (!r.method.equals("POST")) {
            return data("isBlack", st.status(me, other) == 4, "hideHe", st.set(st.doNotSee, me).contains(other),
                    "hideMe", st.set(st.hideFrom, me).contains(other));
        }
        if (other == me) {
            throw fail(301, "不能对自己操作");
        }
        int type = r.needInt("type");
        if (type != 1 && type != 2) {
            throw fail(301, "参数错误: type");
        }
        Integer ops = r.integer("ops");
        Set<Long> set = st.set(type == 1 ? st.doNotSee : st.hideFrom, me);
        if (ops == null || ops == 1) {
            set.add(other);
        } else if (ops == 2) {
            set.remove(other);
        } else {
            throw fail(301, "参数错误: ops");
        }
        return null;
    }

    // ---- comments and lights ----

    private static void storyType(StubServer.Req r) {
        Integer type = r.integer("type");
        if (type != null && type != 1) {
            throw fail(301, "参数错误: type");
        }
    }

    private static Object commentAdd(StubServer.Req r) {
        storyType(r);
        Model.Story s = st.needStory(r.needLong("rid"), r.uid());
        String content = r.need("content");
        Long pid = r.lng("pid");
        Model.Comment parent = null;
        if (pid != null) {
            parent = st.comments.get(pid);
            if (parent == null || !parent.rid.equals(s.id)) {
                throw fail(305, "评论已删除");
            }
        }
        Long be = r.lng("beUserId");
        if (be != null) {
            st.needUser(be);
        } else if (parent != null) {
            be = parent.userId;
        }
        Model.Comment c = new Model.Comment();
        c.id = st.id();
        c.rid = s.id;
        c.pid = pid;
        c.type = 1;
        c.content = content;
        c.userId = r.uid();
        c.beUserId = be;
        c.createAt = st.stamp();
        st.comments.put(c.id, c);
        s.commentCount++;
        s.lastBeCommentAt = c.createAt;
        // The message carries the story; a reply also names the user replied to.
        Map<String, Object> custom = data("uid", r.uid(), "nickName", r.me.nickname, "avatar", r.me.avatar,
                "suid", be, "snickName", be == null ? null : st.needUser(be).nickname, "object", s.copy());
        Set<Long> told = new HashSet<>();
        for (Long to : new Long[]{s.userId, be}) {
            if (to != null && to != r.uid() && told.add(to)) {
                UserRoutes.message(to, r.uid(), 4, 1, "评论", content, custom, null);
            }
        }
        return data("comment", render(c, r.uid()));
    }

    static Model.Light myLight(long rid, long uid) {
        for (Model.Light l : st.lights.values()) {
            if (l.rid == rid && l.userId == uid) {
                return l;
            }
        }
        return null;
    }

    private static Object lightAdd(StubServer.Req r) {
        storyType(r);
        Model.Story s = st.needStory(r.needLong("rid"), r.uid());
        Model.Light l = myLight(s.id, r.uid());
        if (l == null) {
            l = new Model.Light();
            l.id = st.id();
            l.rid = s.id;
            l.type = 1;
            l.userId = r.uid();
            l.createAt = st.stamp();
            st.lights.put(l.id, l);
            s.lightCount++;
            s.lastLightAt = l.createAt;
            if (s.userId != r.uid()) {
                UserRoutes.message(s.userId, r.uid(), 4, 11, "点赞", r.me.nickname + "点亮了你的故事",
                        data("uid", r.uid(), "nickName", r.me.nickname, "avatar", r.me.avatar, "object", s.copy()), null);
            }
        }
        Model.Light o = l.copy();
        o.user = st.view(l.userId, r.uid());
        return data("light", o);
    }

    // ---- topics ----

    static boolean valid(Model.Topic t) {
        return !Boolean.TRUE.equals(t.forbidden) && t.verifyStatus != null && t.verifyStatus == 1
                && (t.expireAt == null || t.expireAt > st.now());
    }

    static Model.Topic topicView(Model.Topic t) {
        if (t == null) {
            return null;
        }
        Model.Topic o = t.copy();
        o.validity = valid(t);
        return o;
    }

    static Model.Topic needTopic(Long id) {
        Model.Topic t = id == null ? null : st.topics.get(id);
        if (t == null) {
            throw fail(404, "话题不存在");
        }
        return t;
    }

    private static List<Model.Story> topicStoriesOf(long topicId) {
        List<Model.Story> out = new ArrayList<>();
        for (Model.Story s : st.stories.values()) {
            if (s.topicId != null && s.topicId == topicId) {
                out.add(s);
            }
        }
        return out;
    }

    private static int hotness(Model.Topic t) {
        int h = 0;
        for (Model.Story s : topicStoriesOf(t.id)) {
            h += 1 + s.lightCount + s.commentCount;
        }
        return h;
    }

    static Map<String, Object> topicForm(Model.Topic t, long viewer) {
        int lightCount = 0;
        Set<Long> authors = new HashSet<>();
        for (Model.Story s : topicStoriesOf(t.id)) {
            lightCount += s.lightCount;
            authors.add(s.userId);
        }
        return data("topic", topicView(t), "lightCount", lightCount, "user", st.view(t.userId, viewer),
                "storyAuthorCount", authors.size());
    }

    /** 1 recommended and 3 hot are paged by pageIndex; 2 new and 4 mine by the publishAt cursor. */
    private static Object topicList(StubServer.Req r) {
        int type = r.needInt("type");
        if (type < 1 || type > 4) {
            throw fail(301, "参数错误: type");
        }
        List<Model.Topic> found = new ArrayList<>();
        for (Model.Topic t : st.topics.values()) {
            boolean ok = type == 4 ? t.userId != null && t.userId == r.uid() : valid(t) && (type != 1 || Boolean.TRUE.equals(t.recommend));
            if (ok) {
                found.add(t);
            }
        }
        Comparator<Model.Topic> newest = Comparator.comparingLong((Model.Topic t) -> t.publishAt).reversed();
        List<Model.Topic> shown;
        if (type == 2 || type == 4) {
            long cursor = r.cursor("timestamp");
            found.removeIf(t -> t.publishAt >= cursor);
            found.sort(newest);
            shown = page(found, 1, r.size(20));
        } else {
            found.sort(type == 3 ? Comparator.comparingInt(StoryRoutes::hotness).reversed().thenComparing(newest) : newest);
            shown = page(found, r.page(), r.size(20));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Model.Topic t : shown) {
            out.add(topicForm(t, r.uid()));
        }
        return data("topics", out);
    }

    private static int topicsToday(long uid) {
        int n = 0;
        for (Model.Topic t : st.topics.values()) {
            if (t.userId != null && t.userId == uid && st.date(t.createAt).equals(st.today())) {
                n++;
            }
        }
        return n;
    }

    private static Object topicRight(StubServer.Req r) {
        boolean today = topicsToday(r.uid()) < TOPICS_PER_DAY;
        List<String> todayReason = new ArrayList<>();
        if (!today) {
            todayReason.add("每天最多发起" + TOPICS_PER_DAY + "个话题");
        }
        return data("available", true, "todayEnable", today, "reason", new ArrayList<String>(), "todayReason", todayReason);
    }

    private static Object topicAdd(StubServer.Req r) {
        String title = r.need("title");
        String content = r.need("content");
        Integer days = r.integer("expireDays");
        if (days != null && (days < 1 || days > 365)) {
            throw fail(301, "参数错误: expireDays");
        }
        if (topicsToday(r.uid()) >= TOPICS_PER_DAY) {
            throw fail(400, "每天最多发起" + TOPICS_PER_DAY + "个话题");
        }
        Model.Topic t = new Model.Topic();
        t.id = st.id();
        t.userId = r.uid();
        t.title = title;
        t.content = content;
        // new topics wait for the staff's review
        t.verifyStatus = 0;
        t.expireDays = days == null ? 7 : days;
        t.createAt = t.updateAt = t.publishAt = st.stamp();
        t.expireAt = t.createAt + t.expireDays * DAY;
        st.topics.put(t.id, t);
        return data("topic", topicView(t));
    }

    /** One item per topic I wrote in (my latest story there), by topic publishAt, cursor on it. */
    private static Object topicJoined(StubServer.Req r) {
        Map<Long, Model.Story> latest = new LinkedHashMap<>();
        for (Model.Story s : st.stories.values()) {
            if (s.userId == r.uid() && s.topicId != null && st.topics.containsKey(s.topicId)) {
                Model.Story prev = latest.get(s.topicId);
                if (prev == null || prev.createAt < s.createAt) {
                    latest.put(s.topicId, s);
                }
            }
        }
        long cursor = r.cursor("timestamp");
        List<Model.Story> found = new ArrayList<>();
        for (Model.Story s : latest.values()) {
            if (st.topics.get(s.topicId).publishAt < cursor) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparingLong((Model.Story s) -> st.topics.get(s.topicId).publishAt).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Model.Story s : page(found, 1, r.size(10))) {
            out.add(item(s, r.uid()));
        }
        return data("storys", out);
    }

    /** type 1 hot (by lights + comments, paged by pageIndex), 2 new (createAt cursor). */
    private static Object topicStories(StubServer.Req r) {
        Model.Topic t = needTopic(r.lng("topicId"));
        int type = r.needInt("type");
        if (type == 2) {
            return data("storys", timeline(r.uid(), s -> t.id.equals(s.topicId), r.cursor("timestamp"), r.size(10)));
        }
        if (type != 1) {
            throw fail(301, "参数错误: type");
        }
        List<Model.Story> found = new ArrayList<>();
        for (Model.Story s : topicStoriesOf(t.id)) {
            if (st.canSee(r.uid(), s)) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparingInt((Model.Story s) -> s.lightCount + s.commentCount).reversed()
                .thenComparing(Comparator.comparingLong((Model.Story s) -> s.createAt).reversed()));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Model.Story s : page(found, r.page(), r.size(10))) {
            out.add(item(s, r.uid()));
        }
        return data("storys", out);
    }
}
