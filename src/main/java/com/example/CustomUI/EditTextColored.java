/*
 * EditText that undoes an edit by restoring the last accepted text. In numeric mode it refuses a
 * value above maxValue; otherwise it refuses any newline.
 */
package com.example.CustomUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextColored extends EditText {
	public boolean bNumeric = true;
	public float maxValue = 1.0f;
	private String currText = "";
	public EditTextColored(Context context) {
		super(context);
	}

	public EditTextColored(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		if (this.bNumeric) {
			try {
				// Empty or partial input such as "-" fails to parse and is accepted through the
				// catch without a limit check. Example with maxValue 1.0: "1." is kept, then "1.5"
				// is reverted to "1.".
				float val = Float.valueOf(this.getText().toString());
				if (val <= maxValue) {
					super.onTextChanged(text, start, lengthBefore, lengthAfter);
					currText = this.getText().toString();
				} else {
					this.setText(currText);
					this.setSelection(start);
				}
			} catch (Exception e) {
				super.onTextChanged(text, start, lengthBefore, lengthAfter);
				currText = this.getText().toString();
			}
		}
		else
		{
			boolean enterExists = this.getText().toString().contains("\n");
			if (!enterExists)
			{
				super.onTextChanged(text, start, lengthBefore, lengthAfter);
				currText = this.getText().toString();
			}
			else
			{
				this.setText(currText);
				this.setSelection(start);
			}
		}
	}

}
