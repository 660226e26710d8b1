/*
 * Runs the story screen of a branching dialogue game. onCreate parses the scenario string resource
 * into frames. showFrame then draws the current frame's picture, speaker icon and text. Each tap,
 * continue press or expired countdown goes through nextAction1 or nextFrame to pick the next
 * frame. Two worker threads change the UI only through the handler: one reveals the current line
 * character by character, the other ticks a 12-step clock for timed choices. The paths share
 * aktScFrame, ktorePyt, pytOdp and mDone, and the choices made are kept in wybRef so that later
 * frames can react to them.
 */
package com.jalrora.badgirl.pnf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.openfeint.api.resource.Achievement;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * The activity is its own touch listener, registered on the dialog table and on the four text
 * views.
 */
public class GameActivity extends Activity implements View.OnTouchListener {

	/**
	 * Visible while a frame shows, and hidden while the first arcade frame hands over to another
	 * activity. A tap on it advances only when a single option is shown.
	 */
	private TableLayout tl; // główny layout do umieszczania reszty komponentów
	private AlertDialog mLoseDialog = null;
	private AnimationDrawable anim; // animacja ikony w dymku
	private AnimationDrawable animBack;
	private AnimationDrawable animExit;
	private Button btnCont; // przycisk przechodzenia do następnej klatki
	private ImageView imageTime; // obrazek czasu oczekiwania na odpowiedź
	private ImageView imgOdp; // obrazek informujący o pytaniu z wyborem
	private HorizontalScrollView scrollImg; // rysunek do pokazywania w zależności od akt. obrazka
	private TextView text1Tv; // tekst kwestii
	private TextView text2Tv; // tekst kwestii
	private TextView text3Tv; // tekst kwestii
	private TextView text4Tv; // tekst kwestii
	private ImageView ikona; // gif twarzy do dialogu
	private ImageView ikona2; // gif twarzy do dialogu
	private ImageView imgDance;
	private ImageView obrazek; // wyśw obrazek
	private MediaPlayer clockMp = null; // plik audio zegara
	private Handler handler; // uchwyt do wątku, który pozwala uruchomić TextView
	// z wątku
	private Thread thread = null;// wątek eliminatora
	private Thread threadText; // wątek do wyświetlania tekstu
	/**
	 * Thirteen clock images, czas1 to czas13. The countdown step indexes them: 0 at the start of a
	 * countdown, 12 at its end.
	 */
	private Bitmap[] bmp = new Bitmap[13]; // obrazek
	/**
	 * Screen height minus width in pixels, which is the horizontal scroll range of the square
	 * picture. showFrame pans to 0, 1/4, 1/2 or 3/4 of it; on 320x480 it is 160, giving stops 0,
	 * 40, 80 and 120.
	 */
	private int iShift = 0; // parametr oddalający obrazek akt. ramki
	/**
	 * Keyed by the record's position in the scenario resource, counting from 0, not by its frame
	 * number. Jumps and references subtract 1 to turn their 1-based numbers into keys.
	 */
	private HashMap<Integer, ScenarioFrame> scenariusz = new HashMap<Integer, ScenarioFrame>();
	private String[] teksty; // tabela dymków
	/**
	 * Indexed by frame number minus 1. Each slot holds the 1-based choice made on that frame, or
	 * -1 if none, and finish writes the array to save_game.
	 */
	private int[] wybRef; // tablica przechowuje znaczniki akt. wybrany tekst
	// odizolowanych wyborów
	private int ktorePyt = 1; // numer wybranej odpowiedzi (1-4)
	/**
	 * Set by showFrame and read by nextAction1 to decide how a choice is resolved.
	 */
	private int typRamki = 1; // 1 - zwykla, 2 - z odwolaniem, 3 - koncowa
	/**
	 * Only the first arcade frame launches the other activity; later ones are shown as ordinary
	 * one-line frames.
	 */
	private boolean bFirstArcade = true;
	/**
	 * True while a frame shows its prompt or option half, false once a choice has switched it to
	 * the reply half. nextFrame sets it back to true.
	 */
	private boolean pytOdp = true;
	private int aktFrame = 0; // numer ramki ze zbioru ramek
	private ScenarioFrame aktScFrame = null;

	// parametry ustawień
	private boolean bSound = true;
	private int soundVol = 4;
	private int sfxVol = 4;
	/**
	 * showFrame resets it to 0 to restart the reveal, and the text thread caps it at 260.
	 */
	private int textPos = 0; // w którym miejscu się akt. znajdujemy w ciągu
								// wczytywanych znaków tekstu
	private boolean mDoneText = false;
	/**
	 * Once it is set, a tap or the continue button finishes the activity instead of advancing.
	 */
	private boolean bGameOver = false; // flaga uruchamiana, gdy ekran z
										// napisami jest aktywny
	private boolean bLose2 = false; // czy jesteśmy w trybie obsługi trzeciego
									// małego ekrana przegranej
	private String strLose2; // tekst na trzecim małym ekranie przegranej

	/**
	 * Counts the frames advanced through nextFrame, starting at 1.
	 */
	private int steps = 1;

	// Achivements
	private int score = 0; // liczba punktów
	private boolean bFb = false;

	String name = "Bad Girl";
	final String pkg = "com.jalrora.badgirl.pnf";
	static final String leaderboardsId = "668156";

	static final String HOTHOTHOT = "863432";
	static final String BAD_GIRL_NO_COOKIE = "863442";
	static final String A_NIGHT_TO_REMEMBER = "863452";
	static final String OFF_TO_A_GOOD_START = "863462";
	static final String PHOTO_FLIRT = "863472";
	static final String POCKETFUL_OF_MEMORIES = "863482";
	static final String PICTURE_PERFECT = "863492";

	/**
	 * The image group whose music nextFrame last started, so the track changes only when the group
	 * does.
	 */
	private char prevObr = 'a';
	/**
	 * The picture of the last non-final frame. The final frame does not update it, so it decides
	 * the won or lost label.
	 */
	private char aktObr = 'a';
	/**
	 * Countdown step from 0 to 12. The clock thread advances it, and handler message 2 shows the
	 * matching image.
	 */
	private int frame = 0;
	/**
	 * True when no countdown is running. launchTimer clears it; a tap, the expiry or onDestroy
	 * sets it. onResume restarts the clock sound only while it is false.
	 */
	private boolean mDone = false;
	/**
	 * While true, the clock thread skips its ticks, which freezes the countdown between onPause
	 * and onResume.
	 */
	private boolean mPause = false;
	private LinearLayout adLayout;

