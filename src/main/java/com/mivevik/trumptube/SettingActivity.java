/*
 * Runs the settings screen. onCreate reads stored preferences from AppUtils and AdEnabledChecker
 * into the switches, the checkbox and the text views, and onClick writes each change back when the
 * user taps a control. Most taps first send a tracking event to the Google Analytics tracker,
 * EventTracker, or both. The download directory is chosen in FilePickerActivity, started with
 * request code 1. onActivityResult turns the returned Uri into a path through setDownloadPath,
 * which stores it, refreshes the label and adds it to MyApplication.settings. Picking a language
 * in the dialog changes the resource locale and then starts MainActivity.
 */
package com.mivevik.trumptube;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.EventTracker;
import com.evralio.wakeup.splash.AdEnabledChecker;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.base.BaseActivity;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.AppUtils;
import com.mivevik.trumptube.utils.Analytics;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener
{
	private SwitchCompat wifiSwitch;
	private SwitchCompat notifySwitch;
	private SwitchCompat smartLockSwitch;
	private CheckBox changeNameCheckBox;
	private TextView downPathView;
	private TextView languageView;
	/**
	 * Passed as the picker's MODE extra; the picker library gives the value its meaning.
	 */
	private final int pathMode = 1;
	/**
	 * Holds the current download directory: the picker starts in it, the path-change tracking
	 * action includes it, and setDownloadPath replaces it.
	 */
	private String downloadPath = "";
	private static final String TAG = AppLog.tagFor(SettingActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setToolbarTitle(toolbar, getString(R.string.nav_settings));

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		changeNameCheckBox = (CheckBox) findViewById(R.id.cb_changename);
		downPathView = (TextView) findViewById(R.id.tv_downpath);
		languageView = (TextView) findViewById(R.id.tv_language);
		wifiSwitch = (SwitchCompat) findViewById(R.id.scWifi);
		notifySwitch = (SwitchCompat) findViewById(R.id.scShowNotify);
		smartLockSwitch = (SwitchCompat) findViewById(R.id.scSmartLock);

		wifiSwitch.setOnClickListener(this);
		notifySwitch.setOnClickListener(this);
		smartLockSwitch.setOnClickListener(this);

		// The controls use OnClickListener rather than a checked-change listener, so setting their
		// initial state here does not save anything or send any tracking event.
		wifiSwitch.setChecked(AppUtils.isOnlyWifiDownload(this));
		notifySwitch.setChecked(AppUtils.isDownloadNotifyEnabled(this));
		smartLockSwitch.setChecked(AdEnabledChecker.isScreenLockEnabled(getApplicationContext()));
		downloadPath = AppUtils.getDownloadDir(this);
		// The R.string.current format receives the path as its argument.
		downPathView.setText(getString(R.string.current, downloadPath));

		downPathView.setOnClickListener(this);
		changeNameCheckBox.setOnClickListener(this);
		changeNameCheckBox.setChecked(AppUtils.isLanguageChanged(this));

		languageView.setOnClickListener(this);
		languageView.setText(AppUtils.getLanguage(this));

		findViewById(R.id.tv_about).setOnClickListener(this);
		findViewById(R.id.tv_language).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// A switch or checkbox has already toggled when its click arrives, so each case's
		// isChecked() reads the new state the user chose.
		switch(v.getId())
		{
			case R.id.scWifi:
				MyApplication.getTracker().send(new HitBuilders.EventBuilder()
						.setCategory("SheZhi")
						.setAction("Wifi")
						.build());

				HashMap<String,String> wifiParams = new HashMap<String, String>();
				wifiParams.put("Wifi","Wifi");
				EventTracker.logEvent(this,"SheZhi",wifiParams);

				AppUtils.setOnlyWifiDownload(this, wifiSwitch.isChecked());
				// Broadcasts an intent with this action string so any receiver registered for it
				// can react to the new Wi-Fi-only setting; the action must match the receiver's
				// filter exactly.
				sendBroadcast(new Intent("SETTING_WIFT_CHANGED"));
				break;

			case R.id.cb_changename:
				MyApplication.getTracker().send(new HitBuilders.EventBuilder()
						.setCategory("SheZhi")
						.setAction("change videoName when download")
						.build());
				// The checkbox state is stored through setLanguageChanged, the same call whose
				// getter filled the checkbox in onCreate.
				AppUtils.setLanguageChanged(this, changeNameCheckBox.isChecked());
				break;

			case R.id.scShowNotify:
				MyApplication.getTracker().send(new HitBuilders.EventBuilder()
						.setCategory("SheZhi")
						.setAction("TongZhi")
						.build());
				HashMap<String,String> notifyParams = new HashMap<String, String>();
				notifyParams.put("TongZhi","TongZhi");
				EventTracker.logEvent(this,"SheZhi",notifyParams);

				AppUtils.setDownloadNotifyEnabled(this, notifySwitch.isChecked());
				break;

			case R.id.scSmartLock:
				toggleScreenLock();
				break;
			case R.id.tv_downpath:
				MyApplication.getTracker().send(new HitBuilders.EventBuilder()
						.setCategory("SheZhi")
						.setAction("change download path:"+downloadPath)
						.build());
				// Configures the picker for a single selection with directory creation allowed, in
				// the mode given by pathMode.
				Intent i = new Intent(this, FilePickerActivity.class);

				i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
				i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
				i.putExtra("nononsense.intent.MODE", pathMode);

				// Start the picker in the current download directory
				i.putExtra("nononsense.intent.START_PATH", downloadPath);

				// Request code 1 is the only code onActivityResult accepts.
				startActivityForResult(i, 1);
				break;
			case R.id.tv_language:
				showLanguageDialog();
				break;
			case R.id.tv_about:
				MyApplication.getTracker().send(new HitBuilders.EventBuilder()
						.setCategory("SheZhi")
						.setAction("GuanYu")
						.build());
				HashMap<String,String> aboutParams = new HashMap<String, String>();
				aboutParams.put("GuanYu","GuanYu");
				EventTracker.logEvent(this,"SheZhi",aboutParams);

				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Reads the switch after the click has toggled it. When it is on, this logs the "Kai" label
	 * and enables the lock; when it is off, it logs "Guan" and disables it. Analytics.sendEvent
	 * runs in both cases.
	 */
	private void toggleScreenLock() {
		Analytics.sendEvent("Screen", "click", "SheZhi");
		if (smartLockSwitch.isChecked()) {
			MyApplication.getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("SheZhi")
					.setAction("SuoPing")
					.setLabel("Kai")
					.build());
			HashMap<String,String> hashMap = new HashMap<String, String>();
			hashMap.put("SuoPing","Kai");
			EventTracker.logEvent(this,"SheZhi",hashMap);

			Log.e("SettingActivity", "before enableScreenLock");
			AdEnabledChecker.enableScreenLock(getApplicationContext());
		} else {
			MyApplication.getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("SheZhi")
					.setAction("SuoPing")
					.setLabel("Guan")
					.build());
			HashMap<String,String> hashMap = new HashMap<String, String>();
			hashMap.put("SuoPing","Guan");
			EventTracker.logEvent(this,"SheZhi",hashMap);
			AdEnabledChecker.disableScreenLock(getApplicationContext());
		}
	}

	/**
	 * Shows a list dialog in which item i maps to languageCodes[i]. For example, tapping the third
	 * item (i = 2) logs "pt" and calls changeLanguage("pt"). The R.array.languages resource must
	 * therefore list languages in the same order as this code array.
	 */
	private void showLanguageDialog() {
		final String[] languageNames = getResources().getStringArray(R.array.languages);
		final String[] languageCodes = new String[] { "en", "es", "pt", "ru", "tr", "zh", "de", "vi","hi" };

		new AlertDialog.Builder(this)
				.setTitle(R.string.language_choice)
				.setItems(languageNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						MyApplication.getTracker().send(new HitBuilders.EventBuilder()
								.setCategory("SheZhi")
								.setAction("YuYan")
								.setLabel(""+languageCodes[i])
								.build());
						HashMap<String,String> hashMap = new HashMap<String, String>();
						hashMap.put("YuYan",""+languageCodes[i]);
						EventTracker.logEvent(SettingActivity.this,"SheZhi",hashMap);

						if(i<=languageNames.length){
							changeLanguage(languageCodes[i]);
						}else {
							changeLanguage("en");
						}
					}
				})
				.show();
	}

	/**
	 * The label shows the raw code. For a non-empty code the method builds a Locale from it,
	 * except that "zh" becomes Locale.TRADITIONAL_CHINESE. It saves the code, updates the shared
	 * Resources configuration in place and shows a toast. MainActivity is started for any code,
	 * empty or not.
	 */
	private void changeLanguage(String language) {
		languageView.setText(language);
		if (!language.isEmpty()) {
			Locale locale = new Locale(language);
			if(language.equals("zh")){
				locale = Locale.TRADITIONAL_CHINESE;
			}
			AppUtils.setLanguage(this, language);
			Resources resources = getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			Configuration config = resources.getConfiguration();
			config.locale = locale;
			resources.updateConfiguration(config, dm);
			// The message is looked up after updateConfiguration, so it appears in the newly
			// chosen language.
			Toast.makeText(this, getResources().getString(R.string.change_success), Toast.LENGTH_LONG).show();
		}
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home item is the up arrow enabled in onCreate, and it acts like the back button. The
		// superclass result is returned in every case.
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the picker's request code with a successful result. Canceled or other
		// results leave the stored path unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data.getBooleanExtra("android.intent.extra.ALLOW_MULTIPLE", false)) {
				// For JellyBean and above
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					ClipData clip = data.getClipData();

					if (clip != null) {
						// Each selected item goes through setDownloadPath, so the last one wins.
						// With two clips, the second clip's path ends up stored and shown.
						for (int i = 0; i < clip.getItemCount(); i++) {
							Uri uri = clip.getItemAt(i).getUri();
							setDownloadPath(uri);
						}
					}
				}
				// For older versions
				else {
					ArrayList<String> paths = data.getStringArrayListExtra("nononsense.intent.PATHS");

					if (paths != null) {
						for (String path: paths) {
							Uri uri = Uri.parse(path);
							setDownloadPath(uri);
						}
					}
				}

			} else {
				// Single-selection result: the picker returns one Uri in the intent's data.
				Uri uri = data.getData();
				setDownloadPath(uri);
			}
		}
	}

	private void setDownloadPath(Uri uri){
		// The filepicker Utils converts the picker Uri to a File, and its path becomes the new
		// directory. It is then persisted, displayed and added to the settings path list, in that
		// order.
		downloadPath = Utils.getFileForUri(uri).getPath();
		AppLog.info(TAG,"Select Path:"+downloadPath);
		AppUtils.setDownloadDir(this, downloadPath);
		downPathView.setText(getString(R.string.current, downloadPath));
		MyApplication.settings.addPath(downloadPath);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The resume/pause pairs keep EventTracker session tracking and Facebook app-event
		// activation in step with the visible lifecycle.
		EventTracker.resumeTracking(this);
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventTracker.pauseTracking(this);
		AppEventsLogger.deactivateApp(this);
	}
}
