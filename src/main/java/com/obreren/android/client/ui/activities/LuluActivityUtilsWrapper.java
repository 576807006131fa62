package com.obreren.android.client.ui.activities;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.notifications.LuluNotificationsManager;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;

/**
 * Wrapper interface for all required app services
 * {@link ContentManager}. 
 */
public interface LuluActivityUtilsWrapper {

	/**
	 * Retrieves a certain {@link ContentProxy} to be used.
	 * 
	 * 
	 * @param contentId
	 *            The id of the content to retrieve.
	 * 
	 * @return The requested {@link ContentProxy} object.
	 */
	public ContentProxy getContent(ContentManager.Content contentId);

	/**
	 * Gets Lulu's {@link LuluAsyncTasksManager}.
	 * 
	 * @return The task manager.
	 */
	public LuluAsyncTasksManager getTasksManager();

	/**
	 * Get the {@link LuluNotificationsManager} utility.
	 * 
	 * @return the {@link LuluNotificationsManager}
	 */
	public LuluNotificationsManager getNotificationsManager();
	
	/**
	 * Gets the {@link ContentLoader.RequestHandler} for initiating
	 * requests to the server.
	 * 
	 * @return The request handler.
	 */
	public ContentLoader.RequestHandler getRequestHandler();

	/**
	 * Get the {@link LuluTrackingTool} utility.
	 * 
	 * @return the {@link LuluTrackingTool}
	 */
	public LuluTrackingTool getTrackingTool();
}
