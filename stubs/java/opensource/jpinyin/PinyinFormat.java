// Stand-in replacement for jpinyin's old package name (opensource.jpinyin): the pinyin formats,
// each handing on to the served com.github.stuxuhai.jpinyin format.
package opensource.jpinyin;

public enum PinyinFormat {
    WITH_TONE_MARK(com.github.stuxuhai.jpinyin.PinyinFormat.WITH_TONE_MARK),
    WITHOUT_TONE(com.github.stuxuhai.jpinyin.PinyinFormat.WITHOUT_TONE),
    WITH_TONE_NUMBER(com.github.stuxuhai.jpinyin.PinyinFormat.WITH_TONE_NUMBER);

    final com.github.stuxuhai.jpinyin.PinyinFormat served;

    PinyinFormat(com.github.stuxuhai.jpinyin.PinyinFormat served) {
        this.served = served;
    }
}
