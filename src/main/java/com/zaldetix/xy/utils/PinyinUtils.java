package com.zaldetix.xy.utils;

import android.icu.text.Transliterator;

/**
 * Chinese to pinyin, through the platform's ICU transliterator: the full pinyin ("zhangsan") and
 * the short pinyin of the first letters ("zs"), both in lower case. Latin letters and digits stay
 * (letters in lower case); other characters are left out. A text with nothing left gives "#".
 */
public class PinyinUtils {
    private static PinyinUtils instance;
    private static Transliterator transliterator;

    private PinyinUtils() {
    }

    public synchronized static PinyinUtils getInstance() {
        if (instance == null) {
            instance = new PinyinUtils();
        }
        return instance;
    }

    /**
     * @return the short pinyin, e.g. "zs" for 张三
     */
    public String toPinyin(String text) {
        return convert(text, false);
    }

    /**
     * @return the full pinyin, e.g. "zhangsan" for 张三
     */
    public static String toFullPinyin(String text) {
        return convert(text, true);
    }

    private synchronized static String convert(String text, boolean full) {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c < 128) {
                    if (Character.isLetterOrDigit(c)) {
                        sb.append(Character.toLowerCase(c));
                    }
                } else if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                    String syllable = getTransliterator().transliterate(String.valueOf(c)).trim();
                    if (syllable.length() > 0) {
                        sb.append(full ? syllable : syllable.substring(0, 1));
                    }
                }
            }
        }
        return sb.length() > 0 ? sb.toString() : "#";
    }

    private static Transliterator getTransliterator() {
        // Building the transliterator loads its rules, so it is made once.
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator;
    }
}
