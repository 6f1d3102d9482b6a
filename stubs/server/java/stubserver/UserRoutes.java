// Part of the stand-in for the app's backend server (used by the tests and the start command).
// Login, users, settings, relations, authentication, introductions, invite codes, IM token, QR cards.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.GSON;
import static stubserver.StubServer.data;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.page;

final class UserRoutes {
    private static final long DAY = 24L * 3600 * 1000;
    static final int CODES_PER_USER = 3;
    private static final Store st = Store.INSTANCE;

    private UserRoutes() {
    }

    static void register(StubServer s) {
        s.route("/login", false, UserRoutes::login);
        s.route("/register", false, UserRoutes::register);
        s.route("/login/fast", true, UserRoutes::fastLogin);
        s.route("/logout", true, r -> {
            st.sessions.remove(r.token);
            return null;
        });
        s.route("/user/detail", true, r -> data("user", st.view(st.needUser(r.lng("uid") == null ? r.uid() : r.lng("uid")), r.uid())));
        s.route("/user/update", true, UserRoutes::update);
        s.route("/user/update/check", true, UserRoutes::updateCheck);
        s.route("/user/search", true, UserRoutes::search);
        s.route("/user/setting", true, UserRoutes::setting);
        s.route("/user/lbs", true, r -> {
            st.locations.put(r.uid(), new double[]{need(r.dbl("lat"), "lat"), need(r.dbl("lng"), "lng"), st.now()});
            return null;
        });
        s.route("/user/nearby", true, UserRoutes::nearby);
        s.route("/user/auth/check", true, UserRoutes::authCheck);
        s.route("/user/auth/apply", true, UserRoutes::authApply);
        s.route("/user/auth/review", true, UserRoutes::authReview);
        s.route("/user/intro/list", true, UserRoutes::introList);
        s.route("/user/intro/save", true, UserRoutes::introSave);
        s.route("/user/intro/delete", true, r -> {
            int type = r.needInt("type");
            if (!st.intros.removeIf(i -> i.uid == r.uid() && i.type == type)) {
                throw fail(404, "介绍不存在");
            }
            return null;
        });
        s.route("/user/invite/codes", true, r -> {
            List<Model.InvitationCodeModel> out = new ArrayList<>();
            for (Model.Invite inv : st.invites.values()) {
                if (inv.userId == r.uid()) {
                    out.add(inviteModel(inv, r.uid()));
                }
            }
            return data("registCodes", out);
        });
        s.route("/user/invite/used", true, r -> {
            List<Model.Invite> used = new ArrayList<>();
            for (Model.Invite inv : st.invites.values()) {
                if (inv.userId == r.uid() && inv.status == 1) {
                    used.add(inv);
                }
            }
            used.sort(Comparator.comparing((Model.Invite i) -> i.usedAt).reversed());
            List<Model.InvitationCodeModel> out = new ArrayList<>();
            for (Model.Invite inv : page(used, r.page(), r.size(20))) {
                out.add(inviteModel(inv, r.uid()));
            }
            return data("registCodes", out);
        });
        // Checked on the register screen, before there is a session.
        s.route("/user/invite/check", false, r -> {
            usableInvite(r.need("activeCode"));
            return null;
        });
        s.route("/user/relation/op", true, UserRoutes::relationOp);
        s.route("/user/relation/check", true, r -> {
            Model.User other = st.needUser(r.needLong("ruid"));
            return data("isExist", st.status(r.uid(), other.id) == r.needInt("relaType"));
        });
        s.route("/user/relation/list", true, UserRoutes::relationList);
        s.route("/user/relation/changed", true, UserRoutes::relationChanged);
        s.route("/user/relation/remark", true, r -> {
            Model.User other = st.needUser(r.needLong("ruid"));
            Model.Rel rel = st.rel(r.uid(), other.id);
            if (rel == null || rel.status != 3) {
                throw fail(400, "对方不是你的好友");
            }
            String name = r.str("remarkName");
            rel.remark = name == null || name.trim().isEmpty() ? null : name.trim();
            rel.updateAt = st.stamp();
            return null;
        });
        s.route("/im/token", true, r -> data("token", st.imTokens.computeIfAbsent(r.uid(), k -> k + ":" + Store.hex(16))));
        s.route("/common/qrcode", true, r -> {
            Integer type = r.integer("type");
            if (type != null && type != 1) {
                throw fail(301, "不支持的二维码类型");
            }
            String code = st.userQr.computeIfAbsent(r.uid(), k -> {
                String c = Store.code(10).toLowerCase();
                st.qrCodes.put(c, k);
                return c;
            });
            String host = r.host == null ? "127.0.0.1" : r.host;
            return data("qrCode", "http://" + host + "/u/" + code);
        });
        s.route("/u/", false, r -> {
            Long uid = st.qrCodes.get(r.path.substring("/u/".length()));
            if (uid == null) {
                throw fail(404, "二维码无效");
            }
            return data("userInfo", st.view(uid, r.me == null ? null : r.me.id));
        });
    }

