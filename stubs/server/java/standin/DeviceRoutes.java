/*
 * A plain stand-in of the device service (not the real one) that the app calls on a fresh start, on login
 * and on logout; the setting community.device points the app at it. Register keeps the device by
 * device_id, bind ties user_id to it, logout unties it. Each answers {"code":0} when done, another code
 * when the device or the user isn't known.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRoutes {

	public static void register(final StandInServer s) throws Exception {
		s.route("device/register", c -> {
			JSONObject device = s.first("devices", "device_id", c.param("device_id"));
			if (device != null) {
				s.remove("devices", device);
			}
			s.table("devices").put(new JSONObject(c.params));
			return code(0);
		});
		s.route("device/bind/user", c -> {
			JSONObject device = s.first("devices", "device_id", c.param("device_id"));
			if (device == null || s.first("users", "userId", c.param("user_id")) == null) {
				return code(1);
			}
			device.put("user_id", c.param("user_id"));
			return code(0);
		});
		s.route("device/logout/user", c -> {
			JSONObject device = s.first("devices", "device_id", c.param("device_id"));
			if (device == null || !c.param("user_id").equals(device.optString("user_id"))) {
				return code(1);
			}
			device.remove("user_id");
			return code(0);
		});
	}

	static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("code", code);
	}
}
