// Stand-in for the app's server (not the real one): part of stubs/server, see ServerStandIn.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's state (accounts, profiles, relations, wishes, comments, album, visits) and its actions.
 * Every request goes through handle(), under this object's lock. Times are seconds, distances metres.
 */
final class Store {
    static final int OFFICIAL_UID = 10001;

    static final int CODE_OK = 1;
    static final int CODE_BAD_REQUEST = 200;
    static final int CODE_NOT_FOUND = 201;
    static final int CODE_NOT_ALLOWED = 203;
    static final int CODE_TAKEN = 210;
    static final int CODE_UNKNOWN_ACCOUNT = 221;
    static final int CODE_WRONG_PASSWORD = 222;
    static final int CODE_WRONG_OLD_PASSWORD = 223;
    static final int CODE_NOT_FRIEND = 231;
    static final int CODE_BLACKED_BY_OTHER = 232;
    static final int CODE_BLACKED_OTHER = 233;
    static final int CODE_UNKNOWN_ACTION = 404;

    static final class Out {
        final Connection connection;
        final JSONObject frame;

        Out(Connection connection, JSONObject frame) {
            this.connection = connection;
            this.frame = frame;
        }
    }

    static final class Fail extends Exception {
        final int code;

        Fail(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    static final class User {
        int uid;
        String email;
        String password;
        String nick = "";
        String headImg = "";
        Integer sex;
        Integer birthYear;
        Integer birthMonth;
        Integer birthDay;
        Integer introType;
        String introContent;
        Integer recordTime;
        String job;
        String industrys;
        String tag;
        String device;
        Double latitude;
        Double longitude;
        long lastTime;
        /** uid → time, oldest first. */
        final LinkedHashMap<Integer, Long> follows = new LinkedHashMap<>();
        final LinkedHashMap<Integer, Long> fans = new LinkedHashMap<>();
        final LinkedHashMap<Integer, Long> blacks = new LinkedHashMap<>();
        final LinkedHashMap<Integer, Long> visitors = new LinkedHashMap<>();
        /** Newest first. */
        final List<String> photos = new ArrayList<>();
        String cover;
        Connection connection;
        final List<JSONObject> pending = new ArrayList<>();
    }

    static final class Wish {
        int id;
        int uid;
        int type;
        String content;
        String imageUrl;
        int recordTime;
        long time;
        Double latitude;
        Double longitude;
        final LinkedHashMap<Integer, Long> responders = new LinkedHashMap<>();
        /** Newest first. */
        final List<Comment> comments = new ArrayList<>();
        final Set<Integer> reporters = new HashSet<>();
    }

    static final class Comment {
        int id;
        int wishId;
        int uid;
        String content;
        int type;
        int recordTime;
        long time;
        Double latitude;
        Double longitude;
    }

    /**
     * Accounts, tokens and wishes are held only in memory here and vanish when the process stops,
     * unlike the real server, which keeps accounts across restarts.
     */
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Wish> wishes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10002;
    private int nextWishId = 1;
    private int nextCommentId = 1;

    Store() {
        User team = new User();
        team.uid = OFFICIAL_UID;
        team.nick = "暖暖团队";
        team.lastTime = now();
        users.put(team.uid, team);
    }

    // ------------------------------------------------------------------ dispatch

    synchronized List<Out> handle(Connection connection, JSONObject request) {
        List<Out> out = new ArrayList<>();
        List<Out> pushes = new ArrayList<>();
        String a = request.optString("a", "");
        String c = request.optString("c", "");
        String action = a + "/" + c;
        JSONObject p = request.optJSONObject("p");
        if (p == null) {
            p = new JSONObject();
        }
        JSONObject reply = new JSONObject();
        put(reply, "a", a);
        put(reply, "c", c);
        put(reply, "n", request.opt("n"));

        User me = null;
        if (!"login/user".equals(action) && !"add/user".equals(action)) {
            Object t = request.opt("t");
            Integer uid = t == null || t == JSONObject.NULL ? null : tokens.get(String.valueOf(t));
            me = uid == null ? null : users.get(uid);
            if (me == null) {
                out.add(new Out(connection, push("token_wrong", "system", null)));
                return out;
            }
            bind(connection, me, pushes);
            me.lastTime = now();
            Double lat = doubleOf(p, "latitude");
            Double lng = doubleOf(p, "longitude");
            if (lat != null && lng != null) {
                me.latitude = lat;
                me.longitude = lng;
            }
        }

        int code = CODE_OK;
        Object data = null;
        try {
            data = act(action, connection, me, p, reply, out, pushes);
        } catch (Fail f) {
            code = f.code;
            data = null;
        } catch (RuntimeException e) {
            code = CODE_BAD_REQUEST;
            data = null;
        }
        put(reply, "code", code);
        put(reply, "data", data);
        out.add(new Out(connection, reply));
        out.addAll(pushes);
        return out;
    }

    synchronized void disconnected(Connection connection) {
        User u = connection.user;
        if (u != null && u.connection == connection) {
            u.connection = null;
        }
        connection.user = null;
    }

    private Object act(String action, Connection connection, User me, JSONObject p, JSONObject reply,
                       List<Out> out, List<Out> pushes) throws Fail {
        switch (action) {
            case "add/user": return addUser(p);
            case "login/user": return login(connection, p, out, pushes);
            case "heart/user": return null;
            case "first_update/user": return updateUser(me, p);
            case "update/user": return updateUser(me, p);
            case "up_password/user": return changePassword(me, p);
            case "index/page": return homePage(me, p);
            case "get_journey/wish": return journey(me, p, reply);
            case "create_wish/wish": return createWish(me, p);
            case "get_wishdetail/wish": return wishDetail(me, p);
            case "get_comment/wish": return comments(me, p);
            case "create_comment/wish": return createComment(me, p, pushes);
            case "del_comment/wish": return deleteComment(me, p);
            case "del_wish/wish": return deleteWish(me, p);
            case "create_blacklistWish/wish": return reportWish(me, p);
            case "create_res_user/wish": return respond(me, p);
            case "get_response/wish": return responders(me, p);
            case "wish/lbs": return nearbyWishes(me, p);
            case "user/lbs": return nearbyPeople(me, p);
            case "distance/lbs": return distances(me, p);
            case "count_relation/relation": return countRelation(me, p);
            case "get_follows/relation": return contacts(me, p, "follows");
            case "get_fans/relation": return contacts(me, p, "fans");
            case "get_friends/relation": return contacts(me, p, "friends");
            case "get_blacks/relation": return blacks(me, p);
            case "add_black/relation": return addBlack(me, p, pushes);
            case "del_black/relation": return deleteBlacks(me, p, pushes);
            case "del_blacks/relation": return deleteBlacks(me, p, pushes);
            case "add_follow/relation": return addFollow(me, p, pushes);
            case "del_follow/relation": return deleteFollow(me, p, pushes);
            case "is_friend/relation": return isFriend(me, p);
            case "get_visits/relation": return visits(me, p);
            case "addPhoto/album": return addPhoto(me, p);
            case "deletePhoto/album": return deletePhoto(me, p);
            case "getPhotos/album": return photos(me, p);
            case "setCover/album": return setCover(me, p);
            case "send_message_p2p/chat": return sendChat(me, p, pushes);
            case "notify_message_read/chat": return messagesRead(me, p, pushes);
            default: throw new Fail(CODE_UNKNOWN_ACTION);
        }
    }

    // ------------------------------------------------------------------ accounts

    private Object addUser(JSONObject p) throws Fail {
        String email = stringOf(p, "email");
        String password = stringOf(p, "password");
        if (email == null || email.isEmpty() || password == null) {
            throw new Fail(CODE_BAD_REQUEST);
        }
        if (usersByEmail.containsKey(email)) {
            throw new Fail(CODE_TAKEN);
        }
        User u = new User();
        u.uid = nextUid++;
        u.email = email;
        u.password = password;
        u.lastTime = now();
        users.put(u.uid, u);
        usersByEmail.put(email, u);
        return obj("uid", u.uid);
    }

    private Object login(Connection connection, JSONObject p, List<Out> out, List<Out> pushes) throws Fail {
        String email = stringOf(p, "email");
        String password = stringOf(p, "password");
        User u = email == null ? null : usersByEmail.get(email);
        if (u == null) {
            throw new Fail(CODE_UNKNOWN_ACCOUNT);
        }
        if (password == null || !password.equalsIgnoreCase(u.password)) {
            throw new Fail(CODE_WRONG_PASSWORD);
        }
        if (u.connection != null && u.connection != connection && u.connection.isOpen()) {
            out.add(new Out(u.connection, push("force_user_logout", "system", null)));
            tokens.values().removeIf(uid -> uid == u.uid);
            u.connection.user = null;
            u.connection = null;
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), u.uid);
        String device = stringOf(p, "device");
        if (device != null) {
            u.device = device;
        }
        u.lastTime = now();
        bind(connection, u, pushes);
        JSONObject data = profile(u);
        put(data, "token", token.toString());
        put(data, "time", now());
        put(data, "email", u.email);
        return data;
    }

