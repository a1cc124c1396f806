/*
 * Draws one bitmap from src into dst on each draw; the caller keeps the Rect objects it passed to
 * setRect, changes them in place, and calls invalidate to redraw.
 */
package cn.lanbedor.cziptv_lczhl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class ProgressBar extends View{
	Bitmap bitmap;
	Rect src;
	Rect dst;
	Context context;
	public ProgressBar(Context context, Bitmap bitmap) {
		super(context);
		this.context = context;
		 this.bitmap = bitmap; 
	}
	
	public void setRect(Rect src,Rect dst){
		this.src = src;
		this.dst = dst;
	}
	
	@Override  
    public void onDraw(Canvas canvas) {  
        super.onDraw(canvas);   
        canvas.drawBitmap(bitmap, src, dst, null);  
    }  
}
