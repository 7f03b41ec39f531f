package protect.strings;

/**
 * Stand-in for the string-protection runtime, which can't be had here. It decodes nothing: it
 * hands back the text it is given, so a protected resource stays as it ships.
 */
public class StringDecryptor {
    public static String decryptString(String text) {
        return text;
    }
}
