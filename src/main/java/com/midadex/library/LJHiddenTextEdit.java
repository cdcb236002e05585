/*
 * An edit field used as a keyboard bridge. Typed text goes to nativeOnChar and is cleared at once,
 * while raw key-down and key-up events go to the native key methods, whose result decides whether
 * each event is consumed. A back key-down seen before the IME becomes a call to the activity's
 * onBackPressed instead.
 */
package com.midadex.library;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

class LJHiddenTextEdit extends EditText {


	public LJHiddenTextEdit(Activity activity) {
		super(activity);
		mainActivity = activity;
		init();
	}
	
	private void init() {

	    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // IME_FLAG_NO_EXTRACT_UI stops the IME from switching to its full-screen editor, for
        // example in landscape.
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        addTextChangedListener(textWatcher);

        setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            { 
            	//
            	// Intercept key up/down and pass them to the native layer
            	//
            	if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
            		
            		return nativeOnKeyDown(keyCode, event);
            	}
            	else if ( event.getAction() == KeyEvent.ACTION_UP ) {
            		
            		return nativeOnKeyUp(keyCode, event);
            	}
            	
            	// Other actions are neither forwarded nor consumed.
            	return false;
            }
        }); 
	}
	
	private final TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count)
        {
        	// The setText("") below fires onTextChanged again. This flag makes that nested call
        	// return at once, so native code gets each text only once.
        	if (bTextChanging) return;
            bTextChanging = true;
            
            // The whole current text is passed; since the field is cleared after every change,
            // this is just the new input, such as one character or a pasted word.
            nativeOnChar(text);	

            setText("");
            
            bTextChanging = false;
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    public	native	boolean	nativeOnChar(CharSequence text);
    public	native	boolean	nativeOnKeyDown(int keyCode, KeyEvent event);
    public	native	boolean nativeOnKeyUp(int keyCode, KeyEvent event);
	
	@Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {            
        // Back key-down is sent to the activity before the IME can consume it. Other keys reach
        // the key listener once, in the normal dispatch after the IME.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
        	// Consuming the event here means the key listener never sees this back key-down.
        	mainActivity.onBackPressed();
            return true;
        }
        else
            return super.onKeyPreIme(keyCode, event);
    }
	
	private Activity		mainActivity;
	private boolean			bTextChanging = false;
}
