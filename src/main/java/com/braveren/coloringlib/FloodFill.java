/*
 * Scanline flood fill over an int copy of a bitmap's pixels taken at construction. Each fill edits
 * the copy and then writes the whole array back to the bitmap. Changes made to the bitmap by other
 * code are not seen, so a new instance is needed after them.
 */
package com.braveren.coloringlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {

	private int width, height;
	private int[] pixels;
	private Bitmap bitmap;
	
	private int getPixel(int x, int y) {
	    // Row-major index; for example, width 100 and point (3, 2) map to 203.
	    return pixels[y * width + x];
	}
	
	private void setPixel(int x, int y, int color) {
	    pixels[y * width + x] = color;
	}
	
	public FloodFill(Bitmap bitmap){
	    this.width = bitmap.getWidth();
	    this.height = bitmap.getHeight();
		this.pixels = new int[this.width * this.height];
	    this.bitmap = bitmap;
	    bitmap.getPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
	}
	
	public void floodFill(Point point, int targetColor, int replacementColor) {
	    // If the colors were equal, filled pixels would still match the target and the fill would
	    // never end.
	    if (targetColor != replacementColor) {
	        Queue<Point> queue = new LinkedList<Point>();
	        do {
	            int x = point.x;
	            int y = point.y;
	            while (x > 0 && getPixel(x - 1, y) == targetColor)
	                x--;
	            // These flags queue one seed per run of target pixels above and below, instead of
	            // one per pixel.
	            boolean spanUp = false;
	            boolean spanDown = false;
	            for(; x<this.width && getPixel(x, y) == targetColor; x++) {
	                setPixel(x, y, replacementColor);
	                if (!spanUp && y > 0 && getPixel(x, y - 1) == targetColor) {
	                    queue.add(new Point(x, y - 1));
	                    spanUp = true;
	                } else if (spanUp && y > 0 && getPixel(x, y - 1) != targetColor) {
	                    spanUp = false;
	                }
	                if (!spanDown && y < this.height - 1 && getPixel(x, y + 1) == targetColor) {
	                    queue.add(new Point(x, y + 1));
	                    spanDown = true;
	                } else if (spanDown && y < this.height - 1 && getPixel(x, y + 1) != targetColor) {
	                    spanDown = false;
	                }
	            }
	        } while ((point = queue.poll()) != null);
	        // Writing back once, after the queue is empty, keeps the bitmap update to a single
	        // call.
	        this.bitmap.setPixels(this.pixels, 0, this.width, 0, 0, this.width, this.height);
	    }
	}
}
