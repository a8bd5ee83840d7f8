package com.lib.graphics;

import android.graphics.Bitmap;

/*
 * Library for image editing in Android
 */
public class Image {
	
	static {
		// A load failure is only printed. Calling reflect or gaussian afterwards throws
		// UnsatisfiedLinkError.
		try {
			System.loadLibrary("imglib");
		} catch(UnsatisfiedLinkError e1) {
			System.err.println("WARNING: Could not load library!");
		}
	}
	
	/*
	 * Actual blur on your Bitmap image
	 * @param source original image
	 * @return blurred result
	 */
	public static Bitmap  applyBlur(Bitmap source) {
		int w = source.getWidth();
		int h = source.getHeight();		
		int[] mPixels = new int[w * h];
		int[] rPixels;
		source.getPixels(mPixels, 0, w, 0, 0, w, h);
		// gaussian must return exactly w*h ARGB ints in row order for createBitmap.
		rPixels = gaussian(mPixels, w, h);
		
		return Bitmap.createBitmap(rPixels, w, h, Bitmap.Config.ARGB_8888);
	}
	
	/**
	* Puts a reflection below the passed bitmap and returns the result.
	* 
	* @param originalImage The bitmap to reflect.
	* @return The reflected bitmap.
	*/
	public static Bitmap addReflection(Bitmap originalImage) {
	    // Height added below the image for the reflection
	    final int reflectionGap = Math.round(originalImage.getHeight() * (float) 0.25);

	    // Get image size
	    int width = originalImage.getWidth();
	    int height = originalImage.getHeight();

	    int mPixels[] = new int[width * height];
	    int rPixels[];
	    
	    originalImage.getPixels(mPixels, 0, width, 0, 0, width, height);
		
		rPixels = reflect(mPixels, width, height, reflectionGap);

	    // The result is height + gap rows tall, so reflect must return width*(height+gap) ints.
	    // For example, a 100x200 image gives a gap of 50, a 100x250 result and 25000 ints.
	    Bitmap reflectionImage = Bitmap.createBitmap(rPixels, width, height + reflectionGap, Bitmap.Config.ARGB_8888);
	    return reflectionImage; //Returns the bitmap with the reflected effect applied
	}
	
	/**
	 * The cover shown for a song: the picture with its reflection below.
	 */
	public static Bitmap createCover(Bitmap source) {
		return addReflection(source);
	}

	/**
	 * The background behind the player: the picture blurred.
	 */
	public static Bitmap createBackground(Bitmap source) {
		return applyBlur(source);
	}

	private native static int[] reflect(int[] source, int width, int height, int gSpace);
	private native static int[] gaussian(int[] pixels, int width, int height);
}
