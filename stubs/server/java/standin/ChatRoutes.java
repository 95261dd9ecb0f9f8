/*
 * Stand-in for the app's own backend (not the real server): the chat addresses (p/search, relation/...,
 * group/..., message/send) and the chat WebSocket. Topic groups and their members come from chat.json;
 * friends are kept in the table "relations". A message or notice goes over the socket of its receiver
 * when that user is connected, else into "offlineMessages" (read by message/get).
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoWSD.WebSocket;
import fi.iki.elonen.NanoWSD.WebSocketFrame;

/**
 * Registers the logged-in chat routes on a StandInServer and acts as its socket factory, keeping
 * one open socket per user in online. Routes read and change the users, relations, groups and
 * groupMembers tables. deliver sends each message to the receiver's socket when one is open, or
 * else appends it to offlineMessages.
 */
public class ChatRoutes implements StandInServer.SocketFactory {

	interface Handler {
		Object handle(StandInServer.Call c, String me) throws Exception;
	}

	private final StandInServer s;
	/** The open chat socket of each connected user. */
	public final Map<String, WebSocket> online = new HashMap<String, WebSocket>();

	private ChatRoutes(StandInServer s) {
		this.s = s;
	}

	public static void register(StandInServer s) throws Exception {
		s.seed("chat.json");
		ChatRoutes r = new ChatRoutes(s);
		s.sockets = r;
		r.routes();
	}

	/** A route for a logged-in user. */
	private void on(String path, final Handler h) {
		s.route(AccountRoutes.OWNER + path + ".do", c -> c.sessionUser() == null
				? StandInServer.fail("请先登录") : h.handle(c, c.sessionUser()));
	}

