/*
 * Runs the settings screen. Two toggles mirror integer flags in the shared preferences, the rows
 * open the language, help and about screens, and the version row offers an update download.
 * initView reads the preferences once, and each tap on a toggle writes the new value straight
 * back. The update flag and download URL are only read here, never written, and a confirmed
 * download is handed to UpdateService.
 */
package com.mitabex.dartbotcar2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

/**
 * Settings screen. Toggle states are stored as ints in the "ding3blecar" preferences held on
 * the application object.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Read once in initView; it decides both whether the news badge shows and what a tap on the
     * version row does.
     */
    private boolean isUpdate;
    private TextView mNewsTv;
    private RelativeLayout help;
    private RelativeLayout rl_about;
    private LinearLayout versionLl;
    /**
     * Set only when the version row is tapped while an update is flagged; downLoadApk sends this
     * value, so it must be filled first.
     */
    private String apkHttpUrl;
    private LinearLayout rl_language;
    private ToggleButton btn_oncodemode, btn_gravity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initView();
    }

    private void initView() {
        Button settings_back2 = (Button) findViewById(R.id.settings_back2);
        settings_back2.setOnClickListener(this);
        btn_oncodemode = (ToggleButton) findViewById(R.id.btn_oncodemode);
        btn_gravity = (ToggleButton) findViewById(R.id.btn_gravity);
        btn_oncodemode.setOnClickListener(this);
        btn_gravity.setOnClickListener(this);

        versionLl = (LinearLayout) findViewById(R.id.rl_version);
        versionLl.setOnClickListener(this);

        help = (RelativeLayout) findViewById(R.id.rl_help);
        help.setOnClickListener(this);

        rl_about = (RelativeLayout) findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);

        rl_language = (LinearLayout) findViewById(R.id.rl_language);
        rl_language.setOnClickListener(this);

        // mySP is still null if no screen has opened the preferences yet; this opens the same file
        // that setCodeMode and setYouMenGravity write.
        if (NSTApplication.getInstance().mySP == null)
            NSTApplication.getInstance().mySP = getSharedPreferences("ding3blecar", MODE_PRIVATE);
        // The default of 1 checks the toggle when the key was never stored; any nonzero value also
        // counts as on.
        int codemode = NSTApplication.getInstance().mySP.getInt("codemode", 1);
        if (codemode == 0)
            btn_oncodemode.setChecked(false);
        else
            btn_oncodemode.setChecked(true);
        // Same rule as codemode: a missing key or any nonzero value checks the toggle.
        int youmen_gravity = NSTApplication.getInstance().mySP.getInt("youmen_gravity", 1);
        if (youmen_gravity == 0){
            btn_gravity.setChecked(false);
        }else{
            btn_gravity.setChecked(true);
        }

        // Read the UpdateVersion switch from the localdata
        isUpdate = NSTApplication.getInstance().mySP.getBoolean("isUpdate", false);



        mNewsTv = (TextView) findViewById(R.id.news);
        // GONE rather than INVISIBLE, so the badge takes no space when no update is flagged.
        mNewsTv.setVisibility(isUpdate ? View.VISIBLE : View.GONE);
    }


    private void clickBack() {
        finish();
    }

    /**
     * One listener serves every clickable view, and the view id picks the action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_back2:
                clickBack();
                break;

            case R.id.rl_language:
                Intent i = new Intent();
                i.setClass(this, LanguageActivity.class);
                startActivity(i);
                break;
            // A ToggleButton flips its checked state before the click listener runs, so
            // setCodeMode stores the new state.
            case R.id.btn_oncodemode:
                setCodeMode();
                break;
            case R.id.btn_gravity:
                setYouMenGravity();
                break;
            case R.id.rl_help:
                Intent in = new Intent();
                in.setClass(this, HelpImageActivity.class);
                startActivity(in);
                break;

            case R.id.rl_version:
                // If an update is flagged but the stored URL is empty, the tap does nothing. With
                // no update flagged, a toast shows the new_version string instead.
                if (isUpdate) {
                    apkHttpUrl = NSTApplication.getInstance().mySP.getString("upDateUrl", "");
                    if (!apkHttpUrl.equals("")) {
                        alertDialog();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.new_version), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rl_about:
                Intent i1 = new Intent();
                i1.setClass(this, AboutActivity.class);
                startActivity(i1);
                break;

        }
    }

    /**
     * Not cancellable, so only YES or NO closes it; NO has no listener and just dismisses the
     * dialog.
     */
    private void alertDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.updatever)
                .setMessage(R.string.isupdate)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        downLoadApk();
                    }
                })
                .setNegativeButton("NO", null)
                .setCancelable(false).show();
    }

    /**
     * Passes the app name and download URL to UpdateService as extras; these key strings must
     * match the ones the service reads.
     */
    protected void downLoadApk() {
        final Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("Key_App_Name", getString(R.string.app_name));
        intent.putExtra("Key_Down_Url", apkHttpUrl);
        startService(intent);

    }

    /**
     * Stores 1 when checked and 0 otherwise. commit writes synchronously, so the main thread waits
     * until the write ends.
     */
    private void setCodeMode() {
        if (NSTApplication.getInstance().mySP == null)
            NSTApplication.getInstance().mySP = getSharedPreferences("ding3blecar", MODE_PRIVATE);
        SharedPreferences.Editor edit = NSTApplication.getInstance().mySP.edit();
        if (btn_oncodemode.isChecked())
            edit.putInt("codemode", 1);
        else
            edit.putInt("codemode", 0);
        edit.commit();
    }

    /**
     * Same scheme as setCodeMode, for the youmen_gravity key that initView reads.
     */
    private void setYouMenGravity() {
        if (NSTApplication.getInstance().mySP == null)
            NSTApplication.getInstance().mySP = getSharedPreferences("ding3blecar", MODE_PRIVATE);
        SharedPreferences.Editor edit = NSTApplication.getInstance().mySP.edit();
        if (btn_gravity.isChecked())
            edit.putInt("youmen_gravity", 1);
        else
            edit.putInt("youmen_gravity", 0);
        edit.commit();
    }


}
