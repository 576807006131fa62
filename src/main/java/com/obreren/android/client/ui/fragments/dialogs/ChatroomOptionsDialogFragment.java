package com.obreren.android.client.ui.fragments.dialogs;

public class ChatroomOptionsDialogFragment extends LuluDialogFragment {

	/**
	 * Callbacks the host implements for the chat options dialog, one per button.
	 */
	public interface ChatroomOptionsDialogActionsListener extends
			LuluDialogFragment.DialogFragmentListener {

		/**
		 * Called when the button to end the chat is pressed
		 */
		public void onEndChatButtonPressed();

		/**
		 * Called when the report button is pressed
		 */
		public void onReportButtonPressed();
	}

}
