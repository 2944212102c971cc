package enformaskorsender;

import caldeBex.CaldeBex;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Sends high scores to the score server over HTTP. The URL is the app property Score-URL when
 * it is set, else CaldeBex.scoreUrl.
 */
public class ScoreSubmitter implements CommandListener {

    // The name and score outlive the form: a fresh ScoreSubmitter posts them.
    private static String playerName = "";
    private static int playerScore = 0;

    private CaldeBex midlet;
    private int score;

    private TextField nameField;
    private Command sendCommand = new Command("Gonder", Command.OK, 1);
    private Command backCommand = new Command("Geri", Command.BACK, 1);

    public ScoreSubmitter(CaldeBex midlet, int score, boolean unused, Displayable previous) {
        this.midlet = midlet;
        this.score = score;
    }

    /**
     * Asks the server for the lowest score still in its best count; the reply's field 1 is that
     * threshold. Returns null when the server can't be reached.
     */
    public String requestScore(int count) {
        return request("islem=esik&sayi=" + count, null);
    }

    /** 1 shows the name-entry form for this score; 0 posts the entered name and score. */
    public void send(int mode) {
        if (mode == 1) {
            playerScore = score;
            Form form = new Form("Yuksek Skor");
            form.append("Puaniniz = " + score);
            nameField = new TextField("Adiniz:", playerName, 12, TextField.ANY);
            form.append(nameField);
            form.addCommand(sendCommand);
            form.addCommand(backCommand);
            form.setCommandListener(this);
            midlet.showScreen(this, form);
        } else {
            String body = "islem=gonder&oyun=" + encode(midlet.appName) + "&ad=" + encode(playerName)
                    + "&puan=" + playerScore;
            System.out.println("Skor gonderildi: " + request(null, body));
            midlet.returnToMenu(this);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == sendCommand) {
            playerName = nameField.getString();
            midlet.submitScore(d, true);
        } else {
            midlet.returnToMenu(this);
        }
    }

    /** GET with the query when body is null, else POST of the form-encoded body. */
    private String request(String query, String body) {
        String url = midlet.getAppProperty("Score-URL");
        if (url == null) {
            url = midlet.scoreUrl;
        }
        if (query != null) {
            url = url + "?" + query;
        }
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(url);
            if (body != null) {
                c.setRequestMethod(HttpConnection.POST);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = c.openOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = c.openInputStream();
            StringBuffer reply = new StringBuffer();
            int ch;
            while ((ch = in.read()) != -1) {
                reply.append((char) ch);
            }
            in.close();
            return reply.toString();
        } catch (Exception e) {
            System.out.println("Skor sunucusuna ulasilamadi: " + e);
            return null;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private static String encode(String s) {
        StringBuffer out = new StringBuffer();
        try {
            byte[] bytes = s.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i] & 0xff;
                if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
                    out.append((char) b);
                } else {
                    out.append(b < 16 ? "%0" : "%").append(Integer.toHexString(b));
                }
            }
        } catch (Exception e) {
        }
        return out.toString();
    }
}
