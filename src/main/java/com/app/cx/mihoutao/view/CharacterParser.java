package com.app.cx.mihoutao.view;

import opensource.jpinyin.PinyinFormat;
import opensource.jpinyin.PinyinHelper;

/**
 * Turns Chinese text into its pinyin, without tones or separators.
 */
public class CharacterParser {

    private static CharacterParser instance = new CharacterParser();

    public static CharacterParser getInstance() {
        return instance;
    }

    public String getSelling(String chinese) {
        return PinyinHelper.convertToPinyinString(chinese, "", PinyinFormat.WITHOUT_TONE);
    }
}