    private void bind(Connection connection, User u, List<Out> pushes) {
        if (connection.user != null && connection.user != u && connection.user.connection == connection) {
            connection.user.connection = null;
        }
        connection.user = u;
        if (u.connection != connection) {
            u.connection = connection;
            for (JSONObject frame : u.pending) {
                pushes.add(new Out(connection, frame));
            }
            u.pending.clear();
        }
    }

    private Object updateUser(User me, JSONObject p) throws Fail {
        String nick = stringOf(p, "nick");
        if (nick != null && !nick.isEmpty()) {
            for (User other : users.values()) {
                if (other != me && nick.equals(other.nick)) {
                    throw new Fail(CODE_TAKEN);
                }
            }
        }
        if (nick != null) me.nick = nick;
        String headImg = stringOf(p, "head_img");
        if (headImg != null) me.headImg = headImg;
        if (has(p, "sex")) me.sex = intOf(p, "sex");
        if (has(p, "birth_year")) me.birthYear = intOf(p, "birth_year");
        if (has(p, "birth_month")) me.birthMonth = intOf(p, "birth_month");
        if (has(p, "birth_day")) me.birthDay = intOf(p, "birth_day");
        if (has(p, "job")) me.job = stringOf(p, "job");
        if (has(p, "industrys")) me.industrys = stringOf(p, "industrys");
        if (has(p, "tag")) me.tag = stringOf(p, "tag");
        if (has(p, "intro_t")) me.introType = intOf(p, "intro_t");
        if (has(p, "intro_c")) me.introContent = stringOf(p, "intro_c");
        if (has(p, "record_time")) me.recordTime = intOf(p, "record_time");
        return profile(me);
    }

