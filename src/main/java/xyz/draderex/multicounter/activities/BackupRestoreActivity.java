package xyz.draderex.multicounter.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.color.NumberUtils;

import xyz.draderex.multicounter.R;

/**
 * Backup copies counter.db to one backup file in the app's own storage; Restore copies it back
 * and ends with result 101, which makes the main screen reload its groups and counters.
 */
public class BackupRestoreActivity extends AppCompatActivity {
	public static final int RESULT_RESTORED = 101;

	private File backupFile() {
		return new File(getFilesDir(), "counter_backup.db");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_restore);
	}

	public void onClickBackup(View view) {
		NumberUtils.copyFile(getDatabasePath("counter.db"), backupFile());
		Toast.makeText(this, getResources().getString(R.string.msg_backup_done), Toast.LENGTH_LONG).show();
	}

	public void onClickRestore(View view) {
		NumberUtils.copyFile(backupFile(), getDatabasePath("counter.db"));
		setResult(RESULT_RESTORED);
		finish();
	}

	public void onClickBack(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
