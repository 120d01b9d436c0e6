package com.talrolio.quell.library;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.TermsOfService;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManager;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.util.EnumSet;

/**
 * Routes leaderboards and achievements to GameCircle or Scoreloop. Every public call checks
 * onlineServiceType_, so calls made before a service reports ready do nothing.
 */
public class OnlineManager
{
	// **** local classes *********************************************************************************************
	public static enum OnlineServiceType
	{
		/**
		 * The type stays NONE until the chosen service is ready: the GameCircle ready callback or
		 * the Scoreloop UI runnable sets it.
		 */
		ONLINE_SERVICE_NONE,
		ONLINE_SERVICE_GAMECIRCLE,
		ONLINE_SERVICE_SCORELOOP
	};
	
	
	// **** members ***************************************************************************************************
	private static final String TAG = "onlineManager";
	/**
	 * Static and overwritten by each constructor, so every instance uses the activity passed in
	 * most recently.
	 */
	private static libActivity activity_ = null;
	
	private OnlineManager onlineManager_ = null;
	private boolean leaderboardsAchievementsActive_;
	OnlineServiceType onlineServiceType_;
	private ScoreloopManager scoreloopManager_;
	private AmazonGames amazonGames_;

	
	// **** initialise ************************************************************************************************
	
	public OnlineManager(Context context, libActivity thisActivity) {
		super();

		activity_ = thisActivity;
		onlineManager_ = this;
		
		// Create class members
		leaderboardsAchievementsActive_ = false;
		onlineServiceType_ = OnlineServiceType.ONLINE_SERVICE_NONE;
	}


