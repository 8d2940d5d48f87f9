/*
 * WebView with JavaScript enabled, a helper that calls page functions with encoded arguments, and
 * double-tap reporting. Every touch goes to the base view, then to the double-tap detector, then
 * to performClick, and is always consumed. The detector forwards to the listener set through
 * setDoubleTapListener, if there is one.
 */
package org.telsafen.telsafen.gui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;
import org.telsafen.telsafen.util.DoubleTapDetector;

public class WebViewEx extends WebView
{
	private DoubleTapDetector doubleTapDetector;
	private DoubleTapListener doubleTapListener;

	public WebViewEx(Context context, AttributeSet set)
	{
		super(wrapContext(context), set);
		setupWebView();
	}// End #WebViewEx(...)

	public static Context wrapContext(Context context)
	{
		// On API 17 and above, the view is built on a context derived with an empty Configuration;
		// older versions use the given context.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? context.createConfigurationContext(new Configuration()) : context;
	}// End #wrapContext(...)

	private void setupWebView()
	{
		// Skipped in the layout editor, where the detector stays null.
		if (!isInEditMode())
		{
			getSettings().setJavaScriptEnabled(true);
			doubleTapDetector = new DoubleTapDetector() {
				@Override
				public void onDoubleTap()
				{
					if (doubleTapListener != null)
					{
						doubleTapListener.onDoubleTap();
					}
				}
			};
		}// End if
	}// End #setupWebView()

	public void callJs(String methodName, Object... args)
	{
		String script = "();";
		// Strings are JSON-quoted, Gson JsonObjects are inserted as JSON text, and anything else
		// uses its string form. Example: callJs("setData", "a'b", 3) runs setData("a'b",3); while
		// no arguments give setData();.
		if (args != null && args.length > 0)
		{
			ArrayList<Object> argList = new ArrayList<>();
			for (Object o : args)
			{
				if (o instanceof String)
				{
					// Quote and escape so the value stays a single string literal
					argList.add(JSONObject.quote(o.toString()));
				}
				else if (o instanceof JsonObject)
				{
					argList.add(o.toString());
				}
				else
					argList.add(o);
			}
			script = String.format(Locale.US, "(%s);", TextUtils.join(",", argList));
		}
		script = methodName + script;
		// evaluateJavascript is used on KitKat and above with its result ignored; older versions
		// load a javascript: URL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			evaluateJavascript(script, null);
		} else
		{
			loadUrl("javascript:" + script);
		}
	}// End #callJs(...)

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The base result is ignored; true is always returned, so every event is consumed here.
		super.onTouchEvent(event);
		doubleTapDetector.onTouchEvent(event);
		// Runs for every motion event, including downs and moves, so any click listener fires on
		// each one.
		performClick();
		return true;
	}// End #onTouchEvent(...)

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}// End #performClick(...)

	public void setDoubleTapListener(DoubleTapListener listener)
	{
		doubleTapListener = listener;
	}// End #setDoubleTapListener(...)

	public interface DoubleTapListener
	{
		void onDoubleTap();
	}// End interface
}// End class
