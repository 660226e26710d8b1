/*
 * Builds a vertical pair of buttons in code, won first and lose second, without a layout resource.
 * Either click closes the activity. A click writes an outcome to the "game" prefs only when
 * from_story is set there.
 */
package com.jalrora.badgirl.pnf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Stand-in for the arcade round, which is not part of this project: the player picks the
 * round's outcome, and it is handed back to GameActivity through the "game" prefs.
 */
public class ModulActivity extends Activity implements View.OnClickListener {

	private Button btnWon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		btnWon = new Button(this);
		btnWon.setText(R.string.won);
		btnWon.setOnClickListener(this);
		ll.addView(btnWon);
		Button btnLose = new Button(this);
		btnLose.setText(R.string.lose);
		btnLose.setOnClickListener(this);
		ll.addView(btnLose);
		setContentView(ll);
	}

	public void onClick(View v) {
		SharedPreferences pref = getSharedPreferences("game", MODE_PRIVATE);
		// Without from_story a click writes nothing. Clearing the flag in the same commit means
		// one request records only one result.
		if (pref.getBoolean("from_story", false)) {
			SharedPreferences.Editor e = pref.edit();
			e.putBoolean("modul", true);
			// Buttons are compared by identity, so only btnWon gives true; the lose button needs
			// no field.
			e.putBoolean("win_lose", v == btnWon);
			e.putBoolean("from_story", false);
			e.commit();
		}
		finish();
	}
}