	public String getCurrentLeaderboardsAchievementsProvider() {
		// These strings are the same IDs start() accepts, so the result can be passed back to
		// start(). NONE gives an empty string.
		return (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) ? "gamecircle" :
			( (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) ? "scoreloop_android" : "" );
	}
	
	
	public void close() {
		// Stop the scoreloop manager
		if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
			ScoreloopManagerSingleton.destroy();
		}
	}
	
	
	/**
	 * matches() tests the whole string as a regex. Both IDs are plain words, so only an exact
	 * match starts a service. Any other ID leaves the type NONE, and a null serviceID throws
	 * NullPointerException.
	 */
	public void start(String serviceID, final String secretID) {
		// Initialise selected service
		if (serviceID.matches("gamecircle")) {
			
			// Amazon start needs running on the UI thread
			activity_.runOnUiThread(new Runnable() {
			    public void run() { 
					// GameCircle: initialise AmazonGames services
					Log.i(TAG, "Requesting AGS services");
					EnumSet<AmazonGamesFeature> requestedFeatures = EnumSet.of(
						AmazonGamesFeature.Achievements, 
						AmazonGamesFeature.Leaderboards);
					amazonGames_ = AmazonGamesClient.initialize(activity_.getApplication(), new AmazonGamesCallback() {
						// onServiceReady is called by the GC Services SDK to let the game know they can make calls to the service now
						@Override
						public void onServiceReady() {
							Log.i(TAG, "AGS: service ready");
							// Support is reported only once the SDK says it is ready. Until then
							// every call in this class is a no-op.
							leaderboardsAchievementsActive_ = true;
							onlineServiceType_ = OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE;
						}
		
						// onServiceNotReady is called by the GC Services SDK when it is unable to connect to the service
						@Override
						public void onServiceNotReady(AmazonGamesStatus reason) {
							// We log the error depending on the reason for failure
							switch (reason) {
								// The failure cases only log. The support flag stays false and the
								// type stays NONE, and statuses not listed are not logged.
								case CANNOT_BIND:
									Log.i(TAG, "AGS: cannot bind. Network unavailable");
									break;
						
								case CANNOT_AUTHORIZE:
									Log.i(TAG, "AGS: cannot authorize");
									break;
						
								case NOT_AUTHORIZED:
									Log.i(TAG, "AGS: device not registered with account");
									break;
						
								case NOT_AUTHENTICATED:
									Log.i(TAG, "AGS: disable Amazon Game Services in UI");
									break;
							}
						};
					}, requestedFeatures);
				} 
			});
		}
		else if (serviceID.matches("scoreloop_android")) {
			// Scoreloops start needs to run on the UI thread
			activity_.runOnUiThread(new Runnable() {
			    public void run() { 
					// Init Scoreloop with our secret key
					ScoreloopManagerSingleton.init(activity_, secretID);
					scoreloopManager_ = ScoreloopManagerSingleton.get();
					leaderboardsAchievementsActive_ = true;
					onlineServiceType_ = OnlineServiceType.ONLINE_SERVICE_SCORELOOP;
				} 
			});
		}
	}
	
	
	public boolean areLeaderboardsAchievementsSupported() {
		return leaderboardsAchievementsActive_;
	}

	
	public boolean hasUserAcceptedProviderTerms() {
		if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
			// Scoreloop has terms, Gamecircle doesn't
			return Session.getCurrentSession().getUsersTermsOfService().getStatus() == TermsOfService.Status.ACCEPTED;
		}
		// GameCircle and NONE have no terms, so this always returns true for them.
		return true;
	}
	
	
	public void askUserToAcceptProviderTerms() {
		if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
			// Ask the user to confirm terms
			Log.i(TAG, "Ask user to accept terms of service");
			activity_.runOnUiThread(new Runnable() {
			    public void run() { 
			    	scoreloopManager_.askUserToAcceptTermsOfService(activity_, new Continuation<Boolean>() {
						@Override
						public void withValue(Boolean value, Exception throwable) {
							// value may be null when the call fails. Declining or an error is
							// ignored, and nothing records the answer.
							if (value != null && value) {
								// Yay - user has accepted terms
								Log.i(TAG, "User has accepted provider terms");
							}
						}
			    	});
				} 
			});
		}
	}

	
	// **** public methods ********************************************************************************************
	
	public void showLeaderboards() {
		// Request service to show list of leaderboards
		if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			LeaderboardsClient lbClient = amazonGames_.getLeaderboardsClient();
			lbClient.showLeaderboardsOverlay();
		}
		else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
			Intent intent = new Intent(activity_, EntryScreenActivity.class);
			activity_.startActivity(intent);
		}
	}
	
	
	public void showLeaderboard(String leaderboardID) {
		// Request service to show specific leaderboard
		if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			LeaderboardsClient lbClient = amazonGames_.getLeaderboardsClient();
			lbClient.showLeaderboardOverlay(leaderboardID);
		}
		else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
			Log.i(TAG, "Show leaderboard");
			
			// Convert ID to int
			try {
				Intent intent = new Intent(activity_, LeaderboardsScreenActivity.class);
				// Scoreloop leaderboards are integer modes, so the ID must parse as an int, for
				// example "2" gives mode 2. A non-numeric ID is logged and no screen opens.
				int mode = Integer.parseInt(leaderboardID);
				intent.putExtra("mode", mode);
				activity_.startActivity(intent);
			}
			catch(Exception e) {
				Log.i(TAG, "Failed to parse leaderboardID " + leaderboardID + " for integer");
			}
		}
	}

	
	public void setLeaderboardScore(final String leaderboardID, final int score) {
		// Request service to submit leaderboard score
		if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			LeaderboardsClient lbClient = amazonGames_.getLeaderboardsClient();
			lbClient.submitScore(leaderboardID, score);
		}
		else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
			Log.i(TAG, "Set leaderboard score " + leaderboardID + " score " + score);
			
			// Scoreloop submits score by sending finished game to manager
			activity_.runOnUiThread(new Runnable() {
				public void run() { 
					// Convert ID to int
					try {
						// The int score is widened to the double Scoreloop takes, for example 1500
						// becomes 1500.0. The call is made on the UI thread.
						double scoreDouble = score;
						// A parse failure is caught below and logged, so the score is dropped.
						int mode = Integer.parseInt(leaderboardID);
						Log.i(TAG, "Scoredouble " + scoreDouble +" mode " + mode);
						scoreloopManager_.onGamePlayEnded(scoreDouble, mode);
					}
					catch(Exception e) {
						Log.i(TAG, "Failed to parse leaderboardID " + leaderboardID + " for integer");
					}
				} 
			});
		}
	}
	
	
	public void showAchievements() {
		// Request service to show list of achievements
		if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			AchievementsClient acClient = amazonGames_.getAchievementsClient();
			acClient.showAchievementsOverlay();
		}
		else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
			Log.i(TAG, "Show achievements");
			
			Intent intent = new Intent(activity_, AchievementsScreenActivity.class);
			activity_.startActivity(intent);
		}
	}


	public void unlockAchievement(final String achievementID) {
		// Request service to unlock an achievement
		if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
			// Get the achievement client
			AchievementsClient acClient = amazonGames_.getAchievementsClient();
			// Progress 100 is full completion, which unlocks the achievement in one step.
			acClient.updateProgress(achievementID, 100.0f);
		}
		else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_SCORELOOP) {
			Log.i(TAG, "Unlock achievement");
			
			// Scoreloop lookups use the lower-case ID, for example "Level10" becomes "level10".
			final String achievementIDlower = achievementID.toLowerCase();
			activity_.runOnUiThread(new Runnable() {
				public void run() {
					
					// Load achievements from scoreloop service
					if (scoreloopManager_.hasLoadedAchievements() == false) {
						// The award is looked up only after the achievements have loaded. The
						// success flag is not checked, so a failed load goes on to the same
						// lookup.
						scoreloopManager_.loadAchievements(new Continuation<Boolean>() {
							@Override
							public void withValue(Boolean success, Exception e) {
								try {
									// Find the achievement to unlock
									Achievement achievement = scoreloopManager_.getAchievement(achievementIDlower);
									// Any exception here, including an ID that does not resolve to
									// an achievement, is logged and the unlock skipped.
									scoreloopManager_.achieveAward(achievement.getAward().getIdentifier(), true, true);
								}
						        catch(Exception ex) {
						        	Log.i(TAG, "Failed to unlock achievement " + achievementIDlower + " (loaded " + success + "): " + ex);
						        }
							}
						});
					}
					else {
						try {
							// Find the achievement to unlock
							Achievement achievement = scoreloopManager_.getAchievement(achievementIDlower);
							scoreloopManager_.achieveAward(achievement.getAward().getIdentifier(), true, true);
						}
				        catch(Exception ex) {
				        	Log.i(TAG, "Failed to unlock achievement " + achievementIDlower + ": " + ex);
				        }
					}
				}
			});
		}
	}
}
