/*
 * Plays the whole game from outside. startGame starts a local score server, points the MIDlet at
 * it through a temporary JAD property, copies System.out into a buffer and starts the MIDlet
 * headless. Tests act only through emulated keys, list selections and form commands. They check
 * results through the current Displayable, private canvas fields read by reflection and printed
 * lines. Every wait polls instead of sleeping for a fixed time, so slow frames only delay a test.
 */
package caldeBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import scoreserver.ScoreServer;

/**
 * Runs CALDEBEX in MicroEmulator's Headless host against the score-server stand-in and plays it
 * through its keys and menus. The tests share one MIDlet and run in name order; the last one
 * exits it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CaldeBexTest {

    /**
     * 53, 50 and 56 are Canvas.KEY_NUM5, KEY_NUM2 and KEY_NUM8; the negative codes go straight to
     * keyPressed as the up, right and right soft keys.
     */
    private static final int KEY_5 = 53, KEY_2 = 50, KEY_8 = 56, UP = -1, RIGHT = -4, RIGHT_SOFT = -7;

    private static CaldeBex midlet;
    private static PenaltyCanvas canvas;
    private static HttpServer server;
    private static String serverUrl;
    /**
     * Holds every byte written to System.out, so tests can find lines printed by the game, the
     * vibration call and the score server. The test, game and server threads all use it, so reads
     * and writes lock on it.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void startGame() throws Exception {
        // Port 0 lets the system choose a free port; the chosen port is then read back from the
        // server.
        server = new ScoreServer().start(0);
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        File jad = File.createTempFile("caldebex", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        // ScoreSubmitter reads Score-URL through getAppProperty before it falls back to
        // CaldeBex.scoreUrl, so all score traffic goes to this local server.
        writer.write("Score-URL: " + serverUrl + "\n");
        writer.close();
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                // Each byte still reaches the console as well as the buffer.
                console.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
        Headless.main(new String[] { "--appclassloader", "system", "caldeBex.CaldeBex", "--propertiesjad", jad.getPath() });
        // Headless.main returns once the MIDlet is running, and gameScreen is created in the
        // CaldeBex constructor, so both references are ready here.
        midlet = (CaldeBex) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameScreen;
    }

    @Test
    public void a_startShowsSplashWithTuneThenAnyKeyOpensMenu() throws Exception {
        // The test waits until the canvas has set its splash tune before it checks the splash
        // state.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return canvas.music != null;
            }
        });
        assertSame(canvas, current());
        assertEquals(PenaltyCanvas.STATE_SPLASH, canvas.screenState);
        // 49 is the 1 key. Any key on the splash screen opens the menu list, and the tune is
        // cleared.
        press(49);
        waitForScreen(List.class);
        List menu = (List) current();
        assertEquals("CALDEBEX", menu.getTitle());
        assertEquals("Yeni Oyun", menu.getString(0));
        assertEquals("Cikis", menu.getString(menu.size() - 1));
        assertNull(canvas.music);
    }

    @Test
    public void b_newGameBrowsesPlayersAndStartsWithRandomWind() throws Exception {
        // Yeni Oyun resets the game and returns the canvas in its selection state.
        choose("Yeni Oyun");
        waitForState(PenaltyCanvas.STATE_MENU);
        assertSame(canvas, current());
        // From offset 0, key 2 leads to -702, key 8 leads back to 0 and up leads to -26.
        press(KEY_2);
        waitForOffset(-702);
        press(KEY_8);
        waitForOffset(0);
        press(UP);
        waitForOffset(-26);
        press(KEY_5);
        waitForState(PenaltyCanvas.STATE_GAMEPLAY);
        int wind = ((Integer) get("windDirection")).intValue();
        // windDirection must be from 1 to 4 once gameplay starts.
        assertTrue(wind >= 1 && wind <= 4);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return canvas.keeperImage != null;
            }
        });
    }

    @Test
    public void c_kickScoresAGoalAndAWideKickIsOutAndSaved() throws Exception {
        newGame();
        // With each roll that starts at 0 fixed at 99, a kick on target is recorded as a goal
        // (mark 0).
        rollAlways(99);
        // 300 ms is about four 70 ms frames of held right, which moves aimX past 64.
        hold(RIGHT, 300);
        assertTrue(((Integer) get("aimX")).intValue() > 64);
        // A kick takes two steps: pressing 5 locks the aim, and releasing it starts the shot.
        key(true, KEY_5);
        waitFor(field("aimLocked", Boolean.TRUE));
        key(false, KEY_5);
        waitFor(field("shotInProgress", Boolean.TRUE));
        waitForResult(0, 0);
        assertTrue(((Integer) get("score")).intValue() > 0);
        // The only sign of vibration is the line that DeviceControl.startVibra prints.
        assertTrue(printedText().indexOf("Titresim") >= 0);

        // Waiting for animState 0 lets the last kick's animation finish before new input arrives.
        waitFor(field("animState", Integer.valueOf(0)));
        // Holding up for 2 s aims so high that the ball goes out, so the second kick is marked 1
        // even with a roll of 99.
        hold(UP, 2000);
        kick();
        waitFor(field("ballOut", Boolean.TRUE));
        waitForResult(1, 1);
    }

    @Test
    public void d_fiveKicksWinThenLoseAndSendTheHighScore() throws Exception {
        newGame();
        rollAlways(99);
        for (int i = 0; i < 5; i++) {
            kick();
            // With rolls of 99, all five kicks are goals and the game is won.
            waitForResult(i, 0);
        }
        waitForState(PenaltyCanvas.STATE_GAMEOVER);
        assertEquals(Boolean.TRUE, get("gameWon"));
        int score = ((Integer) get("score")).intValue();
        // After a win, key 5 starts the next level with the score carried over.
        press(KEY_5);
        waitForState(PenaltyCanvas.STATE_GAMEPLAY);
        assertEquals(Integer.valueOf(1), get("levelIndex"));

        // A roll of 1 gives a save (mark 1) on every kick, so the game is lost and the score stays
        // at the total from the win.
        rollAlways(1);
        for (int i = 0; i < 5; i++) {
            kick();
            waitForResult(i, 1);
        }
        waitForState(PenaltyCanvas.STATE_GAMEOVER);
        assertEquals(Boolean.TRUE, get("gameLost"));
        assertEquals(Integer.valueOf(score), get("score"));

        // The server holds fewer than ten scores, so its threshold is 0 and any positive score is
        // high; key 5 then opens the name form.
        press(KEY_5);
        waitForScreen(Form.class);
        Form form = (Form) current();
        ((TextField) form.get(1)).setString("Ali Veli");
        // Gonder stores the name, and a new ScoreSubmitter posts it; the server's printed line
        // shows that the name came back decoded.
        display().commandAction(command("Gonder"), form);
        waitForScreen(List.class);
        assertTrue(printedText().indexOf("Skor alindi: CALDEBEX Ali Veli " + score) >= 0);
    }

    @Test
    public void g_rightSoftKeyPausesAndDevamResumes() throws Exception {
        newGame();
        press(RIGHT_SOFT);
        waitForScreen(List.class);
        // The right soft key pauses the loop and opens the type 1 menu, so Devam comes first.
        assertTrue(midlet.controller.paused);
        assertEquals("Devam", ((List) current()).getString(0));
        choose("Devam");
        waitForScreen(PenaltyCanvas.class);
        assertFalse(midlet.controller.paused);
        assertEquals(PenaltyCanvas.STATE_GAMEPLAY, canvas.screenState);

        // While the loop is stopped, animTick and animTimer must stay the same across 300 ms;
        // after it restarts, they must change.
        canvas.controlGameLoop(false);
        Thread.sleep(300);
        final String frame = get("animTick") + "/" + get("animTimer");
        Thread.sleep(300);
        assertEquals(frame, get("animTick") + "/" + get("animTimer"));
        canvas.controlGameLoop(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !frame.equals(get("animTick") + "/" + get("animTimer"));
            }
        });
    }

    @Test
    public void h_soundAndVibrationSwitchesTakeEffectAndCikisExits() throws Exception {
        // This test starts from the gameplay screen that g leaves behind.
        press(RIGHT_SOFT);
        waitForScreen(List.class);
        choose("Ses: Acik");
        choose("Titresim: Acik");
        List menu = (List) current();
        // After Devam and Yeni Oyun, the toggles sit at indexes 2 and 3, and each one was
        // relabelled in place.
        assertEquals("Ses: Kapali", menu.getString(2));
        assertEquals("Titresim: Kapali", menu.getString(3));
        choose("Yeni Oyun");
        waitForState(PenaltyCanvas.STATE_MENU);
        // The pause gives the canvas time to start a tune; with sound off, music must stay null.
        Thread.sleep(300);
        assertNull(canvas.music);
        press(KEY_5);
        waitForState(PenaltyCanvas.STATE_GAMEPLAY);
        rollAlways(99);
        // Only output from this point on is searched, because earlier goals already printed
        // Titresim.
        int before = printedText().length();
        kick();
        waitForResult(0, 0);
        assertTrue(printedText().indexOf("Titresim", before) < 0);

        press(RIGHT_SOFT);
        waitForScreen(List.class);
        // Cikis calls exitApp, then destroyApp, then notifyDestroyed, after which the emulator no
        // longer reports this MIDlet as current.
        choose("Cikis");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }

    @Test
    public void e_isHighScoreReadsTheServersThresholdAndTiesDoNotCount() throws Exception {
        // Scores 500 to 590 in steps of 10 make 500 the tenth best. 500 ties it and isn't high,
        // 501 is high, and 0 never counts.
        for (int i = 0; i < 10; i++) {
            post("islem=gonder&oyun=CALDEBEX&ad=Test&puan=" + (500 + i * 10));
        }
        assertFalse(midlet.isHighScore(500));
        assertTrue(midlet.isHighScore(501));
        assertFalse(midlet.isHighScore(0));

        // An HTML page has no ':' field, so splitString returns one part, spl[1] throws and
        // isHighScore gives false even for 900.
        server.removeContext("/");
        server.createContext("/", exchange -> {
            byte[] page = "<html>Hata</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        assertFalse(midlet.isHighScore(900));
    }

    @Test
    public void f_splitStringKeepsEmptyFieldsBetweenSeparators() {
        // "OK::42" splits into "OK", "" and "42".
        String[] parts = midlet.splitString("OK::42", ":");
        assertEquals(3, parts.length);
        assertEquals("", parts[1]);
        assertEquals("42", parts[2]);
    }

    // ---- helpers ----

    private static void newGame() throws Exception {
        // Waits for the canvas to be idle, then opens the menu and starts a game through Yeni Oyun
        // and key 5.
        waitFor(field("animState", Integer.valueOf(0)));
        press(RIGHT_SOFT);
        waitForScreen(List.class);
        choose("Yeni Oyun");
        waitForState(PenaltyCanvas.STATE_MENU);
        press(KEY_5);
        waitForState(PenaltyCanvas.STATE_GAMEPLAY);
    }

    /** Makes every keeper roll the same, so a kick's result is known. */
    private static void rollAlways(final int roll) {
        // Only rolls with a lower bound of 0 are fixed, and every other roll returns its lower
        // bound: randomInRange(0, 99) gives roll, randomInRange(1, 4) gives 1.
        canvas.resourceLoader = new ImageRandomHelper(canvas) {
            public int randomInRange(int lo, int hi) {
                return lo == 0 ? roll : lo;
            }
        };
    }

    private static void kick() throws Exception {
        waitFor(field("animState", Integer.valueOf(0)));
        key(true, KEY_5);
        waitFor(field("aimLocked", Boolean.TRUE));
        key(false, KEY_5);
    }

    private static void waitForResult(final int kick, final int mark) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Game over also ends the wait, because the game can end on this kick; callers
                // then check the end state themselves.
                return ((byte[]) get("roundResults"))[kick] == mark || canvas.screenState == PenaltyCanvas.STATE_GAMEOVER;
            }
        });
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    private static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    private static Command command(String label) {
        // MIDP has no way to read a Displayable's commands, so the emulator's command list for the
        // current screen is searched by label.
        java.util.Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        throw new AssertionError("no command " + label);
    }

    private static void choose(String label) throws Exception {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                // An IMPLICIT List reports a pick through SELECT_COMMAND once an entry is
                // selected. The 200 ms pause lets the listener change screens before the next
                // step.
                list.setSelectedIndex(i, true);
                display().commandAction(List.SELECT_COMMAND, list);
                Thread.sleep(200);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    private static void key(boolean down, int code) {
        if (down) {
            display().keyPressed(code);
        } else {
            display().keyReleased(code);
        }
    }

    private static void press(int code) {
        key(true, code);
        key(false, code);
    }

    private static void hold(int code, long millis) throws Exception {
        key(true, code);
        Thread.sleep(millis);
        key(false, code);
    }

    private static void waitForScreen(final Class<?> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(current());
            }
        });
    }

    private static void waitForState(int state) throws Exception {
        final int wanted = state;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return canvas.screenState == wanted;
            }
        });
    }

    private static void waitForOffset(final int offset) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return canvas.selectOffset == offset;
            }
        });
    }

    private static Callable<Boolean> field(final String name, final Object value) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Reflection returns boxed values, so equals is used to compare them rather than
                // identity.
                return value.equals(get(name));
            }
        };
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and fails after 30 s, so a state that never comes fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call().booleanValue()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    private static Object get(String name) throws Exception {
        // A renamed field makes getDeclaredField throw NoSuchFieldException, which fails the
        // calling test.
        Field f = PenaltyCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    private static String printedText() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    private static void post(String body) throws Exception {
        // Posts straight to the server without going through the MIDlet; the 200 response shows
        // that the score was kept.
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }
}
