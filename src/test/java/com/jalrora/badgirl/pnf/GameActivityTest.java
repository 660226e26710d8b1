/*
 * Runs the game under Robolectric from its launcher intent and drives it the way a player would:
 * touch listeners are called directly, buttons are clicked, and the story is advanced by always
 * taking answer 1. Results are checked on views, on the "game", "save", "settings" and
 * "wallpapers" prefs, on the save_game file, on the Achievement log and on private GameActivity
 * fields read by reflection. Typed-out text and the countdown run on real threads, so waitFor
 * sleeps and drains the main looper until a condition holds.
 */
package com.jalrora.badgirl.pnf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private ActivityController<? extends Activity> controller;
	private GameActivity game;

	@Before
	public void setUp() {
		// The host's setup: Robolectric's MediaPlayer plays nothing until it knows the media.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// MusicPlayer.mp is static, so without this reset a track from an earlier test would still
		// count as the current one.
		MusicPlayer.mp = null; // as in a new process
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
	}

	/** Opens the activity that the launcher intent resolves to, as the launcher does. */
	@SuppressWarnings("unchecked")
	private void launch() throws Exception {
		// arcade calls launch a second time in one test, so the earlier activity is destroyed
		// before the new one is built.
		if (controller != null) {
			controller.destroy();
		}
		// Going through the launcher intent also checks the manifest's entry point: a wrong
		// launcher activity fails the cast to GameActivity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalrora.badgirl.pnf");
		Class<? extends Activity> cls = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(cls, intent).setup();
		game = (GameActivity) controller.get();
	}

	/**
	 * Must run before launch or resume, since those are when the game is expected to read
	 * settings. Only Boolean and Integer values are handled, and anything else fails the cast.
	 */
	private void settings(String key, Object value) {
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
				.getSharedPreferences("settings", Activity.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else {
			e.putInt(key, (Integer) value);
		}
		e.commit();
	}

	private <T extends View> T view(int id) {
		return game.findViewById(id);
	}

	private String text() {
		return ((TextView) view(R.id.text1Tv)).getText().toString();
	}

	/**
	 * Reads the private current frame by reflection; frames are numbered from 1, so the first
	 * Continue leads to frame 2.
	 */
	private int frame() {
		return ((ScenarioFrame) ReflectionHelpers.getField(game, "aktScFrame")).numerKlatki;
	}

	/**
	 * wybRef keeps one entry per frame at index frame minus one, so answer(18) reads wybRef[17].
	 */
	private int answer(int frame) {
		return ((int[]) ReflectionHelpers.getField(game, "wybRef"))[frame - 1];
	}

	/** A finger down and up on a view with the game's touch listener. */
	private void tap(int id) {
		View v = view(id);
		// The view must have a touch listener, or l is null; calling it directly skips normal
		// dispatch.
		View.OnTouchListener l = shadowOf(v).getOnTouchListener();
		l.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		l.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Taps the first text until frame n shows, which takes answer 1 of every question. */
	private void playTo(int n) {
		// The cap of 300 taps makes an unreachable frame end in the assert below instead of
		// hanging.
		for (int i = 0; i < 300 && frame() != n; i++) {
			tap(R.id.text1Tv);
		}
		assertEquals(n, frame());
	}

	/** Lets the game's threads run for real while the main looper handles their messages. */
	private boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		// Polls every 20 ms until the deadline, idling the main looper each time so updates posted
		// from background threads are applied. It returns the last check, so a timeout gives
		// false.
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	private int track() {
		// Needs a current track; gives the raw resource id that MusicPlayer's player was created
		// from.
		return shadowOf(MusicPlayer.mp).getSourceResId();
	}

	/** Plays to the first 'a' frame and runs the arcade round it starts with one outcome. */
	private void arcade(boolean won) throws Exception {
		launch();
		// Frame 60 is expected to start the arcade round instead of showing text.
		playTo(60);
		Intent started = shadowOf(game).getNextStartedActivity();
		// Resolving through the package manager checks that the intent reaches ModulActivity via
		// the manifest.
		String name = game.getPackageManager().resolveActivity(started, 0).activityInfo.name;
		assertEquals(ModulActivity.class.getName(), name);
		// The story is paused and stopped as if sent to the background while the round is in
		// front.
		controller.pause().stop();
		ActivityController<ModulActivity> modul = Robolectric.buildActivity(ModulActivity.class, started).setup();
		ViewGroup content = modul.get().findViewById(android.R.id.content);
		LinearLayout buttons = (LinearLayout) content.getChildAt(0);
		// Child 0 is the won button and child 1 the lose button, in the order ModulActivity adds
		// them.
		buttons.getChildAt(won ? 0 : 1).performClick();
		assertTrue(modul.get().isFinishing());
		modul.pause().stop().destroy();
		// Bringing the story back to the front is where it is expected to read the outcome from
		// the "game" prefs.
		controller.restart().start().resume();
	}

	@Test
	public void launcherOpensFirstFrame() throws Exception {
		launch();
		ImageView picture = (ImageView) ((LinearLayout) view(R.id.LinearLayout01)).getChildAt(0);
		assertEquals(R.drawable.a, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, view(R.id.ikona).getVisibility());
		assertTrue(view(R.id.ikona).getBackground() instanceof AnimationDrawable);
		Button cont = view(R.id.btnCont);
		assertEquals(View.VISIBLE, cont.getVisibility());
		assertEquals("Continue", cont.getText().toString());
		String first = game.getResources().getStringArray(R.array.teksty)[1];
		// Checked at once, only part of the line has appeared; the wait below lets typing finish.
		assertTrue(first.startsWith(text())); // typed out, a letter at a time
		assertTrue(waitFor(() -> text().equals(first), 5000));
	}

	@Test
	public void continueAndTapsFollowJumpsAndMusicFollowsPicture() throws Exception {
		settings("sound", true);
		launch();
		view(R.id.btnCont).performClick(); // frame 1's reply is "(-)": straight on
		assertEquals(2, frame());
		// With sound on, frame 2 is expected to start music5.
		assertEquals(R.raw.music5, track());
		tap(R.id.dilaogTab);
		assertEquals(3, frame()); // its question is "(-)": the reply shows at once
		assertEquals(View.VISIBLE, view(R.id.ikona2).getVisibility());
		assertTrue(waitFor(() -> text().startsWith("Zoe: Club Neon"), 5000));
		playTo(5);
		MediaPlayer street = MusicPlayer.mp;
		assertEquals(R.raw.music3, track());
		playTo(8); // the park is in the street's group
		// The same instance proves that moving within a group did not call playMusic, which would
		// release and replace it.
		assertEquals(street, MusicPlayer.mp);
		playTo(10);
		assertEquals(R.raw.music4, track());
		playTo(33);
		assertEquals(R.raw.music7, track());
		playTo(58);
		assertEquals(R.raw.music2, track());
	}

	@Test
	public void answerShowsItsReplyIsRecordedAndTakesItsJump() throws Exception {
		launch();
		playTo(18);
		assertEquals("Ask about Lena.", ((TextView) view(R.id.text3Tv)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.text4Tv).getVisibility());
		tap(R.id.text3Tv);
		// Tapping the third text records 3, numbered from 1 like the answers' jumps.
		assertEquals(3, answer(18));
		assertTrue(waitFor(() -> text().equals("Tom: Lena? Just an old friend."), 5000));
		view(R.id.btnCont).performClick();
		assertEquals(23, frame());
	}

	@Test
	public void countdownTakesAnswerOneOnlyForHeroineQuestions() throws Exception {
		launch();
		playTo(4);
		ImageView clock = view(R.id.imageTime);
		MediaPlayer clockMp = ReflectionHelpers.getField(game, "clockMp");
		assertEquals(View.VISIBLE, clock.getVisibility());
		assertTrue(clockMp.isPlaying());
		Object start = ((BitmapDrawable) clock.getDrawable()).getBitmap();
		long t0 = System.currentTimeMillis();
		// Waits 1.6 s while idling, so the clock picture must have changed at least once.
		waitFor(() -> false, 1600);
		assertNotSame(start, ((BitmapDrawable) clock.getDrawable()).getBitmap());
		// With no tap, the countdown itself must record answer 1, more than 8 s after t0.
		assertTrue(waitFor(() -> answer(4) == 1, 12000));
		assertTrue(System.currentTimeMillis() - t0 > 8000);
		assertFalse(clockMp.isPlaying());
		assertTrue(waitFor(() -> text().equals("Red it is. Dangerous."), 5000));
		view(R.id.btnCont).performClick();
		assertEquals(5, frame());
		playTo(11); // Zoe asks: no clock, Continue takes answer 1
		assertEquals(View.GONE, clock.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.text2Tv).getVisibility());
		view(R.id.btnCont).performClick();
		assertEquals(1, answer(11));
		playTo(18); // an answer tapped while the clock sleeps before its last tick keeps its reply
		// This reads the activity's private field frame, not the helper of that name; 11 marks the
		// moment before the clock's last tick.
		assertTrue(waitFor(() -> (Integer) ReflectionHelpers.getField(game, "frame") == 11, 12000));
		tap(R.id.text2Tv);
		waitFor(() -> false, 1000);
		// Still frame 18: the timeout did not replace the late tap and move the story on.
		assertEquals(18, frame());
	}

	@Test
	public void branchFrameShowsPairOfRecordedAnswer() throws Exception {
		launch();
		playTo(18);
		tap(R.id.text4Tv); // walk away
		tap(R.id.text1Tv);
		playTo(30);
		// Frame 30 must show the line paired with answer 4, which was recorded at frame 18.
		assertEquals("Tom: You almost left me down there.", text());
	}

	@Test
	public void endingIsWonAfterJOtherwiseLostAndATapCloses() throws Exception {
		arcade(true);
		playTo(73);
		assertEquals("You won!", ((Button) view(R.id.btnCont)).getText().toString());
		// On an ending, tapping the text closes the game just as Continue does below.
		tap(R.id.text1Tv);
		assertTrue(game.isFinishing());
		// arcade relaunches, so the lost path runs in a new activity.
		arcade(false);
		playTo(78);
		assertEquals("You lost", ((Button) view(R.id.btnCont)).getText().toString());
		view(R.id.btnCont).performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void arcadeRoundResumesStoryByOutcome() throws Exception {
		arcade(true);
		// A won round resumes at frame 79, a lost one at frame 81.
		assertEquals(79, frame());
		arcade(false);
		assertEquals(81, frame());
		assertEquals(R.raw.music6, track());
		SharedPreferences pref = game.getSharedPreferences("game", Activity.MODE_PRIVATE);
		// A default of true makes a missing key fail too, so both flags must be written back as
		// false.
		assertFalse(pref.getBoolean("from_story", true) || pref.getBoolean("modul", true));
	}

	@Test
	public void menuBackHidesOverlayAndExitClosesWithResult10() throws Exception {
		launch();
		View overlay = view(R.id.playLayout);
		view(R.id.menuBtn).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(R.drawable.bk_t_en, shadowOf(view(R.id.smGameImg).getBackground()).getCreatedFromResId());
		view(R.id.btnImgBackMM).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		view(R.id.menuBtn).performClick();
		view(R.id.btnImgExitMM).performClick();
		assertTrue(game.isFinishing());
		// Exit is expected to set result code 10 for whoever started the game.
		assertEquals(10, shadowOf(game).getResultCode());
	}

	@Test
	public void finishSavesAnswersAndResetsFrame() throws Exception {
		launch();
		// A stale frame 7, so the test can check that finish resets it to 0.
		game.getSharedPreferences("save", Activity.MODE_PRIVATE).edit().putInt("frame", 7).commit();
		playTo(4);
		// Answer 2 at frame 4 is expected in save byte 3.
		tap(R.id.text2Tv);
		game.finish();
		byte[] save = new byte[100];
		FileInputStream in = game.openFileInput("save_game");
		int n = in.read(save);
		in.close();
		assertEquals(81, n);
		assertEquals(1, save[0]);
		assertEquals(2, save[3]);
		// Frame 5 was never reached and holds 255, which is -1 as a signed byte.
		assertEquals((byte) 255, save[4]);
		assertEquals(0, game.getSharedPreferences("save", Activity.MODE_PRIVATE).getInt("frame", -1));
	}

	@Test
	public void gallerySortsPicturesSeenWithoutKOrKeep() throws Exception {
		launch();
		playTo(60);
		// The expected string lists the letters of the pictures met before frame 60, sorted and
		// without duplicates.
		assertEquals("abcdeghix", game.getSharedPreferences("wallpapers", Activity.MODE_PRIVATE)
				.getString("which", ""));
	}

	@Test
	public void achievementsUnlockThroughTheService() throws Exception {
		arcade(true);
		playTo(73);
		StringBuilder log = new StringBuilder();
		// Each unlock logs "unlock " plus the id, with " (new)" appended the first time.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Achievement")) {
			log.append(item.msg).append('\n');
		}
		for (String id : new String[] { GameActivity.OFF_TO_A_GOOD_START, GameActivity.PHOTO_FLIRT,
				GameActivity.POCKETFUL_OF_MEMORIES, GameActivity.PICTURE_PERFECT, GameActivity.HOTHOTHOT,
				GameActivity.BAD_GIRL_NO_COOKIE, GameActivity.A_NIGHT_TO_REMEMBER }) {
			// The id is the assert message, so a failure names the achievement that is missing.
			assertTrue(id, log.indexOf("unlock " + id) >= 0);
		}
	}

	@Test
	public void pauseStopsMusicAndClockAndResumeRereadsSettings() throws Exception {
		settings("sound", true);
		launch();
		playTo(4);
		MediaPlayer clockMp = ReflectionHelpers.getField(game, "clockMp");
		assertTrue(MusicPlayer.mp.isPlaying() && clockMp.isPlaying());
		controller.pause();
		assertFalse(MusicPlayer.mp.isPlaying() || clockMp.isPlaying());
		// Changed while paused, so only a re-read on resume can apply them.
		settings("soundVol", 2);
		settings("sfxVol", 1);
		controller.resume();
		assertTrue(MusicPlayer.mp.isPlaying() && clockMp.isPlaying());
		// The left channel stands for both, since MusicPlayer passes one value twice; soundVol 2
		// must give 0.5.
		assertEquals(0.5f, shadowOf(MusicPlayer.mp).getLeftVolume(), 0.001f);
		assertEquals(0.25f, shadowOf(clockMp).getLeftVolume(), 0.001f);
	}
}
