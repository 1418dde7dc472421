package com.qualevia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;

import com.qualevia.view.MenuListFragment;
import com.qualevia.view.RppSectionsFragment;

/**
 * Actividad de inicio: la lista de canales como contenido y el menu lateral a su lado.
 */
public class RppSectionsHomeActivity extends FragmentActivity {

	private DrawerLayout drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		drawer = (DrawerLayout) findViewById(R.id.drawer);
		// On recreation the fragment manager restores both fragments itself; adding them again
		// would stack copies.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, newContent())
					.replace(R.id.menu_frame, new MenuListFragment())
					.commit();
		}
	}

	/** The fragment this screen opens on. */
	protected Fragment newContent() {
		return new RppSectionsFragment();
	}

	/** Shows fragment as the content and closes the side menu. */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		// The drawer is closed after the commit is queued, so it slides away while the new content
		// comes in.
		drawer.closeDrawers();
	}
}
