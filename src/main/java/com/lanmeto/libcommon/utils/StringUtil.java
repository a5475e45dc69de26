/*
 * Counts a string's UTF-8 bytes, with null counting as 0. Also supplies an input filter that
 * rejects any typed or pasted text containing a character from a few emoji-heavy Unicode ranges.
 */
package com.lanmeto.libcommon.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    private static final Pattern EMOJI = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]");

    /**
     * 字符串按UTF-8编码的字节数
     */
    public static int getStringUtf8BytesLength(String text) {
        // "a汉" gives 1 + 3 = 4 bytes.
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * 输入中含表情字符时整段不输入
     */
    public static InputFilter getEmojiFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The whole source is searched, not just start to end; returning "" drops the
                // insertion, and null keeps it as typed.
                return EMOJI.matcher(source).find() ? "" : null;
            }
        };
    }
}
