package valvotec.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import valvotec.mepsanwflow.R;

/**
 * Stands in for the door pass's camera QR scanner: no camera scanner runs here, so the door code
 * printed under the QR code is typed in. Returns RESULT_OK with the string extra "code", as the
 * door pass screen (PassNoCardFragment) expects; back returns RESULT_CANCELED.
 */
public class SimpleScannerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_scanner);
        setTitle(R.string.scannerTitle);
        EditText codeField = findViewById(R.id.scanCode);
        findViewById(R.id.scanDone).setOnClickListener(v -> {
            String code = codeField.getText().toString().trim();
            if (code.isEmpty()) {
                codeField.setError(getString(R.string.scannerEmpty));
                return;
            }
            setResult(Activity.RESULT_OK, new Intent().putExtra("code", code));
            finish();
        });
    }
}
