package com.qualevia;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.qualevia.view.RppStreamingRadioFragment;

/**
 * Reproductor de radio: el mismo menu lateral que el inicio, con la radio del canal elegido
 * como contenido.
 */
public class PlayRadioActivity extends RppSectionsHomeActivity {

	@Override
	protected Fragment newContent() {
		// The url extra comes from the tapped channel's row.
		return new RppStreamingRadioFragment(getIntent().getStringExtra("url"));
	}

	/** The radio keeps its volume bar in step with the volume keys; other keys stay here. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The radio fragment gets the key first. When it answers false the key stops here and true
		// is returned; in every other case the default handling runs.
		if (content instanceof RppStreamingRadioFragment && !((RppStreamingRadioFragment) content).onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
