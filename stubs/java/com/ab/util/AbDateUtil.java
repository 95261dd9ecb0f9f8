// Small replacement for the AndBase library's AbDateUtil (a stand-in written from its callers).
package com.ab.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AbDateUtil {

	/** text to Date in the given pattern; null when it can't be parsed */
	public static Date getDateByFormat(String strDate, String format) {
		try {
			return new SimpleDateFormat(format).parse(strDate);
		} catch (Exception e) {
			return null;
		}
	}
}
