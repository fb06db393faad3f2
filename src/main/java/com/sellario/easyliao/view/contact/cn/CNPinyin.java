package com.sellario.easyliao.view.contact.cn;

import java.io.Serializable;

/**
 * An entry with its name in pinyin: firstChar is the upper-case initial ('A'..'Z', or '#' when the
 * name does not start with a letter or a Chinese character), pinyin the whole name spelled out
 * (Chinese characters as lower-case pinyin, other characters as they are, lower-cased).
 * Entries sort by initial ('#' last), then by pinyin.
 */
public class CNPinyin<T extends CN> implements Serializable, Comparable<CNPinyin<T>> {

    public final T data;
    public final char firstChar;
    public final String pinyin;

    CNPinyin(T data, char firstChar, String pinyin) {
        this.data = data;
        this.firstChar = firstChar;
        this.pinyin = pinyin;
    }

    public char getFirstChar() {
        return firstChar;
    }

    @Override
    public int compareTo(CNPinyin<T> other) {
        if (firstChar != other.firstChar) {
            if (firstChar == '#') {
                return 1;
            }
            if (other.firstChar == '#') {
                return -1;
            }
            return Character.compare(firstChar, other.firstChar);
        }
        return pinyin.compareTo(other.pinyin);
    }
}
