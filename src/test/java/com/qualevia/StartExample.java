package com.qualevia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher activity, as a user does: prints the channel list and the
 * texts on the screen, and writes a picture of it to target/start.png.
 * Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		RppSectionsHomeActivity activity = AppTestSupport.startHome();
		ListView list = AppTestSupport.channelList(activity);
		// The icons come on their own threads.
		Thread.sleep(500);
		// One pass runs the icon posts queued on the main looper.
		AppTestSupport.idleUntil(() -> true);

		System.out.println("Channels:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println(" row " + i + ":");
			printTexts(list.getAdapter().getView(i, null, list));
		}
		View screen = activity.getWindow().getDecorView();
		System.out.println("Texts on the screen:");
		printTexts(screen);

		// Real pixels need the native graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Written relative to the working directory, which Maven sets to the module.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/start.png");
	}

	private static void printTexts(View view) {
		// Only visible text is printed; hidden views and their contents are skipped.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