    private Object changePassword(User me, JSONObject p) throws Fail {
        String old = stringOf(p, "old_password");
        String fresh = stringOf(p, "new_password");
        if (old == null || !old.equalsIgnoreCase(me.password)) {
            throw new Fail(CODE_WRONG_OLD_PASSWORD);
        }
        if (fresh == null || fresh.isEmpty()) {
            throw new Fail(CODE_BAD_REQUEST);
        }
        me.password = fresh;
        return obj("uid", me.uid);
    }

    // ------------------------------------------------------------------ profile page, visits

    private Object homePage(User me, JSONObject p) throws Fail {
        User u = userOf(p, "uid", me);
        JSONObject data = profile(u);
        put(data, "time", u.lastTime);
        put(data, "device", u.device);
        put(data, "photos", u.photos.size());
        put(data, "wishs", wishesOf(u).size());
        put(data, "distance", distance(me, u));
        put(data, "follows_num", u.follows.size());
        put(data, "fans_num", u.fans.size());
        put(data, "is_follow", me.follows.containsKey(u.uid) ? 1 : 0);
        put(data, "is_friend", friends(me, u) ? 1 : 0);
        JSONArray visitors = new JSONArray();
        for (Map.Entry<Integer, Long> e : newestFirst(u.visitors)) {
            if (visitors.length() >= 10) {
                break;
            }
            visitors.put(visitor(users.get(e.getKey()), e.getValue(), me.latitude, me.longitude));
        }
        put(data, "visit_user", visitors);
        if (u != me) {
            u.visitors.remove(me.uid);
            u.visitors.put(me.uid, now());
        }
        return data;
    }

    private Object visits(User me, JSONObject p) throws Fail {
        User u = userOf(p, "uid", me);
        Double lat = doubleOf(p, "latitude");
        Double lng = doubleOf(p, "longitude");
        if (lat == null || lng == null) {
            lat = me.latitude;
            lng = me.longitude;
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Long> e : page(newestFirst(u.visitors), p, "page_index", "page_size", 20)) {
            list.put(visitor(users.get(e.getKey()), e.getValue(), lat, lng));
        }
        return list;
    }

    private JSONObject visitor(User v, long time, Double lat, Double lng) {
        JSONObject o = obj("uid", v.uid, "sex", v.sex, "head_img", v.headImg, "nick", v.nick,
                "birth_year", v.birthYear, "birth_month", v.birthMonth, "birth_day", v.birthDay,
                "last_time", time);
        put(o, "distance", metres(lat, lng, v.latitude, v.longitude));
        return o;
    }

