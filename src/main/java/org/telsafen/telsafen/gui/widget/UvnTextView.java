/*
 * Text view that sets a bold typeface from assets during construction: the font path from
 * attribute index 0 of uvnTextViewAttrs when present, otherwise the default font.
 */
package org.telsafen.telsafen.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import org.telsafen.telsafen.AttrIds;

public class UvnTextView extends AppCompatTextView
{

	//region Constructors
	public UvnTextView(Context context, AttributeSet set)
	{
		super(context, set);
		applyFont(set);
	}
	//endregion

	public void applyFont(AttributeSet attrs) {
		Context context = getContext();
		Typeface customFont = null;
		TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.uvnTextViewAttrs);
		int count = array.getIndexCount();
		for (int i = 0; i < count; i++)
		{
			int index = array.getIndex(i);
			// The first index-0 entry is loaded as an asset path, and the loop stops there.
			if (index == 0) {
				String font_name = array.getString(index);
				customFont = Typeface.createFromAsset(context.getAssets(), font_name);
				break;
			}// End if
		}// End for #i
		array.recycle();
		// Still null only when the attribute was absent.
		if (customFont == null)
		{
			customFont = Typeface.createFromAsset(context.getAssets(), "fonts/uvnmangcau.ttf");
		} // End if
		setTypeface(customFont, Typeface.BOLD);
	}// End #applyFont(...)
}
