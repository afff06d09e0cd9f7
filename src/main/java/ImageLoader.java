import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's images from the MIDlet's resources.
 */
public final class ImageLoader {

    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw new RuntimeException("cannot load " + path);
        }
    }
}