    // ------------------------------------------------------------------ wishes

    private Object journey(User me, JSONObject p, JSONObject reply) throws Fail {
        User u = userOf(p, "uid", me);
        put(reply, "uid", u.uid);
        JSONArray list = new JSONArray();
        for (Wish w : page(wishesOf(u), p, "offset", "limit", 10)) {
            list.put(wishSummary(w, me));
        }
        return list;
    }

    private Object createWish(User me, JSONObject p) {
        Wish w = new Wish();
        w.id = nextWishId++;
        w.uid = me.uid;
        w.type = intOf(p, "type", 1);
        w.content = stringOf(p, "content");
        w.imageUrl = stringOf(p, "image_url");
        w.recordTime = intOf(p, "record_time", 0);
        w.time = now();
        w.latitude = me.latitude;
        w.longitude = me.longitude;
        wishes.put(w.id, w);
        return obj("wish_id", w.id, "uid", w.uid, "time", w.time);
    }

    private Object wishDetail(User me, JSONObject p) throws Fail {
        Wish w = wishOf(p);
        JSONObject data = wishSummary(w, me);
        put(data, "relation", friends(me, users.get(w.uid)) ? 1 : 0);
        JSONArray responses = new JSONArray();
        for (Map.Entry<Integer, Long> e : newestFirst(w.responders)) {
            User r = users.get(e.getKey());
            responses.put(obj("uid", r.uid, "nick", r.nick, "head_img", r.headImg, "sex", r.sex));
        }
        put(data, "response_data", responses);
        JSONArray comments = new JSONArray();
        for (int i = 0; i < w.comments.size() && i < 20; i++) {
            comments.put(commentInfo(w.comments.get(i), me));
        }
        put(data, "comment_data", comments);
        return data;
    }

    private Object comments(User me, JSONObject p) throws Fail {
        Wish w = wishOf(p);
        JSONArray list = new JSONArray();
        for (Comment cm : page(w.comments, p, "offset", "limit", 20)) {
            list.put(commentInfo(cm, me));
        }
        return list;
    }

    private Object createComment(User me, JSONObject p, List<Out> pushes) throws Fail {
        Wish w = wishOf(p);
        Comment cm = new Comment();
        cm.id = nextCommentId++;
        cm.wishId = w.id;
        cm.uid = me.uid;
        cm.content = stringOf(p, "content");
        cm.type = intOf(p, "type", 1);
        cm.recordTime = intOf(p, "record_time", 0);
        cm.time = now();
        cm.latitude = me.latitude;
        cm.longitude = me.longitude;
        w.comments.add(0, cm);
        if (w.uid != me.uid) {
            JSONObject data = obj("comment_uid", me.uid, "head_img", me.headImg, "nick", me.nick,
                    "content", cm.content, "time", cm.time, "wish_id", w.id, "type", cm.type, "sex", me.sex,
                    "comment_id", cm.id, "record_time", cm.recordTime);
            deliver(users.get(w.uid), push("receive_comment", "wish", data), pushes);
        }
        return obj("comment_id", cm.id, "wish_id", w.id, "time", cm.time);
    }

    private Object deleteComment(User me, JSONObject p) throws Fail {
        int commentId = intOf(p, "comment_id", 0);
        for (Wish w : wishes.values()) {
            for (Iterator<Comment> it = w.comments.iterator(); it.hasNext(); ) {
                Comment cm = it.next();
                if (cm.id == commentId) {
                    if (cm.uid != me.uid && w.uid != me.uid) {
                        throw new Fail(CODE_NOT_ALLOWED);
                    }
                    it.remove();
                    return obj("comment_id", cm.id, "wish_id", w.id);
                }
            }
        }
        throw new Fail(CODE_NOT_FOUND);
    }

    private Object deleteWish(User me, JSONObject p) throws Fail {
        Wish w = wishOf(p);
        if (w.uid != me.uid) {
            throw new Fail(CODE_NOT_ALLOWED);
        }
        wishes.remove(w.id);
        return obj("wish_id", w.id);
    }

    private Object reportWish(User me, JSONObject p) throws Fail {
        Wish w = wishOf(p);
        w.reporters.add(me.uid);
        return obj("wish_id", w.id);
    }

    private Object respond(User me, JSONObject p) throws Fail {
        Wish w = wishOf(p);
        if (!w.responders.containsKey(me.uid)) {
            w.responders.put(me.uid, now());
        }
        return obj("wish_id", w.id, "response_num", w.responders.size());
    }

