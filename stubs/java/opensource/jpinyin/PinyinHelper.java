// Stand-in replacement for jpinyin's old package name (opensource.jpinyin): hands the conversion on
// to the served com.github.stuxuhai:jpinyin.
package opensource.jpinyin;

public final class PinyinHelper {
    private PinyinHelper() {
    }

    /** Each Chinese character as its pinyin, joined by separator; other characters kept as they are. */
    public static String convertToPinyinString(String text, String separator, PinyinFormat format) {
        return com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(text, separator, format.served);
    }
}