    static double need(Double v, String name) {
        if (v == null) {
            throw fail(301, "缺少参数: " + name);
        }
        return v;
    }

    // ---- login / register ----

    private static Object login(StubServer.Req r) {
        int type = r.needInt("type");
        Long uid = st.accounts.get(type + ":" + r.need("tokenId"));
        if (uid == null) {
            throw fail(404, "用户不存在，请先注册");
        }
        Model.User u = st.users.get(uid);
        touchLogin(u, r);
        r.newToken = st.login(u);
        return data("user", st.view(u, u.id));
    }

    private static void touchLogin(Model.User u, StubServer.Req r) {
        u.lastLoginAt = st.now();
        if (r.str("ip") != null) {
            u.lastLoginIp = r.str("ip");
        }
        if (r.lng("deviceType") != null) {
            u.lastLoginDeviceTypeId = r.lng("deviceType");
        }
    }

    /** Invite codes are needed when the switch config (id 31) has codes open and their check on. */
    static boolean codesRequired() {
        JsonObject sw = st.config.getAsJsonObject("31");
        boolean closed = sw.has("closeRegisterCode") && sw.get("closeRegisterCode").getAsBoolean();
        boolean check = sw.has("activeCodeCheckEnable") && sw.get("activeCodeCheckEnable").getAsBoolean();
        return !closed && check;
    }

    static Model.Invite usableInvite(String code) {
        Model.Invite inv = code == null ? null : st.invites.get(code.trim().toUpperCase());
        if (inv == null || inv.status == 1) {
            throw fail(303, "邀请码无效或已被使用");
        }
        return inv;
    }

    private static Object register(StubServer.Req r) {
        int type = r.needInt("type");
        String account = type + ":" + r.need("tokenId");
        if (st.accounts.containsKey(account)) {
            throw fail(400, "该账号已注册");
        }
        String nickname = r.need("nickname");
        Model.School school = null;
        if (r.lng("schoolId") != null) {
            school = st.schools.get(r.lng("schoolId"));
            if (school == null) {
                throw fail(301, "学校不存在");
            }
        }
        Integer sex = r.integer("sex");
        if (sex != null && (sex < 0 || sex > 2)) {
            throw fail(301, "参数错误: sex");
        }
        Model.Invite inv = null;
        if (codesRequired()) {
            inv = usableInvite(r.str("activeCode"));
        }
        Model.User u = new Model.User();
        u.id = st.id();
        u.nickname = nickname;
        u.avatar = r.str("avatar");
        u.sex = sex == null ? 0 : sex;
        u.birthday = r.lng("birthday");
        if (school != null) {
            st.applySchool(u, school);
        } else {
            u.school = r.str("school");
        }
        u.grade = r.str("grade");
        u.uclass = r.str("uclass");
        u.imei = r.str("imei");
        String tokenId = r.need("tokenId");
        if (type == 1) {
            u.qqId = tokenId;
        } else if (type == 2) {
            u.weixinOpenId = tokenId;
        } else if (type == 3) {
            u.weiboId = tokenId;
        }
        u.status = 0;
        u.role = 0;
        u.score = 0;
        u.authType = 0;
        u.createAt = u.updateAt = st.stamp();
        touchLogin(u, r);
        st.users.put(u.id, u);
        st.accounts.put(account, u.id);
        st.setting(u.id);
        for (int i = 0; i < CODES_PER_USER; i++) {
            issueCode(u.id);
        }
        if (inv != null) {
            inv.status = 1L;
            inv.beUsedId = u.id;
            inv.usedAt = st.now();
        }
        r.newToken = st.login(u);
        return data("user", st.view(u, u.id));
    }

