/*
 * An ImageView for the mask bands above and below the game area. It decodes its bitmap by type and
 * draws a strip of it scaled into a fixed destination rectangle.
 */
package jp.co.obraria.nazo.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

import jp.co.obraria.nazo.android.util.Utils;

public class BackgroudImageView extends ImageView {

	Bitmap bitmap = null;
	Rect distSize = null;
	public static enum BackgroundType { UP,DOWN,BLACKMASK}
	public static enum MaskType { DEFAULT,BLACKMASK}
	BackgroundType type = BackgroundType.UP;
	
	public BackgroudImageView(Context con,Rect size,BackgroundType type) {
		super(con);
		distSize = size;
		this.type = type;
		if(type == BackgroundType.DOWN){
			bitmap = BitmapFactory.decodeResource(getResources(),R.raw.maku_down);	
		}
		else if(type == BackgroundType.UP){
			bitmap = BitmapFactory.decodeResource(getResources(),R.raw.maku_up);
		}else if(type == BackgroundType.BLACKMASK){
			bitmap = BitmapFactory.decodeResource(getResources(),R.raw.black_mask);
		}
			
	}
	Rect origiRect = null;
	@Override
	protected void onDraw(Canvas canvas) {
		if(bitmap == null){
			Utils.debugLog("\u6b8b\u5ff5 Bitmap is null");
			return;
		}
		if(origiRect == null){
			if(type == BackgroundType.DOWN){
				// The strip keeps the destination's aspect. A 640-wide bitmap into 1080x150 gives
				// 640*150/1080 = 88 rows: DOWN takes the top 88 rows, UP the bottom 88.
				origiRect = new Rect(0,0,bitmap.getWidth(),(int)(((float)bitmap.getWidth())*distSize.bottom/distSize.right));
			}else if(type == BackgroundType.UP){
				origiRect = new Rect(
					0,
					bitmap.getHeight() - (int)(((float)bitmap.getWidth())*distSize.bottom/distSize.right),
					bitmap.getWidth(),
					bitmap.getHeight()
				);
			}
		}
		// For BLACKMASK origiRect stays null, so the whole bitmap is stretched into distSize.
		canvas.drawBitmap(bitmap,origiRect,distSize,null);
	}
	
}
