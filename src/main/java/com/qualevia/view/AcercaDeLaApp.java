package com.qualevia.view;

import com.qualevia.R;

/** Pantalla "Acerca de" del menu lateral: como SobreNosotros, con el texto de la app. */
public class AcercaDeLaApp extends SobreNosotros {

	@Override
	protected int textId() {
		// Only the text differs; the view and its padding come from SobreNosotros.
		return R.string.str_acercade;
	}
}