	/**
	 * Screen size relative to a 320x480 layout; a 480x800 screen gives 1.5 and about 1.67.
	 */
	static float propW = 1;
	static float propH = 1;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.game);
		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		

		
		SharedPreferences pref = this.getSharedPreferences("save",
				MODE_PRIVATE);
		aktFrame = pref.getInt("frame", 0);
		aktFrame = 0;
		strLose2 = getString(R.string.lose2);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		propW = (float)dm.widthPixels/ 320.0f;
		propH = (float)dm.heightPixels/ 480.0f;

		iShift = dm.heightPixels - dm.widthPixels;

		tl = (TableLayout) findViewById(R.id.dilaogTab);
		tl.setOnTouchListener(this);
		scrollImg = (HorizontalScrollView) findViewById(R.id.ScrollView01);
		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout01);
		
		ll.removeAllViews();
		obrazek = new ImageView(this);
		obrazek.setScaleType(ImageView.ScaleType.FIT_XY);

		// The picture is a square whose side is the screen height, so it is wider than the screen
		// by iShift and can be panned.
		ll.addView(obrazek, dm.heightPixels, dm.heightPixels);

		BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
		// RGB_565 stores each pixel of the clock images in two bytes instead of four.
		sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		// tworzy tablice obrazków dla eliminatora
		for (int i = 0; i < 13; i++) {
			// Resolves czas1 to czas13 by name; getId returns 0 for a name that does not exist.
			bmp[i] = BitmapFactory.decodeResource(getResources(), getId("czas"
					+ (i + 1), "drawable"), sBitmapOptions);
		}

		// Created on the UI thread, so the worker threads post messages here to change views.
		// Message 1 is the countdown expiring, 2 is a clock tick and 10 is a text reveal step.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// An expired countdown counts as picking option 1, or it advances if the reply
				// half is already showing.
				if (msg.what == 1) {
					mDone = true;
					if (pytOdp) { // na bieżących ekranach wybierane były
									// odpowiedzi
						pytOdp = false;
						ktorePyt = 1;
						nextAction1();
					} else {
						nextFrame();
					}
				} else if (msg.what == 2) {
					// Shows the clock image for the step the clock thread just reached.
					imageTime.setImageBitmap(bmp[frame]);
				} else if (msg.what == 10) {

					// Shows the first textPos characters of the current line, or the whole line
					// once textPos passes its length. For example, textPos 5 on the line Hello
					// there shows Hello.
					if (!bLose2) {
						if (pytOdp) {
							// Only single-line prompts are revealed this way. Arcade frames count
							// as single-line; multi-option frames keep the texts that showFrame
							// set.
							int iloscWyb = 1;
							if (aktScFrame.typKlatki != 'a') {
								iloscWyb = aktScFrame.iloscWyb;
							}
							if (iloscWyb == 1) {
								if (textPos <= teksty[aktScFrame.numerTekstu[0]]
										.length()) {
									text1Tv
											.setText(teksty[aktScFrame.numerTekstu[0]]
													.substring(0, textPos));
								} else {
									text1Tv
											.setText(teksty[aktScFrame.numerTekstu[0]]
													.substring(
															0,
															teksty[aktScFrame.numerTekstu[0]]
																	.length()));
								}
							}
						} else {
							// In the reply half the line is numerTekstu[ktorePyt*2-1]; for choice
							// 2 that is index 3.
							if (textPos <= teksty[aktScFrame.numerTekstu[ktorePyt * 2 - 1]]
									.length()) {
								text1Tv
										.setText(teksty[aktScFrame.numerTekstu[ktorePyt * 2 - 1]]
												.substring(0, textPos));
							} else {
								text1Tv
										.setText(teksty[aktScFrame.numerTekstu[ktorePyt * 2 - 1]]
												.substring(
														0,
														teksty[aktScFrame.numerTekstu[ktorePyt * 2 - 1]]
																.length()));
							}
						}
					} else {
						// Przegrana 2

						if (textPos <= strLose2.length()) {
							text1Tv.setText(strLose2.substring(0, textPos));
						} else {
							text1Tv.setText(strLose2.substring(0, strLose2
									.length()));
						}
					}
				}

				super.handleMessage(msg);
			}
		};

		// Each volume is divided by 4 to get a player volume, so the default 4 gives full volume,
		// 1.0.
		pref = this.getSharedPreferences("settings",
				Activity.MODE_PRIVATE);
		bSound = pref.getBoolean("sound", false);

		soundVol = pref.getInt("soundVol", 4);
		sfxVol = pref.getInt("sfxVol", 4);
		
		MusicPlayer.resume();
		
		// The clock sound is started and paused at once so it sits ready. launchTimer and onResume
		// resume it, and showFrame pauses it again.
		clockMp = MediaPlayer.create(this.getBaseContext(), R.raw.clock);
		clockMp.setLooping(true);
		clockMp.setVolume(sfxVol / 4.0f, sfxVol / 4.0f);
	    clockMp.start();
	    clockMp.pause();
	    

		imgOdp = (ImageView) findViewById(R.id.imgOdp);

		text1Tv = (TextView) findViewById(R.id.text1Tv);
		text2Tv = (TextView) findViewById(R.id.text2Tv);
		text3Tv = (TextView) findViewById(R.id.text3Tv);
		text4Tv = (TextView) findViewById(R.id.text4Tv);

		ikona = (ImageView) findViewById(R.id.ikona);
		ikona2 = (ImageView) findViewById(R.id.ikona2);

		btnCont = (Button) findViewById(R.id.btnCont);

		imageTime = (ImageView) findViewById(R.id.imageTime);

		text1Tv.setOnTouchListener(this);
		text2Tv.setOnTouchListener(this);
		text3Tv.setOnTouchListener(this);
		text4Tv.setOnTouchListener(this);

		// listener do przycisku przechodzenia do następnej klatki
		btnCont.setOnClickListener(new View.OnClickListener() {

			// Does the same as a tap: in the prompt half it picks option 1 through nextAction1, in
			// the reply half it moves on, and on the final frame it closes the activity.
			public void onClick(View v) {
				if (!bGameOver) {
					if (pytOdp) { // na bieżących ekranach wybierane były
									// odpowiedzi
						pytOdp = false;
						ktorePyt = 1;
						nextAction1();
					} else {
						nextFrame();
					}
				} else {
					finish();
				}
			}
		});

		// Records are separated by # and fields by _. The #_# prefix is consumed by the first
		// nextToken("#"), which returns _ and also switches the delimiter set to # for the loop.
		StringTokenizer token = new StringTokenizer("#_#"
				+ getString(R.string.scenariusz));
		token.nextToken("#");
		int count = 0;
		// A record may have at most 30 fields.
		String[] ramka = new String[30];
		int numerKlatki = 0;
		char obrazek = 0;
		char typKlatki = 0;
		int numerRef = 0;
		int iloscWyb = 0;
		char[] ikony = null;
		int[] skoki = null;
		int[] numerTekstu = null;
		int countSkoki, countTekst;

		while (token.hasMoreTokens()) {

			// Uses the same prefix approach for fields: nextToken("_") returns # and leaves _ as
			// the delimiter.
			StringTokenizer token2 = new StringTokenizer("_#_"
					+ token.nextElement());
			token2.nextToken("_");

			int count2 = 0;
			countSkoki = 0;
			countTekst = 0;

			while (token2.hasMoreTokens()) {
				ramka[count2] = (String) token2.nextElement();
				count2++;
			}

			// Field layout is: frame number, image letter, frame type, referenced frame, option
			// count n, icon letters, then n jumps (% means -1), then 2n text indices; the last n
			// fields are not read. With n = 2 a record has 6+2+4+2 = 14 fields, and the texts sit
			// at fields 8 to 11.
			for (int i = 0; i < count2; i++) {
				if (i == 0) {
					numerKlatki = Integer.parseInt(ramka[i]);
				} else if (i == 1) {
					obrazek = ramka[i].toLowerCase().charAt(0);

				} else if (i == 2) {
					typKlatki = ramka[i].toLowerCase().charAt(0);

				} else if (i == 3) {
					numerRef = Integer.parseInt(ramka[i]);

				} else if (i == 4) {
					iloscWyb = Integer.parseInt(ramka[i]);
					// Each option has two text indices: its option line and its reply line.
					numerTekstu = new int[iloscWyb * 2];
					skoki = new int[iloscWyb];

				} else if (i == 5) {
					ikony = ramka[i].toLowerCase().toCharArray();

				} else if (i > 5 && i < 6 + iloscWyb) {
					if (ramka[i].compareTo("%") == 0) {
						skoki[countSkoki++] = -1;
					} else {
						skoki[countSkoki++] = Integer.parseInt(ramka[i]);
					}

				} else if (i >= 6 + iloscWyb && i < count2 - iloscWyb) {

					numerTekstu[countTekst++] = Integer.parseInt(ramka[i]);
				}
			}

			Log.i("klatka", "nr " + numerKlatki + " obr " + obrazek + " typ "
					+ typKlatki + " ref " + numerRef + " ile " + iloscWyb
					+ " ik " + ikony + " skoki " + skoki + " text "
					+ numerTekstu);

			ScenarioFrame sf = new ScenarioFrame(numerKlatki, obrazek,
					typKlatki, numerRef, iloscWyb, ikony, skoki, numerTekstu);

			// Keyed by position, so the first record is key 0 whatever its frame number.
			scenariusz.put(count, sf);
			count++;
		}
		
		/* zerowanie numerów ramek, żeby nie powtarzać pytań */
		wybRef = new int[scenariusz.size()];

		// -1 marks a frame with no recorded choice; reference frames then fall back to pair 1.
		for (int i = 0; i < wybRef.length; i++) {
			wybRef[i] = -1;
		}

		teksty = getResources().getStringArray(R.array.teksty);

		// The story always starts from the first record.
		aktScFrame = scenariusz.get(0);
		showFrame();

		/* PLAYGAME SCREEN - START */
		ImageButton menuBtn = ((ImageButton) findViewById(R.id.menuBtn));
		// Opens the menu overlay with images for the saved language and starts the button
		// animations. animBack and animExit are assigned below, before any click can run.
		menuBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadPref();
				((FrameLayout) findViewById(R.id.playLayout))
						.setVisibility(View.VISIBLE);

				animBack.start();
				animExit.start();
			}
		});

		ImageButton btnBack = ((ImageButton) findViewById(R.id.btnImgBackMM));

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				((FrameLayout) findViewById(R.id.playLayout))
						.setVisibility(View.GONE);
				animBack.stop();
				animExit.stop();
			}
		});

		ImageButton btnExit = ((ImageButton) findViewById(R.id.btnImgExitMM));

		// Result 10 tells the caller to close as well; onActivityResult here reacts to the same
		// code.
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				((FrameLayout) findViewById(R.id.playLayout))
						.setVisibility(View.GONE);
				animBack.stop();
				animExit.stop();

				setResult(10);
				finish();
			}
		});

		// These casts need the button backgrounds to be AnimationDrawable resources.
		animBack = (AnimationDrawable) btnBack.getBackground();
		animExit = (AnimationDrawable) btnExit.getBackground();

		/* PLAYGAME SCREEN - END */
		
		

		
		
		tl.setOnTouchListener(this);
		

		// wątek do stopniowego wyświetlania tekstu obok dymka - w handlerze
		// function handleMessage
		threadText = new Thread("TextThread") {
			// Every 50 ms, advances textPos by one up to 260 and asks the handler to redraw. 260
			// steps take 13 s, and a longer line stops at 260 characters.
			public void run() {
				while (!mDoneText) {
					try {
						this.sleep(50);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}

					if (textPos < 260)
						textPos++;
					handler.sendEmptyMessage(10); // 10 - przekazanie wiadomości
													// o tego typu komunikacie
				}
			}
		};
		threadText.start();
		
		
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 10 from a child screen closes this one too, passing the exit up through the
		// overridden finish.
		if (resultCode == 10) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * Picks the menu overlay images by language suffix; lang en gives bk_t_en and ex_t_en.
	 */
	private void loadPref() {
		SharedPreferences pref = this.getSharedPreferences("settings",
				MODE_PRIVATE);
		bSound = pref.getBoolean("sound", true);
		String lang = pref.getString("lang", "en");


		ImageView back1Img = ((ImageView) findViewById(R.id.smGameImg));
		back1Img.setBackgroundResource(getId("bk_t_" + lang,
				"drawable"));

	
	
		ImageView exitImg = ((ImageView) findViewById(R.id.backGame2Img));
		exitImg.setBackgroundResource(getId("ex_t_" + lang,
				"drawable"));

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		return super.onCreateDialog(id);
	}

	/* wyświetlenie następnej ramki */
	private void nextFrame() {
		// Follows the jump of the chosen option and shows that frame. It then switches music by
		// image group and records new pictures in the gallery, which can unlock achievements.
		steps++;
		
		text1Tv.setVisibility(View.GONE);
		text2Tv.setVisibility(View.GONE);
		text3Tv.setVisibility(View.GONE);
		text4Tv.setVisibility(View.GONE);

		// Jumps are 1-based record numbers. For example, choice 2 with skoki {12, 15} goes to key
		// 14, the fifteenth record.
		aktScFrame = scenariusz.get(aktScFrame.skoki[ktorePyt - 1] - 1);
		aktFrame = aktScFrame.numerKlatki;
		// Every new frame starts in its prompt half.
		pytOdp = true;
		showFrame();

		// Groups b/g/h, c/j, e/f/i and k map to tracks 3, 4, 7 and 2, and each track starts only
		// when the group changes. Images a and d play track 5 and store their letter, except right
		// after d, when the music is left alone. Going from b to g keeps the music; going from b
		// to c starts track 4. Final frames change nothing.
		if (bSound && aktScFrame.typKlatki != 'f') {
			if (!(aktScFrame.obrazek == 'a' || aktScFrame.obrazek == 'd')
					|| prevObr == 'd') {
				if ((aktScFrame.obrazek == 'b' || aktScFrame.obrazek == 'g' || aktScFrame.obrazek == 'h')
						&& prevObr != 'b') {
					prevObr = 'b';
					MusicPlayer.playMusic(3, soundVol / 4.0f);
				} else if ((aktScFrame.obrazek == 'c' || aktScFrame.obrazek == 'j')
						&& prevObr != 'c') {
					prevObr = 'c';
					MusicPlayer.playMusic(4, soundVol / 4.0f);
				} else if ((aktScFrame.obrazek == 'e' || aktScFrame.obrazek == 'f' || aktScFrame.obrazek == 'i')
						&& prevObr != 'e') {
					prevObr = 'e';
					MusicPlayer.playMusic(7, soundVol / 4.0f);
				} else if (aktScFrame.obrazek == 'k' && prevObr != 'k') {
					prevObr = 'k';
					MusicPlayer.playMusic(2, soundVol / 4.0f);
				}
			} else {
				
				prevObr = aktScFrame.obrazek;
				MusicPlayer.playMusic(5, soundVol / 4.0f);
			}
		}

		// Every picture except k is collected. The sorted which string starts as x and gains each
		// new letter once; % is skipped.
		if (aktScFrame.obrazek != 'k') {
			SharedPreferences pref = this.getSharedPreferences(
					"wallpapers", Activity.MODE_PRIVATE);
			SharedPreferences.Editor e;
			e = pref.edit();
			String s = pref.getString("which", "x");
			
			char[] arr = {aktScFrame.obrazek};
			CharSequence c = new String(arr);
			// For example, which holding bx and picture a becomes abx, of length 3, which unlocks
			// OFF_TO_A_GOOD_START.
			if(!s.contains(c) && arr[0] != '%') {
				s = s + aktScFrame.obrazek;
				char[] c1 = s.toCharArray();
				Arrays.sort(c1);
				e.putString("which", new String(c1));
				
				
			}
			e.commit();
			
			Log.v("Gallery", " " + s.length());
			
			// The thresholds are string lengths that include the initial x. They are checked on
			// every frame, so an unlock is requested again for achievements already reached.
			if(s.length() >= 3){
				AddAchiv(OFF_TO_A_GOOD_START);
			}
			
			if(s.length() >= 5){
				AddAchiv(PHOTO_FLIRT);
			}
			
			if(s.length() >= 7){
				AddAchiv(POCKETFUL_OF_MEMORIES);
			}
			
			if(s.length() >= 11){
				AddAchiv(PICTURE_PERFECT);
			}
			
			if(aktScFrame.obrazek == 'h') {
				AddAchiv(HOTHOTHOT);

			}
			
			// These two achievements are tied to fixed frame numbers of the scenario.
			if(aktScFrame.numerKlatki == 27) {
				AddAchiv(BAD_GIRL_NO_COOKIE);
			}
			
			if(aktScFrame.typKlatki == 'f' && aktScFrame.numerKlatki == 73) {
				AddAchiv(A_NIGHT_TO_REMEMBER);
			}
			
		}
	}
	
	
	
	/**
	 * Asks the achievement library to unlock the given id; both callbacks ignore the result.
	 */
	private void AddAchiv(String strA)
	{
		new Achievement(strA).unlock(new Achievement.UnlockCB() {
			@Override
			public void onSuccess(boolean newUnlock) {
				
			}

			@Override
			public void onFailure(String exceptionMessage) {
				
			}
		});		
	}

	/**
	 * 0 gives the option views the dialog_1 backgrounds, alternating 1_1 and 1_2. 1 removes them,
	 * and other values leave them as they are.
	 */
	private void setTextBackground(int i) {
		if (i == 0) {
			text1Tv.setBackgroundResource(R.drawable.dialog_1_1);
			text2Tv.setBackgroundResource(R.drawable.dialog_1_2);
			text3Tv.setBackgroundResource(R.drawable.dialog_1_1);
			text4Tv.setBackgroundResource(R.drawable.dialog_1_2);
		} else if (i == 1) {
			text1Tv.setBackgroundResource(0);
			text2Tv.setBackgroundResource(0);
			text3Tv.setBackgroundResource(0);
			text4Tv.setBackgroundResource(0);
		}

	}

	// KLUCZOWY MECHANIZM GRY
	private void showFrame() {

		// Resets every dialog view, then builds the frame by type: c, d and a are plain frames, r
		// reads an earlier choice and f ends the game. Last it pans the picture toward the speaker
		// and fades in the visible parts. The first step stops any clock sound left over from a
		// previous countdown.
		if (clockMp != null && clockMp.isPlaying()) {
			clockMp.pause();
		}
		tl.setVisibility(View.VISIBLE);

		imageTime.setImageBitmap(bmp[0]);
		text1Tv.setVisibility(View.GONE);
		text2Tv.setVisibility(View.GONE);
		text3Tv.setVisibility(View.GONE);
		text4Tv.setVisibility(View.GONE);
		btnCont.setVisibility(View.GONE);
		imageTime.setVisibility(View.GONE);
		imgOdp.setVisibility(View.GONE);
		ikona.setVisibility(View.GONE);
		ikona2.setVisibility(View.GONE);
		tl.clearAnimation();
		btnCont.clearAnimation();
		ikona.clearAnimation();
		ikona2.clearAnimation();
		imgOdp.clearAnimation();

		char whichIc = ' ';

		Log.i("klatka", "typ " + aktScFrame.typKlatki + " ile wyb "
				+ aktScFrame.iloscWyb + " numer " + aktScFrame.numerKlatki
				+ " text " + aktScFrame.numerTekstu[0]);

		imgDance = (ImageView) findViewById(R.id.imgDance);

		if (aktScFrame.typKlatki == 'd' || aktScFrame.typKlatki == 'c'
				|| aktScFrame.typKlatki == 'a') {

			if (aktScFrame.iloscWyb == 1) {
				ktorePyt = 1;
			}

			// The first arcade frame hides the dialog, leaves from_story for the other activity
			// and starts it by action name. onResume picks up the result from the game
			// preferences.
			if (aktScFrame.typKlatki == 'a' && bFirstArcade) {
				
						
				tl.setVisibility(View.GONE);
				bFirstArcade = false;

				SharedPreferences pref = this.getSharedPreferences("game",
						MODE_PRIVATE);
				SharedPreferences.Editor e;
				e = pref.edit();
				e.putBoolean("from_story", true);
				e.commit();

				
				
				startActivity(new Intent("com.jalrora.badgirl.pnf.ModulActivity"));

				return;
			}

			// zwykły tekst
			typRamki = 1;
			int iloscWyb = aktScFrame.iloscWyb;
			// Arcade frames show one line only. If a one-line prompt is (-), the frame goes
			// straight to its reply half.
			if (aktScFrame.typKlatki == 'a') {
				iloscWyb = 1;
				if (pytOdp
						&& teksty[aktScFrame.numerTekstu[0]].compareTo("(-)") == 0) {
					pytOdp = false;
				}
			} else if (aktScFrame.iloscWyb == 1) {
				if (pytOdp
						&& teksty[aktScFrame.numerTekstu[0]].compareTo("(-)") == 0) {
					pytOdp = false;
				}
			}

			// A reply of (-) means there is nothing to say, so the frame is passed over by a
			// recursive nextFrame. For choice 2 the check reads numerTekstu[3].
			if (!pytOdp) {
				if (aktScFrame.iloscWyb > 1) {
					if (teksty[aktScFrame.numerTekstu[ktorePyt * 2 - 1]]
							.compareTo("(-)") == 0) {
						Log.i("ile", ">1");
						nextFrame();
						return;
					}
				} else if (aktScFrame.iloscWyb == 1) {
					if (teksty[aktScFrame.numerTekstu[1]].compareTo("(-)") == 0) {
						Log.i("ile", "1");
						nextFrame();
						return;
					}
				}
			}

			if (pytOdp) {

				// Icon a uses ikona with the dialog text backgrounds. Any other letter uses ikona2
				// with plain text, and @ means no face and the plain dialog shape.
				whichIc = aktScFrame.ikony[0];
				if (iloscWyb > 0) {
					text1Tv.setVisibility(View.VISIBLE);
					textPos = 0;
					if (aktScFrame.ikony[0] != '@') {
						if (aktScFrame.ikony[0] == 'a') {
							ikona.setBackgroundResource(getId(
									aktScFrame.ikony[0] + "_1", "anim"));

							ikona.setVisibility(View.VISIBLE);
							tl.setBackgroundResource(R.drawable.shape_dialog);
							setTextBackground(0);
							// Only a multi-option prompt with icon a starts the countdown and
							// shows the choice marker. Otherwise the continue button shows and
							// mDone marks that no countdown runs.
							if (iloscWyb > 1) {
								imageTime.setVisibility(View.VISIBLE);
								imgOdp.setVisibility(View.VISIBLE);
								launchTimer();
							} else {
								btnCont.setVisibility(View.VISIBLE);
								btnCont
										.setBackgroundResource(R.drawable.button_cont_b);
								mDone = true;

							}
						} else {
							ikona2.setBackgroundResource(getId(
									aktScFrame.ikony[0] + "_1", "anim"));
							ikona2.setVisibility(View.VISIBLE);

							tl.setBackgroundResource(R.drawable.shape_dialog);
							setTextBackground(1);
							btnCont.setVisibility(View.VISIBLE);
							btnCont.setBackgroundResource(R.drawable.button_cont_b);
							mDone = true;
						}
					} else {
						tl.setBackgroundResource(R.drawable.shape_dialog2);
						setTextBackground(1);
						btnCont.setVisibility(View.VISIBLE);
						btnCont.setBackgroundResource(R.drawable.button_cont_n);
						mDone = true;
					}
				}

				// Options 1 to 4 use text indices 0, 2, 4 and 6, and each higher count shows one
				// more view.
				if (iloscWyb > 1) {
					text1Tv.setVisibility(View.VISIBLE);
					text2Tv.setVisibility(View.VISIBLE);

					text1Tv.setText(teksty[aktScFrame.numerTekstu[0]]);
					text2Tv.setText(teksty[aktScFrame.numerTekstu[2]]);

				}
				if (iloscWyb > 2) {
					text1Tv.setVisibility(View.VISIBLE);
					text2Tv.setVisibility(View.VISIBLE);
					text3Tv.setVisibility(View.VISIBLE);

					text3Tv.setText(teksty[aktScFrame.numerTekstu[4]]);

				}
				if (iloscWyb > 3) {
					text1Tv.setVisibility(View.VISIBLE);
					text2Tv.setVisibility(View.VISIBLE);
					text3Tv.setVisibility(View.VISIBLE);
					text4Tv.setVisibility(View.VISIBLE);

					text4Tv.setText(teksty[aktScFrame.numerTekstu[6]]);

				}

			} else {
				// The reply half uses the text and icon at ktorePyt*2-1, and the text thread
				// reveals the line from its start.
				text1Tv.setVisibility(View.VISIBLE);
				textPos = 0; // start wypisywania tekstu znak po znaku
				if (aktScFrame.ikony[ktorePyt * 2 - 1] != '@') {
					whichIc = aktScFrame.ikony[ktorePyt * 2 - 1];

					if (aktScFrame.ikony[ktorePyt * 2 - 1] == 'a') {
						ikona.setBackgroundResource(getId(
								aktScFrame.ikony[ktorePyt * 2 - 1] + "_1",
								"anim"));
						ikona.setVisibility(View.VISIBLE);

						tl.setBackgroundResource(R.drawable.shape_dialog);
						setTextBackground(0);
						if (iloscWyb > 1) {
							btnCont.setVisibility(View.VISIBLE);
						} else {
							btnCont.setVisibility(View.VISIBLE);
							btnCont
									.setBackgroundResource(R.drawable.button_cont_b);
							mDone = true;
						}
					} else {
						ikona2.setBackgroundResource(getId(
								aktScFrame.ikony[ktorePyt * 2 - 1] + "_1",
								"anim"));
						ikona2.setVisibility(View.VISIBLE);

						tl.setBackgroundResource(R.drawable.shape_dialog);
						setTextBackground(1);
						btnCont.setVisibility(View.VISIBLE);
						btnCont.setBackgroundResource(R.drawable.button_cont_b);
						mDone = true;
					}
				} else {
					tl.setBackgroundResource(R.drawable.shape_dialog2);
					setTextBackground(1);
					btnCont.setVisibility(View.VISIBLE);
					btnCont.setBackgroundResource(R.drawable.button_cont_n);
					mDone = true;
				}
			}
			aktObr = aktScFrame.obrazek;
			// % keeps the current picture.
			if (aktObr != '%') {
				obrazek.setImageResource(this.getId(""
					+ aktScFrame.obrazek, "drawable"));
		}

		} else if (aktScFrame.typKlatki == 'r') {
			// A reference frame uses the pair after the choice stored for frame numerRef, or pair
			// 1 if none was made. For example, a stored choice 2 gives pair 3, with option index 4
			// and reply index 5.
			typRamki = 2;
			btnCont.setVisibility(View.VISIBLE);
			ktorePyt = wybRef[aktScFrame.numerRef - 1];
			if (ktorePyt != -1) {
				ktorePyt++;
			} else {
				ktorePyt = 1;
			}

			// A (-) option line sends the frame straight to its reply half.
			if (pytOdp
					&& teksty[aktScFrame.numerTekstu[(ktorePyt - 1) * 2]]
							.compareTo("(-)") == 0) {
				pytOdp = false;
			}

			if (!pytOdp) {
				if (teksty[aktScFrame.numerTekstu[ktorePyt * 2 - 1]].compareTo("(-)") == 0) {
					nextFrame();
					return;
				}
			}

			if (pytOdp) {
				text1Tv.setVisibility(View.VISIBLE);
				text1Tv.setText(teksty[aktScFrame.numerTekstu[(ktorePyt - 1) * 2]]);

				if (aktScFrame.ikony[(ktorePyt - 1) * 2] != '@') {
					whichIc = aktScFrame.ikony[(ktorePyt - 1) * 2];
					if (aktScFrame.ikony[(ktorePyt - 1) * 2] == 'a') {
						ikona.setBackgroundResource(getId(
								aktScFrame.ikony[(ktorePyt - 1) * 2] + "_1",
								"anim"));
						ikona.setVisibility(View.VISIBLE);
						tl.setBackgroundResource(R.drawable.shape_dialog);
						setTextBackground(0);
						btnCont.setVisibility(View.VISIBLE);
						btnCont.setBackgroundResource(R.drawable.button_cont_b);
						mDone = true;

					} else {
						ikona2.setBackgroundResource(getId(
								aktScFrame.ikony[(ktorePyt - 1) * 2] + "_1",
								"anim"));
						ikona2.setVisibility(View.VISIBLE);
						tl.setBackgroundResource(R.drawable.shape_dialog);
						setTextBackground(1);
						btnCont.setVisibility(View.VISIBLE);
						btnCont.setBackgroundResource(R.drawable.button_cont_b);
						mDone = true;
					}
				} else {
					tl.setBackgroundResource(R.drawable.shape_dialog2);
					setTextBackground(1);
					btnCont.setVisibility(View.VISIBLE);
					btnCont.setBackgroundResource(R.drawable.button_cont_n);
					mDone = true;
				}
			} else {
				text1Tv.setVisibility(View.VISIBLE);
				text1Tv.setText(teksty[aktScFrame.numerTekstu[ktorePyt * 2 - 1]]);
				if (aktScFrame.ikony[ktorePyt * 2 - 1] != '@') {
					whichIc = aktScFrame.ikony[ktorePyt * 2 - 1];
					if (aktScFrame.ikony[ktorePyt * 2 - 1] == 'a') {
						ikona.setBackgroundResource(getId(
								aktScFrame.ikony[ktorePyt * 2 - 1] + "_1",
								"anim"));
						ikona.setVisibility(View.VISIBLE);
						tl.setBackgroundResource(R.drawable.shape_dialog);
						setTextBackground(0);
						if (aktScFrame.iloscWyb <= 1) {
							btnCont.setVisibility(View.VISIBLE);
							btnCont
									.setBackgroundResource(R.drawable.button_cont_b);

							mDone = true;
						}

					} else {
						ikona2.setBackgroundResource(getId(
								aktScFrame.ikony[ktorePyt * 2 - 1] + "_1",
								"anim"));
						ikona2.setVisibility(View.VISIBLE);
						tl.setBackgroundResource(R.drawable.shape_dialog);
						setTextBackground(1);
						btnCont.setVisibility(View.VISIBLE);
						btnCont.setBackgroundResource(R.drawable.button_cont_b);
						mDone = true;
					}
				} else {
					tl.setBackgroundResource(R.drawable.shape_dialog2);
					setTextBackground(1);
					btnCont.setVisibility(View.VISIBLE);
					btnCont.setBackgroundResource(R.drawable.button_cont_n);
					mDone = true;
				}
			}
			aktObr = aktScFrame.obrazek;
			if (aktObr != '%') {
				obrazek.setImageResource(this.getId(""
					+ aktScFrame.obrazek, "drawable"));
		}



		} else if (aktScFrame.typKlatki == 'f') {
			// On the final frame the button reads won if the last picture was j, otherwise lose.
			// From now on any tap or press finishes the activity.
			typRamki = 3;
			text1Tv.setVisibility(View.VISIBLE);
			ikona.setVisibility(View.INVISIBLE);
			btnCont.setBackgroundResource(R.drawable.button_cont_n);
			if(aktObr == 'j')
				btnCont.setText(getString(R.string.won));
			else
				btnCont.setText(getString(R.string.lose));

			bGameOver = true;
			textPos = 0;
			btnCont.setVisibility(View.VISIBLE);
			tl.setVisibility(View.VISIBLE);
			mDone = true;
		}

		// ustawienie wyświetlanego obrazka
		if (aktScFrame.obrazek == 'a' || aktScFrame.obrazek == 'b'
				|| aktScFrame.obrazek == 'e') {
			if (whichIc == 'b' || whichIc == 'c' || whichIc == 'e') {
				scrollImg.smoothScrollTo(iShift * 3 / 4, 0);
			} else {
				scrollImg.smoothScrollTo(iShift / 4, 0);
			}
		} else if (aktScFrame.obrazek == 'h') {
			if (whichIc == 'a') {
				scrollImg.smoothScrollTo(iShift * 3 / 4, 0);
			} else {
				scrollImg.smoothScrollTo(iShift / 4, 0);
			}
		} else if (aktScFrame.obrazek == 'c') {
			if (whichIc == 'c') {
				scrollImg.smoothScrollTo(0, 0);
			} else {
				scrollImg.smoothScrollTo(iShift * 3 / 4, 0);
			}
		} else if (aktScFrame.obrazek == 'f') {
			if (whichIc == 'a') {
				scrollImg.smoothScrollTo(0, 0);
			} else {
				scrollImg.smoothScrollTo(iShift * 3 / 4, 0);
			}
		} else if (aktScFrame.obrazek == 'd' || aktScFrame.obrazek == 'i') {
			if (whichIc == 'b' || whichIc == 'c' || whichIc == 'd'
					|| whichIc == 'e') {
				scrollImg.smoothScrollTo(iShift / 4, 0);
			} else {
				scrollImg.smoothScrollTo(iShift * 3 / 4, 0);
			}
		} else if (aktScFrame.obrazek == 'k') {
			scrollImg.scrollTo(0, 0);
		} else {
			scrollImg.smoothScrollTo(iShift / 2, 0);
		}

		// The same fade starts on the table and on each part that is showing.
		Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade);
		tl.startAnimation(fade);
		if (btnCont.getVisibility() == View.VISIBLE) {
			btnCont.startAnimation(fade);
		}
		if (ikona.getVisibility() == View.VISIBLE) {
			ikona.startAnimation(fade);
		}
		if (ikona2.getVisibility() == View.VISIBLE) {
			ikona2.startAnimation(fade);
		}
		if (imgOdp.getVisibility() == View.VISIBLE) {
			imgOdp.startAnimation(fade);
		}

		// The face icon's background must be an AnimationDrawable; anim keeps it so that onResume
		// can put it back.
		if (ikona.getVisibility() == View.VISIBLE) {
			anim = (AnimationDrawable) ikona.getBackground();
			anim.start();
		} else if (ikona2.getVisibility() == View.VISIBLE) {
			anim = (AnimationDrawable) ikona2.getBackground();
			anim.start();
		}

	}

	/* launchTimer uruchamia tykanie zegara w ramkach z czasem na wybór */
	private void launchTimer() {

		// Resets the countdown to step 0 and resumes the clock sound; a tap sets mDone to stop it.
		mDone = false;
		frame = 0;
		imageTime.setImageBitmap(bmp[0]);

		if (clockMp != null) {
			clockMp.start();
		}

		// Ticks every 700 ms, so 12 steps last about 8.4 s. The last step sends message 1, which
		// acts as if option 1 were chosen.
		thread = new Thread("ClockThread") {
			public void run() {
				while (!mDone) {
					if(!mPause) {
						try {
							this.sleep(700);
						} catch (InterruptedException e) {
	
							e.printStackTrace();
						}
					
						// A tap or a newer countdown may have ended this one during the sleep.
						if (mDone || thread != this)
							break;

						if (frame < 12)
							frame++;

						handler.sendEmptyMessage(2); // 2 - przekazanie wiadomości
														// o tego typu komunikacie
						if (frame == 12) {
							handler.sendEmptyMessage(1);
							mDone = true;
						}
					}
				}
			}
		};

		thread.start();
	}

	/**
	 * Looks up a resource id by name and type in this package; getIdentifier returns 0 when
	 * nothing matches.
	 */
	private int getId(String str, String type) {
		return getResources().getIdentifier(str, type, pkg);
	}

	// przekazanie wypadkowego pytania do funkcji nextFrame
	private void nextAction1() {

		// The choice is stored under this frame's number first, so later reference frames can read
		// it.
		wybRef[aktScFrame.numerKlatki - 1] = ktorePyt;

		// On a plain frame, showFrame draws the reply half, or the game moves on when the reply is
		// (-).
		if (typRamki == 1) {
			if (teksty[aktScFrame.numerTekstu[ktorePyt * 2 - 1]].compareTo("(-)") == 0) {
				nextFrame();
			} else {
				showFrame();
			}
		} else if (typRamki == 2) {

			// On a reference frame, ktorePyt is recomputed from the referenced choice as in
			// showFrame, replacing the tapped option.
			ktorePyt = wybRef[aktScFrame.numerRef - 1];
			if (ktorePyt != -1) {
				ktorePyt++;
			} else {
				ktorePyt = 1;
			}

			if (teksty[aktScFrame.numerTekstu[(ktorePyt - 1) * 2]].compareTo("(-)") == 0) {
				nextFrame();
			} else {
				showFrame();
			}
		}
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The continue button looks pressed while any registered view is held down.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			btnCont.setPressed(true);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			btnCont.setPressed(false);
		}

		// Text view n picks option n. The table counts as option 1 only when a single option
		// shows, so taps between options are ignored. Each pick sets mDone to stop a running
		// countdown.
		if (!bGameOver && event.getAction() == MotionEvent.ACTION_UP) {
			if (v == tl && text2Tv.getVisibility() == View.GONE) {
				mDone = true;
				if (pytOdp) { // na bieżących ekranach wybierane były odpowiedzi
					pytOdp = false;
					ktorePyt = 1;
					nextAction1();
				} else {
					nextFrame();
				}
			} else if (v == text1Tv) {
				mDone = true;
				if (pytOdp) { // na bieżących ekranach wybierane były odpowiedzi
					pytOdp = false;
					ktorePyt = 1;
					nextAction1();
				} else {
					nextFrame();
				}
			} else if (v == text2Tv) {
				mDone = true;
				if (pytOdp) { // na bieżących ekranach wybierane były odpowiedzi
					pytOdp = false;
					ktorePyt = 2;
					nextAction1();
				} else {
					nextFrame();
				}
			} else if (v == text3Tv) {
				mDone = true;
				if (pytOdp) { // na bieżących ekranach wybierane były odpowiedzi
					pytOdp = false;
					ktorePyt = 3;
					nextAction1();
				} else {
					nextFrame();
				}
			} else if (v == text4Tv) {
				mDone = true;
				if (pytOdp) { // na bieżących ekranach wybierane były odpowiedzi
					pytOdp = false;
					ktorePyt = 4;
					nextAction1();
				} else {
					nextFrame();
				}
			}
		} else if (bGameOver && event.getAction() == MotionEvent.ACTION_UP) {
			finish();
		}
		// Every event is consumed.
		return true;
	}

	/* AKCJE, GDY WYJDZIE SIĘ Z APLIKACJI */
	@Override
	public void finish() {
		// Saves each recorded choice as a single byte, keeping only the low 8 bits, so -1 is
		// stored as 255. Then it resets the saved frame to 0.
		super.finish();
		
		FileOutputStream fos = null;

		try {
			fos = openFileOutput("save_game", MODE_PRIVATE);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}

		for (int i = 0; i < wybRef.length; i++) {
			try {
				fos.write(wybRef[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			fos.close();
		} catch (IOException e) {
			
			e.printStackTrace();
		}				
		
		this.getSharedPreferences("save", MODE_PRIVATE);
		
		SharedPreferences.Editor e;
		e = this.getSharedPreferences("save", Activity.MODE_PRIVATE).edit();
		
		aktFrame = 0;
		
		e.putInt("frame", aktFrame);
		e.commit();
	}
	
	@Override
	protected void onRestart() {
		
		super.onRestart();
		
	}
	
	@Override
	protected void onPause() {
		// Pauses both sounds, freezes the countdown and drops the image backgrounds; onResume
		// restores the language marker and the face animation.
		MusicPlayer.pause();
		
		if(clockMp != null && clockMp.isPlaying())
			clockMp.pause();
		mPause = true;
		
        obrazek.setBackgroundDrawable(null);
        imgOdp.setBackgroundDrawable(null);
        ikona.setBackgroundDrawable(null);
        ikona2.setBackgroundDrawable(null);
        imageTime.setBackgroundDrawable(null);
	
		Log.v("", "activity onPause");
		super.onPause();

	}
	
	@Override
	protected void onResume() {
		// Reloads the texts and the sound settings, which may have changed while the activity was
		// paused.
		teksty = null;
		teksty = getResources().getStringArray(R.array.teksty);
		
		if (!bGameOver) // an ending keeps its won or lost label
			btnCont.setText(R.string.Continue);
		
		SharedPreferences pref = this.getSharedPreferences("settings",
				Activity.MODE_PRIVATE);
		String lang = pref.getString("lang", "en");
		bSound = pref.getBoolean("sound", false);
		soundVol = pref.getInt("soundVol", 4);		
		sfxVol = pref.getInt("sfxVol", 4);		
		
		imgOdp.setBackgroundResource(getId("wyb_t_" + lang, "drawable"));		
		// onPause cleared the face; its animation is put back on the icon that shows it.
		if (ikona.getVisibility() == View.VISIBLE) {
			ikona.setBackgroundDrawable(anim);
			anim.start();
		} else if (ikona2.getVisibility() == View.VISIBLE) {
			ikona2.setBackgroundDrawable(anim);
			anim.start();
		}
		
		 MusicPlayer.setVolume(soundVol / 4.0f);
		 MusicPlayer.resume();

		 
		 if(clockMp != null) {
			 clockMp.setVolume(sfxVol / 4.0f, sfxVol / 4.0f);
		 }
		 
		
		 
		 
		mPause = false;
		// The clock sound resumes only while a countdown is still running.
		if(!mDone)
			clockMp.start();
		// When the other activity has run, the game preferences say whether it was won. A loss
		// goes to key 80 with choice 2 and track 6, a win goes to key 78, and both flags are then
		// cleared.
		pref = this.getSharedPreferences("game", MODE_PRIVATE);
		boolean fromModul = pref.getBoolean("modul", false);	

		if(fromModul) {
			if(!pref.getBoolean("win_lose", false)) {
				SharedPreferences.Editor e;
				e = this.getSharedPreferences("game", Activity.MODE_PRIVATE).edit();
				e.putBoolean("modul", false);				
				e.putBoolean("win_lose", false);
				e.commit();

				obrazek.setImageResource(R.drawable.k);
				scrollImg.smoothScrollTo(iShift / 2, 0);
				ktorePyt = 2;
				aktScFrame = scenariusz.get(80);
				aktFrame = aktScFrame.numerKlatki;			
				showFrame();
				MusicPlayer.playMusic(6, soundVol / 4.0f);
				textPos = 0;
				
			} else {
				if(pref.getBoolean("win_lose", false)) {	
					aktScFrame = scenariusz.get(78); //wygrana 		
				}		

				aktFrame = aktScFrame.numerKlatki;
				
				SharedPreferences.Editor e;
				e = this.getSharedPreferences("game", Activity.MODE_PRIVATE).edit();

				
				e.putBoolean("modul", false);				
				e.putBoolean("win_lose", false);
				e.commit();

				
				showFrame();


			}
			
		}
		
		 SharedPreferences prefScore = this.getSharedPreferences("score", MODE_PRIVATE);
		 // Keeps the current score when none is saved.
		 score = prefScore.getInt("score", score);
		
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Releasing the clock player and setting both loop flags ends the sound and lets both
		// worker threads exit; the clock bitmaps are then recycled.
		if (clockMp != null) {
			clockMp.release();
			clockMp = null;
		}
		mDone = true;
		mDoneText = true;
		
		
		
		obrazek = null;

		for (int i = 0; i < 13; i++) {
			if(bmp[i] != null) 
				bmp[i].recycle();
			bmp[i] = null;
		}
		
    	
    	super.onDestroy();
    }
}
