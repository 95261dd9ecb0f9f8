/*
 * Converts a string to pinyin one character at a time with pinyin4j, through a single shared
 * instance. The output format is configured once in the private constructor and reused by every
 * getSelling call.
 */
package com.mimevia.community.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，如 "北京" 转为 "beijing"；非汉字原样保留
 */
public class CharacterParser {
	/**
	 * Created eagerly when the class loads. getInstance always returns this same object.
	 */
	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	/**
	 * Sets lowercase output, no tone marks, and ü written as v, so a character read lǜ comes out
	 * as "lv".
	 */
	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// A null chs throws NullPointerException here. An empty string returns "".
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				// Gives null for characters that are not Chinese, such as digits or Latin letters.
				// Those fall through to the original character below.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// For a character with several readings only the first is used. For example, "北京1"
			// becomes "beijing1".
			buffer.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return buffer.toString();
	}
}
