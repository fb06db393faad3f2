package com.sellario.easyliao.view.contact.cn;

/**
 * Something listed by its Chinese name, for CNPinyinFactory to turn into pinyin.
 */
public interface CN {
    String chinese();
}
