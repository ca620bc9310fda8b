import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageLoader {
    /**
     * Returns null, after printing the error, when the image cannot be read.
     */
    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println(new StringBuffer("image load error: ").append(path).toString());
            e.printStackTrace();
        }
        // Reached only after an IOException; any other exception from createImage propagates.
        return null;
    }
}
