package app.core;

/**
 * NOT a decoder. The ad SDK's code (com.qihoo.news.zt) hides some of its strings behind
 * StringDecoder.decode; no decoding is written here, by the project's rule on hidden strings. decode returns
 * its argument unchanged.
 */
public class StringDecoder {

    public static String decode(String text) {
        return text;
    }
}
