/*
 * Wraps an EditText in a horizontal row with a progress spinner and a clear button at its right
 * end, and builds that row only when initEditTextXViews is called, so the public child fields stay
 * null until then. One internal TextWatcher is attached to the EditText. It forwards each callback
 * to the single listener stored by addTextChangedListener and, after every change, shows the clear
 * button for non-empty text and hides it for empty text. Focus changes apply the same rule but
 * also hide the button when focus is lost.
 */
package hu.lanroto.search;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import hu.lanroto.prgutil.SpecUtil;

public class MyEditTextX extends LinearLayout
{
	/**
	 * Created by initEditTextXViews; null before it runs, like the two fields below.
	 */
	public EditText editText = null;
	public ImageButton clearTextImageButton = null;
	public ProgressBar progressBar = null;

	/**
	 * The only outside listener; the internal watcher forwards each of its three callbacks here
	 * when it is non-null.
	 */
	private TextWatcher editTextListener = null;
	
	public MyEditTextX(Context context)
	{
		super(context);
	}

	public MyEditTextX(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyEditTextX(Context context, AttributeSet attrs, int defStyle)
	{
		this(context, attrs);
	}
	
	/**
	 * Must be called after construction; each further call would add another set of children to
	 * this row.
	 */
	public void initEditTextXViews()
	{
		editText = new EditText(getContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			editText.setBackground(null);
		// Stops the keyboard from switching to its full-screen extract editor, e.g. in landscape,
		// so this row stays visible while typing.
		editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		clearTextImageButton = new ImageButton(getContext());
		clearTextImageButton.setBackgroundResource(SpecUtil.getEdittextCancelIcon());
		clearTextImageButton.setVisibility(View.GONE);

		progressBar = new ProgressBar(getContext());
		progressBar.setVisibility(View.GONE);
	
		this.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams linearProp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Weight 1 gives the EditText all width left over after the 30dp spinner and the clear
		// button.
		linearProp1.weight=1.0f;
		linearProp1.topMargin=2;
		linearProp1.bottomMargin=2;
		linearProp1.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
		// The order of the addView calls sets the left-to-right order: text, spinner, clear
		// button.
		this.addView(editText, linearProp1);

		LinearLayout.LayoutParams linearProp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearProp2.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		linearProp2.width=SpecUtil.dpToPx(30);
		linearProp2.height=SpecUtil.dpToPx(30);
		this.addView(progressBar, linearProp2);
		
		LinearLayout.LayoutParams linearProp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearProp3.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		this.addView(clearTextImageButton, linearProp3);

		editText.addTextChangedListener(getEditTextWatcher());

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// The clear button shows only while the field is focused and holds text, so
				// leaving a field that holds "abc" hides it.
				if (hasFocus && editText.getText().toString().length() > 0)
					clearTextImageButton.setVisibility(View.VISIBLE);
				else
					clearTextImageButton.setVisibility(View.GONE);
			}
		});

		clearTextImageButton.setOnClickListener(v -> 
		{
			// Setting empty text runs the watcher, which hides the clear button again.
			editText.setText("");
			SpecUtil.showKeyboard(editText.getContext(), editText);
		});
	}

	/**
	 * Replaces rather than adds: only the last listener passed here receives callbacks.
	 */
	public void addTextChangedListener(TextWatcher editTextListener)
	{
		this.editTextListener = editTextListener;
	}

	/**
	 * Returns a new watcher on every call; initEditTextXViews attaches one, and each further
	 * instance attached would forward every callback once more.
	 */
	public TextWatcher getEditTextWatcher()
	{
		return new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (editTextListener != null)
					editTextListener.onTextChanged(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (editTextListener != null)
					editTextListener.afterTextChanged(s);
				
				// Unlike the focus rule, this shows the button even while the field is unfocused,
				// e.g. after text is set from code.
				if (editText.getText().toString().length() > 0)
					clearTextImageButton.setVisibility(View.VISIBLE);
				else
					clearTextImageButton.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				if (editTextListener != null)
					editTextListener.beforeTextChanged(s, start, count, after);
			}
		};
	}
}
