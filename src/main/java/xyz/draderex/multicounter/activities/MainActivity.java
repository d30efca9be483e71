/*
 * Shows the counters of one group in a RecyclerView, lets the user step them with minus and plus
 * buttons, and stores them through CounterDatabase. The groups list, the current group and the
 * counters list are shared state: onCreate, switchGroup and the result handlers reload them from
 * the database, and then setupViews rebuilds the layout, adapter, drag helper and sound pool
 * around them. Each tap goes through changeCount, which updates the selected counter, re-evaluates
 * formula counters (mode 1) through refreshCounts, and plays a sound or vibration when a target is
 * hit. saveCounters writes every counter back with its list position as its sort order; it runs
 * before the detail, settings and backup screens open, before a group switch, and in onPause.
 * Dialogs report back through fragment result listeners keyed by their tag, and other activities
 * report back through ActivityResultLaunchers.
 */
package xyz.draderex.multicounter.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentRequestParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.ads.RewardedAdLoadCallback;
import app.calc.CalcState;
import app.calc.HistoryEntry;
import app.color.ColorUtils;
import app.color.CounterDatabase;
import app.color.DateValue;
import app.color.NumberUtils;
import app.consent.ConsentHelper;
import app.consent.ConsentState;
import app.consent.FormError;
import dialogs.ListDialogFragment;
import dialogs.LinksDialogFragment;
import dialogs.MessageDialogFragment;
import dialogs.NumberInputDialogFragment;
import dialogs.TextInputDialogFragment;

import touch.TapState;

import xyz.draderex.multicounter.MyApp;
import xyz.draderex.multicounter.R;

public class MainActivity extends AppCompatActivity {
	/**
	 * The adapter and the drag callback read this list. Database loads fill it rather than replace
	 * it, so an adapter built in setupViews keeps pointing at the current data.
	 */
	private final ArrayList<CalcState> counters = new ArrayList<>();
	private final ArrayList<HistoryEntry> groups = new ArrayList<>();    // 그룹 데이터
	/**
	 * The group whose counters are shown. An id of -1 means there is no group, and onClickAdd and
	 * onClickGroupTitle then refuse to act. It is null only until onCreate assigns it.
	 */
	private HistoryEntry group;
	private ImageView layoutImageView;
	private TextView groupTitleView;

	private Toast loadingToast;
	private ConsentState consentInformation;

	/**
	 * The button handlers set this and selectedCounter before they call changeCount or open the
	 * number dialog. onNumberInputResult relies on both still pointing at the counter that opened
	 * the dialog.
	 */
	private TextView selectedCountView;
	private CalcState selectedCounter;
	private Vibrator vibrator = null;

	/**
	 * A row's long click sets this. getDragDirs allows movement only while it is true, and
	 * clearView resets it when the drag ends.
	 */
	private boolean isDragging = false;
	/**
	 * Stops openCounterDetail from launching the detail screen twice. The first tap clears it,
	 * onPause also clears it, and onResume sets it again.
	 */
	private boolean isResumed = true;
	/**
	 * previousLongClickMode, previousCounterSize and previousDarkMode hold the settings that the
	 * last setupViews applied. onResume compares them with the freshly loaded MyApp values and
	 * rebuilds the views only on a change.
	 */
	private int previousLongClickMode = 1;
	private int previousCounterSize = 0;
	/**
	 * While touchFeedback.state.running is true, the tap sound, the tap vibration and the full
	 * adapter refresh in refreshCounts are skipped.
	 */
	private final TapState touchFeedback = new TapState();
	private int previousDarkMode = 0;

	/**
	 * setupViews replaces this pool each time it runs. The two ids come from its load calls and
	 * are only valid for the current pool.
	 */
	private SoundPool soundPool = null;
	private int tapSoundId = 0;
	private int notifySoundId = 1;

	private Resources resources;

