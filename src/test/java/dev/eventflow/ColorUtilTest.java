/*
 * Checks that an ampersand is replaced only before a colour or format code, in either case.
 */
package dev.eventflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

final class ColorUtilTest {

    @Test
    void translatesOnlyColourAndFormatCodes() {
        assertEquals("§aHi & §Lbold &z &&§r", ColorUtil.color("&aHi & &Lbold &z &&&r"));
    }
}
