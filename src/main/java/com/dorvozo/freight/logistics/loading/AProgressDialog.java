/*
 * Progress dialog that shows its message in a custom layout's text view instead of the built-in
 * one. The setMessage overloads only store the text. onCreate, run when the dialog is first
 * created, copies the text into the view or hides the view when the text is empty. Later calls
 * don't change what is shown.
 */
package com.dorvozo.freight.logistics.loading;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;

public class AProgressDialog extends ProgressDialog {
	private TextView tv_msg;
	private Context _context;
	private String message;
	public AProgressDialog(Context context) {
		super(context);
		_context = context;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Resolves the string resource at once through the context given to the constructor.
	 */
	public void setMessage(int resId) {
		this.message = _context.getString(resId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		if (TextUtils.isEmpty(message)) {
			tv_msg.setVisibility(View.GONE);
		} else {
			tv_msg.setText(message);
		}
	}
}
