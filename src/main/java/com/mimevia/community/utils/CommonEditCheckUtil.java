package com.mimevia.community.utils;

/**
 * 通用输入校验，与EditCheckUtil相同
 */
public class CommonEditCheckUtil extends EditCheckUtil {
}
