/*
 * Turns a page favicon into a square Drawable sized for the address bar. The side length is chosen
 * once, from the screen density, at construction. createIcon then draws the favicon, stretched to
 * that square, into a new bitmap through one reused Canvas. When there is no icon it returns the
 * ic_web resource instead.
 */
package com.veltafen.sklr.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.veltafen.bqjh.guide.R;

/**
 * 图标处理工具类.
 */
final class FaviconHelper {

  /**
   * 页面图标尺寸.
   */
  private final int iconSize;
  
  /**
   * Canvas对象.
   */
  private final Canvas canvas = new Canvas();
  
  /**
   * 所属Activity对象.
   */
  private final Activity activity;
  
  
  /**
   * 构造函数.
   * 
   * @param activity 所属Activity对象.
   */
  public FaviconHelper(Activity activity) {
    this.activity = activity;
    
    // 获取设备分辨率
    DisplayMetrics metric = new DisplayMetrics();
	activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
	
	// 确定地址栏图标显示大小
	int density = metric.densityDpi;
	// Each known density bucket maps to a fixed side in pixels; an XHIGH screen gets 50, so a
	// 16×16 favicon is drawn at 50×50.
	switch (density) {
	    case DisplayMetrics.DENSITY_LOW:
	    	iconSize = 12;
	    	System.out.println(">>>DENSITY_LOW");
	        break;
	    case DisplayMetrics.DENSITY_MEDIUM: 
	    	iconSize = 24;
	    	System.out.println(">>>DENSITY_MEDIUM");
	        break;
	    case DisplayMetrics.DENSITY_HIGH: 
	    	iconSize = 32;
	    	System.out.println(">>>DENSITY_HIGH");
	        break;
	    case DisplayMetrics.DENSITY_XHIGH: 
	    	iconSize = 50;
	    	break;
	    case DisplayMetrics.DENSITY_XXHIGH: 
	    	iconSize = 62;
	    	break;
	    case DisplayMetrics.DENSITY_XXXHIGH: 
	    	iconSize = 74;
	    	break;
	    // Densities outside the six listed buckets fall back to 24.
	    default:
	    	iconSize=24;
	    	break;
	  }
  }
  
  /**
   * 根据图标创建合适尺寸的图片.
   * 
   * @param icon 图标.
   * @return Drawable对象.
   */
  public final Drawable createIcon(Bitmap icon) {
    Drawable result = null;
    if (icon == null) {
    	result = activity.getResources().getDrawable(R.drawable.ic_web);
    } else {
      BitmapDrawable iconDrawable = new BitmapDrawable(activity.getResources(), icon);
      Bitmap scaledBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444);
      // The shared canvas is retargeted on every call, so calls must not overlap.
      canvas.setBitmap(scaledBitmap);
      iconDrawable.setBounds(0, 0, iconSize, iconSize);
      iconDrawable.draw(canvas);
      result = new BitmapDrawable(activity.getResources(), scaledBitmap);
    }
    return result;
  }
}
