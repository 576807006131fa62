package com.obreren.android.client.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.cache.keys.SimpleCacheUrlKey;
import com.github.obreren.droid_utils.concurrent.PriorityThreadFactory;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.google.common.annotations.VisibleForTesting;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.UserBitmapProxy;
import com.obreren.android.client.routing.AbstractTaskStackBuilderManager;
import com.obreren.android.client.routing.RoutingActivity;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.events.RefreshChatroomListEvent;
import com.obreren.android.events.UpdateChatBadgeEvent;
import com.obreren.android.events.UpdateChatMessagesEvent;
import com.obreren.android.ui.activities.chat.ChatActivity;
import com.obreren.android.utils.ChatMessageUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.lang3.StringUtils;

/**
 * Used to control Lulu's notification system.
 * <p>
 * Handles all incoming pushed notifications.
 */
@ThreadSafe
public class LuluNotificationsManager {
	private static final String TAG = LuluNotificationsManager.class
			.getSimpleName();

	/**
	 * The active instance of this Notifications Manager
	 */
	private static volatile LuluNotificationsManager INSTANCE;

	protected final LuluApplication mApplication;
	protected final LocalBroadcastManager mLocalBroadcast;
	protected final NotificationManager mNotificationManager;
	protected final RateNotificationManager mRateNotificationManager;

	/**
	 * The default notification color when the LED light the mobile device has
	 * is used.
	 * <p>
	 * In the case, the mobile device does not support custom LED light colors
	 * we use the default phone one.
	 */
	private final int mDefaultLightColor;

	/**
	 * The bitmap used as a placeholder in the notification
	 */
	private final Bitmap mLuluBitmap;

	private final AbstractTaskStackBuilderManager mStackManager;


	// ------------------------------------------------------------//
	// GLOBAL EXECUTORS: //
	// ------------------------------------------------------------//

	/**
	 * An executor used to run all async the notifications building. <br>
	 * Notifications has to be instantiated and sent from a thread that is not
	 * UI thread.
	 */
	private static final ExecutorService NOTIFICATION_BUILDER_EXECUTOR = Executors
			.newFixedThreadPool(DroidUtils.getCpuBoundPoolSize(),
					new PriorityThreadFactory(
							"Notifcation Builder executor",
							Process.THREAD_PRIORITY_DEFAULT));

	private final UserBitmapProxy mBitmapProxy;

	/**
	 * Handler associated with main thread
	 */
	protected static final Handler HANDLER = new Handler(Looper.getMainLooper());


	// ------------------------------------------------------------//
	// HEREBY WE SPECIFY THE NOTIFICATION CODES SUPPORTED BY LULU: //
	// ------------------------------------------------------------//

	public static final String CODE_M301 = "M301";

	public static final String CODE_M321 = "M321";


	public static final String CODE_M302 = "M302";

	public static final String CODE_F302 = "F302";


	public static final String CODE_XAHR45 = "XAHR45";

	public static final String CODE_XAHU46 = "XAHU46";


	/**
	 * Extra key under which the {@link NotificationAction} is put into in-app
	 * notification intents.
	 */
	public static final String EXTRA_NOTIFICATION_ACTION = "com.obreren.android.notification_action";


	// ------------------------------------------------------------//
	// CONSTRUCTOR AND INSTANTIATION: //
	// ------------------------------------------------------------//

	/**
	 * Returns the unique {@link LuluNotificationsManager} instance per system
	 * session
	 */
	public static synchronized LuluNotificationsManager get() {
		// The instance is created lazily under the class lock, so concurrent callers of get()
		// always receive the same instance.
		if (INSTANCE == null) {
			INSTANCE = new LuluNotificationsManager();
		}

		return INSTANCE;
	}

	@VisibleForTesting
	protected LuluNotificationsManager() {
		// The constructor reads application-wide services, so LuluApplication.get() must already
		// return the application before the first call to get().
		mApplication = LuluApplication.get();
		mLocalBroadcast = LocalBroadcastManager.getInstance(mApplication);
		mNotificationManager = (NotificationManager) mApplication
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mStackManager = mApplication.getTaskStackManager();
		mBitmapProxy = (UserBitmapProxy) mApplication
				.getContent(ContentManager.Content.USER_PICTURES);

		mRateNotificationManager = new RateNotificationManager(
				LuluPreferences.get());

		Resources resources = mApplication.getResources();
		mDefaultLightColor = resources.getColor(R.color.pink_notification);
		// The placeholder resource must be a BitmapDrawable or this cast throws. mLuluBitmap may
		// still be null, so callers of getNotificationsLogo() must handle null.
		BitmapDrawable luluLogo = (BitmapDrawable) resources.getDrawable(R.drawable.push_notification_placeholder);
		mLuluBitmap = (luluLogo != null) ? luluLogo.getBitmap() : null;
	}

