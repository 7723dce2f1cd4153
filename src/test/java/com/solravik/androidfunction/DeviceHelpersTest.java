/*
 * Checks the game's small device helpers under Robolectric: ClipboardTools copying and reading
 * text, and MainActivity.ClickShake driving the vibrator. Both helpers may post work, so the main
 * looper is idled before results are read.
 */
package com.solravik.androidfunction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.os.Vibrator;

import com.solravik.clipboardtools.ClipboardTools;
import com.solravik.testsupport.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeviceHelpersTest extends AppTestBase {

    @Test
    public void clipboardCopiesAndReadsBack() {
        Application app = RuntimeEnvironment.getApplication();
        ClipboardTools tools = new ClipboardTools();
        tools.copyTextToClipboard(app, "邀请码 8866");
        // Idling the main looper lets any copy work the helper posted run before the text is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("邀请码 8866", tools.getTextFromClipboard());
    }

    @Test
    public void clipboardReadsTextCopiedOutsideTheGame() {
        launchGame();
        ClipboardTools.clipboard = null; // a new process: the game has copied nothing yet
        ClipboardManager system = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Application.CLIPBOARD_SERVICE);
        system.setPrimaryClip(ClipData.newPlainText("data", "房间号 42"));
        // Text set directly on the system ClipboardManager must still be readable through a fresh
        // ClipboardTools.
        assertEquals("房间号 42", new ClipboardTools().getTextFromClipboard());
    }

    @Test
    public void clickShakeVibratesThePatternOnce() {
        Application app = RuntimeEnvironment.getApplication();
        new MainActivity().ClickShake(app);
        shadowOf(Looper.getMainLooper()).idle();
        Vibrator vibrator = (Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE);
        // The pattern alternates off and on durations in milliseconds, and a repeat of -1 means
        // the pattern plays once.
        assertArrayEquals(new long[]{100, 10, 100, 1000}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }
}
