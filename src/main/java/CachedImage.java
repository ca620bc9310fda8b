/*
 * Loads MIDP images from resources once per path and hands out shared wrappers from a static
 * Hashtable keyed by the path with a leading "/". load returns the cached wrapper or builds one
 * via create, which decodes the bitmap at once only when preload is set. release drops the bitmap
 * but keeps the wrapper and its cache entry, so the next draw or getImage call decodes the file
 * again through ensureLoaded. The static flipped switch decides whether draws honour the transform
 * argument.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CachedImage {
	public static boolean flipped;
	private Image image;
	private String path;
	private boolean fromLoader;
	public static Hashtable cache = new Hashtable();

	public static CachedImage load(String name, boolean preload) {
		if (cache == null) {
			cache = new Hashtable();
		}
		if (!name.startsWith("/"))
			name = "/" + name;
		// The lookup uses the normalised name, so "a.png" and "/a.png" share one entry.
		Object ci = cache.get(name);
		if (ci == null) {
			cache.put(name, create(name, preload));
			return (CachedImage) cache.get(name);
		} else {
			return (CachedImage) ci;
		}
	}

	public static CachedImage release(CachedImage img) {
		if (img != null) {
			img.image = null;
		}
		return img;
	}

	private static CachedImage create(String path, boolean preload) {
		CachedImage img = new CachedImage();
		try {
			img.path = path;
			img.fromLoader = false;
			if (preload) {
				// With 50000 bytes or less free, the collector runs first to make room for the
				// decoded bitmap.
				if (Runtime.getRuntime().freeMemory() <= 50000)
					System.gc();
				img.image = Image.createImage(path);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}

	public void draw(Graphics g, int x, int y, int anchor, int transform, int clipX, int clipY, int width, int height) {
		g.setClip(clipX, clipY, width, height);
		draw(g, x, y, anchor, transform);
	}

	private void ensureLoaded() {
		if (this.image == null) {
			if (this.fromLoader) {
				this.image = ImageLoader.load(this.path);
			} else {
				try {
					this.image = Image.createImage(this.path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void draw(Graphics g, int x, int y, int anchor, int transform) {
		ensureLoaded();
		// Only when flipped is set does transform take effect; otherwise the image is drawn
		// untransformed.
		if (flipped)
			g.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), transform, x, y, anchor);
		else
			g.drawImage(this.image, x, y, anchor);
	}

	public void draw(Graphics g, int x, int y, int anchor) {
		ensureLoaded();
		draw(g, x, y, anchor, 0);
	}

	public Image getImage() {
		ensureLoaded();
		return this.image;
	}
}
