/*
 * Shows the about screen, rendering the HTML about_text string in a TextView whose links can be
 * tapped.
 */
package com.selrolio.pannelloorariotreni;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class Info extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.info);

		TextView textWithLink = findViewById(R.id.infoText);
		// The link movement method lets taps on links in the rendered HTML open them.
		textWithLink.setMovementMethod(LinkMovementMethod.getInstance());
		textWithLink.setText(Html.fromHtml(this.getString(R.string.about_text)));

		TextView textNetwork = findViewById(R.id.info_text_network);
	}
}
