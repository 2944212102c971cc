/*
 * Builds the game's implicit menu list and acts on the entry the player picks. showMenu fills the
 * list from the canvas's sound and vibration flags, and commandAction matches the picked entry by
 * its text. A pick resumes the canvas, starts a new game through the MIDlet, flips a flag and
 * relabels that entry, or exits. showMenu must run before commandAction, because the list and
 * display that commandAction uses are set only there.
 */
package caldeBex;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The game's main menu. Type 1, opened from the game with the right soft key, also offers
 * "Devam" to go back to where the game was.
 */
public class MainMenu implements CommandListener {

    private CaldeBex midlet;

    private List list;

    private Display display;

    public MainMenu(CaldeBex midlet) {
        this.midlet = midlet;
    }

    public void showMenu(Display display, int type) {
        this.display = display;
        list = new List(midlet.appName, Choice.IMPLICIT);
        // Type 1 puts Devam first and shifts every later entry down by one, so the sound entry is
        // at index 2 instead of 1.
        if (type == 1) {
            list.append("Devam", null);
        }
        list.append("Yeni Oyun", null);
        list.append(soundLabel(), null);
        list.append(vibrationLabel(), null);
        list.append("Cikis", null);
        list.setCommandListener(this);
        display.setCurrent(list);
    }

    private String soundLabel() {
        return midlet.gameScreen.musicEnabled ? "Ses: Acik" : "Ses: Kapali";
    }

    private String vibrationLabel() {
        return midlet.gameScreen.vibrationEnabled ? "Titresim: Acik" : "Titresim: Kapali";
    }

    /**
     * Entries are matched by text rather than by index, so either menu type works. The toggle
     * labels are rebuilt from the current flags before they are compared, so they always match
     * what the list shows.
     */
    public void commandAction(Command c, Displayable d) {
        int index = list.getSelectedIndex();
        String item = list.getString(index);
        if (item.equals("Devam")) {
            display.setCurrent(midlet.gameScreen);
            midlet.gameScreen.resumeGameLoop();
        } else if (item.equals("Yeni Oyun")) {
            midlet.gameScreen.resetGame();
            midlet.restartGame();
        } else if (item.equals(soundLabel())) {
            midlet.gameScreen.musicEnabled = !midlet.gameScreen.musicEnabled;
            // set replaces the label at the same index, so the next pick of this entry compares
            // against the new text.
            list.set(index, soundLabel(), null);
        } else if (item.equals(vibrationLabel())) {
            midlet.gameScreen.vibrationEnabled = !midlet.gameScreen.vibrationEnabled;
            list.set(index, vibrationLabel(), null);
        } else if (item.equals("Cikis")) {
            midlet.exitApp();
        }
    }
}
