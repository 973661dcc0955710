/*
 * Stand-in for the platform-internal class com.android.internal.util.HanziToPinyin, which no
 * registry serves. It holds only what FilesSort calls; the pinyin of Han characters comes from
 * pinyin4j.
 */
package com.android.internal.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {

    private static final HanziToPinyin sInstance = new HanziToPinyin();

    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    public static class Token {
        /** The pinyin of a Han character, the text itself otherwise. */
        public String target;
    }

    private HanziToPinyin() {
        mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static HanziToPinyin getInstance() {
        return sInstance;
    }

    /** One token per character of input. */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        // Gives one token per character, unlike the platform class, which joins a run of Latin
        // characters into one token and uses spaces only as separators.
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            Token token = new Token();
            token.target = String.valueOf(c);
            try {
                String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
                if (pinyin != null && pinyin.length > 0) {
                    token.target = pinyin[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // not reached with this format
            }
            tokens.add(token);
        }
        return tokens;
    }
}