    private static void issueCode(long uid) {
        String code;
        do {
            code = Store.code(6);
        } while (st.invites.containsKey(code));
        Model.Invite inv = new Model.Invite();
        inv.id = st.id();
        inv.code = code;
        inv.userId = uid;
        inv.createAt = st.now();
        st.invites.put(code, inv);
    }

    private static Object fastLogin(StubServer.Req r) {
        touchLogin(r.me, r);
        r.newToken = r.token;
        return data("user", st.view(r.me, r.uid()));
    }

    private static Model.InvitationCodeModel inviteModel(Model.Invite inv, long viewer) {
        Model.InvitationCodeModel m = new Model.InvitationCodeModel();
        m.id = inv.id;
        m.code = inv.code;
        m.userId = inv.userId;
        m.status = inv.status;
        m.beUsedId = inv.beUsedId;
        m.createAt = inv.status == 1 ? inv.usedAt : inv.createAt;
        if (inv.beUsedId != null) {
            m.beUser = st.view(inv.beUsedId, viewer);
            if (m.beUser != null && m.beUser.schoolId != null) {
                m.school = st.schools.get(m.beUser.schoolId);
            }
        }
        return m;
    }

    // ---- profile ----

    private static boolean authed(Model.User u) {
        return u.authType != null && u.authType > 0;
    }

    private static Object update(StubServer.Req r) {
        Model.User u = r.me;
        if (r.str("avatar") != null) {
            u.avatar = r.str("avatar");
            u.lastUpdateFaceTime = st.now();
        }
        if (r.str("nickname") != null) {
            u.nickname = r.need("nickname");
            u.lastUpdateNickTime = st.now();
        }
        Integer sex = r.integer("sex");
        if (sex != null && !sex.equals(u.sex)) {
            if (sex < 0 || sex > 2) {
                throw fail(301, "参数错误: sex");
            }
            if (u.sex != null && u.sex != 0) {
                throw fail(400, "性别只能设置一次");
            }
            u.sex = sex;
        }
        Long birthday = r.lng("birthday");
        if (birthday != null && !birthday.equals(u.birthday)) {
            if (u.birthday != null) {
                throw fail(400, "生日只能设置一次");
            }
            u.birthday = birthday;
        }
        Long schoolId = r.lng("schoolId");
        boolean schoolChange = (schoolId != null && !schoolId.equals(u.schoolId))
                || (r.str("grade") != null && !r.str("grade").equals(u.grade))
                || (r.str("uclass") != null && !r.str("uclass").equals(u.uclass));
        if (schoolChange && authed(u)) {
            throw fail(400, "已认证用户不能修改学校信息");
        }
        if (schoolId != null) {
            Model.School s = st.schools.get(schoolId);
            if (s == null) {
                throw fail(301, "学校不存在");
            }
            st.applySchool(u, s);
        }
        if (r.str("grade") != null) {
            u.grade = r.str("grade");
        }
        if (r.str("uclass") != null) {
            u.uclass = r.str("uclass");
        }
        u.updateAt = st.stamp();
        return data("user", st.view(u, u.id));
    }

    /** Keys 1..10 (AttributeType codes): birthday/sex once, school/grade/class until authed. */
    private static Object updateCheck(StubServer.Req r) {
        List<Long> types = r.longs("type");
        if (types.isEmpty() || types.contains(999L)) {
            types = new ArrayList<>();
            for (long i = 1; i <= 10; i++) {
                types.add(i);
            }
        }
        Model.User u = r.me;
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (long t : types) {
            boolean ok;
            if (t == 4) {
                ok = u.birthday == null;
            } else if (t == 5) {
                ok = u.sex == null || u.sex == 0;
            } else if (t == 7 || t == 8 || t == 9) {
                ok = !authed(u);
            } else {
                ok = t >= 1 && t <= 10;
            }
            result.put(String.valueOf(t), ok);
        }
        return data("result", result);
    }

