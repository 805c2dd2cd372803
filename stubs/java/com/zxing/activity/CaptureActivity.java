/* Stand-in for the zxing camera barcode scanner: lets the app's code run; no camera. The code is typed into
 * a field instead of scanned, and the button hands it on as the scanner does: it opens EanResultActivity
 * with the String extra "result" and closes. */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alralin.hg_qrcode.EanResultActivity;

public class CaptureActivity extends Activity {
	private EditText edit_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		edit_code = new EditText(this);
		edit_code.setHint("条形码");
		layout.addView(edit_code);
		Button button = new Button(this);
		button.setText("确定");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaptureActivity.this,
						EanResultActivity.class);
				intent.putExtra("result", edit_code.getText().toString());
				startActivity(intent);
				finish();
			}
		});
		layout.addView(button);
		setContentView(layout);
	}
}
