/*
 * Holds one mutable picture being colored and fills tapped regions through a FloodFill bound to
 * the same bitmap. It also keeps an undo stack of fills. Callers give positions as fractions of
 * the bitmap size. Each fill records the point and the color it had, so revert can refill that
 * region with it. Pure black pixels act as borders and are never filled.
 */
package com.braveren.coloringlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class Coloring {
	/**
	 * Undo stack, where the last entry is the most recent fill.
	 */
	private List<HistoryRecord> history = new ArrayList<HistoryRecord>();
	FloodFill floodFill;
	private Paint paint = new Paint();
	private Bitmap bitmap;
	
	public Coloring(Bitmap bitmap){
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeWidth(5f);
		this.paint.setColor(Color.WHITE);
		this.bitmap = bitmap;
		this.floodFill = new FloodFill(bitmap);
	}

	public void removeLightColors(int blackBound, int whiteBound) {
		int w=bitmap.getWidth();
		int h=bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for(int i=0; i<w *h;i++) {
			// Packed ARGB ints are compared as signed values, so pixels with alpha below 0x80 are
			// non-negative and always turn white.
			if(pixels[i]>whiteBound) pixels[i]=Color.WHITE;
			else if (pixels[i]<blackBound) pixels[i]=Color.BLACK;
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		// FloodFill works on its own pixel copy taken when it is built, so it must be rebuilt to
		// see these changes.
		floodFill = new FloodFill(bitmap);
	}
	
	private Point getPointByRelativeXY(double xRel, double yRel){
		// Fractions should lie in [0, 1); for example, width 800 and xRel 0.5 give x 400.
		int x = (int)Math.floor(bitmap.getWidth()*xRel);
		int y = (int)Math.floor(bitmap.getHeight()*yRel);
		return new Point(x,y);
	}
	
	private void floodFillAbsolute(Point p){
		int oldColor = bitmap.getPixel(p.x, p.y);
		int newColor = this.paint.getColor();
		if(oldColor > Color.BLACK){
			this.floodFill.floodFill(p, oldColor, newColor);
		}
	}
	
	public void setPaintColor(int color){
		// Keeps the paint above pure black so filled areas never become borders and can be filled
		// again.
		if(color <= Color.BLACK) color = Color.BLACK + 1;
		this.paint.setColor(color);
	}
	
	public int getPaintColor(){
		return this.paint.getColor();
	}

	public void floodFill(double xRel, double yRel){
		Point p = getPointByRelativeXY(xRel, yRel);
		int oldColor = bitmap.getPixel(p.x, p.y);
		floodFillAbsolute(p);
		history.add(new HistoryRecord(p, oldColor));
	}
	
	public int getPointColor(double xRel, double yRel){
		Point p = getPointByRelativeXY(xRel, yRel);
		return bitmap.getPixel(p.x, p.y);
	}
	
	public Bitmap getBitmap(){
		return this.bitmap;
	}
	
	public void recycleBitmap(){
		bitmap.recycle();
	}
	
	public void revert(){
		if(!history.isEmpty()){
			HistoryRecord hr = this.history.get(this.history.size()-1);
			int currentColor = paint.getColor();
			// Sets the paint directly, skipping the black clamp, because floodFillAbsolute reads
			// its fill color from the paint.
			paint.setColor(hr.oldColor);
			floodFillAbsolute(hr.point);
			paint.setColor(currentColor);
			this.history.remove(this.history.size()-1);
		}
	}
	
	private class HistoryRecord{
		private final Point point;
		private final int oldColor;
		public HistoryRecord(Point point, int oldColor){
			this.point = point;
			this.oldColor = oldColor;
		}
	}
}