    private static Object search(StubServer.Req r) {
        String key = r.str("searchKey") == null ? "" : r.str("searchKey").trim().toLowerCase();
        Integer type = r.integer("type");
        Integer authType = r.integer("authType");
        Model.User me = r.me;
        List<Model.User> found = new ArrayList<>();
        for (Model.User u : st.users.values()) {
            if (u.id.equals(me.id) || st.blocked(me.id, u.id)) {
                continue;
            }
            if (!key.isEmpty()) {
                boolean byName = u.nickname != null && u.nickname.toLowerCase().contains(key)
                        && st.setting(u.id).enableFindMeByNickname;
                if (!byName && !String.valueOf(u.id).equals(key)) {
                    continue;
                }
            }
            if (type != null && type > 0) {
                boolean same = me.schoolId != null && me.schoolId.equals(u.schoolId);
                if (type >= 2) {
                    same &= me.grade != null && me.grade.equals(u.grade);
                }
                if (type >= 3) {
                    same &= me.uclass != null && me.uclass.equals(u.uclass);
                }
                if (!same) {
                    continue;
                }
            }
            if (authType != null && authType == 1 && !authed(u)) {
                continue;
            }
            found.add(u);
        }
        List<Model.User> items = new ArrayList<>();
        for (Model.User u : page(found, r.page(), r.size(20))) {
            items.add(st.view(u, me.id));
        }
        return data("items", items);
    }

