// Stand-in for the host platform's encrypters: it keeps no encrypted values and holds no decoder.
package kd.bos.encrypt;

public class Encrypters {
    public static boolean isEncrypted(String value) {
        return false;
    }

    public static String decode(String value) {
        throw new UnsupportedOperationException("the stand-in holds no decoder");
    }
}
