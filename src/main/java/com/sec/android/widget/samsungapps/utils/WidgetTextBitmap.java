/*
 * Renders text to a bitmap through an off-screen TextView. getTextView sets the text, a white
 * color, a font file from the system fonts folder and end ellipsizing. getBitmap places the view
 * in a throwaway LinearLayout, measures it at a given width, lays it out and returns its drawing
 * cache. getIntroTapToTitleBitmap combines the two for one string resource, with its own color and
 * shadow.
 */
package com.sec.android.widget.samsungapps.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.android.widget.samsungapps.R;

public class WidgetTextBitmap {
	private static final String 	FONT_PATH = "/system/fonts/";
	private static final String		TYPEFACE_ROBOTO_THIN = "Roboto-Thin.ttf";

	private static final String		TAG = WidgetTextBitmap.class.getSimpleName();

	/**
	 * Holds a color resource id, not a color value; Resources.getColor resolves it when the shadow
	 * is set.
	 */
	private static int TEXT_SHADOW20_COLOR = R.color.ARGB_20_0_0_0;
	
    private static TextView getTextView(Context _context,int _textSize,String _typeface,String _text) {
    	int textColor = _context.getResources().getColor(R.color.ARGB_100_255_255_255);
    	
    	Typeface font = null;
		try {
			Log.i(TAG, "Use system font");
			// If the font file cannot be loaded, the exception is logged, font stays null, and
			// that null is passed to setTypeface below.
			font = Typeface.createFromFile(FONT_PATH + _typeface);
		} catch (RuntimeException e) {
			Log.e(TAG, "Font not exist", e);
		}
		
    	TextView tv = new TextView(_context);
        tv.setText(_text);
        tv.setTextColor(textColor);
        // The size is read in dip, so text drawn at size 28 scales with screen density.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _textSize);
        tv.setTypeface(font);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setDrawingCacheEnabled(true);
        
        return tv;
    }

    public static Bitmap getBitmap(Context _context, int _width, TextView _tv) { 
    	
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _tv.setLayoutParams(params);
 
        LinearLayout linear = new LinearLayout(_context);
        linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linear.addView(_tv);
 
        // The container is measured at exactly _width with unbounded height, so the TextView gets
        // the height its text needs at that width. Laying it out at its measured size from 0,0
        // gives the view the dimensions its drawing cache takes.
        linear.measure(View.MeasureSpec.makeMeasureSpec(_width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        _tv.layout(0, 0, _tv.getMeasuredWidth(), _tv.getMeasuredHeight());
        
        Log.i(TAG, "getBitmap()===>Text : "+_tv.getText()+"\nMeasuredWidth : "+_tv.getMeasuredWidth()+"\nMeasuredHeight : "+_tv.getMeasuredHeight());
        
        _tv.setDrawingCacheEnabled(true);

        // The returned bitmap is the view's own cache, sized to the TextView's measured size,
        // which can be narrower than _width.
        return _tv.getDrawingCache();
	}
    
    public static Bitmap getIntroTapToTitleBitmap(Context context) {
        Resources res = context.getResources();

        int width = res.getDimensionPixelSize(R.dimen.main_widget_unpack_guide_width);
        int textSize = 28;

        TextView tv = getTextView(context, textSize, TYPEFACE_ROBOTO_THIN, res.getString(R.string.IDS_ASCAST_BODY_TAP_TO_START_ABB));
        // Replaces the white set in getTextView; the shadow below has blur radius 2 and is offset
        // 5 pixels down.
        tv.setTextColor(Color.rgb(251, 251, 251));
        tv.setShadowLayer(2.f, 0, 5, res.getColor(TEXT_SHADOW20_COLOR));
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setIncludeFontPadding(false);

        return getBitmap(context, width, tv);
    }
}
