/*
 * Restyles tab labels and loads Roboto typefaces from the app's assets. applyTabTypeface walks the
 * TabLayout's views two levels down and sets the typeface and colour on each TextView found
 * directly inside a tab view. The load methods each read one font file from assets.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public class TabLayoutFonts {
	public static void applyTabTypeface(TabLayout tabs, Typeface typeface, int textColor) {
		// Treats the TabLayout's first child as the strip holding one ViewGroup per tab. Tabs
		// added after this call keep their default style until it is run again.
		ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
		int tabsCount = vg.getChildCount();
		for (int j = 0; j < tabsCount; j++) {
			ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
			int tabChildsCount = vgTab.getChildCount();
			for (int i = 0; i < tabChildsCount; i++) {
				View tabViewChild = vgTab.getChildAt(i);
				// Only direct children of a tab view are checked; TextViews nested deeper are not
				// styled.
				if (tabViewChild instanceof TextView) {
					TextView tv = (TextView) tabViewChild;
					tv.setTypeface(typeface);
					tv.setTextColor(textColor);
				}
			}
		}
	}
	public static Typeface loadRobotoBold(Context ctx) {
		// A new Typeface is created from the asset on every call; nothing is cached here.
		return Typeface.createFromAsset(ctx.getAssets(), "Roboto-Bold.ttf");
	}
	public static Typeface loadRobotoMedium(Context ctx) {
		return Typeface.createFromAsset(ctx.getAssets(), "Roboto-Medium.ttf");
	}
	public static Typeface loadRobotoRegular(Context ctx) {
		return Typeface.createFromAsset(ctx.getAssets(), "Roboto-Regular.ttf");
	}
	public static Typeface loadRobotoThin(Context ctx) {
		return Typeface.createFromAsset(ctx.getAssets(), "Roboto-Thin.ttf");
	}
}
