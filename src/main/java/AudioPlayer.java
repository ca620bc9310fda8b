/*
 * Plays one classpath resource through a MIDP Player and keeps a playing flag. load creates the
 * player and registers this object as its listener, and play realizes, prefetches and starts it.
 * playerUpdate handles END_OF_MEDIA by restarting a looping player or by clearing playing. release
 * stops, closes and drops the player, so play and stop do nothing until load runs again. Failures
 * are only printed.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class AudioPlayer implements PlayerListener {
    /**
     * Null until load succeeds and again after release; play, stop and release test it first.
     */
    private Player player;
    private String resourcePath;
    private String mimeType;
    private boolean loop;
    /**
     * Set true only after start succeeds, and set false by stop, by release or at the end of
     * non-looping media.
     */
    public boolean playing;

    public AudioPlayer(String resourcePath, String mimeType, boolean preload, boolean loop) {
        this.mimeType = mimeType;
        this.resourcePath = resourcePath;
        this.loop = loop;
        if (preload) {
            this.load();
        }
    }

    public void load() {
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.resourcePath), this.mimeType);
            this.player.addPlayerListener(this);
        }
        catch (IOException e) {
            System.out.println(new StringBuffer(String.valueOf(this.resourcePath)).append(" load error").toString());
        }
        catch (MediaException e) {
            System.out.println("can't create Audio");
        }
        catch (IllegalArgumentException e) {
            // A missing resource gives a null stream, which createPlayer refuses.
            System.out.println(new StringBuffer(String.valueOf(this.resourcePath)).append(" load error").toString());
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // A looping player is restarted here and playing stays true; a failed restart is only
        // printed.
        if (this.loop && event == PlayerListener.END_OF_MEDIA) {
            try {
                player.start();
            }
            catch (Exception e) {
                System.out.println("Music Update error");
            }
        }
        else if (event == PlayerListener.END_OF_MEDIA) {
            this.playing = false;
        }
    }

    public void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
                this.playing = false;
            }
            catch (MediaException e) {
                System.out.println("can't stop Audio");
            }
        }
    }

    public void play() {
        if (this.player != null) {
            try {
                // realize and prefetch return at once when already reached, so repeated play calls
                // reuse the prepared player.
                this.player.realize();
                this.player.prefetch();
                this.player.stop();
                this.player.start();
                this.playing = true;
            }
            catch (MediaException e) {
                System.out.println("Can't play Audio");
            }
        }
    }

    public void release() {
        if (this.player != null) {
            // stop clears playing before close frees the player's resources.
            this.stop();
            this.player.close();
            this.player = null;
            this.playing = false;
        }
    }
}
