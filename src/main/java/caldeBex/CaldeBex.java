package caldeBex;

import enformaskorsender.ScoreSubmitter;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class CaldeBex extends MIDlet {

    public PenaltyCanvas gameScreen;

    public MainMenu mainMenu;

    RepaintThread controller;

    final public String appName = "CALDEBEX";

    final public String scoreUrl = "http://wap.scores.example/sys/scorehandler/scorehandler.asp";

    public CaldeBex() {
        this.mainMenu = new MainMenu(this);

        gameScreen = new PenaltyCanvas(this);
        controller = new RepaintThread(gameScreen);
        controller.paused = true;
        gameScreen.controlGameLoop(true);
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean arg0) {
        // notifyDestroyed is called here, so exitApp ends the MIDlet through destroyApp.
        notifyDestroyed();
    }

    public void restartGame() {
        gameScreen.resumeGameLoop();
        gameScreen.loadMenuImages();
        gameScreen.screenState = PenaltyCanvas.STATE_MENU;
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public void exitApp() {
        destroyApp(false);
    }

    private final void showMainScreen() {
        // The canvas is rebuilt here in case it was dropped before the menu is shown.
        if (gameScreen == null) {
System.out.println("Myekran nulledilmisREE MEM INSTANTLY:"+Runtime.getRuntime().freeMemory()+" total="+ Runtime.getRuntime().totalMemory());
            gameScreen = new PenaltyCanvas(this);
        }
        mainMenu.showMenu(Display.getDisplay(this), 0);
    }

    public void returnToMenu(ScoreSubmitter scoreSubmit) {
        // This null only clears the local parameter. The caller's reference is unchanged.
        scoreSubmit = null;
        System.gc();
        showMainScreen();
    }

    public String[] splitString(String source, String separator){
        int length = source.length();

        String[] b = new String[100];
        int length2 = 0;
        for (int i = 0; i < length; i++){
            // Look for the next instance of the separator
            if (source.indexOf(separator) == - 1){
                b[length2] = source;
                length2++;
                break;
            }else{
                String a = source.substring(0, source.indexOf(separator));
                // Resetting i to -1 restarts the scan on the shortened remainder. The loop ends
                // when the remainder is empty, so "x:42" gives {"x","42"}, "a:" gives {"a"}, and
                // an empty source gives an empty array.
                i = -1; // start this again, caue now we have a new string
                source = source.substring(source.indexOf(separator) + 1, source.length());
                length = source.length();

                // Consecutive separators yield empty entries
                if (a.equals("")){
                    b[length2] = "";
                }else{
                    b[length2] = a;
                }
                length2++;
            }
        }

        // now, b contains all seperte string that exist. however it has some extra null string. we need to neglect those strings not just when assigning the string, but when returning the array as well
        int tempLength = 0;
        for (int i = 0; i < b.length; i++){
            if (b[i] != null){
                tempLength++;
            }
        }
        String[] c = new String[tempLength];
        for (int i = 0; i < b.length; i++){
            if (b[i] != null){
                // Using i for both arrays works because b is filled from index 0 without gaps, so
                // its non-null entries come first.
                c[i] = b[i];
            }
        }
        b = null;

        return c;
    }

    public boolean isHighScore(int score){
        ScoreSubmitter submitter = new ScoreSubmitter(this, 0, false, null);
        

        String lowHighScoreResult = submitter.requestScore(10);

        // The second ":" field of the reply is parsed as the threshold. No reply, a reply without
        // that field or a non-numeric one means the score can't be checked, so it isn't high.
        int lowHighScore;
        try {
            String[] spl = this.splitString(lowHighScoreResult, ":");
            lowHighScore = Integer.valueOf(spl[1]).intValue();
        } catch (Exception e) {
            return false;
        }
        submitter = null;
        System.gc();


        // Only a positive score strictly above the threshold counts, so a tie is not a high score.
        if (score > 0 && score > lowHighScore)
            return true;

        return false;
    }

    // After this we mustn't use the form anymore
    public void submitScore(Displayable d, boolean releaseForm){
        if (releaseForm){
            d = null;
        }
        ScoreSubmitter submitter = new ScoreSubmitter(this, 0, false, null); // the textboxes should be destroyed
        submitter.send(0);
    }

    public void openScoreForm(int score){
        System.out.println("senddiste nulldan once **REE MEM INSTANTLY:"+Runtime.getRuntime().freeMemory()+" total="+ Runtime.getRuntime().totalMemory());
        ScoreSubmitter scoreSubmit = new ScoreSubmitter(this, score, false, null);
        System.out.println("openmenudelldan once **REE MEM INSTANTLY:"+Runtime.getRuntime().freeMemory()+" total="+ Runtime.getRuntime().totalMemory());

        scoreSubmit.send(1);
    }

    public void showScreen(ScoreSubmitter scoreSubmit, Displayable form){
        scoreSubmit = null;
        System.gc();
        Display.getDisplay(this).setCurrent(form);
    }
}
