/*
 * Keeps one process-wide reference to the activity's ActionBar and forwards title, icon,
 * background, visibility and overflow-icon changes to it, but only while the enabled flag is set.
 * The bar must be handed over with setActionBar before enabling, and cleanup drops both the bar
 * and the cached title view. When disabled, setTitle falls back to the activity's own title and
 * the other bar setters return without effect. Overflow-icon changes record the applied image name
 * in AppMenu.overflowIconName so that a later restore can skip a redundant update.
 */
package com.solvavo.android;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.solvavo.api.ui.AppMenu;
import com.solvavo.api.ui.WidgetCacheReset;
import com.solvavo.api.util.CommonUtil;

import java.util.Properties;

public final class ActionBarHelper {

	/**
	 * Must be set before enabling, because setBackground, setTitle, setIcon and setVisible use it
	 * without a null check.
	 */
	private static ActionBar actionBar;
	/**
	 * Custom title view, created by the first styled setTitle and reused for later ones.
	 */
	private static TextView titleView;
	public static boolean enabled;

	public static void setEnabled(boolean enabled){
		ActionBarHelper.enabled = enabled;
	}
	
	public static void setActionBar(ActionBar actionBar) {
		ActionBarHelper.actionBar = actionBar;
	}

	/**
	 * After this, a new bar must be passed to setActionBar, and the title view is rebuilt on the
	 * next styled setTitle.
	 */
	public static void cleanup() {
		actionBar = null;
		titleView = null;
	}

	public static boolean isEnabled(){
		return enabled;
	}
	
	public static void setBackground(Drawable drawable) {
		if (enabled)
			actionBar.setBackgroundDrawable(drawable);
	}

	public static void setTitle(String title, WidgetCacheReset widgetCache) {
		if (!enabled) {
			KonyMain.getActivityContext().setTitle(title);
			return;
		}
		// A non-null cache switches the bar to custom-view mode, hiding the native title and
		// showing the styled TextView; null switches back to the platform title.
		if (widgetCache != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			if (titleView == null) {
				titleView = new TextView(KonyMain.getActivityContext());
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
				titleView.setLayoutParams(params);
			}
			titleView.setText(title);
			// Styling is applied before setCustomView, so the view is already styled when it is
			// installed on the bar.
			widgetCache.apply(titleView);
			actionBar.setCustomView(titleView);
		} else {
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			KonyMain.getActivityContext().setTitle(title);
		}
	}
	
	public static String getAppMenuIcon(){
		// The properties are reloaded on every call; the result is the appMenuIcon value, or null
		// when the key is absent.
		Properties prop = CommonUtil.loadProperties("application.properties");
		if( prop.getProperty("appMenuIcon")!= null){
			return prop.getProperty("appMenuIcon").toString();
		}
		
		return null;	
	}

	public static void setHomeButtonEnabled(boolean enable){
		if (!enabled) {
			return;
		}
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(enable);
		} else {
			KonyApplication.getLogger().log(0, "KonyActionBar","actionBar is null");
		}
	}

	public static void setIcon(String imagePath) {
		if (!enabled) {
			return;
		}
		if (imagePath != null) {
			Drawable drawable = KonyMain.getImageDrawable(imagePath
					);
			// This needs API 14 or newer and a resolved drawable. The setter is invoked
			// reflectively, and any exception is swallowed, which leaves the current icon in
			// place.
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && drawable != null) {
				try {
					actionBar.getClass()
							.getMethod("setIcon", Drawable.class)
							.invoke(actionBar, drawable);
				} catch (Exception e) {
				}
			}
		}
	}
	public static void setHomeAsUpIcon(String imagePath) {
		if (!enabled) {
			return;
		}
		// A non-empty path sets its drawable as the up indicator. A null or empty path takes the
		// else branch, which makes the call only when the lookup yields null, so null is passed as
		// the indicator.
		if (imagePath != null && imagePath.length() > 0) {
			Drawable drawable = KonyMain.getImageDrawable(imagePath);
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&  drawable != null) {
				try {
					actionBar.getClass()
							.getMethod("setHomeAsUpIndicator", Drawable.class)
							.invoke(actionBar, drawable);
				} catch (Exception e) {
				}
			}
		}else{
			Drawable drawable = KonyMain.getImageDrawable(imagePath
					);
			if (KonyMain.mSDKVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && drawable == null) {
				try {
					actionBar.getClass()
							.getMethod("setHomeAsUpIndicator", Drawable.class)
							.invoke(actionBar, drawable);
				} catch (Exception e) {
				}
			}
			
		}
		
	}

	public static void setVisible(boolean visible){
		if (!enabled) {
			return;
		}
		if (visible) {
			if (!actionBar.isShowing())
				actionBar.show();
		} else {
			if (actionBar.isShowing())
				actionBar.hide();
		}
	}

	public static void setHomeAsUpEnabled(boolean enable) {
		if (!enabled) {
			return;
		}
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(enable);
		} else {
			KonyApplication.getLogger().log(0, "KonyActionBar", "actionBar is null");
		}
	}
	

	public static int getActionBarSize(){
		// Resolves the actionBarSize attribute id by name from the app package, then reads it from
		// the activity theme. The result is in pixels, or -1 when the theme gives no dimension.
		int attr = KonyApplication.getAppContext().getResources().getIdentifier("actionBarSize", "attr", KonyApplication.getAppContext().getPackageName());
		TypedArray attributes = KonyMain.getActivityContext().obtainStyledAttributes(new int[]{attr});
		int actionBarHeight = attributes.getDimensionPixelSize(0, -1);
		attributes.recycle();
		return actionBarHeight;
	}
	
	/**
	 * Sets the Overflow Icon , Applicable for API 23 and above
	 * @param enable if set to true sets the given image, else restores the application menu icon
     */
	public static void setOverflowIcon(boolean enable, String imagePath) {
		// Below API 23 the call does nothing, whatever the enabled flag says.
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.M) {
			if (!enabled) {
				return;
			}
			
			if (KonyMain.getActivityContext() != null) {
				Toolbar toolbar = KonyMain.getActivityContext().getToolbar();
				if (enable){
				    applyOverflowIcon(imagePath);
			    }else{
	                 // Restoring reapplies the configured overflow icon only if it differs from
	                 // the recorded name. With no configured icon, the stored default drawable is
	                 // used and the recorded name is cleared.
	                 String appOverFlowIcon = AppMenu.getAppOverflowIcon();
	                 if (appOverFlowIcon != null) {
	                     if (!appOverFlowIcon.equals(AppMenu.overflowIconName) ) {
	                         applyOverflowIcon(appOverFlowIcon);
	                     }
	                 } else if (AppMenu.defaultOverflowIcon != null) {
	                     toolbar.setOverflowIcon(AppMenu.defaultOverflowIcon);
	                     AppMenu.overflowIconName = null;
	                 }
			    }
			}
		} 
	}

    private static void applyOverflowIcon (String imagePath){
        Toolbar toolbar = KonyMain.getActivityContext().getToolbar();
	    Drawable drawable = KonyMain.getImageDrawable(imagePath);
	    toolbar.setOverflowIcon(drawable);
	    AppMenu.overflowIconName = imagePath;
    }
}
