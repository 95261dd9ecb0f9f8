/*
 * Request parameters preset with mobileType and systemType both "1"; callers add their own fields
 * after construction.
 */
package com.mimevia.community.net;

import com.ab.http.AbRequestParams;

public class RequestParam extends AbRequestParams {

	/**
	 * 所有请求加手机系统标识
	 */
    public RequestParam(){
    	put("mobileType", "1");
    	put("systemType", "1");
    }
}