	private void routes() {
		on("p/search", (c, me) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject u : rows("users")) {
				String id = u.getString("userId");
				if (!id.equals(me) && (u.optString("realName") + u.optString("username")).contains(c.param("condition"))) {
					found.add(person(id).put("hasAdd", friends(me, id)));
				}
			}
			// The request's page counts from 1, so 1 is subtracted; a missing page or limit falls
			// back to 1 and 20 through num.
			return answer("contacts", StandInServer.page(found, num(c, "page", 1) - 1, num(c, "limit", 20)));
		});
		on("relation/list", (c, me) -> {
			JSONArray list = new JSONArray();
			for (JSONObject r : s.find("relations", "userId", me)) {
				list.put(person(r.getString("friendId")));
			}
			return answer("contacts", list);
		});
		on("relation/apply", (c, me) -> {
			if (friends(me, c.param("userId"))) {
				return StandInServer.fail("已经是好友了");
			}
			deliver(message("relation_apply", name(me) + "请求加你为好友", me, c.param("userId"), ""));
			return StandInServer.ok(null);
		});
		on("relation/accept", (c, me) -> {
			String other = c.param("userId");
			if (!friends(me, other)) {
				s.table("relations").put(new JSONObject().put("userId", me).put("friendId", other));
				s.table("relations").put(new JSONObject().put("userId", other).put("friendId", me));
			}
			deliver(message("relation_accept", name(me) + "同意了你的好友请求", me, other, ""));
			return StandInServer.ok(null);
		});
		on("relation/remove", (c, me) -> {
			String other = c.param("userId");
			// rows copies the table into a list, so removing rows inside the loop does not disturb
			// the iteration.
			for (JSONObject r : rows("relations")) {
				// The pattern matches the pair in either direction: with me=5 and other=7, both
				// 5/7 and 7/5 match.
				if ((r.getString("userId") + "/" + r.getString("friendId")).matches(me + "/" + other + "|" + other + "/" + me)) {
					s.remove("relations", r);
				}
			}
			deliver(message("relation_remove", name(me) + "已将你移出好友", me, other, ""));
			return StandInServer.ok(null);
		});
		on("group/list", (c, me) -> {
			JSONArray list = new JSONArray();
			for (JSONObject g : rows("groups")) {
				if (members(g).contains(me)) {
					list.put(group(g, me, "1".equals(c.param("members"))));
				}
			}
			return answer("groups", list);
		});
		on("group/search", (c, me) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject g : rows("groups")) {
				if (g.getString("name").contains(c.param("condition"))) {
					found.add(group(g, me, false));
				}
			}
			return answer("groups", StandInServer.page(found, num(c, "page", 1) - 1, num(c, "limit", 20)));
		});
		on("group/get", (c, me) -> {
			JSONObject g = s.first("groups", "id", c.param("groupId"));
			return g == null ? StandInServer.fail("话题不存在") : answer("group", group(g, me, true));
		});
		on("group/members", (c, me) -> answer("members", group(s.first("groups", "id", c.param("groupId")), me, true)
				.getJSONArray("members")));
		on("group/create", (c, me) -> {
			String id = "" + s.newId();
			byte[] icon = c.upload("file");
			if (icon != null) {
				s.files.put("mycell/upload/group/" + id + ".png", icon);
			}
			JSONObject g = new JSONObject().put("id", id).put("name", c.param("name")).put("ownerId", me)
					.put("description", c.param("description")).put("icon", icon == null ? "" : "/group/" + id + ".png");
			s.table("groups").put(g);
			s.table("groupMembers").put(new JSONObject().put("groupId", id).put("userId", me));
			return StandInServer.ok(group(g, me, false));
		});
		on("group/dismiss", (c, me) -> {
			JSONObject g = s.first("groups", "id", c.param("groupId"));
			if (g == null || !g.getString("ownerId").equals(me)) {
				return StandInServer.fail("只有群主可以解散话题");
			}
			for (JSONObject m : s.find("groupMembers", "groupId", g.getString("id"))) {
				s.remove("groupMembers", m);
				if (!m.getString("userId").equals(me)) {
					deliver(message("group_dismiss", "话题“" + g.getString("name") + "”已解散", me, m.getString("userId"),
							g.getString("id")));
				}
			}
			s.remove("groups", g);
			return StandInServer.ok(null);
		});
		on("group/exit", (c, me) -> {
			leave(c.param("groupId"), me);
			return StandInServer.ok(null);
		});
		on("group/remove", (c, me) -> {
			JSONObject g = s.first("groups", "id", c.param("groupId"));
			if (!g.getString("ownerId").equals(me)) {
				return StandInServer.fail("只有群主可以移除成员");
			}
			leave(g.getString("id"), c.param("userId"));
			deliver(message("group_remove", "你已被移出话题“" + g.getString("name") + "”", me, c.param("userId"), g.getString("id")));
			return StandInServer.ok(null);
		});
		on("group/apply", (c, me) -> {
			JSONObject g = s.first("groups", "id", c.param("groupId"));
			if (members(g).contains(me)) {
				return StandInServer.fail("已加入该话题");
			}
			deliver(message("group_apply", name(me) + "申请加入话题“" + g.getString("name") + "”", me,
					g.getString("ownerId"), g.getString("id")));
			return StandInServer.ok(null);
		});
		on("group/accept", (c, me) -> join(c.param("groupId"), c.param("userId"), me, c.param("userId"), "group_accept",
				"同意你加入话题"));
		on("group/invite", (c, me) -> {
			JSONObject g = s.first("groups", "id", c.param("groupId"));
			deliver(message("group_invite", name(me) + "邀请你加入话题“" + g.getString("name") + "”", me, c.param("userId"),
					g.getString("id")));
			return StandInServer.ok(null);
		});
		on("group/invite/accept", (c, me) -> join(c.param("groupId"), me, me,
				s.first("groups", "id", c.param("groupId")).getString("ownerId"), "group_invite_accept", "接受邀请，加入了话题"));
		for (String path : new String[] {"relation/reject", "group/reject", "group/invite/reject"}) {
			on(path, (c, me) -> StandInServer.ok(null));
		}
		on("message/send", (c, me) -> {
			String type = c.param("type");
			String content = c.param("content");
			byte[] file = c.upload(type);
			if (file != null) {
				// A voice upload keeps the extension given in the request, and any other upload is
				// saved as .jpg. content becomes the file path, e.g. /chat/42.jpg, which is stored
				// under mycell/upload.
				content = "/chat/" + s.newId() + ("voice".equals(type) ? "." + c.param("extension") : ".jpg");
				s.files.put("mycell/upload" + content, file);
			}
			String group = c.param("group");
			if (group.isEmpty()) {
				deliver(message(type, content, me, c.param("receiver"), ""));
			} else {
				for (String member : members(s.first("groups", "id", group))) {
					if (!member.equals(me)) {
						deliver(message(type, content, me, member, group));
					}
				}
			}
			return StandInServer.ok(null);
		});
	}

	/** The socket of a session that the login issued; any other is closed with the reason the app reads. */
	@Override
	public WebSocket open(IHTTPSession handshake, final String session) {
		return new WebSocket(handshake) {
			private String user;

			@Override
			protected void onOpen() {
				// The same lock is held here and in onClose, which removes the entry.
				synchronized (s) {
					user = s.sessions.get(session);
					if (user != null) {
						online.put(user, this);
					}
				}
				if (user == null) {
					try {
						close(WebSocketFrame.CloseCode.PolicyViolation, "no logon", false);
					} catch (IOException e) {
						// gone already
					}
					return;
				}
				// the stand-in reads with a 5 s timeout: keep the line busy between the app's pings
				Thread keepAlive = new Thread(() -> {
					try {
						while (isOpen()) {
							ping(new byte[0]);
							Thread.sleep(2000);
						}
					} catch (Exception e) {
						// closed
					}
				});
				keepAlive.setDaemon(true);
				keepAlive.start();
			}

			@Override
			protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
				synchronized (s) {
					// The two-argument remove drops the entry only while it still maps to this
					// socket, so an older socket closing does not unregister a newer one for the
					// same user.
					online.remove(user, this);
				}
			}

			@Override
			protected void onMessage(WebSocketFrame message) {
			}

			@Override
			protected void onPong(WebSocketFrame pong) {
			}

			@Override
			protected void onException(IOException exception) {
			}
		};
	}

	private void deliver(JSONObject message) throws Exception {
		WebSocket socket = online.get(message.getString("receiver"));
		// A send that throws IOException falls through to the offline table, so the message is
		// stored rather than dropped.
		try {
			if (socket != null) {
				socket.send(message.toString());
				return;
			}
		} catch (IOException e) {
			// gone: keep it for message/get
		}
		s.table("offlineMessages").put(message);
	}

	/** A message or notice as the app's SocketMessageUtil parses it. */
	private JSONObject message(String type, String content, String sender, String receiver, String group) throws Exception {
		JSONObject from = s.first("users", "userId", sender);
		return new JSONObject().put("id", "" + s.newId()).put("type", type).put("content", content)
				.put("sender", sender).put("receiver", receiver).put("group", group)
				.put("nameOfSender", from.optString("realName")).put("faceOfSender", from.optString("headUrl"))
				.put("timestamp", System.currentTimeMillis());
	}

	/** Adds the user to the group and tells the other side. */
	private Object join(String groupId, String joiner, String sender, String receiver, String type, String text)
			throws Exception {
		JSONObject g = s.first("groups", "id", groupId);
		if (!members(g).contains(joiner)) {
			s.table("groupMembers").put(new JSONObject().put("groupId", groupId).put("userId", joiner));
		}
		deliver(message(type, name(sender) + text + "“" + g.getString("name") + "”", sender, receiver, groupId));
		return StandInServer.ok(null);
	}

	private void leave(String groupId, String userId) throws Exception {
		for (JSONObject m : s.find("groupMembers", "groupId", groupId)) {
			if (m.getString("userId").equals(userId)) {
				s.remove("groupMembers", m);
			}
		}
	}

	private JSONObject group(JSONObject g, String me, boolean withMembers) throws Exception {
		List<String> members = members(g);
		String owner = g.getString("ownerId");
		JSONObject out = new JSONObject().put("id", g.getString("id")).put("name", g.getString("name"))
				.put("description", g.optString("description")).put("icon", g.optString("icon"))
				.put("creator", name(owner)).put("total", members.size()).put("owner", owner.equals(me))
				.put("hasAdd", members.contains(me));
		if (withMembers) {
			JSONArray list = new JSONArray();
			for (String id : members) {
				list.put(person(id).put("owner", id.equals(owner)));
			}
			out.put("members", list);
		}
		return out;
	}

	private List<String> members(JSONObject g) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (JSONObject m : s.find("groupMembers", "groupId", g.getString("id"))) {
			ids.add(m.getString("userId"));
		}
		return ids;
	}

	private JSONObject person(String userId) throws Exception {
		JSONObject u = s.first("users", "userId", userId);
		return new JSONObject().put("userId", userId).put("realName", u.optString("realName"))
				.put("headUrl", u.optString("headUrl")).put("sign", u.optString("introduce"));
	}

	private boolean friends(String a, String b) throws Exception {
		for (JSONObject r : s.find("relations", "userId", a)) {
			if (r.getString("friendId").equals(b)) {
				return true;
			}
		}
		return false;
	}

	private String name(String userId) throws Exception {
		return s.first("users", "userId", userId).optString("realName");
	}

	private List<JSONObject> rows(String table) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = s.table(table);
		for (int i = 0; i < all.length(); i++) {
			list.add(all.getJSONObject(i));
		}
		return list;
	}

	private static int num(StandInServer.Call c, String name, int otherwise) {
		return c.param(name).isEmpty() ? otherwise : Integer.parseInt(c.param(name));
	}

	private static JSONObject answer(String key, Object value) throws Exception {
		return StandInServer.ok(null).put(key, value);
	}
}
