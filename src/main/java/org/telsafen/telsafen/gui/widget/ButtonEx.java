/*
 * Button that styles itself from an XML attribute during construction. The style string is mapped
 * to one of four text-color and background combinations, and then a bold asset font, no text
 * transformation, zero minimum size, centred gravity and fixed padding are applied. setStyle and
 * setFont can be called later, but setStyle changes only the text colour and background.
 */
package org.telsafen.telsafen.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;

import org.telsafen.telsafen.AttrIds;
import org.telsafen.telsafen.R;

public class ButtonEx extends AppCompatButton {
    /**
     * Text colour shared by the YELLOW and NO_BACKGROUND styles.
     */
    private static final int darkTextColor = Color.parseColor("#825600");
    private static final int blueTextColor = Color.parseColor("#0072FF");

    private void applyAttributes(Context context, AttributeSet set) {
        boolean validStyleSet = false;
        TypedArray ta = context.obtainStyledAttributes(set, AttrIds.buttonExAttrs);
        int count = ta.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int index = ta.getIndex(i);
            // Index 0 of buttonExAttrs holds the style: "0" gives BLUE, "2" RED, "3"
            // NO_BACKGROUND, and any other string, including "1", gives YELLOW.
            if (index == 0) {
                String styleValue = ta.getString(0);
                validStyleSet = false;
                if ("0".equals(styleValue)) {
                    setStyle(ButtonStyle.BLUE);
                    validStyleSet = true;
                } else if ("2".equals(styleValue)) {
                    setStyle(ButtonStyle.RED);
                    validStyleSet = true;
                } else if ("3".equals(styleValue)) {
                    setStyle(ButtonStyle.NO_BACKGROUND);
                    validStyleSet = true;
                } else {
                    setStyle(ButtonStyle.YELLOW);
                    validStyleSet = true;
                }
            }
        }
        ta.recycle();
        // Every branch above sets the flag, so this runs only when the attribute is absent, and
        // such buttons get YELLOW.
        if (!validStyleSet) {
            setStyle(ButtonStyle.YELLOW);
        }// End if
        setFont("fonts/uvnmangcau.ttf");
        // A null transformation method shows the text as written, removing any transformation the
        // theme sets, such as all-caps.
        this.setTransformationMethod(null);
        setMinimumHeight(0);
        setMinimumWidth(0);
        setGravity(Gravity.CENTER);
        setPadding(5, 0, 5, 5);
    }

    public void setFont(String assetPath) {
        // The check uses java.io.File on the given path; when nothing exists there, the path falls
        // back to the default font before it is loaded from the app's assets.
        if (!new File(assetPath).exists()) {
            assetPath = "fonts/uvnmangcau.ttf";
        }
        // BOLD is requested on top of whatever typeface was loaded.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath), Typeface.BOLD);
    }

    public void setStyle(ButtonStyle style) {
        if (style == ButtonStyle.RED) {
            setTextColor(Color.WHITE);
            setBackgroundResource(R.drawable.buttonex_red_background);
        } else if (style == ButtonStyle.BLUE) {
            setTextColor(blueTextColor);
            setBackgroundResource(R.drawable.buttonex_blue_background);
        } else if (style == ButtonStyle.NO_BACKGROUND) {
            setTextColor(darkTextColor);
            setBackground(null);
        } else {
            setTextColor(darkTextColor);
            setBackgroundResource(R.drawable.buttonex_yellow_background);
        }
    }

    public enum ButtonStyle {
        BLUE,
        YELLOW,
        RED,
        NO_BACKGROUND
    }// End enum

//region Constructors
    public ButtonEx(Context context, AttributeSet set) {
        super(context, set);
        applyAttributes(context, set);
    }
//endregion
}// End class
