package cn.solletra.app.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's own shadows of the tab frame (TabActivity, TabHost, ActivityGroup) only record
 * tabs and children and never start them. The app's frame is built on them, so these shadows let
 * the platform's own code run instead (named in src/test/resources/robolectric.properties).
 */
public class HostShadows {

	/** getParent() answers the parent that attach() was given, as on a device. */
	@Implements(Activity.class)
	public static class ChildActivity extends ShadowActivity {

		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
		}

		/** A child finishes through its parent (the group's finishFromChild), as on a device. */
		@Implementation
		@Override
		protected void finish() {
			Activity parent = getParent();
			if (parent != null) {
				parent.finishFromChild(realActivity);
			} else {
				super.finish();
			}
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ChildActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ChildActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {

		@RealObject
		private TabHost realTabHost;

		@Implementation
		@Override
		protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			Shadow.invokeConstructor(TabHost.class, realTabHost, ClassParameter.from(Context.class, context),
					ClassParameter.from(AttributeSet.class, attrs), ClassParameter.from(int.class, defStyleAttr),
					ClassParameter.from(int.class, defStyleRes));
		}
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Robolectric's package manager can't answer ActivityThread's SDK-sandbox question: no intent here is one. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {

		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
