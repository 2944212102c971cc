package caldeBex;

import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's images from the jar and rolls its random numbers.
 */
public class ImageRandomHelper {

    private Random random = new Random();

    public ImageRandomHelper(PenaltyCanvas canvas) {
    }

    /** Returns the image at "/" + path in the jar, or null when it can't be loaded. */
    public Image loadImage(String path) {
        try {
            return Image.createImage("/" + path);
        } catch (Exception e) {
            System.out.println("Resim yuklenemedi: " + path);
            return null;
        }
    }

    /** Returns a whole number from lo to hi, both included. */
    public int randomInRange(int lo, int hi) {
        return lo + random.nextInt(hi - lo + 1);
    }
}