	/**
	 * To be called when a new notification is received.
	 * <p>
	 * This is the first method that must be called when an intent comes from
	 * the system.
	 * 
	 * @param intent
	 */
	public void onNotificationReceived(@Nonnull final Intent intent) {
		// All parsing and filtering runs on the builder pool, so the caller's thread returns at
		// once. That is why the intent parameter is final.
		NOTIFICATION_BUILDER_EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				final GCMNotificationModel gcmModel = GCMNotificationModel.buildFromIntent(intent);

				// Chatroom codes enable push for the channel, then post a sticky refresh and build
				// the notification on the main thread after 2000 ms. The return keeps the shared
				// buildNotification call below from running a second time. The delay counts from
				// when the pool thread runs, not from when the intent arrived.
				if(gcmModel.getCode().equals(CODE_M301) || gcmModel.getCode().equals(CODE_M321)){
					//ONLY GRAB CHAT ROOMS WHEN ACCEPTING A NEW CHATROOM.
					String channelId = ChatMessageUtil.getChannelIdFromNotificationUri(gcmModel.getUri());
					ChatMessageUtil.enablePushNotificationsForChat(channelId);

					HANDLER.postDelayed(new Runnable() {
						@Override
						public void run() {
							//start to fetch new chat rooms and send event to update
							EventBus.getDefault().postSticky(new RefreshChatroomListEvent());
							buildNotification(gcmModel);
						}
					}, 2000);
					return;
				}else if(gcmModel.getCode().equals(CODE_M302) || gcmModel.getCode().equals(CODE_F302) ) {
					//NEW CHAT MESSAGE

					String channelId = ChatMessageUtil.getChannelIdFromNotificationUri(gcmModel.getUri());
					//If this notification is for MY OWN MESSAGE. then I want to skip it.
					String messageId = ChatMessageUtil.getMessageIdFromNotificationUri(gcmModel.getUri());
					// Messages whose id is in the saved set are dropped before the badge is
					// touched, so they never raise the badge.
					if( isThisIsANotificationForMyOwnMessage(messageId) ) { return;} //skip


					// The badge and message events are posted even when the notification is
					// suppressed further down by the preference or an open channel. Only the
					// system notification is skipped.
					int newBadge = ChatMessageUtil.incrementAndGetChatBadge();
					EventBus.getDefault().postSticky(new UpdateChatBadgeEvent(newBadge));
					EventBus.getDefault().postSticky(new UpdateChatMessagesEvent(channelId));

					String notificationsXml = "";
					// Gender selects which preference key holds the chat switch. A key that was
					// never set counts as enabled.
					if(AuthenticationManager.get().getSavedApiKeyGender().equals(BaseUserProfile.Gender.FEMALE)){
						notificationsXml = "notifications_chat";
					}else{
						notificationsXml = "notifications_chat_dudes";
					}

					//Don't show new chat message notifications if the user has turned it off
					Boolean enabled = PreferenceManager.getDefaultSharedPreferences(LuluApplication.get())
							.getBoolean(notificationsXml, true);
					if(!enabled){ return; } //DON'T PROCESS NOTIFICATION IF USER HAS DISABLES THEM

					//Don't send notification if we are already on that communication screen
					String[] channels = LuluApplication.get().getPubnubInstance().getSubscribedChannelsArray();
					// A channel that is already subscribed receives messages live, so it gets no
					// notification.
					for(String channel: channels){
						if(channel.equals(channelId)){
							return; //don't send notification for this message. WE are already receiving messages
						}
					}

					// A blank channelId never matches here, so a message without a channel id is
					// not suppressed by this check.
					if( 	StringUtils.isNotBlank(channelId)  && 
							StringUtils.equals(channelId, ChatActivity.SUBCRIBED_TO_CHANNEL_ID )){
						return; //WE are already on the page that we would open upon notification tap.
					}
				}

				//BUILD NOTIFICATION IF NONE OF THE ABOVE REQUIREMENTS ARE NOT MET
				buildNotification(gcmModel);
			}
		});
	}

	/**
	 * If the preference set was never saved, an empty set is used, so the answer is false.
	 */
	private boolean isThisIsANotificationForMyOwnMessage(String messageId){
		//get my saved ids:
		Set<String> myLatestMessageIds = LuluPreferences.get().getStringSet("MOST_RECENT_CHAT_MESSAGE_IDS", new HashSet<String>());
		return myLatestMessageIds.contains(messageId);
	}

	/**
	 * To be called when a push notification has been actioned.
	 * 
	 * @param intent
	 */
	public void onAndroidPushNotificationActioned(@Nonnull Intent intent) {

		// open url as intent when push notification is actioned
		String uriStr = intent.getStringExtra("uri");
		uriStr = (uriStr != null) ? uriStr : "onlulu://";
		
		
		String code = intent.getStringExtra("code");
		// Tracking and the observer callback run for every code, before any routing decision.
		LuluTrackingEvent.createEvent("Push notification actioned")
			.addProperty("Code", code)
			.addProperty("In App", false)
			.prepare();
		
		String id = intent.getStringExtra("id");
		// Call other listeners which are registered
		NotificationActionsManager.get().onNotificationOpened(id);
		
		// 1) If type is "XAHU46", route in app using the 'uri' parameter
		if (CODE_XAHU46.equals(code)) {
			// XAHU46 always goes through RoutingActivity, whatever the uri scheme, so even
			// external urls with this code are routed in-app.
			GCMNotificationModel gcmModel = GCMNotificationModel
					.buildFromIntent(intent);

			Intent uriIntent = RoutingActivity.getRoutingActivityIntent(mApplication, uriStr, gcmModel, true);
			// The new-task flag is needed because the activity is started from the application
			// context, not from an Activity.
			DroidUtils.setNewTaskFlag(uriIntent);
			mApplication.startActivity(uriIntent);
		} else if (uriStr.startsWith("onlulu://")) {
			// 2) Route app uri
			if (!mStackManager.validateAndOpen(uriStr, null, false)) {
				// could not open the uri, fall back to the splash screen
				Intent splashScreenIntent = mStackManager.getSplashScreenIntent();
				mApplication.startActivity(splashScreenIntent);
			}
		} else {
			// 3) Route external uri
			Intent uriIntent = DroidUtils.getViewUrlIntent(uriStr);
			// This also starts from the application context, so it needs the same new-task flag.
			DroidUtils.setNewTaskFlag(uriIntent);
			mApplication.startActivity(uriIntent);
		}

	}

	/**
	 * @return the default notification color when the mobile device LED light
	 *         is used.
	 */
	public int getDefaultLightColor() {
		return mDefaultLightColor;
	}

	public Bitmap getNotificationsLogo() {
		return mLuluBitmap;
	}

	@Nonnull
	public RateNotificationManager getRateNotificationManager() {
		return mRateNotificationManager;
	}

	public void cancelAllNotifications() {
		mNotificationManager.cancelAll();
	}

	/**
	 * Delivers the given notification action after the given delay.
	 */
	public void deferNotification(@Nullable final NotificationAction action,
			@Nonnegative final long delay) {
		// A null action is ignored. The delay is in milliseconds, and delivery always happens on
		// the main thread.
		if (action != null) {
			HANDLER.postDelayed(new Runnable() {

				@Override
				public void run() {
					deliverNotification(action);
				}
			}, delay);
		}
	}

	protected void preloadNotificationData(@Nonnull final String uri) {
		// The preload is posted to the main thread, so validateAndPreload always runs there,
		// whichever thread calls this.
		HANDLER.post(new Runnable() {

			@Override
			public void run() {
				mStackManager.validateAndPreload(uri);
			}
		});
	}

	protected void preloadNotificationImage(@Nonnull final CacheUrlKey imageKey) {
		// A pre-fetch with a null callback only warms the bitmap cache for the later in-app
		// display.
		mBitmapProxy.getUsersBitmap(imageKey, ContentProxy.ActionType.PRE_FETCH, null);
	}

	/**
	 * Builds the notification action for the given model and delivers it.
	 * 
	 * @param gcmModel
	 *            the received notification model
	 */
	protected boolean buildNotification(@CheckForNull GCMNotificationModel gcmModel) {
		// Returns false for a null model. Otherwise it returns whatever deliverNotification
		// reports.
		boolean deliveredIt = true;
		if (gcmModel == null) {
			// Code is empty
			deliveredIt = false;
		} else {
			// Code is OK. Build the notification action
			NotificationAction action = buildNotificationAction(gcmModel);
			// Deliver notification
			deliveredIt = deliverNotification(action);
		}

		return deliveredIt;
	}

	// @formatter:off
	/**
	 * Sends an in app notification.
	 * <p>
	 * The notification uses a {@link LocalBroadcastManager}
	 * 
	 * @param action
	 * 
	 */
	// @formatter:on
	protected void sendInAppNotification(@Nonnull final NotificationAction action) {
		// The {@link Activity} is running, send a broadcast to trigger dialog
		HANDLER.post(new Runnable() {

			@Override
			public void run() {
				// sendBroadcastSync runs the receivers before returning, and here they run on the
				// main thread because this is posted to HANDLER.
				Intent broadcastedIntent = new Intent(
						"com.obreren.android.action.notifications.ACTION_INAPP");
				broadcastedIntent.putExtra(EXTRA_NOTIFICATION_ACTION, action);

				mLocalBroadcast.sendBroadcastSync(broadcastedIntent);
			}
		});
	}

	// @formatter:off
	/**
	 * Sends an in app rating notification.
	 * <p>
	 * The notification uses a {@link LocalBroadcastManager}
	 * 
	 */
	// @formatter:on
	protected void sendInAppRateNotification() {
		// The {@link Activity} is running, send a broadcast to trigger dialog
		HANDLER.post(new Runnable() {

			@Override
			public void run() {
				Intent broadcastedIntent = new Intent(
						"com.obreren.android.action.notifications.RATING_NOTIFICATION");

				mLocalBroadcast.sendBroadcastSync(broadcastedIntent);
			}
		});
	}

	/**
	 * Delivers a Notification in <b>Async way</b>.
	 * <p>
	 * The action is the wrapping model that has been build from {@link Intent}.
	 * <p>
	 * 
	 * @param action
	 * @return
	 */
	protected boolean deliverNotification(@Nonnull NotificationAction action) {
		boolean deliveredIt = true;
		final String uri = action.getUri();
		final CacheUrlKey imageKey = action.getImageKey();
		final NotificationAction.NotificationType notificationType = action.getNotificationType();
		// The return value says whether the action was accepted. Unknown types are always refused,
		// and RATE_APP is refused once the rate dialog has been shown.
		if (mApplication.isApplicationOnForeground()) {
			// IN APP
			switch (notificationType) {
			case NORMAL:
			case DIALOG:
				if (uri != null) {
					preloadNotificationData(uri);
				}
				if (imageKey != null) {
					// We need to pre cache this image
					preloadNotificationImage(imageKey);
				}
				// send the notification
				sendInAppNotification(action);
				break;

			case RATE_APP:
				// In the foreground the rating request is broadcast now.
				if (mRateNotificationManager.getRateDialogShown() == false) {
					// we send the notification to trigger the rate dialog
					sendInAppRateNotification();
				} else {
					// discard it!
					deliveredIt = false;
				}
				break;

			default:
				deliveredIt = false;
				break;
			}
		} else {
			// OUT APP
			switch (notificationType) {
			case NORMAL:
			case DIALOG:
				if (uri != null) {
					preloadNotificationData(uri);
				}
				// send the gcm notification
				break;
			case RATE_APP:
				if (mRateNotificationManager.getRateDialogShown() == false) {
					// Out of the app the rating is only flagged in preferences, for
					// showRateDialog() to pick up on the next launch.
					mRateNotificationManager.setShowRateDialogNext(true);
					// send the notification
				} else {
					// discard it!
					deliveredIt = false;
				}
				break;

			default:
				deliveredIt = false;
				break;
			}

		}

		return deliveredIt;

	}

	/**
	 * Build the action that will be fired when user click it on notification
	 * bar.
	 * <p>
	 * 
	 * @param gcmModel
	 * @return .
	 * 
	 */
	@Nonnull
	protected synchronized NotificationAction buildNotificationAction(
			@Nonnull GCMNotificationModel gcmModel) {
		String id = gcmModel.id;

		// Get the code
		String code = gcmModel.code;

		// The type stays NORMAL unless the code is XAHR45 (RATE_APP) or XAHU46 (DIALOG). Codes
		// match case-insensitively here, unlike the exact match in
		// onAndroidPushNotificationActioned.
		NotificationAction.NotificationType notificationType = NotificationAction.NotificationType.NORMAL;

		// Get the uri
		String uriStr = (gcmModel.uri != null) ? gcmModel.uri
				: "onlulu://";

		// Get text fields
		String titleText = gcmModel.title;
		String messageText = gcmModel.message;
		String okMessage = gcmModel.ok;
		String cancelMessage = gcmModel.cancel;

		// Get the media
		String imageString = gcmModel.image;
		CacheUrlKey imageKey = (imageString != null) ? new SimpleCacheUrlKey(
				imageString) : null;

		// The app could be running
		boolean appOnForeground = LuluApplication.get()
				.isApplicationOnForeground();

		// ---------------------------------------------------------------------//
		// OPEN APPLICATION BOX:
		// ---------------------------------------------------------------------//
		final TaskStackBuilder taskBuilder;

		// 1) RATE PAGE requested by the server through PUSH NOTIFICATIONS
		if (CODE_XAHR45.equalsIgnoreCase(code)) {
			taskBuilder = mStackManager.buildOpenUriAction(uriStr);
			notificationType = NotificationAction.NotificationType.RATE_APP;
		}// 2) Generic intent using a uri string
		else if (CODE_XAHU46.equalsIgnoreCase(code)) {
			// only routing the path action
			if (appOnForeground) {
				// In the foreground XAHU46 opens the uri directly. In the background it goes
				// through the routing stack with the flag set to true.
				taskBuilder = mStackManager.buildOpenUriAction(uriStr);
			} else {
				taskBuilder = mStackManager.newRoutingTaskStackBuilder(uriStr,
						gcmModel, true);
			}
			notificationType = NotificationAction.NotificationType.DIALOG;
		}// 3) Application generic Routing
		else {
			taskBuilder = mStackManager.newRoutingTaskStackBuilder(uriStr,
					gcmModel, false);
		}

		// ---------------------------------------------------------------------//
		// BUILD THE ACTION
		// ---------------------------------------------------------------------//

		int notificationRequestCode = buildNotificationId(code, uriStr);
		// Replace the exist pending intent
		PendingIntent pendingIntent = taskBuilder.getPendingIntent(
				notificationRequestCode, PendingIntent.FLAG_UPDATE_CURRENT);

		// Prepare the data to be broadcasted
		return new NotificationAction(pendingIntent, code, uriStr,
				notificationType, titleText, messageText, imageKey, okMessage,
				cancelMessage, id);
	}

	/**
	 * Gets the notification id
	 */
	public int buildNotificationId(@Nullable String code, @Nullable String uri) {
		int id = -1;
		// chat notifications share one id per chat room
		if ((CODE_M301.equals(code) || CODE_M321.equals(code) || CODE_M302.equals(code) || CODE_F302.equals(code)) && uri != null && uri.contains("onlulu://chat/")) {
			String channelId = Uri.parse(uri).getPathSegments().get(0);
			id = channelId.hashCode();
		} else {
			// Otherwise the uri hash is used, then the code hash. With both null the id is -1.
			id = (uri != null) ? uri.hashCode() : (code != null) ? code.hashCode() : id;
		}
		return id;
	}

	/**  Any code can call this to remove all notifications for a given chat room  */
	public void cancelNotificationsForChat(@Nullable String channelId){
		if (channelId != null) {
			// This must hash the same channel id that buildNotificationId uses for chat uris, or
			// the cancel misses.
			mNotificationManager.cancel(channelId.hashCode());
		}
	}

	/**
	 * Responsible for receiving the Notifications and for handling the data
	 * extracted from them.
	 */
	public interface NotificationReceiver {

		/**
		 * To be called when a notification is received
		 */
		public boolean onNotificationReceived(
				@Nonnull NotificationAction action);

		/**
		 * To be called when an action on a notification is clicked
		 */
		public void onNotificationClicked(@Nonnull NotificationAction action);

	}

}
