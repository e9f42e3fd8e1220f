/*
 * Runs the settings and imprint screen. On creation it puts the installed version into the legal
 * text, styles the section headers and colours the status bar. It then wires the controls: closing
 * the screen, opening the shown web addresses in a browser, and opening a mail chooser for the
 * publisher address. A seek bar from 0 to 15 reads the gasoline consumption from StatisticsManager
 * and writes it back on each change. The reset button clears two stored preferences, stops the
 * Bluetooth LE service, starts a new scan and relaunches the app's launch activity.
 */
package com.melvaza.torqtrac;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvaza.torqtrac.bluetooth.BluetoothLeService;
import com.melvaza.torqtrac.bluetooth.BluetoothTorqTracManager;
import com.melvaza.torqtrac.prefs.PreferencesManager;
import com.melvaza.torqtrac.statistics.StatisticsManager;

public class SettingsActivity extends TorqTracActivity {

  private static final String URL_PREFIX = "http://";
  /**
   * A bare "mailto:" URI with ACTION_SENDTO limits the chooser to mail apps; the recipient is
   * passed in EXTRA_EMAIL, not in the URI.
   */
  private static final String EMAIL_DATA = "mailto:";
  private static final String VERSION_STRING = "__VERSION__";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_settings);

    // Get views
    TextView legalText = (TextView) findViewById(R.id.textView_legal);
    Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
    RelativeLayout closeImageButton = (RelativeLayout) findViewById(R.id.closeImageButtonContainer);
    TextView liabilityHeader = (TextView) findViewById(R.id.liabilityHeader);
    TextView publisherHeader = (TextView) findViewById(R.id.publisherHeader);
    TextView productionHeader = (TextView) findViewById(R.id.productionHeader);
    final TextView publisherWeb = (TextView) findViewById(R.id.publisherWeb);
    final TextView publisherEmail = (TextView) findViewById(R.id.publisherEmail);
    SeekBar motorConsumptionSeekBar = (SeekBar) findViewById(R.id.motorConsumptionSeekBar);
    Button restartButton = (Button) findViewById(R.id.resetMotorConnectionButton);
    final TextView productionWebsite = (TextView) findViewById(R.id.productionWebsite);

    setSupportActionBar(mToolBar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    // Version

    try {
      // If the package lookup fails, the stack trace is printed and the legal text keeps its
      // layout default; the rest of setup still runs.
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

      // For example, versionName "2.1" and versionCode 14 give "2.1 (14)". String.replace swaps
      // every "__VERSION__" in the liability text for it.
      String version = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
      legalText.setText(getResources().getString(R.string.settings_text_imprint_liability_description)
              .replace("__VERSION__", version));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    TextViewCompat.setTextAppearance(liabilityHeader, R.style.RobotoRegularBold);
    TextViewCompat.setTextAppearance(publisherHeader, R.style.RobotoRegularBold);
    TextViewCompat.setTextAppearance(productionHeader, R.style.RobotoRegularBold);

    Window window = getWindow();
    // setStatusBarColor only shows when system bar backgrounds are drawn and the translucent
    // status flag is cleared. The colour call exists only from API 21, hence the check.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    if (Build.VERSION.SDK_INT >= 21) {
      window.setStatusBarColor(ContextCompat.getColor(this, R.color.orange));
    }

    closeImageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    publisherWeb.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_PREFIX + publisherWeb.getText()));
        startActivity(browserIntent);
      }
    });

    productionWebsite.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_PREFIX + productionWebsite.getText()));
        startActivity(browserIntent);
      }
    });

    publisherEmail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openEmailClient(publisherEmail.getText().toString());
      }
    });

    int consumption = StatisticsManager.get().getGasolineConsumptionInLitersPerHour();
    // The maximum is set before the progress, so a stored value above 15 is clamped and shows as
    // 15.
    motorConsumptionSeekBar.setMax(15);
    motorConsumptionSeekBar.setProgress(consumption);
    // The listener is attached after the initial setProgress, so restoring the stored value does
    // not write it back. Every later change, whether from the user or not, is saved at once.
    motorConsumptionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      int consumption;
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.consumption = progress;
        StatisticsManager.get().setGasolineConsumptionInLitersPerHour(consumption);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) { }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) { }
    });

    restartButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PreferencesManager preferences = PreferencesManager.get();
        // The MainActivitySeen flag is reset and the stored device address set to null, both
        // before the service is stopped and scanning restarts.
        preferences.putBoolean("MainActivitySeen", false);
        preferences.putString("DeviceAddress", null);
        // Disconnect from Service
        stopService(new Intent(SettingsActivity.this, BluetoothLeService.class));
        BluetoothTorqTracManager.get().startScanning();
        // Restart the app
        Intent i = getBaseContext().getPackageManager()
              .getLaunchIntentForPackage(getBaseContext().getPackageName());

        // CLEAR_TASK removes the activities in the current task before the launch activity starts.
        // The finish call also closes this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
      }
    });
  }

  /**
   * Builds a mail intent for the given address, with the type, subject and body taken from string
   * resources. It is shown through a chooser so the user picks the mail app.
   */
  private void openEmailClient(String emailAddress) {
    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
    emailIntent.setType(getString(R.string.settings_email_message_type));
    emailIntent.setData(Uri.parse(EMAIL_DATA));
    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.settings_email_subject));
    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.settings_email_body));

    startActivity(Intent.createChooser(emailIntent, getString(R.string.settings_email_intent_chooser_string)));
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
}
