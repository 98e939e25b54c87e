/*
 * Shows a scan result, or lets the user type one in, depending on the int extra under EXTRA_MODE.
 * In the normal mode it puts the string from the "result" extra into a read-only text view. In
 * input mode it reveals an edit box and raises the soft keyboard once the main queue goes idle. On
 * OK it returns the typed text to the caller with RESULT_OK. The base context is wrapped through
 * LocaleHelper before creation, so every resource lookup uses the locale it supplies.
 */
package com.branoro.brcode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.brcode.R;
import com.branoro.commonui.util.LocaleHelper;

public class ResultActivity extends AppCompatActivity
{

    /**
     * Intent extra key whose value is NORMAL or INPUT_MODE.
     */
    public static final String EXTRA_MODE = "mode";

    /**
     * Key under which the typed text is returned; the display branch reads the same literal
     * "result" to get the text to show.
     */
    public static final String EXTRA_RESULT = "result";

    public static final int NORMAL = 0;

    public static final int INPUT_MODE = 1;

    /**
     * Wrapping must happen here, before onCreate, for the layout and strings to resolve in
     * LocaleHelper's locale.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Toolbar toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        // Any value other than INPUT_MODE takes the display branch, including a missing extra,
        // which defaults to NORMAL.
        int mode = getIntent().getIntExtra(EXTRA_MODE, NORMAL);
        if(mode != INPUT_MODE)
        {
            getSupportActionBar().setTitle(R.string.scan_result);
            String result = getIntent().getStringExtra("result");
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.content)).setText(result);
        }
        else
        {
            getSupportActionBar().setTitle(R.string.scan_manual_input);
            // The edit box's parent container is what becomes visible, so the field appears
            // together with everything that container holds.
            final EditText input = (EditText)findViewById(R.id.input_area);
            ((View)input.getParent()).setVisibility(View.VISIBLE);
            // Show the soft keyboard once the layout has settled
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
            {
                @Override
                public boolean queueIdle()
                {
                    input.requestFocus();
                    InputMethodManager inputManager =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getSystemService can return null; focus is still requested but the keyboard
                    // is then not shown.
                    if(inputManager != null)
                    {
                        inputManager.showSoftInput(input, 0);
                    }
                    // Returning false removes this idle handler after its first run, so focus and
                    // keyboard are requested once rather than on every idle moment.
                    return false;
                }
            });
            findViewById(R.id.action_ok).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    String result = input.getText().toString();
                    // The text goes under both "SCAN_RESULT" and EXTRA_RESULT so a caller reading
                    // either key gets the same string; an empty box still returns RESULT_OK with
                    // an empty string.
                    intent.putExtra("SCAN_RESULT", result);
                    intent.putExtra(EXTRA_RESULT, result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
