/*
 * Robolectric tests for the barcode flow: from the home grid's 扫一扫 tile to CaptureActivity, then a
 * typed code is confirmed and EanResultActivity shows the product details from StubServer. The
 * scan helper types a code into CaptureActivity's form and confirms it, which finishes that screen
 * and opens the result screen. Native graphics mode is enabled so that the product picture's
 * pixels can be read.
 */
package com.alralin.hg_qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alralin.Phone;
import com.alralin.wisehg.MainActivity;
import com.alralin.wisehg.R;
import com.zxing.activity.CaptureActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 扫一扫: the home tile, the scanner's stand-in and the product lookup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeTest {

	@Before
	public void setUp() {
		// Called before every test so the lookup requests made by the result screen get answers.
		Phone.server();
	}

	@Test
	public void aKnownCodeFromTheHomeTileShowsItsProduct() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.main_gridView1);
		ListAdapter adapter = grid.getAdapter();
		// Position 10 of the home grid is the scan tile; the label is checked before the tap so
		// that a reordered grid fails here.
		assertEquals("扫一扫", Phone.texts(adapter.getView(10, null, grid)).get(0));
		grid.performItemClick(adapter.getView(10, null, grid), 10, 10);
		// Moves the main looper's clock forward one second so that delayed work from the tile tap
		// runs before the next activity is fetched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		CaptureActivity capture = Phone.next(main, CaptureActivity.class);

		EanResultActivity result = scan(capture, "6901234567892");
		TextView price = (TextView) result.findViewById(R.id.pricetextView2);
		ImageView picture = (ImageView) result.findViewById(R.id.tradetextView2);
		// The details and the picture arrive asynchronously, so the test polls until the price has
		// text and the image view has a drawable.
		Phone.until(() -> price.length() > 0 && picture.getDrawable() != null);
		assertEquals("6901234567892", text(result, R.id.codetextView2));
		assertEquals("湖北黄冈食品有限公司", text(result, R.id.companytextView2));
		assertEquals("中国", text(result, R.id.guibietextView2));
		assertEquals("黄冈市东坡副食批发部", text(result, R.id.suppliertextView2));
		assertEquals("3.50元", price.getText().toString());
		int p = ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(4, 4);
		// The pixel at (4, 4) of the loaded bitmap is checked with alpha masked off, which shows
		// the picture came from the server's image and was not a placeholder.
		assertEquals(0xf0d23c, p & 0xffffff);
		// The waiting dialog must be closed once the lookup has finished.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anUnknownCodeLeavesTheFieldsEmptyAndAnEmptyOneSaysTheScanFailed() {
		EanResultActivity result = scan(Robolectric.buildActivity(CaptureActivity.class).setup().get(), "1234");
		Dialog waiting = ShadowDialog.getLatestDialog();
		// An unknown code still shows and then closes the waiting dialog; the fields stay empty.
		Phone.until(() -> !waiting.isShowing());
		assertEquals("", text(result, R.id.codetextView2));
		assertEquals("", text(result, R.id.pricetextView2));

		result = scan(Robolectric.buildActivity(CaptureActivity.class).setup().get(), "");
		Dialog waiting2 = ShadowDialog.getLatestDialog();
		Phone.until(() -> !waiting2.isShowing());
		// An empty code ends with the "Scan failed!" toast and no filled fields.
		assertEquals("Scan failed!", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(result, R.id.codetextView2));
	}

	@Test
	public void shareOpensTheChooserAndBackCloses() {
		EanResultActivity result = scan(Robolectric.buildActivity(CaptureActivity.class).setup().get(),
				"6923456789015");
		Phone.until(() -> ((TextView) result.findViewById(R.id.pricetextView2)).length() > 0);
		result.findViewById(R.id.sharebutton).performClick();
		Intent chooser = shadowOf(result).getNextStartedActivity();
		// Share uses a chooser titled "分享" that wraps a plain-text ACTION_SEND intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());

		result.findViewById(R.id.backbutton).performClick();
		assertTrue(result.isFinishing());
	}

	/** Types the code into the scanner's stand-in, confirms, and opens the screen that it hands the code to. */
	private static EanResultActivity scan(CaptureActivity capture, String code) {
		// The form is the first child of the content view; its EditText gets the code, and the
		// last Button found is used to confirm.
		ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		Button ok = null;
		for (int i = 0; i < form.getChildCount(); i++) {
			View v = form.getChildAt(i);
			if (v instanceof EditText) {
				((EditText) v).setText(code);
			} else if (v instanceof Button) {
				ok = (Button) v;
			}
		}
		// If the form has no Button, ok stays null and this throws.
		ok.performClick();
		// Confirming finishes the capture screen before the result screen's intent is taken from
		// it.
		assertTrue(capture.isFinishing());
		return Phone.next(capture, EanResultActivity.class);
	}

	private static String text(EanResultActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
