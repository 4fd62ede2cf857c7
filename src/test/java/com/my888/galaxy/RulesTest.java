/*
 * Tests the helper classes directly, without the server. It checks which inputs each validator
 * accepts, that digests keep their leading zeros, and the byte-array order. It also covers date
 * differences and duration format, the defaults Obj_Save returns for missing keys, and
 * TimerService stopping itself after exactly 3 minutes.
 */
package com.my888.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.my888.galaxy.service.RegisterTimerService;
import com.my888.galaxy.util.Obj_DateTimePicker;
import com.my888.galaxy.util.Obj_RegularExpression;
import com.my888.galaxy.util.Obj_Save;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    Obj_RegularExpression re = new Obj_RegularExpression();

    @Test
    public void checksAcceptOnlyTheirForms() {
        assertTrue(re.isEmailValid("ali.bin-abu+x@mail.example.com"));
        // An email domain needs a dot, so "ali@example" fails.
        assertFalse(re.isEmailValid("ali@example"));
        assertFalse(re.isEmailValid("not-an-email"));
        assertTrue(re.isTelephoneValid("0123456789"));
        // Telephone numbers are digits only, so a dash fails.
        assertFalse(re.isTelephoneValid("012-3456789"));
        assertTrue(re.isPasswordValid("abc123"));
        // "abc12" fails with five characters, and "Abc123" fails on its capital letter, so six
        // lowercase letters and digits pass.
        assertFalse(re.isPasswordValid("abc12"));
        assertFalse(re.isPasswordValid("Abc123"));
        assertTrue(re.isNameValid("ali 2"));
        // Names take lowercase letters, digits and spaces; a capital fails.
        assertFalse(re.isNameValid("Ali"));
        assertTrue(re.isICNumberValid("900101145678"));
        // Digits only, so the dashed form fails.
        assertFalse(re.isICNumberValid("900101-14-5678"));
        assertEquals("a%20b%20c", re.replaceSpace("a b c"));
    }

    @Test
    public void digestsKeepTheirLeadingZeros() {
        // These inputs give digests that begin with zeros. The results must keep them at the full
        // 32 and 64 hex characters.
        assertEquals("0055469cab30606fa4b3d3ea76657de1", re.toMD5("a269"));
        assertEquals("006d995a259146468ef2deb3c5d543ee637b42eeaa4d632e5802aa343ba60d66", re.toSHA256("a268"));
        // toBase64 ends its output with a newline, while DecodeBase64 accepts text without one.
        assertEquals("MTAwMSwxMDAy\n", re.toBase64("1001,1002"));
        assertEquals("1001,1002", re.DecodeBase64("MTAwMSwxMDAy"));
        // Bytes come out most significant first, so 0x01020304 gives 1, 2, 3, 4.
        assertEquals("[1, 2, 3, 4]", java.util.Arrays.toString(re.toBytesArray(0x01020304)));
    }

    @Test
    public void dateDifferenceAndDurationFormat() {
        Obj_DateTimePicker picker = new Obj_DateTimePicker();
        // The gap is one day, one hour, one minute and one second: 86,400,000 + 3,600,000 + 60,000
        // + 1,000 = 90,061,000 ms.
        assertEquals(90061000L, picker.getDiffMillisecond("2026-01-02 01:01:01", "2026-01-01 00:00:00"));
        // The later time coming second gives a negative result.
        assertEquals(-1000L, picker.getDiffMillisecond("2026-01-01 00:00:00", "2026-01-01 00:00:01"));
        // Text that does not parse as a date-time gives 0.
        assertEquals(0L, picker.getDiffMillisecond("yesterday", "2026-01-01 00:00:00"));
        // Hours do not wrap at 24, so 90,061,000 ms is 25:01:01.
        assertEquals("25:01:01", picker.toDateTimeFormat(90061000L));
        // The leftover 999 ms is dropped, so 5,999 ms shows as 5 seconds.
        assertEquals("00:00:05", picker.toDateTimeFormat(5999L));
    }

    @Test
    public void savedValuesAndTheirDefaults() {
        Obj_Save memory = new Obj_Save(RuntimeEnvironment.getApplication());
        // Missing keys give an empty string, false or 0 rather than null.
        assertEquals("", memory.loadString("missing"));
        assertFalse(memory.loadBoolean("missing"));
        assertEquals(0L, memory.loadLong("missing"));
        assertEquals(0, memory.loadInt("missing"));
        memory.saveString("user_idn", "1001");
        memory.saveLong("RegisterTimerService", 1700000000L);
        memory.saveBoolean("user_islogin", true);
        memory.saveInt("count", 7);
        memory.saveFloat("rate", 1.5f);
        assertEquals("1001", memory.loadString("user_idn"));
        assertEquals(1700000000L, memory.loadLong("RegisterTimerService"));
        assertTrue(memory.loadBoolean("user_islogin"));
        assertEquals(7, memory.loadInt("count"));
        assertEquals(1.5f, memory.loadFloat("rate"), 0);
    }

    @Test
    public void timerServiceStopsItselfAfter3Minutes() {
        // One start command schedules the stop 180,000 ms, or 3 × 60 × 1000, later.
        RegisterTimerService service = Robolectric.buildService(RegisterTimerService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        // At 179 s the service is still running. The next second reaches 180 s and it stops
        // itself.
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
