package com.galraria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galraria.security.Security;
import com.galraria.security.ShcRC4;
import com.galraria.thread.RunnableEx;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TextHelpersTest {
    @Test
    public void md5AndRc4() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Security.encodeMD5("abc"));
        byte[] enc = new ShcRC4("Key".getBytes()).block("Plaintext".getBytes());
        assertEquals("bbf316e8d940af0ad3", ShcHex.hexstr(enc));
        assertEquals("Plaintext", new String(new ShcRC4("Key".getBytes()).block(enc)));
    }

    @Test
    public void runFlagAroundOnRun() {
        final List<String> calls = new ArrayList<>();
        RunnableEx r = new RunnableEx() {
            protected void onRun() {
                calls.add("run " + getRunFlag());
            }

            protected void onClose() {
                calls.add("close " + getRunFlag());
            }
        };
        r.run();
        assertFalse(r.getRunFlag());
        r.close();
        assertEquals("[run true, close false]", calls.toString());
    }

    @Test
    public void textHelpers() {
        Exception ex = new Exception("outer", new IllegalStateException("inner", new RuntimeException()));
        assertEquals("outer\ninner\n", ExceptionMessage.fetchMessage(ex));
        assertEquals("java.lang.IllegalStateException:inner\njava.lang.RuntimeException:null\n",
                ExceptionMessage.fetchMessageWithExName(ex.getCause()));

        assertEquals("ff0a", ShcHex.hexstr(new byte[] {-1, 10}));
        assertArrayEquals(new byte[] {-1, 10, 0}, ShcHex.hex2bin("FF0a-g"));
        assertNull(ShcHex.hex2bin("abc"));
        assertEquals(-5L, ShcHex.byteToLong(ShcHex.longToByte(-5L)));
        assertArrayEquals(new byte[] {2, 1, 0, 0}, ShcHex.intToByte(0x0102));
        assertEquals(0x01020304, ShcHex.byteToInt(ShcHex.intToByte(0x01020304)));
        assertEquals((short) -2, ShcHex.byteToShort(ShcHex.shortToByte((short) -2)));
        assertTrue(ShcHex.ishex('F'));
        assertFalse(ShcHex.ishex('g'));

        ShcRegex digits = new ShcRegex("\\d+", 0);
        assertEquals("a<1>b<22>c", digits.replace("a1b22c", (v, m) -> "<" + v + ">"));
        assertEquals("<7>", digits.replace("7", (v, m) -> "<" + m.group() + ">"));

        assertEquals("a-b", StringUtil.trim("--a-b--", '-'));
        assertEquals("", StringUtil.trim("---", '-'));
    }
}
