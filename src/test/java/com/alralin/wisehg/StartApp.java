package com.alralin.wisehg;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alralin.Phone;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its host does: the stand-in server, then LogoActivity, whose splash runs its own
 * timing to MainActivity. Prints the home screen's texts and saves a screenshot as target/home.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Phone.server();
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Moves the paused main looper's clock four seconds on, so that the splash's delayed posts
		// run and it can move on to MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		MainActivity main = Phone.next(logo, MainActivity.class);
		// Waits until MainActivity is not finishing and its view pager is shown.
		Phone.until(() -> !main.isFinishing() && main.findViewById(R.id.viewpagerMain).getVisibility() == View.VISIBLE);
		View root = main.getWindow().getDecorView();
		// A fixed 480x800 layout, so the printed texts and the screenshot do not depend on the
		// emulated display; the bitmap below has the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Home screen: " + Phone.texts(root));
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// This path is relative to the working directory, which Maven sets to the project folder.
		File file = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality argument is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
