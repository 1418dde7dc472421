/*
 * Builds a padded TextView in code and fills it with the string that textId picks. AcercaDeLaApp
 * overrides only that id to reuse this screen.
 */
package com.qualevia.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualevia.R;

/** Pantalla "Sobre nosotros" del menu lateral. */
public class SobreNosotros extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setPadding(32, 32, 32, 32);
		text.setText(textId());
		return text;
	}

	/**
	 * Subclasses override this to change the text, while the view stays the same.
	 */
	protected int textId() {
		return R.string.str_sobrenosotros;
	}
}
