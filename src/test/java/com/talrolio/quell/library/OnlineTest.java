package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.amazon.ags.api.AmazonGamesClient;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManager;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest extends GameTest
{
	/**
	 * The manager under test, the same object as libActivity.onlineManager_, not a copy.
	 */
	private OnlineManager online_;

	@Before
	public void online()
	{
		online_ = libActivity.onlineManager_;
	}

	/**
	 * Each call opens a new terms dialog and clicks one button on the latest one. It then idles
	 * the main looper, so that work posted by the click has run before the caller asserts.
	 */
	private void answerTerms(int button)
	{
		online_.askUserToAcceptProviderTerms();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nothingHappensBeforeAServiceIsReadyOrForAnUnknownOne()
	{
		// Neither start is followed by idling the looper. The GameCircle ready callback is still
		// queued, so every call below comes before any provider is ready.
		online_.start("unknown", "");
		online_.start("gamecircle", "");
		online_.showLeaderboards();
		online_.showLeaderboard("best");
		online_.setLeaderboardScore("best", 10);
		online_.showAchievements();
		online_.unlockAchievement("Level10");

		assertEquals("", online_.getCurrentLeaderboardsAchievementsProvider());
		assertFalse(online_.areLeaderboardsAchievementsSupported());
		// getInstance is not null here only because start("gamecircle") already called initialize.
		// The empty overlay, scores and progress show that nothing was forwarded to it.
		AmazonGamesClient games = AmazonGamesClient.getInstance();
		assertEquals("", games.overlay_);
		assertTrue(games.getLeaderboardsClient().scores_.isEmpty());
		assertTrue(games.getAchievementsClient().progress_.isEmpty());
	}

	@Test
	public void gameCircleShowsAndKeepsWhatItIsSentOnceReady()
	{
		online_.start("gamecircle", "");
		// Running the looper delivers onServiceReady. Only after this does the provider read
		// "gamecircle".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("gamecircle", online_.getCurrentLeaderboardsAchievementsProvider());
		assertTrue(online_.areLeaderboardsAchievementsSupported());
		AmazonGamesClient games = AmazonGamesClient.getInstance();

		online_.showLeaderboards();
		assertEquals("leaderboards", games.overlay_);
		online_.showLeaderboard("best");
		assertEquals("leaderboard best", games.overlay_);
		online_.setLeaderboardScore("best", 1500);
		// The int score 1500 is kept as the long 1500 under the leaderboard id as given.
		assertEquals(Long.valueOf(1500), games.getLeaderboardsClient().scores_.get("best"));
		online_.showAchievements();
		assertEquals("achievements", games.overlay_);
		online_.unlockAchievement("Level10");
		// Unlocking sends progress 100, compared exactly with a delta of 0.
		assertEquals(100f, games.getAchievementsClient().progress_.get("Level10"), 0f);
	}

	@Test
	public void scoreloopTermsAreAcceptedOnlyWhenTheUserAccepts()
	{
		// The second argument, "secret", goes to start for Scoreloop; GameCircle was started with
		// an empty one.
		online_.start("scoreloop_android", "secret");
		// Terms start unaccepted. Clicking the negative button keeps them so, and only the
		// positive one turns them accepted.
		assertFalse(online_.hasUserAcceptedProviderTerms());
		answerTerms(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(online_.hasUserAcceptedProviderTerms());
		answerTerms(DialogInterface.BUTTON_POSITIVE);
		assertTrue(online_.hasUserAcceptedProviderTerms());
	}

	@Test
	public void scoreloopOpensItsScreensKeepsScoresByModeUnlocksAwardsAndEndsWithTheGame()
	{
		online_.start("scoreloop_android", "secret");
		// Unlike GameCircle, no looper idling is needed before Scoreloop is reported as the
		// provider.
		assertEquals("scoreloop_android", online_.getCurrentLeaderboardsAchievementsProvider());
		assertTrue(online_.areLeaderboardsAchievementsSupported());
		ShadowActivity screens = shadowOf(activity_);

		online_.showLeaderboards();
		// getNextStartedActivity removes the intent it returns, so each check below sees only the
		// activity started by the call just before it.
		assertEquals(EntryScreenActivity.class.getName(), screens.getNextStartedActivity().getComponent().getClassName());
		online_.showLeaderboard("2");
		Intent leaderboard = screens.getNextStartedActivity();
		assertEquals(LeaderboardsScreenActivity.class.getName(), leaderboard.getComponent().getClassName());
		// The leaderboard id "2" is passed as the int extra "mode" 2. The -1 default would show
		// that the extra was missing.
		assertEquals(2, leaderboard.getIntExtra("mode", -1));
		online_.showLeaderboard("abc");
		// A leaderboard id that is not a number starts no activity at all.
		assertNull(screens.getNextStartedActivity());
		online_.showAchievements();
		assertEquals(AchievementsScreenActivity.class.getName(), screens.getNextStartedActivity().getComponent().getClassName());

		ScoreloopManager manager = ScoreloopManagerSingleton.get();
		online_.setLeaderboardScore("2", 1500);
		online_.setLeaderboardScore("abc", 7);
		// The map must hold an Integer key 2 and a Double value 1500.0 for equality to hold. The
		// score 7 sent for "abc" is dropped.
		assertEquals(Collections.singletonMap(2, 1500.0), manager.scores_);

		// The first unlock loads the achievements, the second finds them loaded
		online_.unlockAchievement("Level10");
		online_.unlockAchievement("Boss");
		// The awards are kept lower-cased: "Level10" becomes "level10" and "Boss" becomes "boss".
		assertEquals(new HashSet<String>(Arrays.asList("level10", "boss")), manager.achievedAwards_);

		// Taking the activity through pause, stop and destroy leaves
		// ScoreloopManagerSingleton.get() returning null.
		controller_.pause().stop().destroy();
		assertNull(ScoreloopManagerSingleton.get());
	}
}
