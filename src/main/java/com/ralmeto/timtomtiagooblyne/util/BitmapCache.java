package com.ralmeto.timtomtiagooblyne.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.ralmeto.timtomtiagooblyne.ApplicationGooblyne;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Hands out the game's pictures, decoded from assets/img/<group>/<id>.png with the sample size as
 * inSampleSize. The cache is static, so instances are cheap and share it. Callers must not recycle
 * what they get. No getter returns null: an id with no file gives a transparent bitmap of the
 * group's size. Sizes below are before the sample size divides them.
 */
public class BitmapCache {

	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static int sampleSize = 1;

	/**
	 * 1 decodes at full size, 2 at half size. Changing it drops what was decoded before.
	 */
	public void setSampleSize(int divisor) {
		synchronized (cache) {
			if (divisor != sampleSize) {
				sampleSize = divisor;
				cache.clear();
			}
		}
	}

	/**
	 * Frame, HUD and shop images: 5 to 8 inventory toggles, 9 gold coin, 10 (512x73), 11 (512x50),
	 * 12 (32x1), 13 (1x32), 14 (63x512) and 15 (50x512) bars, 16 plus sign, 20 and 21 snake head
	 * and body, 23 to 26 shop products; the others are 256x256.
	 */
	public Bitmap getBitmap(int id) {
		return image("frame/" + id, 256, 256);
	}

	/**
	 * Status tiles: 0 gold and 3 points are 512x256; 1 level, 2 city, 4 and 17 timer and 22 snake
	 * info are 256x256.
	 */
	public Bitmap getStatusBitmap(int id) {
		return image("status/" + id, (id == 0 || id == 3) ? 512 : 256, 256);
	}

	/**
	 * Inventory item 0 to 65; available false gives its greyed, half transparent variant.
	 */
	public Bitmap getIcon(int id, boolean available) {
		Bitmap bitmap = image("item/" + id, 256, 256);
		if (available) {
			return bitmap;
		}
		synchronized (cache) {
			String key = "item/" + id + "/grey";
			Bitmap grey = cache.get(key);
			if (grey == null) {
				grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0);
				Paint paint = new Paint();
				paint.setColorFilter(new ColorMatrixColorFilter(matrix));
				paint.setAlpha(128);
				new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
				cache.put(key, grey);
			}
			return grey;
		}
	}

	/**
	 * Board object by tile code 0 to 132 (LocalizedText.getObjectName), 0 being the empty cell.
	 */
	public Bitmap getTile(int code) {
		return image("object/" + code, 256, 256);
	}

	/**
	 * Flying object 1 to 16 (LocalizedText.getFlyingObjectName).
	 */
	public Bitmap getPieceBitmap(int id) {
		return image("flying/" + id, 256, 256);
	}

	/**
	 * Medal of type 0 to 7 at level 0 to 5.
	 */
	public Bitmap getBitmap(int type, int level) {
		return image("medal/" + type + "_" + level, 256, 256);
	}

	/**
	 * The info panel, 1280x800.
	 */
	public Bitmap getPanelBitmap(int id) {
		return image("panel/" + id, 1280, 800);
	}

	/**
	 * Sprite sheet of sprite kind 0 to 9: 4x4 frames of 128x128, step 0 at the top left.
	 */
	public Bitmap getAnimationBitmap(int kind) {
		return image("animation/" + kind, 512, 512);
	}

	private static Bitmap image(String name, int width, int height) {
		synchronized (cache) {
			Bitmap bitmap = cache.get(name);
			if (bitmap == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				try {
					InputStream in = ApplicationGooblyne.getContext().getAssets().open("img/" + name + ".png");
					try {
						bitmap = BitmapFactory.decodeStream(in, null, options);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					bitmap = null;
				}
				if (bitmap == null) {
					bitmap = Bitmap.createBitmap(Math.max(1, width / sampleSize),
							Math.max(1, height / sampleSize), Bitmap.Config.ARGB_8888);
				}
				cache.put(name, bitmap);
			}
			return bitmap;
		}
	}
}
