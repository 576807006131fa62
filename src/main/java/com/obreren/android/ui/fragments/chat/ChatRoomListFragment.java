/*
 * Shows the signed-in user's chat rooms in a swipe-to-refresh list, fed by a Volley request and
 * then by PubNub history lookups that add a preview and unread count per open room. onCreateView
 * binds the views, builds the adapter and picks the empty-state texts. onActivityCreated, swipe
 * refresh and sticky EventBus events trigger reloads, row updates or row removals. Between onStart
 * and onStop the fragment is registered for those events. Long-press and delete actions send a
 * close-chat request, then publish a closed event on the room's PubNub events channel. Network and
 * PubNub callbacks reach the views by posting through mUiHandler.
 */
package com.obreren.android.ui.fragments.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.chat.ChatEndedEvent;
import com.obreren.android.api.model.chat.ChatEvent;
import com.obreren.android.api.model.chat.ChatMessageChunk;
import com.obreren.android.api.model.chat.ChatRoom;
import com.obreren.android.api.model.chat.ChatroomsList;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.notifications.LuluNotificationsManager;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.events.RefreshChatroomListEvent;
import com.obreren.android.events.UpdateChatBadgeEvent;
import com.obreren.android.events.UpdateChatMessagesEvent;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.network.NetworkUtils;
import com.obreren.android.requests.chat.CloseChat;
import com.obreren.android.requests.chat.GetChatDetails;
import com.obreren.android.requests.chat.GetChatroomsList;
import com.obreren.android.ui.activities.chat.ChatActivity;
import com.obreren.android.ui.adapters.chat.ChatroomsListAdapter;
import com.obreren.android.utils.ChatMessageUtil;
import com.obreren.android.utils.CryptoUtil;
import com.obreren.android.widget.DividerItemDecoration;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.urbanairship.push.PushManager;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomListFragment extends LuluFragment implements SwipeRefreshLayout.OnRefreshListener {

	public static String TAG = ChatRoomListFragment.class.getSimpleName();
	
	/*************************************************************
	 * ANNOTATED FIELDS INJECTIONS
	 *************************************************************/
	
	@InjectView ( R.id.chatrooms_list ) RecyclerView mChatroomsListView;
	/**
	 * The injected fields are not private because the view injector in the same package assigns
	 * them directly; they stay null until onCreateView binds them.
	 */
	@InjectView ( R.id.empty_chatlist ) View mEmptyChatListView;
	@InjectView ( R.id.progressContainer ) View mLoadingView;
	@InjectView ( R.id.swipe_container ) SwipeRefreshLayout mSwipeRefreshLayout;
	@InjectView ( R.id.title_empty ) TextView mEmptyTitle;
	@InjectView ( R.id.text_empty ) TextView mEmptyText;
	
	/*************************************************************
	 * FIELDS
	 *************************************************************/

	private ObjectMapper mObjectMapper = new ObjectMapper();
	/**
	 * Adapter implementing the Chat list.
	 */
	private ChatroomsListAdapter mChatroomsAdapter;
	
	/**
	 * Loading status field
	 */
	private boolean mIsLoading = false;
	
	/**
	 * Taken from the application when the fragment object is constructed. It serves both the
	 * history lookups for previews and the publishing of closed-chat events.
	 */
	private Pubnub mPubnub = LuluApplication.get().getPubnubInstance();
	

	/**
	 * Created in onCreateView on the main looper; runOnUiThread, and so every posted UI update,
	 * depends on onCreateView having run first.
	 */
	Handler mUiHandler;
	
	private AtomicInteger mBadgeCount = new AtomicInteger();

	/*************************************************************
	 * FRAGMENT LIFECYCLE
	 *************************************************************/
	
	@Override
	public View onCreateView ( LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState ) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate ( R.layout.chatrooms_list_fragment, container, false );
		
		// Must come before the lines below, which read the injected fields.
		ButterKnife.inject ( this, rootView );
		
		final LinearLayoutManager layoutManager = new LinearLayoutManager ( getActivity() );
		layoutManager.setOrientation ( LinearLayoutManager.VERTICAL );
		layoutManager.scrollToPosition ( 0 );
		mChatroomsListView.setLayoutManager( layoutManager );
		
		mChatroomsListView.addItemDecoration ( new DividerItemDecoration ( getActivity (), LinearLayoutManager.VERTICAL ) );
		
		// The adapter starts with an empty list and is filled only when the first response
		// arrives. The click listener field is already set here, since field initializers run when
		// the fragment is constructed.
		mChatroomsAdapter = new ChatroomsListAdapter ( getActivity(), new ArrayList<ChatRoom> (), 
				chatroomListItemClickedListener );
		mChatroomsListView.setAdapter( mChatroomsAdapter );
	
		// The arguments are color resource ids, which the refresh spinner cycles through.
		mSwipeRefreshLayout.setColorScheme(R.color.pink, R.color.blue, R.color.pink_notification, R.color.light_blue);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mUiHandler = new Handler( Looper.getMainLooper () );
		// Four text choices, one per combination of gender and the cached truthbomb flag. Any
		// gender other than FEMALE, including an unknown one, gets the guy texts. The cached
		// config and its truthbomb config are dereferenced without a null check.
		final ClientConfig cachedConfig = ClientConfigProxy.getCachedConfig();
	    if(AuthenticationManager.get().getSavedApiKeyGender() == BaseUserProfile.Gender.FEMALE) {
				mEmptyTitle.setText( getText ( R.string.empty_chat_list_title_girl ) );
				if(cachedConfig.getTruthbombConfig().show()){
					mEmptyText.setText( getText ( R.string.empty_chat_list_description_girl_tb_enabled ) );
				}else {
					mEmptyText.setText( getText ( R.string.empty_chat_list_description_girl_tb_disabled ) );
				}
			} else {
				mEmptyTitle.setText( getText ( R.string.empty_chat_list_title_guy ) );
				if(cachedConfig.getTruthbombConfig().show()){
					mEmptyText.setText( getText ( R.string.empty_chat_list_description_guy_tb_enabled ) );
				}else {
					mEmptyText.setText( getText ( R.string.empty_chat_list_description_guy_tb_disabled ) );
				}
			}
		
		return rootView;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load starts here, once the activity exists, because getDataAndUpdateUI returns
		// early without an activity or accessible views.
		getDataAndUpdateUI();
	}
	
	@Override
	public void onStart ( ) {
		super.onStart();
		// registerSticky immediately delivers sticky events posted while the fragment was stopped,
		// such as a pending refresh or chat-ended event, to the onEventMainThread handlers below.
		EventBus.getDefault().registerSticky( this );
		
		// On return to the screen with rooms already loaded, the badge is recomputed from the
		// current rooms, reposted, and the list is re-sorted.
		if(mChatroomsAdapter != null 
				&& mChatroomsAdapter.getChatRoomsList() != null
				&& mChatroomsAdapter.getChatRoomsList().size() > 0) {
			 int badgeNum = ChatMessageUtil.setAndGetChatBadge(mChatroomsAdapter.getChatRoomsList());
			 EventBus.getDefault().postSticky(new UpdateChatBadgeEvent(badgeNum));
			 sortAdapter();
		}
		// Runs even when the adapter is empty, so the empty view shows again after a restart with
		// no rooms.
		setEmptyStateVisibility ();
	}

	@Override
	public void onStop ( ) {
		super.onStop();
		// Pairs with the registration in onStart; sticky events posted while stopped stay in the
		// bus until the next onStart picks them up.
		EventBus.getDefault().unregister( this );
	}
	
	@Override
	public void setUserVisibleHint ( boolean isVisibleToUser ) {
		super.setUserVisibleHint ( isVisibleToUser );
	}
	
	public void getDataAndUpdateUI ( ) {
		if ( getActivity() == null || ! canAccessViews () ) {
			return;
		}
		getChatRoomFirstPage();
	}
	
	private void getChatRoomFirstPage ( ) {
		// Old rows are cleared and the spinner is shown before the request goes out, so stale
		// rooms never show during a full reload.
		mChatroomsAdapter.clearData();
		mChatroomsAdapter.notifyDataSetChanged();
		mEmptyChatListView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		getChatRoomList ();
	}
	
	private void getChatRoomList () {
		GetChatroomsList request;
		try {
			request = new GetChatroomsList (
				AuthenticationManager.get().getSavedApiKeyGender(), 
				ChatroomsList.class,
				new  Response.Listener < ChatroomsList > () {
					@Override
					public void onResponse ( final ChatroomsList chatroomsList ) {
						// Counts the rooms reported back by the preview download; compared with
						// the size captured on the next line to decide when to post the badge.
						final AtomicInteger downloadedPreviewCounter = new AtomicInteger();
						downloadedPreviewCounter.set(0);
						final int chatroomsListSize = chatroomsList.getResults().size();
						// This work is posted, so it runs after the callback returns. The preview
						// download below therefore starts before the adapter is refilled.
						runOnUiThread( new Runnable() {
							@Override
							public void run() {
								mIsLoading = false;
								mLoadingView.setVisibility(View.GONE);
								
								// Cleared again because the swipe-refresh path reaches
								// getChatRoomList without going through getChatRoomFirstPage's
								// clear.
								mChatroomsAdapter.clearData();
								mChatroomsAdapter.addChatRooms( chatroomsList.getResults() );
								ChatMessageUtil.enablePushNotificationsForChat(chatroomsList.getResults());
								mSwipeRefreshLayout.setRefreshing(false);
								setEmptyStateVisibility ();
							}
						});
						
						// The listener receives the same results list. The loop adds its full
						// size, so the badge is posted on the first completion: 3 rooms give 3 ==
						// 3. An empty result starts no download, so no badge is posted.
						downloadPreviewMessages(chatroomsList.getResults(), new ChatPreviewsDownloadListener() {
							@Override
							public void onPreviewsDownloadComplete(List<ChatRoom> rooms) {
								for (ChatRoom room : rooms) {
									downloadedPreviewCounter.incrementAndGet();
								}
								if(downloadedPreviewCounter.get() == chatroomsListSize){
									int badgeNum = ChatMessageUtil.setAndGetChatBadge(chatroomsList.getResults());
									EventBus.getDefault().postSticky(new UpdateChatBadgeEvent(badgeNum));
								}
								
								// Sorting is posted to the UI thread whether or not the badge was
								// posted.
								sortAdapter();
							}
						});
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse ( VolleyError volleyError ) {
						mIsLoading = false;
						// On error the spinner is hidden and the empty view is shown whatever the
						// adapter still holds.
						runOnUiThread( new Runnable() {
							@Override
							public void run() {
								mLoadingView.setVisibility(View.GONE);
								mEmptyChatListView.setVisibility(View.VISIBLE);
								mSwipeRefreshLayout.setRefreshing(false);
							}
						});
						
						LogUtils.log ( Log.ERROR, TAG, 
								NetworkUtils.getVolleyErrorMessage ( volleyError ) );
					}
				}
			);
			// If the request constructor throws JSONException, nothing is queued, and the loading
			// view and refresh indicator keep their current state.
			mIsLoading = true;
			// The fragment is the tag, so Volley's tag-based cancel can drop all of this
			// fragment's requests together.
			LuluRequestQueue.getQueue()
			.add( request )
			.setTag ( this );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Always posts, even from the main thread, so the runnable runs on a later loop turn and never
	 * inline.
	 */
	private void runOnUiThread(Runnable runnable) {
		mUiHandler.post( runnable );
	}
	
	ChatroomsListAdapter.ChatroomListItemClickListener chatroomListItemClickedListener = new ChatroomsListAdapter.ChatroomListItemClickListener () {
		
		@Override
		public void onChatroomItemClicked(ChatRoom chatroom) {
			// True when the room's preview equals the image-attachment placeholder string, which
			// is how a photo message's preview is recognised for tracking.
			final boolean newPhoto = getResources().getString(R.string.chat_notification_image_attachment_preview_msg).equals(chatroom.getChatPreview());
			
			LuluTrackingEvent.createEvent("Page Actioned")
				.addProperty("Q: Action Type", LuluTrackingConstants.Chat.CHAT_DETAIL.getName())
				.addProperty("Q: New Photo", newPhoto)
				.prepare();
				
			final Intent intent = new Intent ( getActivity(), ChatActivity.class );
			intent.putExtra( "chatroom_id", chatroom.getId() );
			getActivity().startActivity( intent );
			
		}
		
		@Override
		public void onChatroomItemLongPressed(ChatRoom chatroom) {
			// Only OPEN rooms get the action chooser. A status string naming no ChatRoom.Status
			// constant makes valueOf throw IllegalArgumentException.
			if ( ChatRoom.Status.valueOf ( chatroom.getStatus().toUpperCase() ) == ChatRoom.Status.OPEN ) {
				LuluTrackingEvent.createEvent("Page Actioned")
				.addProperty("Q: Action Type", LuluTrackingConstants.Chat.CHAT_ROOM_LONG_TAP_ACTIONED.getName())
				.prepare();
				showActionChooserDialog ( chatroom );
			}
		}
		
		@Override
		public void onChatroomDeleteButtonPressed(ChatRoom chatroom) {
			// The delete button closes the chat right away, with no confirmation dialog and no
			// report.
			sendRequestCloseChat ( chatroom, false );
		}
	};
	
	/**
	 * The row positions must follow the order of chat_item_actions, because both the icons here
	 * and the click handling in showActionChooserDialog go by position: 0 is end chat and 1 is
	 * report.
	 */
	private ArrayAdapter< String > getChatActionsAdapter () {
		final String [] options = getResources().getStringArray( R.array.chat_item_actions );
		final ArrayAdapter< String > result = new ArrayAdapter< String > ( 
				getActivity(), 
				R.layout.simple_list_item_with_icon,
				options ) {
		    @Override
		    public View getView ( int position, View convertView, ViewGroup parent ) {
		        // A recycled row view is reused, so only its icon and text are reset below.
		        if ( convertView == null ) {
		        	final LayoutInflater inflater = ( LayoutInflater ) getActivity().
		        			getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
		            convertView = inflater.inflate( R.layout.simple_list_item_with_icon, null );
		        }
		        
		        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		        TextView text = (TextView) convertView.findViewById(R.id.text);
		        text.setText( options [ position ] );
		        // Positions above 1 set no icon, so a recycled row keeps whatever icon it last
		        // showed.
		        switch ( position ) {
		          	case 0 : icon.setImageResource( R.drawable.action_icon_delete );
		          		break;
		        	case 1 : icon.setImageResource( R.drawable.action_icon_block );
		        		break;
		        }
		        return convertView; 
		    }            
		};
		return result;
	}
	
	private void showActionChooserDialog ( final ChatRoom chatRoom ) {
		final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener () {
			@Override
			public void onClick ( DialogInterface dialog, int selectedOption ) {
				// Each choice only opens a confirmation dialog; any position other than 0 or 1
				// does nothing.
				if (selectedOption == 0 ) {
					LuluTrackingEvent.createEvent("Page Actioned")
					.addProperty("Q: Action Type", LuluTrackingConstants.Chat.END_CHAT_ACTIONED.getName())
					.prepare();
					
					showEndChatDialog ( chatRoom );
				} else if (selectedOption == 1) {
					LuluTrackingEvent.createEvent("Page Actioned")
					.addProperty("Q: Action Type", LuluTrackingConstants.Chat.REPORT_CHAT_ACTIONED.getName())
					.prepare();
					showReportDialog ( chatRoom );
				}
			}
		};
		
		final AlertDialog.Builder builder = new AlertDialog.Builder( 
				getActivity() );
		builder.setTitle ( getString ( R.string.chat_action_dialog_title ) )
		.setAdapter( getChatActionsAdapter(), dialogListener );
		builder.create().show();
	}
	
	private void showEndChatDialog ( final ChatRoom chatroom ) {
		final LuluAlertDialogFragment dialog = LuluAlertDialogFragment.newInstance (
				getResources().getString( R.string.end_chat_dialog_title ),
				getResources().getString( R.string.end_chat_dialog_msg ),
				getResources().getString( R.string.end_chat_dialog_positive_btn ),
				getResources().getString( R.string.end_chat_dialog_negative_btn ),
				0
		);
		
		// Only the positive button acts; negative, neutral, dismiss and cancel leave the chat
		// open.
		dialog.setAlertFragmentActionsListener( new LuluAlertDialogFragment.AlertFragmentActionsListener () {
			
			@Override
			public void onNeutralClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
				
			}
			
			@Override
			public void onPositiveClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
				LuluTrackingEvent.createEvent("Page Actioned")
				.addProperty("Q: Action Type", LuluTrackingConstants.Chat.END_CHAT_CONFIRMED.getName())
				.prepare();
				
				sendRequestCloseChat ( chatroom, false );
			}
			
			@Override
			public void onNegativeClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
				
			}

			@Override
			public void onDialogDismiss(String tag) {
				
			}

			@Override
			public void onDialogCancel(String tag) {
				
			}
		} );

		dialog.show( getActivity().getSupportFragmentManager(), ChatActivity.TAG );
		
	}
	
	private void showReportDialog ( final ChatRoom chatroom ) {
		String message;
		// Only MALE gets the guys' message; every other value, including unknown, gets the girls'
		// message. This differs from onCreateView, which tests for FEMALE.
		if(AuthenticationManager.get().getSavedApiKeyGender() == BaseUserProfile.Gender.MALE) {
			message = getResources().getString( R.string.chat_report_dialog_msg_guys );
				} else {
			message = getResources().getString( R.string.chat_report_dialog_msg_girls );
		}
		
		final LuluAlertDialogFragment dialog = LuluAlertDialogFragment.newInstance (
				getResources().getString( R.string.chat_report_dialog_title ),
				message,
				getResources().getString( R.string.report ),
				getResources().getString( R.string.cancel ),
				0
		);
		
		dialog.setAlertFragmentActionsListener( new LuluAlertDialogFragment.AlertFragmentActionsListener () {
			
			@Override
			public void onNeutralClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
				
			}
			
			@Override
			public void onPositiveClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
				LuluTrackingEvent.createEvent("Page Actioned")
				.addProperty("Q: Action Type", LuluTrackingConstants.Chat.REPORT_CHAT_CONFIRMED.getName())
				.prepare();

				// true asks the server to report the user, and also makes the success handler open
				// a report email.
				sendRequestCloseChat ( chatroom, true );
			}
			
			@Override
			public void onNegativeClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
				
			}

			@Override
			public void onDialogDismiss(String tag) {
				
			}

			@Override
			public void onDialogCancel(String tag) {
				
			}
		} );

		dialog.show( getActivity().getSupportFragmentManager(), ChatActivity.TAG );
	}
	
	private void sendRequestCloseChat ( 
			final ChatRoom chatroom,
			final boolean reportUser) {
		CloseChat closeChatRequest;
		try {
			closeChatRequest = new CloseChat(
				AuthenticationManager.get().getSavedApiKeyGender(), 
				chatroom.getId(), 
				reportUser, 
				Void.class,
				new Response.Listener< Void > () {
					@Override
					public void onResponse ( Void t ) {
						// UI work and the report email need a live activity. The PubNub event
						// below is sent even when the activity is gone or finishing.
						if ( getActivity() != null && ! getActivity().isFinishing() ) {
							removeChatRoom ( chatroom );
							
							if(reportUser){
							// The email body is formatted with the app version, device model, OS
							// release, subject id, room id and push registration id.
							DroidUtils.sendEmail(getActivity(), 
									getString(R.string.send_email_in),
									getString(R.string.chat_report_email_address), 
									getString(R.string.chat_report_email_subject), 
									getString(R.string.chat_report_email_body, LuluApplication.get().getAppVersion(),
											Build.MODEL,
											Build.VERSION.RELEASE,
											chatroom.getSubjectId(),
											chatroom.getId(),
											PushManager.shared().getGcmId())
										);
							}
							
							// Posted sticky so subscribers that register later still get it. This
							// fragment's own handler also receives it, removes the room by id
							// again and recomputes the badge.
							EventBus.getDefault().postSticky(new ChatEndedEvent(chatroom.getId()));
						}
						
						sendChatEndedEvent(chatroom);
					}
				}, 
				new Response.ErrorListener () {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						LogUtils.log(Log.DEBUG, TAG, "CLOSE CHAT ERROR : " + NetworkUtils.getVolleyErrorMessage(volleyError));
				    	// Uses the application context, so the toast can still show after the
				    	// activity is gone.
				    	Toast.makeText(LuluApplication.get(), "ERROR WHILE ENDING CHAT!", Toast.LENGTH_LONG).show();
				    	
					}
				});
			
			LuluRequestQueue.getQueue()
			.add( closeChatRequest )
			.setTag ( this );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
	}
	
	private void sendChatEndedEvent( final ChatRoom chatroom ) {
		try {
			ChatEvent chatEndedEvent = new ChatEvent(
					chatroom.getMe().getUsername(),
					ChatEvent.EventType.CHATROOM_CLOSED.getStringValue());

			// Serialized with Jackson and then reparsed, because the publish call here takes an
			// org.json JSONObject.
			final String jsonStr = mObjectMapper.writeValueAsString(chatEndedEvent);
			mPubnub.publish(
					chatroom.getId() + "-events",
					new JSONObject(jsonStr),
					new Callback() {
						@Override public void successCallback(String channel, Object response) {
							LogUtils.log(Log.DEBUG, TAG, "EVENT SENT : " + jsonStr);
						}

						@Override public void errorCallback(String channel, PubnubError error) {
							LogUtils.log(Log.DEBUG, TAG, "mPublishCallback: Error placed message on channel[" + chatroom.getId() + "] : " + error.toString());
						}
					});
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			// Any other failure, such as a null me profile on the room, ends in a generic error
			// toast instead of propagating.
			showToast(R.string.message_error_failure);
		}
	}
	
	private void removeChatRoom ( ChatRoom chatRoom ) {
		mChatroomsAdapter.removeChatRoomWithId( chatRoom.getId());
		setEmptyStateVisibility ();
	}
	
	private void setEmptyStateVisibility ( ) {
		// Item count 0 shows the empty-state view; anything else hides it.
		if ( mChatroomsAdapter.getItemCount() == 0 ) {
			mEmptyChatListView.setVisibility( View.VISIBLE );
		} else {
			mEmptyChatListView.setVisibility( View.GONE );
		}
	}
	
	/**
	 * EventBus runs onEventMainThread methods on the main thread. The sticky event is removed
	 * after handling so the next registerSticky does not deliver it again.
	 */
	public void onEventMainThread(UpdateChatMessagesEvent event) {
		downloadNewChatroomAndUpdateRow( event.getRoomId ());
		EventBus.getDefault().removeStickyEvent(event);
	}
	
	public void onEventMainThread(ChatEndedEvent chatEndedEvent) {
		// The badge is recomputed after removal, so it no longer counts the ended room.
		mChatroomsAdapter.removeChatRoomWithId(chatEndedEvent.getChatRoomId());
		EventBus.getDefault().removeStickyEvent(chatEndedEvent);
		int badgeNum = ChatMessageUtil.setAndGetChatBadge(mChatroomsAdapter.getChatRoomsList());
    	EventBus.getDefault().postSticky(new UpdateChatBadgeEvent(badgeNum));
	}
	
	/**
	 * Does a full reload: the list is cleared and the spinner shown before the request.
	 */
	public void onEventMainThread( RefreshChatroomListEvent refreshEvent ) {
		getDataAndUpdateUI();
		EventBus.getDefault().removeStickyEvent(refreshEvent);
	}
	
	
	/**
	 * Walks the current rooms once. Every CLOSED room has its notifications cancelled, and only
	 * the room whose id equals channelId is refetched. An id that matches no room leaves just the
	 * cancelling.
	 */
	public void downloadNewChatroomAndUpdateRow (String channelId) {
		final List<ChatRoom> chatroomsList = mChatroomsAdapter.getChatRoomsList();
		final int listSize = chatroomsList.size();
		
		for (int chatroomCounter = 0; chatroomCounter < listSize; chatroomCounter++) {
			
			final int chatroomCounterCopy = chatroomCounter;
			final ChatRoom chatroom = chatroomsList.get(chatroomCounterCopy);
			
			if ( ChatRoom.Status.valueOf ( chatroom.getStatus().toUpperCase() ) == ChatRoom.Status.CLOSED ) {
				LuluNotificationsManager.get().cancelNotificationsForChat(chatroom.getId());
			}
			
			if (chatroom.getId().equals(channelId)) {			
				try {
					GetChatDetails request = new GetChatDetails(
							AuthenticationManager.get().getSavedApiKeyGender(), 
							channelId, 
							new Response.Listener<ChatRoom>() {
								@Override
								public void onResponse(ChatRoom updatedchatroom) {
									// The row is found again by id instead of by the loop index,
									// because sorts posted while the request ran may have moved
									// it.
									final List<ChatRoom> currentRooms = mChatroomsAdapter.getChatRoomsList();
									for (int i = 0; i < currentRooms.size(); i++) {
										if (currentRooms.get(i).getId().equals(chatroom.getId())) {
											currentRooms.set(i, updatedchatroom);
											break;
										}
									}
									// Refreshes the preview from the updated room; the error path
									// below falls back to the room object held before the request.
									getChatPreview(updatedchatroom);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
									LogUtils.log(Log.DEBUG, TAG, "GET CHAT DETAILS ERROR : " + NetworkUtils.getVolleyErrorMessage(volleyError));
									getChatPreview(chatroom);
								}
							});
					LuluRequestQueue.getQueue().add(request).setTag(this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void getChatPreview(ChatRoom room){
		// With a one-room list, downloadPreviewMessages calls the listener exactly once.
		final List<ChatRoom> rooms = new ArrayList<ChatRoom>();
		rooms.add(room);
		downloadPreviewMessages(rooms, new ChatPreviewsDownloadListener() {	
			@Override
			public void onPreviewsDownloadComplete(List<ChatRoom> rooms) {
				// The if has no braces, so the guard covers only the runOnUiThread call.
				if(getActivity() != null && canAccessViews())
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sortAdapter();
						
						int badgeNum = ChatMessageUtil.setAndGetChatBadge(mChatroomsAdapter.getChatRoomsList());
				    	EventBus.getDefault().postSticky(new UpdateChatBadgeEvent(badgeNum));
					}
				});
			}
		});
	}
	
	/**
	 * Safe to call from PubNub or Volley threads, since the sort itself always runs on the main
	 * thread.
	 */
	private void sortAdapter(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mChatroomsAdapter.sort();
			}
		});
	}
	
	/**
	 * The counter rises once per room, whether it is skipped, answered or failed, and the listener
	 * fires when it reaches the list size. Example: 3 rooms with 1 closed gives 1 from the skip
	 * and then 2 and 3 from the history callbacks; the third call fires. An empty list never
	 * fires.
	 */
	private void downloadPreviewMessages (final List<ChatRoom> chatrooms, final ChatPreviewsDownloadListener listener) {		
		final AtomicInteger downloadedPreviews = new AtomicInteger();
		final int previewsToDownload = chatrooms.size();
		
		for (final ChatRoom room : chatrooms ) {
			// Rooms that are not OPEN skip the history lookup but still advance the counter.
			if (! (ChatRoom.Status.valueOf ( room.getStatus().toUpperCase() ) == ChatRoom.Status.OPEN) ) {
				if (downloadedPreviews.incrementAndGet() == previewsToDownload && listener != null) {
		        	 listener.onPreviewsDownloadComplete(chatrooms);
		   		 	}
				continue;
			}
			
			// fetch only the latest message of the room to build its preview
			mPubnub.history(
				room.getId(),
				1,
				false,
				new Callback() {
		
					// Scans the outer array for its first non-empty inner array and takes that
					// array's first object as the message chunk.
					@Override public void successCallback(String s, Object message) {
						super.successCallback(s, message);
						final JSONArray outerArray =(JSONArray) message;
						JSONArray messagesArray;
						JSONObject messageChunk = null;
						
						for (int i = 0,counts=outerArray.length();i<counts;i++) {
							try {
								Object obj = outerArray.get(i);
								if (obj instanceof JSONArray) {
									if (((JSONArray)obj).length() > 0) {
										messagesArray = (JSONArray) obj;
										messageChunk = messagesArray.getJSONObject(0);
										break;
									}
								}
							
							} catch (JSONException e) {
								// A bad element is logged and the scan moves on to the next index.
								e.printStackTrace();
							}
						}
						
						// Without a chunk the room keeps its old preview and unread count, but the
						// counter below still advances.
						if (messageChunk != null) {
							ChatMessageChunk chunk = JsonModel.parseFromString(messageChunk.toString(), ChatMessageChunk.class);
							
							// The preview is Base64-decoded, then decrypted with this room's own
							// key before being read as UTF-8.
							byte [] previewMsgEncrypted = Base64.decodeBase64(chunk.getPreviewMsg());
							byte [] previewMsgDecrypted = CryptoUtil.decrypt(room.getEncryptionKey(), previewMsgEncrypted);
							
							String previewMsg = null;
							try {
								previewMsg = new String ( previewMsgDecrypted, "UTF-8" );
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// the room itself, which the adapter holds: the adapter may not have it yet when history answers first
							room.setNumberUnread(chunk.getNumUnread());
							
							// Stored under the room id as text, sender username and unread count
							// as a decimal string; for example, 4 unread becomes "4".
							ChatMessageUtil.setPreviewText(room.getId(), new String [] { previewMsg, chunk.getUsername(), Integer.toString ( chunk.getNumUnread() ) });
							// Re-sorts after every preview, so rows reorder as each answer
							// arrives.
							sortAdapter();
						}
						
						if (downloadedPreviews.incrementAndGet() == previewsToDownload && listener != null) {
				        	 listener.onPreviewsDownloadComplete(chatrooms);
				   		 	}
					}
					
					@Override
					public void errorCallback(String s, PubnubError pubnubError) {
						super.errorCallback(s, pubnubError);
						// Failures advance the counter too, so one failed lookup does not keep the
						// listener from firing.
						if (downloadedPreviews.incrementAndGet() == previewsToDownload && listener != null) {
				        	 listener.onPreviewsDownloadComplete(chatrooms);
				    	}
					}
				}
			);
		}
	}
	
	private interface ChatPreviewsDownloadListener {
		public void onPreviewsDownloadComplete (List<ChatRoom> rooms);
	}
	
	public boolean isListEmpty() {
		// Before onCreateView creates the adapter, the list counts as empty.
		return mChatroomsAdapter == null ? true : (mChatroomsAdapter.getItemCount() == 0 ? true : false);
	}
	
	@Override
	public void onRefresh() {
		// Unlike getDataAndUpdateUI, this keeps the current rows until the response replaces them
		// and does not show the loading view. Both callbacks stop the refresh indicator.
		getChatRoomList();
	}
	
}