    private Object responders(User me, JSONObject p) throws Fail {
        Wish w = wishOf(p);
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Long> e : page(newestFirst(w.responders), p, "offset", "limit", 10)) {
            User u = users.get(e.getKey());
            JSONObject o = obj("uid", u.uid, "head_img", u.headImg, "sex", u.sex, "intro_t", u.introType,
                    "intro_c", u.introContent, "recode_time", u.recordTime, "time", e.getValue(), "nick", u.nick,
                    "age", age(u), "birth_year", u.birthYear, "birth_month", u.birthMonth, "birth_day", u.birthDay);
            put(o, "distance", distance(me, u));
            list.put(o);
        }
        return list;
    }

    private Object nearbyWishes(User me, JSONObject p) {
        Double lat = me.latitude;
        Double lng = me.longitude;
        int sex = intOf(p, "type", 3);
        List<Wish> found = new ArrayList<>();
        for (Wish w : wishes.values()) {
            User owner = users.get(w.uid);
            if ((sex == 1 || sex == 2) && (owner.sex == null || owner.sex != sex)) {
                continue;
            }
            if (w.reporters.contains(me.uid)) {
                continue;
            }
            found.add(w);
        }
        found.sort(nearestFirst(w -> metres(lat, lng, w.latitude, w.longitude), w -> -w.time));
        JSONArray list = new JSONArray();
        for (Wish w : page(found, p, "offset", "limit", 6)) {
            list.put(wishSummary(w, me));
        }
        return list;
    }

    private JSONObject wishSummary(Wish w, User observer) {
        User owner = users.get(w.uid);
        JSONObject o = obj("wish_id", w.id, "uid", w.uid, "type", w.type, "content", w.content,
                "image_url", w.imageUrl, "record_time", w.recordTime, "time", w.time,
                "head_img", owner.headImg, "nick", owner.nick, "sex", owner.sex,
                "response_num", w.responders.size(), "comment_num", w.comments.size());
        put(o, "distance", metres(observer.latitude, observer.longitude, w.latitude, w.longitude));
        return o;
    }

    private JSONObject commentInfo(Comment cm, User observer) {
        User u = users.get(cm.uid);
        JSONObject o = obj("comment_id", cm.id, "uid", cm.uid, "content", cm.content, "type", cm.type,
                "record_time", cm.recordTime, "time", cm.time, "head_img", u.headImg, "nick", u.nick, "sex", u.sex);
        Double d = metres(observer.latitude, observer.longitude, cm.latitude, cm.longitude);
        put(o, "distance", d == null ? 0 : d);
        return o;
    }

    private List<Wish> wishesOf(User u) {
        List<Wish> list = new ArrayList<>();
        for (Wish w : wishes.values()) {
            if (w.uid == u.uid) {
                list.add(0, w);
            }
        }
        return list;
    }

    private Wish wishOf(JSONObject p) throws Fail {
        Wish w = wishes.get(intOf(p, "wish_id", 0));
        if (w == null) {
            throw new Fail(CODE_NOT_FOUND);
        }
        return w;
    }

    // ------------------------------------------------------------------ people nearby, distances

