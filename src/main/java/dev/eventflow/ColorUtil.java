package dev.eventflow;

/**
 * Applies {@code &} colour codes to messages from config.yml and the plug-in.
 */
final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Replaces {@code &} before a colour or format code (0-9, a-f, k-o, r, either case) with the section sign;
     * any other {@code &} stays: "&aHi & bye" becomes "§aHi & bye".
     */
    static String color(String text) {
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00A7$1");
    }
}
