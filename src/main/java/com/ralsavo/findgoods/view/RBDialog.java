/*
 * Shows text choices as radio buttons in a dialog. addRadioButton adds one, and tapping it passes
 * its text to the listener's refreshActivity, then closes the dialog.
 */
package com.ralsavo.findgoods.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.ralsavo.findgoods.util.MyListener;

/**
 * 单选对话框：选中一项后把文字交给MyListener并关闭
 */
public class RBDialog extends Dialog {
	private RadioGroup radioGroup;
	private MyListener listener;

	public RBDialog(Context context, MyListener listener) {
		super(context);
		this.listener = listener;
		// The group sits inside a ScrollView so a long list of choices can scroll.
		radioGroup = new RadioGroup(context);
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(radioGroup);
		setContentView(scrollView);
	}

	public void addRadioButton(final String text) {
		RadioButton button = new RadioButton(getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss and gets the text captured when the button was
				// added.
				listener.refreshActivity(text);
				dismiss();
			}
		});
		radioGroup.addView(button);
	}
}