	/**
	 * Holds one inflated counter row. bindCounter looks up the child views again on every bind.
	 */
	public class CounterViewHolder extends RecyclerView.ViewHolder {
		public View itemView;
		public CounterViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
		}
	}

	/**
	 * Binds counters to rows using the activity's own list. It extends the raw
	 * RecyclerView.Adapter, so onBindViewHolder casts the holder.
	 */
	public class CounterAdapter extends RecyclerView.Adapter {
		public Context context;
		public ArrayList<CalcState> counters;
		/**
		 * Saves first, so the detail screen and the stored rows agree. The isResumed check drops a
		 * second tap that arrives before the activity pauses.
		 */
		private void openCounterDetail(CalcState counterItem, View view) {
			if(!isResumed) return;
			isResumed = false;
			saveCounters();
			Intent intent = new Intent(MainActivity.this, CounterDetailActivity.class);
			intent.putExtra("CounterItem", counterItem);
			counterDetailLauncher.launch(intent);
		}

		/**
		 * isDragging must be true before startDrag, because getDragDirs returns 0 otherwise.
		 * Clearing the pressed state keeps the row from staying highlighted, and returning true
		 * consumes the long click.
		 */
		private boolean startDrag(CounterViewHolder holder, LinearLayout layoutCounter, View v) {
			isDragging = true;
			touchHelper.startDrag(holder);
			layoutCounter.setPressed(false);
			return true;
		}

		private void onMinusClick(TextView txtCount, CalcState counterItem, View v) {
			selectedCountView = txtCount;
			selectedCounter = counterItem;
			// The minus button subtracts the increase, and the plus button below adds it.
			changeCount(-counterItem.increase);
		}

		/**
		 * Returning true consumes the long press, so no click, and therefore no extra step,
		 * follows it. The true flag asks the dialog for subtraction.
		 */
		private boolean onMinusLongClick(TextView txtCount, CalcState counterItem, View v) {
			selectedCountView = txtCount;
			selectedCounter = counterItem;
			showNumberInput(true);
			return true;
		}

		private void onPlusClick(TextView txtCount, CalcState counterItem, View v) {
			selectedCountView = txtCount;
			selectedCounter = counterItem;
			changeCount(counterItem.increase);
		}

		private boolean onPlusLongClick(TextView txtCount, CalcState counterItem, View v) {
			selectedCountView = txtCount;
			selectedCounter = counterItem;
			showNumberInput(false);
			return true;
		}

		/**
		 * Builds the row from scratch on every bind: height, colors, texts, listeners and button
		 * visibility. A recycled row therefore shows only the current counter.
		 */
		public void bindCounter(CounterViewHolder holder, int position) {
			View view = holder.itemView;

			// 카운터 아이템 높이 설정
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// The counter size setting maps to a height in dp, converted to pixels with the system
			// density. For example, 80 dp at a density of 2.0 gives 160 px.
			params.height = (int) (ColorUtils.getCounterHeight(MyApp.counterSize) * Resources.getSystem().getDisplayMetrics().density);
			view.setLayoutParams(params);

			final CalcState counterItem = counters.get(position);

			final LinearLayout layoutCounter = view.findViewById(R.id.layoutCounter);
			NumberUtils.setBackgroundCompat(layoutCounter, NumberUtils.createStateDrawable(counterItem.backgroundColor));

			//아이템 클릭 이벤트 처리
			layoutCounter.setClickable(true);
			// The row's click opens the detail screen, and its long click starts a drag. Both
			// capture this counterItem.
			layoutCounter.setOnClickListener(v -> openCounterDetail(counterItem, v));
			layoutCounter.setOnLongClickListener(v -> startDrag(holder, layoutCounter, v));

			//제목 설정
			TextView txtTitle = view.findViewById(R.id.txtTitle);
			txtTitle.setTextColor(NumberUtils.getColorById(context, counterItem.backgroundColor));
			txtTitle.setText(counterItem.label);

			// An empty label hides the title view, so the count uses the space.
			if (counterItem.label.length() == 0) {
				txtTitle.setVisibility(View.GONE);
			} else {
				txtTitle.setVisibility(View.VISIBLE);
			}

			//카운트 설정
			TextView txtCount = view.findViewById(R.id.txtCountValue);
			txtCount.setTextColor(NumberUtils.getColorById(context, counterItem.backgroundColor));
			// The count is a long. numberFormat decides how NumberUtils.formatValue renders it.
			txtCount.setText(NumberUtils.formatValue(counterItem.numberFormat, counterItem.countValue));

			// 감소 버튼 클릭
			LinearLayout layoutMinus = view.findViewById(R.id.layoutMinus);
			ImageView btnMinus = view.findViewById(R.id.btnMinus);
			NumberUtils.setBackgroundCompat(btnMinus, NumberUtils.createStateDrawable(counterItem.backgroundColor));

			btnMinus.setClickable(true);
			btnMinus.setOnClickListener(v -> onMinusClick(txtCount, counterItem, v));
			// In long-tap mode 2 a long press opens number input. Mode 1 attaches touchFeedback to
			// the button instead. Any other mode adds neither.
			if (MyApp.longTapMode == 2) {
				btnMinus.setOnLongClickListener(v -> onMinusLongClick(txtCount, counterItem, v));
			} else if (MyApp.longTapMode == 1) {
				touchFeedback.attach(btnMinus);
			}

			// 증가 버튼 클릭
			LinearLayout layoutPlus = view.findViewById(R.id.layoutPlus);
			ImageView btnPlus = view.findViewById(R.id.btnPlus);
			NumberUtils.setBackgroundCompat(btnPlus, NumberUtils.createStateDrawable(counterItem.backgroundColor));

			btnPlus.setClickable(true);
			btnPlus.setOnClickListener(v -> onPlusClick(txtCount, counterItem, v));
			if (MyApp.longTapMode == 2) {
				btnPlus.setOnLongClickListener(v -> onPlusLongClick(txtCount, counterItem, v));
			} else if (MyApp.longTapMode == 1) {
				touchFeedback.attach(btnPlus);
			}

			// A mode 1 counter gets its value from its formula in refreshCounts, so both step
			// buttons are hidden.
			if (counterItem.mode == 1) {
				layoutMinus.setVisibility(View.GONE);
				layoutPlus.setVisibility(View.GONE);
			} else {
				layoutMinus.setVisibility(View.VISIBLE);
				layoutPlus.setVisibility(View.VISIBLE);
			}
		}

		public CounterAdapter(Context context, ArrayList<CalcState> counters) {
			this.context = context;
			this.counters = counters;
		}

		@Override
		public CounterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
			View view = LayoutInflater.from(context).inflate(R.layout.listitem_counter, viewGroup, false);
			return new CounterViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindCounter((CounterViewHolder) holder, position);
		}

		@Override
		public int getItemCount() {
			return counters.size();
		}
	}

	private ItemTouchHelper touchHelper;

	// 카운터 영역
	private RecyclerView.LayoutManager layoutManager;
	private RecyclerView recyclerView;
	private MainActivity.CounterAdapter adapter;

	/// <summary>
	/// RecyclerView ItemDecoration
	/// </summary>
	public class DividerItemDecoration extends RecyclerView.ItemDecoration {
		/**
		 * The divider comes from the theme's listDivider attribute. Only its intrinsic size is
		 * used here, for spacing; nothing is drawn.
		 */
		private final Drawable divider;
		private final int[] attrs = { android.R.attr.listDivider };

		public DividerItemDecoration(Context context) {
			TypedArray arr = context.obtainStyledAttributes(attrs);
			divider = arr.getDrawable(0);
			arr.recycle();
		}

		@Override
		public void getItemOffsets(Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
			// Each item gets left and right padding of twice the divider width and bottom padding
			// of twice its height, with no top padding. For example, a 1×1 divider gives 2 px at
			// the sides and 2 px below.
			int space = divider.getIntrinsicWidth() * 2;
			int space2 = divider.getIntrinsicHeight() * 2;
			outRect.set(space, 0, space, space2);
		}
	}

	private void onBackupResult(final ActivityResult result) {
		// Only RESULT_RESTORED reloads groups and counters from the database, starting with the
		// first group. Other codes leave the current state as is.
		if (result.getResultCode() == BackupRestoreActivity.RESULT_RESTORED) {
			// The helper and the database both sit in try-with-resources, so both close even if a
			// load throws.
			try (SQLiteOpenHelper hdb = new CounterDatabase(this)) {
				try (SQLiteDatabase db = hdb.getWritableDatabase()) {
					CounterDatabase.loadGroups(db, groups);
					if(groups.size() > 0) {
						group = groups.get(0).copy();
					} else {
						// With no groups left, an empty HistoryEntry stands in as the current
						// group.
						group = new HistoryEntry();
					}

					CounterDatabase.loadCounters(db, group.id, counters);
				}
			}

			// Rebuilds the layout, because the group and its layout may both have changed.
			setupViews();
		}
	}

	/**
	 * The export chooser has no result to act on.
	 */
	private static void ignoreResult(final ActivityResult result) {
	}

	/**
	 * The result code selects the action. 102 adds the returned counter unless its id is already
	 * listed, 100 removes the listed counter with that id, and any other code replaces it with a
	 * copy. Afterwards the formulas are recompiled and re-evaluated, because an edit or a removal
	 * can change what they read.
	 */
	private void onCounterResult(final ActivityResult result) {
		CalcState returnedItem = (CalcState) result.getData().getSerializableExtra("CounterItem");

		if(result.getResultCode() == 102) {
			// 새 아이템이 추가됨.
			boolean isExist = false;
			// Counters are matched by id only. The first match wins.
			for (CalcState item : counters) {
				if (item.id == returnedItem.id) {
					isExist = true;
					break;
				}
			}

			// 카운터 목록에 추가(id 없음)
			if (!isExist) {
				counters.add(returnedItem);
			}
		} else {
			for (int i = 0; i < counters.size(); i++) {
				CalcState item = counters.get(i);
				if (item.id == returnedItem.id) {
					if(result.getResultCode() == 100) {
						// 카운터 목록에서 제거
						counters.remove(i);
					} else {
						// 카운터 목록 업데이트
						counters.set(i, returnedItem.copy());
					}
					break;
				}
			}
		}

		// 카운터 목록 업데이트
		updateCounterValues();
		// refreshCounts needs the tokenStacks that updateCounterValues just built. saveCounters
		// then renumbers the sort orders to fit the changed list.
		refreshCounts();
		saveCounters();

		// 카운터 목록 업데이트
		adapter.notifyDataSetChanged();
	}

	/**
	 * RESULT_OK means a group was picked, and its counters are loaded. Any other code reloads the
	 * group list and checks whether the current group still exists in the database.
	 */
	private void onGroupResult(final ActivityResult result) {
		if(result.getResultCode() == Activity.RESULT_OK) {
			// The old group's counters are saved before group is replaced, because saveCounters
			// writes whatever the list holds.
			saveCounters();

			// 그룹 저장
			group = (HistoryEntry) result.getData().getSerializableExtra("GroupItem");

			// 그룹 목록 업데이트
			try (SQLiteOpenHelper hdb = new CounterDatabase(this)) {
				try (SQLiteDatabase db = hdb.getWritableDatabase()) {
					CounterDatabase.loadGroups(db, groups);
					CounterDatabase.loadCounters(db, group.id, counters);
				}
			}

			setupViews();
		} else {
			// 그룹 삭제. 그룹 목록 업데이트
			HistoryEntry storedGroup = new HistoryEntry();

			try(SQLiteOpenHelper hdb = new CounterDatabase(this)) {
				try (SQLiteDatabase db = hdb.getWritableDatabase()) {
					CounterDatabase.loadGroups(db, groups);

					// loadGroup reports whether a stored row was found. If one was, only the name
					// is refreshed, since it may have been renamed.
					if (CounterDatabase.loadGroup(db, group.id, storedGroup)) {
						group.name = storedGroup.name;
						groupTitleView.setText(group.name);
					} else {
						// The counters are cleared and the views rebuilt before switchGroup, so
						// nothing of the removed group stays on screen if no group remains.
						group = new HistoryEntry();
						counters.clear();
						setupViews();
						// The new entry's id matches no group, so switchGroup picks the
						// first group, provided any group remains.
						switchGroup(1);
					}
				}
			}
		}

		// onCreate reads this id on the next start to reopen the same group.
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
		editor.putLong("groupid", group.id);
		editor.apply();
	}

	// 카운터 추가 이벤트 처리
	ActivityResultLauncher groupSettingsLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			this::onGroupResult);

	/**
	 * All launchers are registered in field initializers, because registerForActivityResult must
	 * be called before the activity is started.
	 */
	ActivityResultLauncher counterSettingsLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			this::onCounterAddResult);

	/**
	 * Only the RESTORED code from the backup screen causes a reload, in onBackupResult.
	 */
	ActivityResultLauncher backupLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			this::onBackupResult);

	ActivityResultLauncher exportLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			MainActivity::ignoreResult);

	/**
	 * The detail screen returns the counter under "CounterItem", and onCounterResult acts on the
	 * result code.
	 */
	ActivityResultLauncher counterDetailLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			this::onCounterResult);

	/**
	 * Any code other than RESULT_OK, such as a cancel, leaves the list unchanged.
	 */
	private void onCounterAddResult(final ActivityResult result) {
		if(result.getResultCode() != Activity.RESULT_OK){
			return;
		}

		CalcState returnCounter = (CalcState) result.getData().getSerializableExtra("CounterItem");
		boolean isExist = false;

		// 기존에 있는 카운터는 추가하지 않음.
		for(CalcState t : counters){
			if(t.id == returnCounter.id){
				isExist = true;
				break;
			}
		}

		// A newly added counter starts at its initialValue. A counter whose id is already present is
		// ignored.
		if(!isExist){
			// 시작 카운터 설정
			returnCounter.countValue = returnCounter.initialValue;

			// 카운터 목록 업데이트
			counters.add(returnCounter);

			// 카운터값 업데이트
			updateCounterValues();
			refreshCounts();

			adapter.notifyDataSetChanged();

			// 설정 저장
			saveCounters();
		}
	}

	/**
	 * Saves the counters first, then writes only the new name to the stored group and shows it.
	 */
	private void onGroupNameResult(String requestKey, String key, Bundle bundle){
		// Every dialog handler compares the delivered key with its own tag before acting on the
		// bundle.
		if(!key.equals(requestKey))
			return;

		String groupName = bundle.getString("value");

		saveCounters();

		try(SQLiteOpenHelper hdb = new CounterDatabase(this)) {
			try(SQLiteDatabase db = hdb.getWritableDatabase()) {
				group.name = groupName;
				CounterDatabase.updateGroup(db, group);
				groupTitleView.setText(group.name);
			}
		}
	}

	/**
	 * Only step counters (mode 0) go back to their initialValue, and both of their dates become a
	 * new DateValue. Formula counters are recomputed from these values when setupViews runs.
	 */
	private void onResetResult(String requestKey, String key, Bundle bundle){
		if(!key.equals(requestKey))
			return;

		for(CalcState counter : counters){
			if(counter.mode == 0){
				counter.countValue = counter.initialValue;
				counter.startDate = new DateValue();
				counter.lastDate = new DateValue();
			}
		}

		setupViews();
		saveCounters();
	}
	/**
	 * Runs once the user confirms the ads dialog.
	 */
	private void onAdsResult(String requestKey, String key, Bundle bundle){
		if(!key.equals(requestKey))
			return;

		showRewardedAd();
	}

	/**
	 * The chosen entry is matched by its displayed text. The remove-ads entry is checked with
	 * contains, because onClickMenu may append the remaining time to it.
	 */
	private void onMenuResult(String requestKey, String key, Bundle bundle){
		if(!key.equals(requestKey))
			return;

		String menuText = bundle.getString("value");

		if(menuText.equals(resources.getString(R.string.reset_all))){
			FragmentManager fm = getSupportFragmentManager();
			String tag = "reset_dialog";
			// An existing dialog with this tag means one is already showing, so no second one
			// opens.
			if(fm.findFragmentByTag(tag) != null)
				return;

			// The listener is bound to this activity's lifecycle, and the dialog's tag is used as
			// its request key.
			fm.setFragmentResultListener(tag,  this, (k, b) -> onResetResult(tag, k, b));

			MessageDialogFragment dlg = MessageDialogFragment.newInstance(
					resources.getString(R.string.reset),
					resources.getString(R.string.msg_reset_all)
			);
			dlg.show(fm, tag);

		} else if(menuText.equals(resources.getString(R.string.settings))) {
			saveCounters();
			Intent intent = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(intent);
		} else if(menuText.equals(resources.getString(R.string.backup_restore))) {
			saveCounters();
			Intent intent = new Intent(MainActivity.this, BackupRestoreActivity.class);
			backupLauncher.launch(intent);

		} else if(menuText.equals(resources.getString(R.string.export_csv))){
			saveCounters();
			exportCsv();

		} else if(menuText.equals(resources.getString(R.string.copy_to_clipboard))) {
			saveCounters();

			// Writes one line per counter: the label, a tab, and the formatted value, ending in
			// CRLF. A non-empty list gets one more blank CRLF line at the end.
			StringBuilder sb = new StringBuilder("");
			for (int i = 0; i < counters.size(); i++) {
				CalcState counterItem = counters.get(i);
				String sValue = NumberUtils.formatValue(counterItem.numberFormat, counterItem.countValue);
				sb.append(counterItem.label + "\t" + sValue + "\r\n");
			}
			String counterList = sb.toString();

			if(counterList.length() > 0){
				counterList += "\r\n";
			}

			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("", counterList);
			clipboard.setPrimaryClip(clip);
		} else if(menuText.equals(resources.getString(R.string.about))) {
			FragmentManager fm = getSupportFragmentManager();
			String tag = "about_app";
			if(fm.findFragmentByTag(tag) != null)
				return;

			LinksDialogFragment dlg = LinksDialogFragment.newInstance(
					getResources().getString(R.string.release_note),
					getResources().getString(R.string.release_note_version)
			);
			dlg.show(fm, tag);
		} else if(menuText.contains(resources.getString(R.string.remove_ads))){
			FragmentManager fm = getSupportFragmentManager();
			String tag = "ads_dialog";
			if(fm.findFragmentByTag(tag) != null)
				return;

			fm.setFragmentResultListener(tag,  this, (k, b) -> onAdsResult(tag, k, b));

			MessageDialogFragment dlg = MessageDialogFragment.newInstance(
					resources.getString(R.string.remove_ads),
					resources.getString(R.string.msg_rewardedads)
			);
			dlg.show(fm, tag);
		}
	}

	/**
	 * The entered number is scaled by NumberUtils.toMillis and always added, so a decrease needs
	 * the dialog to return a negative value. Unlike changeCount, this path plays no sound or
	 * vibration and does not check targets or reset values.
	 */
	private void onNumberInputResult(String requestKey, String key, Bundle bundle){
		if(!key.equals(requestKey))
			return;

		// 카운터값 계산
		String inputValue = bundle.getString("value");
		double dValue = NumberUtils.parseDouble(inputValue);

		selectedCounter.lastDate = new DateValue();
		selectedCounter.countValue = selectedCounter.countValue + NumberUtils.toMillis(dValue);

		// 카운터값 업데이트
		selectedCountView.setText(NumberUtils.formatValue(selectedCounter.numberFormat, selectedCounter.countValue));

		// 카운터값 업데이트
		refreshCounts();
	}

	/**
	 * A form error is only logged. Ads start only when consent allows requesting them. The banner
	 * is shown only if ads are due and the screen was in portrait when loadBanner ran.
	 */
	private void onConsentInfoUpdated(boolean finalAdsDue, Configuration finalConfig, FormError formError) {
		if(formError != null) {
			Log.w("MainActivity", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
		}

		// Attempt to initialize the Mobile Ads SDK.
		if (consentInformation.canRequestAds()) {
			// initAds makes MobileAds initialize at most once per process.
			MyApp.initAds();
			if(finalAdsDue && finalConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				MyApp.showAdView(MainActivity.this);
		}
	}

	private static void logConsentError(FormError formError){
		Log.w("ActivityMain", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
	}

	/**
	 * finalAdsDue and finalConfig are captured when loadBanner runs, not when the consent form
	 * finishes.
	 */
	private void requestConsentInfo(boolean finalAdsDue, Configuration finalConfig) {
		ConsentHelper.loadConsentForm(MainActivity.this, formError -> onConsentInfoUpdated(finalAdsDue, finalConfig, formError));
	}

	/**
	 * Writes a CSV of the current counters into files/share and then offers it through a share
	 * chooser. Older .csv files in that directory are deleted first, so only the newest export
	 * remains there.
	 */
	private void exportCsv() {
		File dir = new File(getFilesDir(), "share");
		if (!dir.exists()) {
			dir.mkdir();
		}

		// 공유 디렉토리 안의 CSV 파일 삭제
		File[] files = dir.listFiles();
		for (File f : files) {
			if (f.isFile() && f.getPath().endsWith(".csv")) {
				f.delete();
			}
		}

		// CSV 파일 이름 : 그룹 이름 + 현재 날짜
		DateValue date = new DateValue();
		// The date part is year-month-day with zero padding, using Locale.US so the digits are
		// always ASCII.
		String fileTime = String.format(Locale.US, "%04d", date.getYear());
		fileTime += "-" + String.format(Locale.US, "%02d", date.getMonth());
		fileTime += "-" + String.format(Locale.US, "%02d", date.getDayOfMonth());

		String fileName = group.name + "-" + fileTime + ".csv";

		//portect file name
		fileName = fileName.replace("/", "_");

		File histFile = new File(dir, fileName);
		try {
			try (FileOutputStream fos = new FileOutputStream(histFile)) {
				// 첫째 행에 카운터 목록 쓰기
				StringBuilder firstTitle = new StringBuilder("DateTime");
				for (int i = 0; i < counters.size(); i++) {
					firstTitle.append(",");
					// Labels are quoted, and inner quotes are doubled as CSV requires. For
					// example, Say "hi" becomes "Say ""hi""".
					firstTitle.append("\"").append(counters.get(i).label.replace("\"", "\"\"")).append("\"");
				}

				firstTitle.append("\r\n");
				// The data row's timestamp comes from the same DateValue as the file name.
				firstTitle.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(date.millis)));
				for (int i = 0; i < counters.size(); i++) {
					firstTitle.append(",");
					firstTitle.append(NumberUtils.formatValue(counters.get(i).numberFormat, counters.get(i).countValue));
				}

				// getBytes uses the platform default charset.
				fos.write(firstTitle.toString().getBytes());
			}

			Intent EmailIntent = new Intent(Intent.ACTION_SEND);
			EmailIntent.setType("application/octet-stream");
			EmailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// The authority must match a FileProvider declared for the app, and the file must lie
			// in a path that provider exposes.
			Uri uri = FileProvider.getUriForFile(
					MainActivity.this,
					"xyz.draderex.multicounter.fileprovider",
					new File(new File(getFilesDir(), "share"), fileName));

			EmailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			Intent chooser = Intent.createChooser(EmailIntent, getResources().getString(R.string.export));
			// Read access is granted to every app that can handle the chooser, since the user's
			// choice is not known beforehand.
			List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			// 공유 대화창 표시
			exportLauncher.launch(chooser);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides the banner's visibility right away from the ads-due flag and the orientation. Ads
	 * start only later, in the consent callbacks.
	 */
	private void loadBanner(){
		boolean finalAdsDue = MyApp.isAdsDue();
		final Configuration finalConfig = resources.getConfiguration();
		AdView adView = findViewById(R.id.adView);
		adView.setVisibility(finalAdsDue && finalConfig.orientation == Configuration.ORIENTATION_PORTRAIT
				? View.VISIBLE
				: View.GONE
		);

		ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

		consentInformation = ConsentHelper.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(this, params,
				() -> requestConsentInfo(finalAdsDue, finalConfig),
				MainActivity::logConsentError);
	}

	/**
	 * Reads the user settings into MyApp statics. onResume calls it each time, because the
	 * settings screen can change them.
	 */
	private void loadSettings(){
		try(SQLiteOpenHelper hdb = new CounterDatabase(getApplicationContext())) {
			try(SQLiteDatabase db = hdb.getWritableDatabase()) {
				// A one-element array serves as the output parameter for loadSetting.
				String sTempVal[] = new String[1];
				sTempVal[0] = "";

				// 다크 모드(1-라이트, 2-다크, 3-자동)
				MyApp.darkMode = CounterDatabase.loadIntSetting(db, "darkmode");
				// Only 1 (light) and 2 (dark) are kept as stored. Any other value follows the system
				// night mode, and an undefined system mode counts as light.
				if (MyApp.darkMode != 1 && MyApp.darkMode != 2) {
					// 자동 시 현재 안드로이드 야간 모드 설정을 따름
					switch (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
						case Configuration.UI_MODE_NIGHT_YES:
							MyApp.darkMode = 2;
							break;
						case Configuration.UI_MODE_NIGHT_NO:
						default:
							MyApp.darkMode = 1;
							break;
					}
				}

				// 효과음 사용 여부
				MyApp.soundEnabled = CounterDatabase.loadIntSetting(db, "sound") == 1;

				MyApp.vibrationEnabled = CounterDatabase.loadIntSetting(db, "vibrate") == 1;
				MyApp.keepScreenOn = CounterDatabase.loadIntSetting(db, "keep_screen") == 1;

				CounterDatabase.loadSetting(db, "long_click", sTempVal);
				// An empty long_click setting defaults to 1. Mode 2 makes a long press
				// open number input. 1 attaches the touch feedback instead.
				if (sTempVal[0].length() == 0)
					MyApp.longTapMode = 1;
				else
					MyApp.longTapMode = NumberUtils.atoi(sTempVal[0]);

				// The counter size feeds the row height in bindCounter.
				MyApp.counterSize = CounterDatabase.loadIntSetting(db, "counter_size");
			}
		}
	}

	/**
	 * The load reports back later. On success, the loading toast is cancelled and the ad is shown.
	 * When a reward is earned, the current time is stored as AdsDate in the default shared
	 * preferences and the views are rebuilt.
	 */
	private void showRewardedAd() {
		MyApp.initAds();

		RewardedAd.load(MainActivity.this, "ca-app-pub-0000000000000000/0000000000",
				new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						super.onAdFailedToLoad(loadAdError);
						Toast.makeText(MainActivity.this, getResources().getString(R.string.ads_failed_to_load), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onAdLoaded(RewardedAd rewardedAd) {
						if(loadingToast != null) loadingToast.cancel();
						rewardedAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
							@Override
							public void onUserEarnedReward(RewardItem rewardItem) {
								// Handle the reward.
								DateValue now = new DateValue();
								SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
								editor.putLong("AdsDate", now.millis); // value to store
								editor.apply();
								setupViews();
							}
						});
					}
				});

		// The toast is assigned here, after the load call, so onAdLoaded can cancel it once the
		// load finishes.
		loadingToast = Toast.makeText(MainActivity.this, getResources().getString(R.string.ads_loading), Toast.LENGTH_LONG);
		loadingToast.show();
	}

	/**
	 * Compiles each formula counter into a postfix tokenStack. This must run before refreshCounts
	 * or changeCount evaluate formulas whenever counters are added, removed or edited.
	 */
	private void updateCounterValues() {
		for (int i = 0; i < counters.size(); i++) {
			CalcState counter = counters.get(i);
			if (counter.mode == 1) {
				// 계산식에서 후위 표기식 계산
				counter.tokenStack = counter.toPostfix();
			}
		}
	}

	/**
	 * Re-evaluates every formula counter against the whole list, and writes the result straight
	 * into the visible row's text. Rows off screen get their text on their next bind.
	 */
	private void refreshCounts() {
		// 현재 보여지는 아이템 값만 업데이트
		final int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		// This is the exclusive end of the visible range. For example, a first visible position of
		// 3 with 4 children covers rows 3 to 6.
		final int visibleItemCount =  firstVisibleItem + recyclerView.getChildCount();

		for (int i = 0; i < counters.size(); i++) {
			final CalcState counter = counters.get(i);
			if (counter.mode == 1) {
				// 계산식에서 후위 표기식 계산
				final Long countValue = NumberUtils.evaluateExpression(counter.tokenStack, counters);
				// A formula that cannot be evaluated gives null, which becomes 0.
				counter.countValue = countValue != null ? countValue : 0;

				if (firstVisibleItem <= i && visibleItemCount > i) {
					// 화면에 보이는 아이템만 업데이트
					int viewIndex = i - firstVisibleItem;
					View itemView = recyclerView.getChildAt(viewIndex);
					TextView txtCount = itemView.findViewById(R.id.txtCountValue);
					txtCount.setText(NumberUtils.formatValue(counter.numberFormat, counter.countValue));
				}
			}
		}

		// The full notify also rebinds rows, so skipping it while touch feedback runs keeps that
		// feedback's views intact.
		if(!touchFeedback.state.running) {
			// 터치이펙트 사용하는 버전에서는 터치이펙트 진행중일 경우 refreshing 안일어나도록 처리
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each counter's sortOrder is set to its list index before the update. This is how drag
	 * reordering and removals are stored.
	 */
	private void saveCounters() {
		// 카운터값 저장
		try(SQLiteOpenHelper hdb = new CounterDatabase(this)) {
			// DB 업데이트
			try(SQLiteDatabase db = hdb.getWritableDatabase()) {
				for (int i = 0; i < counters.size(); i++) {
					// 정렬 순서 번호 설정
					counters.get(i).sortOrder = i;
					CounterDatabase.updateCounter(db, counters.get(i));
				}
			}
		}
	}

	/**
	 * 그룹 선택시, counters 변경/레이아웃 리셋
	 */
	private void setupViews(){
		// setContentView inflates the layout again, so every view field is re-fetched below. Then
		// a new adapter, touch helper and sound pool are built, the formulas are recomputed, and
		// the settings snapshot is taken.
		setContentView(R.layout.activity_main);

		groupTitleView = findViewById(R.id.txtGroup);
		groupTitleView.setText(group.name);

		layoutImageView = (ImageView) findViewById(R.id.imgLayout);
		layoutImageView.setColorFilter(ContextCompat.getColor(this, R.color.imgLayout), PorterDuff.Mode.SRC_ATOP);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);

		RecyclerView.ItemDecoration itemDecoration = new MainActivity.DividerItemDecoration(this);
		recyclerView.addItemDecoration(itemDecoration);

		// 레이아웃 방식: 0-굵게, 1-가늘게
		int dragDirs = 1;
		if(group.layout == 0) {
			layoutImageView.setImageResource(R.drawable.view_headline);
			layoutImageView.setColorFilter(ContextCompat.getColor(this, R.color.imgLayout), PorterDuff.Mode.SRC_ATOP);
			dragDirs = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

			// 세로 한줄 레이아웃 매니저
			layoutManager = new LinearLayoutManager(this);
		}else{
			layoutImageView.setImageResource(R.drawable.view_headline2);
			layoutImageView.setColorFilter(ContextCompat.getColor(this, R.color.imgLayout), PorterDuff.Mode.SRC_ATOP);
			dragDirs = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

			// 세로 두줄 그리드 레이아웃 매니저
			layoutManager = new GridLayoutManager(this,2);
		}

		recyclerView.setLayoutManager(layoutManager);

		adapter = new MainActivity.CounterAdapter(this,counters);
		recyclerView.setAdapter(adapter);

		// 드래그 순서 변경
		touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(dragDirs,0){
			@Override
			public boolean isLongPressDragEnabled() {
			        return false;
			}

			@Override
			public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				// Dragging is only allowed after a long click has set isDragging; otherwise 0
				// blocks it. The single-column list drags up and down; the two-column grid also
				// left and right.
				if(!isDragging){
					return 0;
				}

				if(group.layout == 0) {
					return ItemTouchHelper.UP | ItemTouchHelper.DOWN;
				} else {
					return ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
				}
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				// Moves the item in the backing list, then tells the adapter. For example,
				// dragging A from 0 to 2 in A,B,C gives B,C,A. The new order is stored on the next
				// saveCounters.
				int dragPos = viewHolder.getAdapterPosition();
				int targetPos = target.getAdapterPosition();
				CalcState dragItem = counters.get(dragPos);
				counters.remove(dragPos);
				counters.add(targetPos, dragItem);
				adapter.notifyItemMoved(dragPos, targetPos);
				return true;
			}

			// No swipe directions are set, so no swipe happens.
			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

			}

			@Override
			public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				// The drag has ended, so isDragging is cleared and the next long click has to
				// start a new drag.
				super.clearView(recyclerView, viewHolder);
				isDragging = false;
			}
		});

		touchHelper.attachToRecyclerView(recyclerView);

		// 탭버튼 사운드 초기화
		final AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build();

		// The old pool is released before it is replaced, because setupViews runs many times in
		// one activity's life.
		if(soundPool != null)
			soundPool.release();
		// With one stream, only one sound plays at a time.
		soundPool = new SoundPool.Builder()
				.setAudioAttributes(audioAttributes)
				.setMaxStreams(1)
				.build();

		tapSoundId = soundPool.load(this, R.raw.tap, 1);
		notifySoundId = soundPool.load(this, R.raw.notify, 1);

		// 카운터값 업데이트
		updateCounterValues();
		refreshCounts();

		// The snapshot is taken before the night mode is applied, because setDefaultNightMode can
		// recreate the activity when the mode changes.
		previousDarkMode = MyApp.darkMode;
		previousLongClickMode = MyApp.longTapMode;
		previousCounterSize = MyApp.counterSize;

		// 라이트/다크 모드
		if (MyApp.darkMode == 2) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		} else {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}
	}

	/**
	 * This does nothing when no other group remains. The index wraps at both ends. With 3 groups,
	 * +1 from index 2 goes to 0, and -1 from 0 goes to 2.
	 */
	private void switchGroup(int step){
		if(groups.isEmpty() || groups.size() == 1 && groups.get(0).id == group.id){
			return;
		}

		// 현재 그룹 저장
		saveCounters();

		// 그룹id에 따라 해당 그룹으로 바꿈
		try(SQLiteOpenHelper hdb = new CounterDatabase(this)) {
			try (SQLiteDatabase db = hdb.getWritableDatabase()) {
				// Renames and layout switches are saved to the database, so the list is reloaded.
				CounterDatabase.loadGroups(db, groups);
				// 현재 그룹을 찾지 못하면 첫 그룹으로 바꿈
				int index = 0;
				for (int i = 0; i < groups.size(); i++) {
					if (groups.get(i).id == group.id) {
						index = i + step;

						if (index < groups.size()) {
							if (index < 0)
								index = groups.size() - 1;
						} else {
							index = 0;
						}
						break;
					}
				}

				// index stays 0 if the current group was not found, so the first group is loaded.
				group = groups.get(index).copy();
				CounterDatabase.loadCounters(db, group.id, counters);
			}
		}

		// 새 layout 적용
		setupViews();

		// 현재 그룹id 저장
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
		// Stores the new group's id, so a restart reopens it.
		editor.putLong("groupid", group.id);
		editor.apply();

		// 광고 리로드
		loadBanner();
	}

	/**
	 * The dialog opens with "0", the decimal places of the selected counter's format, and the
	 * minus flag. Its result arrives in onNumberInputResult.
	 */
	public void showNumberInput(boolean bMinus){
		final FragmentManager fm = getSupportFragmentManager();
		String tag = "inputnumber_dialog";
		if(fm.findFragmentByTag(tag) != null)
			return;

		fm.setFragmentResultListener(tag,  this, (k, b) -> onNumberInputResult(tag, k, b));

		NumberInputDialogFragment dlg = NumberInputDialogFragment.newInstance(
				"0",
				NumberUtils.getDecimalPlaces(selectedCounter.numberFormat),
				bMinus
		);
		dlg.show(fm, tag);
	}

	/**
	 * @param delta 변경할 값
	 */
	private void changeCount(long delta) {
		// 수식 카운터의 변경 전 값
		long[] prevValues = new long[counters.size()];
		// Snapshots each formula's value before the change, so a formula notifies only when the
		// change moves it onto its target. For example, with a target of 10, going from 9 to 10
		// notifies, but staying at 10 does not.
		for (int j = 0; j < counters.size(); j++) {
			prevValues[j] = 0;
			CalcState counter = counters.get(j);

			if (counter.mode == 1) {
				final Long countValue =  NumberUtils.evaluateExpression(counter.tokenStack, counters);
				if(countValue != null)
					prevValues[j] = countValue;
			}
		}

		// 변경 시각 기록
		selectedCounter.lastDate = new DateValue();

		// 카운터값 계산
		selectedCounter.countValue += (delta);

		// 카운터값 업데이트
		selectedCountView.setText(NumberUtils.formatValue(selectedCounter.numberFormat, selectedCounter.countValue));

		// 카운터값 업데이트
		refreshCounts();

		// 목표 도달 여부 확인
		boolean isSoundTarget = false;
		boolean isVibrationTarget = false;
		// The selected counter notifies when its new value equals its target, with sound and
		// vibration as its own flags allow.
		if (selectedCounter.targetEnabled && selectedCounter.countValue == selectedCounter.targetValue) {
			isSoundTarget = selectedCounter.notifySoundEnabled;
			isVibrationTarget = selectedCounter.notifyVibrationEnabled;
		}

		// 모든 수식에서 도달 여부 확인 (처음 도달한 수식까지만)
		for (int j = 0; j < counters.size(); j++) {
			CalcState counterItem = counters.get(j);

			if (counterItem.mode == 1 && counterItem.targetEnabled) {
				final Long countValue = NumberUtils.evaluateExpression(counterItem.tokenStack, counters);
				// Only the first formula that reaches its target adds its flags, because the loop
				// breaks there.
				if(countValue != null && prevValues[j] != countValue && counterItem.targetValue == countValue) {
					if(counterItem.notifySoundEnabled) {
						isSoundTarget = true;
					}

					if(counterItem.notifyVibrationEnabled){
						isVibrationTarget = true;
					}
					break;
				}
			}
		}

		// 알림음/진동 출력
		if(MyApp.soundEnabled && soundPool != null){
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// The volume is the music stream's current level as a fraction of its maximum. For
			// example, 6 of 15 gives 0.4.
			float volume = ((float)am.getStreamVolume(AudioManager.STREAM_MUSIC)) / maxVolume;

			if(isSoundTarget) {
				soundPool.play(notifySoundId, volume, volume, 0, 0, 1);
			} else {
				// 터치이펙트 진행중일 경우 사운드 울리지 않도록 처리
				if(!touchFeedback.state.running)
					soundPool.play(tapSoundId, volume, volume, 0, 0, 1);
			}
		}

		if(MyApp.vibrationEnabled){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				if(isVibrationTarget) {
					// Three 80 ms pulses at the default amplitude (-1), separated by 80 ms pauses.
					long[] pattern = { 80, 80, 80, 80, 80};
					int[] amplitudes = { -1, 0, -1, 0, -1};
					VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, amplitudes, -1);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
						vibrator.vibrate(vibrationEffect);
					} else {
						VibrationAttributes attributes = new VibrationAttributes.Builder()
								.setUsage(VibrationAttributes.USAGE_ACCESSIBILITY).build();

						vibrator.vibrate(vibrationEffect, attributes);
					}
				} else {
					// A plain tap gets a 50 ms pulse, unless touch feedback is running.
					if(!touchFeedback.state.running) {
						VibrationEffect vibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
							vibrator.vibrate(vibrationEffect);
						} else {
							VibrationAttributes attributes = new VibrationAttributes.Builder()
									.setUsage(VibrationAttributes.USAGE_ACCESSIBILITY).build();

							vibrator.vibrate(vibrationEffect, attributes);
						}
					}
				}
			}
			else {
				if(isVibrationTarget) {
					// The legacy pattern starts with a 0 ms delay, then alternates 80 ms on and
					// off, which also gives three pulses.
					long[] pattern = { 0, 80, 80, 80, 80, 80};
					vibrator.vibrate(pattern , -1);
				}else {
					// The plain 50 ms tap vibration is skipped while touch feedback runs.
					if(!touchFeedback.state.running)
						vibrator.vibrate(50);
				}
			}
		}

		// 목표값이면 ResetValue일 경우 아이템값 리셋
		if (selectedCounter.targetEnabled && selectedCounter.countValue == selectedCounter.targetValue) {
			// The reset to initialValue happens after sound and vibration. The notification is decided
			// on the value that hit the target, not on the reset value.
			if(selectedCounter.resetValueEnabled) {
				selectedCounter.countValue = selectedCounter.initialValue;
				// 카운터값 업데이트
				selectedCountView.setText(NumberUtils.formatValue(selectedCounter.numberFormat, selectedCounter.countValue));
				refreshCounts();
			}
		}
	}

	/**
	 * Opens CounterSettingsActivity with a new counter. The result arrives in onCounterAddResult.
	 */
	public void onClickAdd(View v){
		// A group id of -1 is treated as no group, so counters cannot be added.
		if(group.id == -1){
			Toast.makeText(this, resources.getString(R.string.msg_no_group), Toast.LENGTH_LONG).show();
			return;
		}

		// 카운터 설정창 시작
		Intent intent = new Intent(MainActivity.this, CounterSettingsActivity.class);

		// The new counter is sent to CounterSettingsActivity under the same "CounterItem" key that
		// onCounterAddResult reads back.
		CalcState newItem = new CalcState();
		// A new counter is placed after the existing ones and tied to the current group.
		newItem.sortOrder = counters.size();
		newItem.groupId = group.id;
		intent.putExtra("CounterItem", newItem);

		counterSettingsLauncher.launch(intent);
	}

	/**
	 * The group screen's result arrives in onGroupResult.
	 */
	public void onClickGroup(View v){
		// 그룹 설정 창 시작
		Intent intent = new Intent(MainActivity.this, GroupSettingActivity.class);
		groupSettingsLauncher.launch(intent);
	}

	/**
	 * Moves to the next group, wrapping from the last to the first.
	 */
	public void onClickGroupNext(View v) { switchGroup(1); }
	/**
	 * Moves to the previous group, wrapping from the first to the last.
	 */
	public void onClickGroupPrev(View v){
		switchGroup(-1);
	}

	/**
	 * Opens a text dialog for the group name, limited to 50 characters and prefilled with the
	 * current name. The result arrives in onGroupNameResult.
	 */
	public void onClickGroupTitle(View v) {
		if(group.id == -1) {
			return;
		}

		try {
			FragmentManager fm = getSupportFragmentManager();
			String tag = "group_input_dialog";
			if(fm.findFragmentByTag(tag) != null)
				return;

			fm.setFragmentResultListener(tag,  this, (k, b) -> onGroupNameResult(tag, k, b));

			// 그룹 이름 입력(메시지, 최대길이, 초기값)
			TextInputDialogFragment dlg = TextInputDialogFragment.newInstance(
					resources.getString(R.string.group_name),
					50,
					group.name
			);
			dlg.show(fm, tag);
		} catch (Exception e){
		}
	}

	/**
	 * group.layout is the layout choice: 0 gives a single column, and anything else gives a
	 * two-column grid. It is saved with the group.
	 */
	public void onClickLayout(View v){
		// 레이아웃 옵션 변경
		if(group.layout == 0){
			layoutImageView.setImageResource(R.drawable.view_headline2);
			layoutImageView.setColorFilter(ContextCompat.getColor(this, R.color.imgLayout), PorterDuff.Mode.SRC_ATOP);
			group.layout = 1;
		}else {
			layoutImageView.setImageResource(R.drawable.view_headline);
			layoutImageView.setColorFilter(ContextCompat.getColor(this, R.color.imgLayout), PorterDuff.Mode.SRC_ATOP);
			group.layout = 0;
		}

		// Only the layout manager changes. The adapter is kept, and getDragDirs reads group.layout
		// on each drag, so the drag directions follow the new layout.
		if(group.layout == 0) {
			// 세로 한줄 레이아웃
			layoutManager = new LinearLayoutManager(this);
		}else{
			// 세로 두줄 그리드 레이아웃
			layoutManager = new GridLayoutManager(this,2);
		}

		recyclerView.setLayoutManager(layoutManager);

		try(SQLiteOpenHelper hdb = new CounterDatabase(this) ) {
			try(SQLiteDatabase db = hdb.getWritableDatabase()) {
				// The layout choice is stored with the group, so setupViews restores it later.
				CounterDatabase.updateGroup(db, group);
				groupTitleView.setText(group.name);
			}
		}
	}

	/**
	 * Builds the menu list. The result arrives in onMenuResult, which matches the chosen text
	 * against these same strings.
	 */
	public void onClickMenu(View v) {
		try {
			final FragmentManager fm = getSupportFragmentManager();
			String tag = "menu_dialog";
			if(fm.findFragmentByTag(tag) != null)
				return;

			fm.setFragmentResultListener(tag,  this, (k, b) -> onMenuResult(tag, k, b));

			// 메뉴 대화창
			ArrayList<String> menuList = new ArrayList<>();

			String flag_adsRemain = resources.getString(R.string.ads_remaining);
			DateValue adsdate = MyApp.getAdsDate();
			DateValue today = new DateValue();
			String remainingTime = "";

			// When AdsDate lies in the future, the remaining time is shown as hours and minutes.
			// For example, 5400 s gives 90 min, shown as 1:30. Less than a minute rounds up to
			// 0:01.
			if (adsdate.millis > today.millis) {
				long diffSec = (adsdate.millis - today.millis) / 1000;
				long diffMin = diffSec / 60;
				if (diffMin == 0) diffMin = 1;
				long hour = diffMin / 60;
				long min = diffMin % 60;

				remainingTime = "\r\n(" + flag_adsRemain + " " + hour + ":" + String.format("%02d", min) + ")";
			}

			menuList.add(resources.getString(R.string.remove_ads) + remainingTime);

			menuList.add(resources.getString(R.string.settings));
			menuList.add(resources.getString(R.string.backup_restore));
			menuList.add(resources.getString(R.string.export_csv));
			menuList.add(resources.getString(R.string.copy_to_clipboard));
			menuList.add(resources.getString(R.string.reset_all));
			menuList.add(resources.getString(R.string.about));

			// 메뉴 대화창 표시
			ListDialogFragment dlg = ListDialogFragment.newInstance(resources.getString(R.string.menu), menuList);
			dlg.show(fm, tag);
		} catch (Exception e){

		}
	}

	/**
	 * Sets up the vibrator, picks the group and loads its counters, then builds the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 리소스 불러오기
		resources = getResources();

		// 진동 초기화
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			VibratorManager vibratorManager = (VibratorManager)getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
			vibrator = vibratorManager.getDefaultVibrator();
		} else {
			vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		}

		// 그룹, 카운터 목록 가져오기
		try(SQLiteOpenHelper hdb = new CounterDatabase(this)) {
			try(SQLiteDatabase db = hdb.getWritableDatabase()) {
				if(group == null) {
					CounterDatabase.loadGroups(db, groups);
					if(groups.size() > 0 ) {
						// 현재 그룹id 읽어옴
						SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
						// Without a stored id, 0 is used. If no group has the id, the first group
						// is taken.
						final long groupId = pref.getLong("groupid", 0);

						for (int i = 0; i < groups.size(); i++) {
							if(groups.get(i).id == groupId){
								group = groups.get(i);
								break;
							}
						}

						if (group == null) {
							group = groups.get(0);
						}
					} else {
						group = new HistoryEntry();
					}
				} else {
					CounterDatabase.loadGroup(db, group.id, group);
				}

				CounterDatabase.loadCounters(db, group.id, counters);
			}
		}

		// 새 layout 적용
		isResumed = true;
		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Frees the last pool that setupViews created.
		if(soundPool != null)
			soundPool.release();
	}

	/**
	 * Saves on every pause, so the counts survive if the process ends. Touch feedback is marked as
	 * stopped, so sounds and refreshes are not suppressed after returning.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		saveCounters();
		touchFeedback.state.running = false;
		isResumed = false;
	}

	/**
	 * Reloads the settings and rebuilds the views only if the long-tap mode, the counter size or
	 * the dark mode changed. The sound, vibration and keep-screen flags are read where they are
	 * used, so they need no rebuild.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 사운드 볼륨 제어 키 초기화
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 설정 불러오기
		loadSettings();
		isResumed = true;

		// These three settings are built into the views themselves, through the button listeners,
		// the row height and the night mode.
		if(previousLongClickMode != MyApp.longTapMode ||
			previousCounterSize != MyApp.counterSize ||
			previousDarkMode != MyApp.darkMode) {
			setupViews();
		}

		// 화면 잠금 방지 설정
		if(MyApp.keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 광고 배너 설정
		loadBanner();
	}

	/**
	 * Clearing outState after super drops all saved view and fragment state, so a recreated
	 * activity rebuilds everything from the database in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.clear();
	}
}