    private Object nearbyPeople(User me, JSONObject p) {
        int sex = intOf(p, "type", 3);
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u == me || u.uid == OFFICIAL_UID) {
                continue;
            }
            if ((sex == 1 || sex == 2) && (u.sex == null || u.sex != sex)) {
                continue;
            }
            found.add(u);
        }
        found.sort(nearestFirst(u -> distance(me, u), u -> -u.lastTime));
        JSONArray list = new JSONArray();
        for (User u : page(found, p, "offset", "limit", 6)) {
            JSONObject o = obj("uid", u.uid, "head_img", u.headImg, "nick", u.nick, "sex", u.sex, "age", age(u),
                    "birth_year", u.birthYear, "birth_month", u.birthMonth, "birth_day", u.birthDay,
                    "time", u.lastTime, "intro_t", u.introType, "intro_c", u.introContent,
                    "record_time", u.recordTime, "industrys", u.industrys,
                    "is_photo", u.photos.isEmpty() ? 0 : 1, "is_wish", wishesOf(u).isEmpty() ? 0 : 1);
            put(o, "distance", distance(me, u));
            list.put(o);
        }
        return list;
    }

    private Object distances(User me, JSONObject p) {
        User from = users.get(intOf(p, "uid", me.uid));
        if (from == null) {
            from = me;
        }
        JSONArray uids = p.optJSONArray("uid_array");
        JSONArray list = new JSONArray();
        for (int i = 0; uids != null && i < uids.length(); i++) {
            User u = users.get(toInt(uids.opt(i), 0));
            Double d = u == null ? null : distance(from, u);
            try {
                list.put(d == null ? 0.0 : d.doubleValue());
            } catch (JSONException e) {
                list.put(0);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ relations

    private Object countRelation(User me, JSONObject p) throws Fail {
        User u = userOf(p, "uid", me);
        int friends = 0;
        for (Integer uid : u.follows.keySet()) {
            if (u.fans.containsKey(uid)) {
                friends++;
            }
        }
        return obj("friends", friends, "follows", u.follows.size(), "blacks", u.blacks.size(), "fans", u.fans.size());
    }

    private Object contacts(User me, JSONObject p, String kind) throws Fail {
        User u = userOf(p, "uid", me);
        List<Map.Entry<Integer, Long>> entries;
        if ("fans".equals(kind)) {
            entries = newestFirst(u.fans);
        } else {
            entries = newestFirst(u.follows);
            if ("friends".equals(kind)) {
                entries.removeIf(e -> !u.fans.containsKey(e.getKey()));
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Long> e : page(entries, p, "page_index", "page_size", 10)) {
            User o = users.get(e.getKey());
            JSONObject row = obj("uid", o.uid, "head_img", o.headImg, "nick", o.nick, "sex", o.sex,
                    "birth_year", o.birthYear, "birth_month", o.birthMonth, "birth_day", o.birthDay,
                    "intro_t", o.introType, "intro_c", o.introContent, "record_time", o.recordTime,
                    "job", o.job, "industrys", o.industrys, "photo_num", o.photos.size(),
                    "wish_num", wishesOf(o).size(), "last_time", o.lastTime);
            put(row, "distance", distance(me, o));
            list.put(row);
        }
        return list;
    }

    private Object blacks(User me, JSONObject p) throws Fail {
        User u = userOf(p, "uid", me);
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Long> e : page(newestFirst(u.blacks), p, "page_index", "page_size", 10)) {
            User o = users.get(e.getKey());
            list.put(obj("uid", o.uid, "head_img", o.headImg, "nick", o.nick, "sex", o.sex));
        }
        if (list.length() == 0) {
            // the blacklist screens read a failed reply as "no (more) rows"
            throw new Fail(CODE_NOT_FOUND);
        }
        return list;
    }

    private Object addBlack(User me, JSONObject p, List<Out> pushes) throws Fail {
        User t = userOf(p, "f_uid", null);
        me.blacks.remove(t.uid);
        me.blacks.put(t.uid, now());
        me.follows.remove(t.uid);
        t.fans.remove(me.uid);
        t.follows.remove(me.uid);
        me.fans.remove(t.uid);
        deliver(t, relationPush(me, "30"), pushes);
        return obj("uid", me.uid, "f_uid", t.uid);
    }

    private Object deleteBlacks(User me, JSONObject p, List<Out> pushes) {
        Object f = p.opt("f_uid");
        List<Integer> targets = new ArrayList<>();
        if (f instanceof JSONArray) {
            JSONArray array = (JSONArray) f;
            for (int i = 0; i < array.length(); i++) {
                targets.add(toInt(array.opt(i), 0));
            }
        } else {
            targets.add(toInt(f, 0));
        }
        JSONArray removed = new JSONArray();
        for (Integer uid : targets) {
            if (me.blacks.remove(uid) != null) {
                removed.put(uid);
                deliver(users.get(uid), relationPush(me, "31"), pushes);
            }
        }
        return obj("uid", me.uid, "f_uid", f instanceof JSONArray ? removed : (Object) toInt(f, 0));
    }

    private Object addFollow(User me, JSONObject p, List<Out> pushes) throws Fail {
        User t = userOf(p, "f_uid", null);
        if (t.blacks.containsKey(me.uid)) {
            throw new Fail(CODE_BLACKED_BY_OTHER);
        }
        if (me.blacks.containsKey(t.uid)) {
            throw new Fail(CODE_BLACKED_OTHER);
        }
        boolean friend = t.follows.containsKey(me.uid);
        if (!me.follows.containsKey(t.uid)) {
            me.follows.put(t.uid, now());
            t.fans.put(me.uid, now());
            deliver(t, relationPush(me, friend ? "20" : "10"), pushes);
        }
        return obj("uid", me.uid, "f_uid", t.uid, "is_friend", friend ? 1 : 0);
    }

    private Object deleteFollow(User me, JSONObject p, List<Out> pushes) throws Fail {
        User t = userOf(p, "f_uid", null);
        if (me.follows.remove(t.uid) != null) {
            t.fans.remove(me.uid);
            boolean wasFriend = t.follows.containsKey(me.uid);
            deliver(t, relationPush(me, wasFriend ? "21" : "11"), pushes);
        }
        return obj("uid", me.uid, "f_uid", t.uid);
    }

    private Object isFriend(User me, JSONObject p) throws Fail {
        User t = userOf(p, "f_uid", null);
        if (friends(me, t)) {
            return obj("uid", me.uid, "f_uid", t.uid, "is_friend", 1);
        }
        if (t.blacks.containsKey(me.uid)) {
            throw new Fail(CODE_BLACKED_BY_OTHER);
        }
        if (me.blacks.containsKey(t.uid)) {
            throw new Fail(CODE_BLACKED_OTHER);
        }
        throw new Fail(CODE_NOT_FRIEND);
    }

    private JSONObject relationPush(User actor, String type) {
        return push("rec", "relation", obj("uid", actor.uid, "head_img", actor.headImg, "nick", actor.nick,
                "time", now(), "type", type, "sex", actor.sex));
    }

    private static boolean friends(User a, User b) {
        return a != null && b != null && a != b && a.follows.containsKey(b.uid) && b.follows.containsKey(a.uid);
    }

    // ------------------------------------------------------------------ album

    private Object addPhoto(User me, JSONObject p) throws Fail {
        String url = stringOf(p, "url");
        if (url == null || url.isEmpty()) {
            throw new Fail(CODE_BAD_REQUEST);
        }
        if (!me.photos.contains(url)) {
            me.photos.add(0, url);
        }
        if (me.cover == null) {
            me.cover = url;
        }
        return obj("uid", me.uid, "url", url);
    }

    private Object deletePhoto(User me, JSONObject p) {
        String url = stringOf(p, "url");
        me.photos.remove(url);
        if (url != null && url.equals(me.cover)) {
            me.cover = me.photos.isEmpty() ? null : me.photos.get(0);
        }
        return obj("uid", me.uid, "url", url);
    }

    private Object photos(User me, JSONObject p) throws Fail {
        User u = userOf(p, "uid", me);
        return obj("uid", u.uid, "cover", u.cover == null ? "" : u.cover, "photos", new JSONArray(u.photos));
    }

    private Object setCover(User me, JSONObject p) throws Fail {
        String url = stringOf(p, "url");
        if (url == null || !me.photos.contains(url)) {
            throw new Fail(CODE_NOT_FOUND);
        }
        me.cover = url;
        return obj("uid", me.uid, "url", url);
    }

    // ------------------------------------------------------------------ chat

    private Object sendChat(User me, JSONObject p, List<Out> pushes) throws Fail {
        User to = userOf(p, "to_uid", null);
        if (to.blacks.containsKey(me.uid)) {
            throw new Fail(CODE_BLACKED_BY_OTHER);
        }
        if (me.blacks.containsKey(to.uid)) {
            throw new Fail(CODE_BLACKED_OTHER);
        }
        long createdAt = now();
        JSONObject data = obj("from_uid", me.uid, "to_uid", to.uid, "content", stringOf(p, "content"),
                "msg_type", intOf(p, "msg_type", 1), "record_time", intOf(p, "record_time", 0),
                "gateway", intOf(p, "gateway", 1), "created_at", createdAt, "nick", me.nick,
                "head_img", me.headImg, "sex", me.sex, "relation", friends(me, to) ? 1 : 0);
        int wishId = intOf(p, "wish_id", 0);
        if (wishId > 0) {
            put(data, "wish_id", wishId);
        }
        Double d = distance(me, to);
        put(data, "distance", d == null ? 0 : d);
        deliver(to, push("receive_mssage", "chat", data), pushes);
        return obj("from_uid", me.uid, "to_uid", to.uid, "created_at", createdAt);
    }

    private Object messagesRead(User me, JSONObject p, List<Out> pushes) throws Fail {
        User to = userOf(p, "to_uid", null);
        deliver(to, push("change_message_read", "chat", obj("from_uid", me.uid, "to_uid", to.uid)), pushes);
        return obj("my_uid", me.uid, "to_uid", to.uid);
    }

    // ------------------------------------------------------------------ helpers

    private void deliver(User to, JSONObject frame, List<Out> pushes) {
        if (to == null) {
            return;
        }
        if (to.connection != null && to.connection.isOpen()) {
            pushes.add(new Out(to.connection, frame));
        } else {
            to.pending.add(frame);
        }
    }

    private static JSONObject push(String a, String c, Object data) {
        JSONObject o = obj("a", a, "c", c, "code", CODE_OK);
        put(o, "data", data);
        return o;
    }

    private JSONObject profile(User u) {
        return obj("uid", u.uid, "nick", u.nick, "head_img", u.headImg, "sex", u.sex,
                "birth_year", u.birthYear, "birth_month", u.birthMonth, "birth_day", u.birthDay,
                "intro_t", u.introType, "intro_c", u.introContent, "record_time", u.recordTime,
                "job", u.job, "industrys", u.industrys, "tag", u.tag);
    }

    private User userOf(JSONObject p, String key, User fallback) throws Fail {
        if (!has(p, key)) {
            if (fallback != null) {
                return fallback;
            }
            throw new Fail(CODE_BAD_REQUEST);
        }
        User u = users.get(intOf(p, key, 0));
        if (u == null) {
            throw new Fail(CODE_NOT_FOUND);
        }
        return u;
    }

    private static int age(User u) {
        if (u.birthYear == null || u.birthYear <= 0) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - u.birthYear;
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        if (u.birthMonth != null && (month < u.birthMonth
                || (month == u.birthMonth && u.birthDay != null && day < u.birthDay))) {
            age--;
        }
        return Math.max(age, 0);
    }

    private static Double distance(User a, User b) {
        if (a == b) {
            return 0.0;
        }
        return metres(a.latitude, a.longitude, b.latitude, b.longitude);
    }

    /** Great-circle distance in metres, or null when a position is unknown. */
    static Double metres(Double lat1, Double lng1, Double lat2, Double lng2) {
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) {
            return null;
        }
        double r = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    interface Key<T> {
        Double of(T item);
    }

    interface Tie<T> {
        long of(T item);
    }

    /** Known distances first, nearest first; then the rest; ties by the second key. */
    private static <T> Comparator<T> nearestFirst(Key<T> key, Tie<T> tie) {
        return (x, y) -> {
            Double dx = key.of(x);
            Double dy = key.of(y);
            if (dx != null && dy != null && dx.doubleValue() != dy.doubleValue()) {
                return Double.compare(dx, dy);
            }
            if (dx != null && dy == null) {
                return -1;
            }
            if (dx == null && dy != null) {
                return 1;
            }
            return Long.compare(tie.of(x), tie.of(y));
        };
    }

    private static <K, V> List<Map.Entry<K, V>> newestFirst(LinkedHashMap<K, V> map) {
        List<Map.Entry<K, V>> list = new ArrayList<>();
        for (Map.Entry<K, V> e : map.entrySet()) {
            list.add(0, new java.util.AbstractMap.SimpleEntry<>(e.getKey(), e.getValue()));
        }
        return list;
    }

    private static <T> List<T> page(List<T> list, JSONObject p, String offsetKey, String limitKey, int defaultLimit) {
        int offset = Math.max(0, intOf(p, offsetKey, 0));
        int limit = intOf(p, limitKey, defaultLimit);
        if (limit <= 0) {
            limit = defaultLimit;
        }
        if (offset >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(offset, Math.min(list.size(), offset + limit)));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean has(JSONObject p, String key) {
        return p.has(key) && !p.isNull(key);
    }

    private static String stringOf(JSONObject p, String key) {
        return has(p, key) ? String.valueOf(p.opt(key)) : null;
    }

    private static Integer intOf(JSONObject p, String key) {
        return has(p, key) ? toInt(p.opt(key), 0) : null;
    }

    private static int intOf(JSONObject p, String key, int defaultValue) {
        return has(p, key) ? toInt(p.opt(key), defaultValue) : defaultValue;
    }

    private static int toInt(Object v, int defaultValue) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v != null) {
            try {
                return (int) Double.parseDouble(String.valueOf(v).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    private static Double doubleOf(JSONObject p, String key) {
        Object v = has(p, key) ? p.opt(key) : null;
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v != null) {
            try {
                return Double.parseDouble(String.valueOf(v).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    /** Builds an object from key/value pairs; null values are left out. */
    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        if (value == null) {
            return;
        }
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
