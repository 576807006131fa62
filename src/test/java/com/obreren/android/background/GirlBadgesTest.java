package com.obreren.android.background;

import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;

import org.junit.Test;

/**
 * On the girls' dashboard: the unread activity count shows on the notifications tab, a push
 * reloads it, and an opened notification marks its item actioned. (One test: the badges manager
 * keeps the first test's application.)
 */
public class GirlBadgesTest extends StandInTest {

	@Test
	public void notificationsTabShowsUnreadActivity() throws Exception {
		BackgroundSupport.checkActivityBadges(BaseUserProfile.Gender.FEMALE);
	}
}
