/*
 * Stand-in for the app's own backend (not the real server): the account addresses. Users, cities and
 * communities come from account.json; registering adds a user, logging in checks the stored password.
 */
package standin;

import org.json.JSONObject;

public class AccountRoutes {

	public static final String OWNER = "mycellapp/owner/";

	public static void register(final StandInServer s) throws Exception {
		s.seed("account.json");
		s.route(OWNER + "user/LogonController/login.do", new StandInServer.Route() {
			public Object handle(StandInServer.Call c) throws Exception {
				JSONObject user = s.first("users", "username", c.param("username"));
				if (user == null || !user.optString("password").equals(c.param("password"))) {
					return StandInServer.fail("用户名或密码错误");
				}
				c.login(user.getString("userId"));
				JSONObject result = new JSONObject(user.toString());
				result.remove("password");
				return StandInServer.ok(result);
			}
		});
	}
}
