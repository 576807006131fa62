package com.obreren.android.girls;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.etsy.android.grid.StaggeredGridView;
import com.github.obreren.droid_utils.content.ContentProxy.ActionType;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.ui.activities.LuluGirlMainActivity;
import com.obreren.android.ui.activities.wikidate.WikidateDashboardActivity;
import com.obreren.android.ui.fragments.dashboard.girls.GuysListFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the girl dashboard's tests: opens the dashboard as the seed girl, waits with the clock running, reads the grid.
 */
public abstract class GuysDashboardBase extends StandInTest {

	WikidateDashboardActivity mDashboard;

	/** Signs in as the seed girl (the config loaded first, as the splash does) and opens her dashboard; returns the guys tab. */
	View openGuysTab() throws Exception {
		((ClientConfigProxy) LuluApplication.get().getContent(ContentManager.Content.CONFIG)).getClientConfig(ActionType.NORMAL);
		signInAs(BaseUserProfile.Gender.FEMALE);
		mDashboard = Robolectric.buildActivity(WikidateDashboardActivity.class,
				LuluGirlMainActivity.getMainActivityIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
		for (Fragment f : mDashboard.getSupportFragmentManager().getFragments()) {
			if (f instanceof GuysListFragment) return f.getView();
		}
		throw new AssertionError("no guys tab");
	}

	/** waitFor, letting the main looper's clock run too (animations, layout). */
	static void settle(String what, Callable<Boolean> condition) throws Exception {
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.call();
		});
	}

	static List<String> names(StaggeredGridView grid) {
		ListAdapter adapter = grid.getAdapter();
		if (adapter instanceof WrapperListAdapter) adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		final List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof GuyProfile) names.add(((GuyProfile) adapter.getItem(i)).getFullName());
		}
		return names;
	}

	/** The laid-out card that shows the name, or null. */
	static View card(ViewGroup grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			final TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.name);
			if (text != null && name.equals(text.getText().toString())) return grid.getChildAt(i);
		}
		return null;
	}

	/** Posts JSON to the stand-in API as the seed girl, as she would from elsewhere. */
	static void post(String path, String json) throws Exception {
		send("POST", path, json);
	}

	static void send(String method, String path, String json) throws Exception {
		final HttpURLConnection c = (HttpURLConnection) new URL(sServer.url() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", "girl-key-1");
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		assertTrue(path + " " + c.getResponseCode(), c.getResponseCode() < 300);
		c.disconnect();
	}
}