    private static Object setting(StubServer.Req r) {
        if (r.method.equals("POST")) {
            Model.UserSetting s = st.setting(r.uid());
            Boolean v;
            if ((v = r.bool("enableSoundNotify")) != null) {
                s.enableSoundNotify = v;
            }
            if ((v = r.bool("enableShakeNotify")) != null) {
                s.enableShakeNotify = v;
            }
            if ((v = r.bool("enableNotify")) != null) {
                s.enableNotify = v;
            }
            if ((v = r.bool("enableVideoRequired")) != null) {
                s.enableVideoRequired = v;
            }
            if ((v = r.bool("enableFindMeByNearby")) != null) {
                s.enableFindMeByNearby = v;
            }
            if ((v = r.bool("enableFindMeByNickname")) != null) {
                s.enableFindMeByNickname = v;
            }
            s.updateAt = st.now();
            return data("userSetting", s);
        }
        Long ruid = r.lng("ruid");
        return data("userSetting", st.setting(ruid == null ? r.uid() : st.needUser(ruid).id));
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static Object nearby(StubServer.Req r) {
        double lat = need(r.dbl("lat"), "lat");
        double lng = need(r.dbl("lng"), "lng");
        st.locations.put(r.uid(), new double[]{lat, lng, st.now()});
        List<Model.User> near = new ArrayList<>();
        for (Model.User u : st.users.values()) {
            if (u.id != r.uid() && st.locations.containsKey(u.id) && !st.blocked(r.uid(), u.id)
                    && st.setting(u.id).enableFindMeByNearby) {
                near.add(u);
            }
        }
        near.sort(Comparator.comparingDouble(u -> {
            double[] p = st.locations.get(u.id);
            return distance(lat, lng, p[0], p[1]);
        }));
        List<JsonElement> out = new ArrayList<>();
        for (Model.User u : page(near, r.page(), 20)) {
            JsonObject o = GSON.toJsonTree(st.view(u, r.uid())).getAsJsonObject();
            double[] p = st.locations.get(u.id);
            o.addProperty("relation", st.status(r.uid(), u.id));
            o.addProperty("lat", p[0]);
            o.addProperty("lng", p[1]);
            out.add(o);
        }
        return data("nearUsers", out);
    }

    // ---- authentication ----

    private static Model.AuthApply latestAuth(long uid) {
        Model.AuthApply last = null;
        for (Model.AuthApply a : st.auths) {
            if (a.uid == uid) {
                last = a;
            }
        }
        return last;
    }

    private static boolean pending(Model.AuthApply a) {
        return a != null && a.state == 0 && a.expireAt > st.now();
    }

    private static Object authCheck(StubServer.Req r) {
        Model.AuthApply a = latestAuth(r.uid());
        boolean isAuthed = authed(r.me);
        return data("canAuth", !isAuthed && !pending(a), "isAuthed", isAuthed,
                "createTime", a == null ? null : a.createAt, "expiredTime", a == null ? null : a.expireAt);
    }

    /** Classmates: every listed uid gets an AUTH message; min(2, listed) passes authenticate. */
    private static Object authApply(StubServer.Req r) {
        int type = r.needInt("type");
        if (type != 1 && type != 2) {
            throw fail(301, "参数错误: type");
        }
        if (authed(r.me)) {
            throw fail(400, "已认证");
        }
        if (pending(latestAuth(r.uid()))) {
            throw fail(400, "认证审核中");
        }
        Model.AuthApply a = new Model.AuthApply();
        a.id = st.id();
        a.uid = r.uid();
        a.type = type;
        a.realName = r.need("realName");
        a.values = r.need("authValues");
        a.createAt = st.now();
        a.expireAt = a.createAt + 3 * DAY;
        a.invited = new LinkedHashSet<>();
        a.passed = new HashSet<>();
        a.refused = new HashSet<>();
        if (type == 1) {
            for (long uid : r.longs("authValues")) {
                if (uid == r.uid()) {
                    throw fail(301, "不能邀请自己认证");
                }
                a.invited.add(st.needUser(uid).id);
            }
            for (long uid : a.invited) {
                Map<String, Object> custom = data("uid", r.uid(), "realName", a.realName, "nickName", r.me.nickname,
                        "avatar", r.me.avatar, "authId", a.id, "authMessage", a.realName + "请求你协助认证",
                        "authStatus", -1, "authOutOfTime", a.expireAt);
                message(uid, r.uid(), 5, 1, "协助认证请求", a.realName + "请求你协助认证", custom, null);
            }
        }
        st.auths.add(a);
        return null;
    }

    private static Object authReview(StubServer.Req r) {
        long authId = r.needLong("authId");
        int status = r.needInt("reAuthStatus");
        if (status != 1 && status != 2) {
            throw fail(301, "参数错误: reAuthStatus");
        }
        Model.AuthApply a = null;
        for (Model.AuthApply x : st.auths) {
            if (x.id == authId) {
                a = x;
            }
        }
        if (a == null || a.type != 1 || !a.invited.contains(r.uid())) {
            throw fail(404, "认证请求不存在");
        }
        if (a.expireAt <= st.now()) {
            throw fail(407, "认证消息已过期");
        }
        if (a.state != 0 || a.passed.contains(r.uid()) || a.refused.contains(r.uid())) {
            throw fail(400, "已处理过该认证请求");
        }
        (status == 1 ? a.passed : a.refused).add(r.uid());
        int needed = Math.min(2, a.invited.size());
        if (a.passed.size() >= needed) {
            a.state = 1;
            Model.User u = st.users.get(a.uid);
            u.authType = 1;
            u.authMsg = a.realName;
            u.updateAt = st.stamp();
            message(a.uid, null, 5, 21, "认证成功", "你已通过同学认证", null, null);
        } else if (a.passed.size() + a.refused.size() >= a.invited.size()) {
            a.state = 2;
        }
        return null;
    }

    // ---- introductions ----

    private static Object introList(StubServer.Req r) {
        Long uid = r.lng("uid") == null ? r.uid() : st.needUser(r.lng("uid")).id;
        Integer type = r.integer("type");
        List<Model.Introduction> out = new ArrayList<>();
        for (Model.Introduction i : st.intros) {
            if (i.uid.equals(uid) && (type == null || type == 0 || type.equals(i.type))) {
                out.add(i);
            }
        }
        out.sort(Comparator.comparing((Model.Introduction i) -> i.type));
        return data("items", out);
    }

    private static Object introSave(StubServer.Req r) {
        int type = r.needInt("type");
        if (type <= 0) {
            throw fail(301, "参数错误: type");
        }
        Long id = r.lng("id");
        Model.Introduction found = null;
        for (Model.Introduction i : st.intros) {
            if (i.uid == r.uid() && (id != null ? i.id.equals(id) : i.type == type)) {
                found = i;
            }
        }
        if (id != null && found == null) {
            throw fail(404, "介绍不存在");
        }
        if (found == null) {
            found = new Model.Introduction();
            found.id = st.id();
            found.uid = r.uid();
            found.createAt = st.now();
            st.intros.add(found);
        }
        final Model.Introduction keep = found;
        st.intros.removeIf(i -> i != keep && i.uid == r.uid() && i.type == type);
        found.type = type;
        found.icon = r.str("icon");
        found.videoUrl = r.str("videoUrl");
        found.updateAt = st.now();
        return data("item", found);
    }

    // ---- relations ----

    /** Ops 1 add, 2 confirm, 3 blacklist, 4 unblacklist, 5 delete; statuses per API.md §2.2. */
    private static Object relationOp(StubServer.Req r) {
        long me = r.uid();
        Model.User other = st.needUser(r.needLong("ruid"));
        long him = other.id;
        if (him == me) {
            throw fail(301, "不能对自己操作");
        }
        int op = r.needInt("relaType");
        int mine = st.status(me, him);
        int his = st.status(him, me);
        switch (op) {
            case 1:
                if (mine == 4 || his == 4) {
                    throw fail(400, mine == 4 ? "请先将对方移出黑名单" : "对方已将你拉黑");
                }
                if (mine == 3) {
                    throw fail(400, "已是好友关系");
                }
                if (mine == 2) {
                    makeFriends(me, him);
                    return null;
                }
                st.setStatus(me, him, 1);
                st.setStatus(him, me, 2);
                Map<String, Object> extra = Boolean.TRUE.equals(r.bool("isRelaExt"))
                        ? data("relaExtText", r.str("relaExtText"), "relaExtType", r.integer("relaExtType"),
                        "relaExtMessage", r.str("relaExtMessage")) : null;
                message(him, me, 3, 1, "好友请求", r.me.nickname + "请求添加你为好友", userCustom(r.me), extra);
                return null;
            case 2:
                if (mine != 2) {
                    throw fail(400, "没有该好友请求");
                }
                makeFriends(me, him);
                message(him, me, 3, 2, "好友请求已通过", r.me.nickname + "通过了你的好友请求", userCustom(r.me), null);
                return null;
            case 3:
                st.setStatus(me, him, 4);
                if (his != 4) {
                    st.setStatus(him, me, 5);
                }
                if (mine == 3) {
                    st.rel(me, him).friends = st.rel(him, me).friends = true;
                }
                return null;
            case 4:
                if (mine != 4) {
                    throw fail(400, "对方不在黑名单中");
                }
                if (his == 4) {
                    st.setStatus(me, him, 5);
                } else if (st.rel(me, him).friends) {
                    makeFriends(me, him);
                } else {
                    st.dropRel(me, him);
                    st.dropRel(him, me);
                }
                return null;
            case 5:
                if (mine == 1 || mine == 2 || mine == 3) {
                    st.dropRel(me, him);
                    st.dropRel(him, me);
                }
                return null;
            default:
                throw fail(301, "参数错误: relaType");
        }
    }

    private static void makeFriends(long a, long b) {
        st.setStatus(a, b, 3);
        st.setStatus(b, a, 3);
    }

    private static Map<String, Object> userCustom(Model.User u) {
        return data("uid", u.id, "nickName", u.nickname, "avatar", u.avatar, "userRole", u.role, "userAuth", u.authType);
    }

    /** Users in the given status as seen by me, changed after queryTimestamp, oldest change first. */
    private static Object relationList(StubServer.Req r) {
        long me = r.uid();
        int type = r.needInt("relaType");
        Long since = r.lng("queryTimestamp");
        List<Model.User> found = new ArrayList<>();
        for (Model.User u : st.users.values()) {
            Model.Rel rel = st.rel(me, u.id);
            if (rel != null && rel.status == type && (since == null || rel.updateAt > since)) {
                found.add(u);
            }
        }
        found.sort(Comparator.comparingLong((Model.User u) -> st.rel(me, u.id).updateAt).thenComparing(u -> u.id));
        ArrayList<Model.User> items = new ArrayList<>();
        for (Model.User u : page(found, r.page(), r.size(20))) {
            items.add(st.view(u, me));
        }
        return data("items", items);
    }

    /** Friends whose profile (updateAt) changed after queryTimestamp. */
    private static Object relationChanged(StubServer.Req r) {
        long me = r.uid();
        Integer type = r.integer("relaType");
        Long since = r.lng("queryTimestamp");
        List<Model.User> found = new ArrayList<>();
        for (Model.User u : st.users.values()) {
            if (st.status(me, u.id) == (type == null ? 3 : type) && (since == null || u.updateAt > since)) {
                found.add(u);
            }
        }
        found.sort(Comparator.comparingLong((Model.User u) -> u.updateAt));
        ArrayList<Model.User> items = new ArrayList<>();
        for (Model.User u : found) {
            items.add(st.view(u, me));
        }
        return data("items", items);
    }

    // ---- push-style messages (read by /message/unread) ----

    static void message(long to, Long from, int type, int subType, String title, String content,
                        Map<String, Object> custom, Map<String, Object> extra) {
        Model.Message m = new Model.Message();
        m.id = st.id();
        m.toUid = to;
        m.sendUid = from;
        m.type = type;
        m.subType = subType;
        m.title = title;
        m.content = content;
        m.custom = custom == null ? null : GSON.toJson(custom);
        m.extra = extra == null ? null : GSON.toJson(extra);
        m.sendAt = m.createAt = m.updateAt = st.stamp();
        st.messages.add(m);
    }
}
