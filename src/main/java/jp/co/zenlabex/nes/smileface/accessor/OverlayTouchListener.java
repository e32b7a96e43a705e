/*
 * Callbacks that carry overlay touch, release, zoom, move, matrix and size events between the
 * camera views.
 */
package jp.co.zenlabex.nes.smileface.accessor;

import android.graphics.Point;
import android.graphics.RectF;

public interface OverlayTouchListener {
	void OnOverlayTouched();
	void OnOverlayRelease();
	void OnOverlayScale(boolean scaletype);
	void OnOverlayMoveTo(float X,float Y);
	void OnMatrixChanged(RectF matrix);
	void OnOverlaySize(Point point); 
}
