package com.alrofen.playtrip2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * One text field; OK returns its text with RESULT_OK under the extra name given in "key".
 */
public class InputActivity extends Activity {
    private EditText inputEdit;

    public void clickOk(View view) {
        Intent data = new Intent();
        data.putExtra(getIntent().getStringExtra("key"), inputEdit.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        inputEdit = (EditText) findViewById(R.id.input);
    }
}
