/*
 * Lets the user view and change system settings: three switches stored through ConfigStore as "on"
 * or "off", a parental-control password, and two buttons that start a background PortalTask.
 * onCreate reads each stored value, sets its switch, and then attaches listeners that write every
 * later change back. The parental-control switch opens one of two dialogs: showPasswordDialog sets
 * a password when the switch is turned on, and checkPassword verifies it when the switch is turned
 * off. Both dialogs reset the switch themselves, which is why the processingAClick flag exists.
 * PortalTask reports back through updateStatus and processFinish, and the rebuildDatabase flag
 * tells processFinish which button started the task.
 */
package app.categories;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.LinkedList;

import app.iptv.data.ConfigStore;
import app.iptv.data.AppConfig;
import app.player.dialog.ViewUtils;
import app.player.dialog.FocusHandlers;
import app.player.dialog.PortalTask;
import app.player.dialog.TaskCallback;

public class ConfigurationSystemActivity extends AppCompatActivity implements TaskCallback {

    /**
     * Reads and writes config items by key; onCreate points it at the app's private files
     * directory before any read.
     */
    private ConfigStore databaseHelper;
    private Context context;
    private String pass1;
    private String pass2;
    private Switch parentalControlSwitch;
    /**
     * Set while checkPassword's dialog is open, so that the dialog's own setChecked(true) after a
     * wrong entry or Cancel is swallowed by the switch listener instead of opening another dialog;
     * the listener clears it when it swallows that change.
     */
    private boolean processingAClick = false;
    /**
     * True from the rebuild button's click until processFinish handles the result; false means the
     * finished task was the app download.
     */
    private boolean rebuildDatabase=false;

    /**
     * Asks for the stored password before parental control may be turned off. The switch is
     * already unchecked when this runs. A correct entry stores "off" and deletes the password,
     * while a wrong entry or Cancel puts the switch back on.
     */
    public void checkPassword(final String truePassword) {
        processingAClick = true;
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.parental_lock_pass, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = promptsView.findViewById(R.id.config_parent_pass3);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                pass1 = userInput.getText().toString();

                                if (!pass1.equals(truePassword)) {
                                    ViewUtils.cToast("Incorrect password", (ConfigurationSystemActivity) context, context, Toast.LENGTH_SHORT);
                                    // Re-checking fires the switch listener, which sees
                                    // processingAClick still true, clears it and does nothing
                                    // else.
                                    parentalControlSwitch.setChecked(true);
                                } else {
                                    // The switch is already off, so no listener call happens to
                                    // clear the flag, and the flag is cleared by hand after the
                                    // store calls.
                                    parentalControlSwitch.setChecked(false);
                                    databaseHelper.storeConfigItem(AppConfig.CONFIG_KEY_PARENTALCONTROL, "off", null);
                                    databaseHelper.removeConfigItem(AppConfig.CONFIG_KEY_PARENTAL_CONTROL_PASSWORD, null);
                                    processingAClick = false;
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                parentalControlSwitch.setChecked(true);
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_system);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        context = this;
        ViewUtils.setBackground(findViewById(R.id.rootactivity));
        databaseHelper = new ConfigStore();
        databaseHelper.setThePath(this.getFilesDir().getAbsolutePath());

        int[] buttonIds = new int[]
                        {
                                R.id.config_reloadapp_button,
                                R.id.config_rebuilddb_button
                        };
        for (int buttonId : buttonIds)
            findViewById(buttonId).setOnFocusChangeListener(FocusHandlers.TextViewHandlerCategories);

        int[] switchIds = new int[] {
                R.id.configurationsystem_parentalcontrol,
                R.id.configurationsystem_hwonoff,
                R.id.configurationsystem_menucountsonoff
        };
        for (int switchId : switchIds)
            findViewById(switchId).setOnFocusChangeListener(FocusHandlers.SwitchHandler);

        // A missing value (null) is treated as off, so with nothing stored yet the switch starts
        // unchecked; the other two switches follow the same rule.
        String hw = databaseHelper.retrieveConfigItem(AppConfig.CONFIG_KEY_HWACCELLERATION, null);
        final Switch hwAccelerationSwitch = findViewById(R.id.configurationsystem_hwonoff);
        if (hw == null) {
            hwAccelerationSwitch.setChecked(false);
        } else {
            hwAccelerationSwitch.setChecked(hw.equals("on"));
        }
        hwAccelerationSwitch.setOnCheckedChangeListener(
                new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writes on every toggle; isChecked() here matches the listener's
                        // isChecked argument.
                        databaseHelper.storeConfigItem(AppConfig.CONFIG_KEY_HWACCELLERATION, hwAccelerationSwitch.isChecked() ? "on" : "off", null);
                    }
                }
        );

        String parentalControl = databaseHelper.retrieveConfigItem(AppConfig.CONFIG_KEY_PARENTALCONTROL, null);
        parentalControlSwitch = findViewById(R.id.configurationsystem_parentalcontrol);
        if (parentalControl == null) {
            parentalControlSwitch.setChecked(false);
        } else {
            parentalControlSwitch.setChecked(parentalControl.equals("on"));
        }
        parentalControlSwitch.setOnCheckedChangeListener(
                new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Four cases: a change caused by checkPassword's reset is swallowed;
                        // turning off with no stored password just stores "off"; turning off with
                        // a stored password asks for it; turning on asks for a new one.
                        if (!processingAClick) {
                            if (!isChecked) {
                                String parentalPassword = databaseHelper.retrieveConfigItem(AppConfig.CONFIG_KEY_PARENTAL_CONTROL_PASSWORD, null);
                                if (parentalPassword == null) {
                                    databaseHelper.removeConfigItem(AppConfig.CONFIG_KEY_PARENTAL_CONTROL_PASSWORD, null);
                                    databaseHelper.storeConfigItem(AppConfig.CONFIG_KEY_PARENTALCONTROL, "off", null);
                                } else {
                                    checkPassword(parentalPassword);
                                }
                            } else {
                                // The switch already shows on, but "on" is stored only once
                                // showPasswordDialog gets two matching entries.
                                showPasswordDialog();
                            }
                        } else {
                            processingAClick = false;
                        }
                    }
                }
        );

        String countOnMenu = databaseHelper.retrieveConfigItem(AppConfig.CONFIG_KEY_COUNTONMENU, null);
        final Switch countonMenusSwitch = findViewById(R.id.configurationsystem_menucountsonoff);
        if (countOnMenu == null) {
            countonMenusSwitch.setChecked(false);
        } else {
            countonMenusSwitch.setChecked(countOnMenu.equals("on"));
        }
        countonMenusSwitch.setOnCheckedChangeListener(
                new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (countonMenusSwitch.isChecked())
                            databaseHelper.storeConfigItem(AppConfig.CONFIG_KEY_COUNTONMENU, "on", null);
                        else
                            databaseHelper.storeConfigItem(AppConfig.CONFIG_KEY_COUNTONMENU, "off", null);
                    }
                }
        );

        final Button reloadAppButton = findViewById(R.id.config_reloadapp_button);
        reloadAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retrieveApp(view);
            }
        });
        final Button rebuildDbButton = findViewById(R.id.config_rebuilddb_button);
        rebuildDbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ViewUtils.addProgressBar((ConfigurationSystemActivity) context, R.id.rootactivity);
                    // Set before the task starts, so processFinish takes the rebuild branch when
                    // the task returns.
                    rebuildDatabase = true;
                    // The activity is passed as the TaskCallback, so the task's status text and
                    // result come back to updateStatus and processFinish.
                    new PortalTask(context, 11, context.getFilesDir().getAbsolutePath(), (ConfigurationSystemActivity) context).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called by PortalTask when it is done, and always removes the progress bar first. After a
     * download, the first element of report is taken as the path of the downloaded package and
     * handed to the system installer. After a rebuild, the logon screen opens.
     */
    @Override
    public void processFinish(LinkedList report) {
        ViewUtils.removeProgressBar(this, R.id.rootactivity);
        if (!rebuildDatabase)
        try {

            // A null or empty report means there is no file to install, so the screen just stays
            // with the progress bar gone.
            if (report != null && report.size() > 0) {

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);

                File downloadedApp = new File((String) report.get(0));

                Uri downloadedAppUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority must match a FileProvider declared in the manifest as package
                    // name plus ".fileprovider", and the file must lie under one of its configured
                    // paths; otherwise getUriForFile throws and the catch shows the error toast.
                    downloadedAppUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", downloadedApp);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(downloadedAppUri, "application/vnd.android.package-archive");
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    downloadedAppUri = Uri.fromFile(downloadedApp);
                    intent.setDataAndType(downloadedAppUri, "application/vnd.android.package-archive");
                }
                startActivity(intent);
                // Closes this activity and every activity below it in the same task once the
                // installer has been launched.
                finishAffinity();
            }
        } catch (Exception e) {
            ViewUtils.cToast("An error occured downloading the file or installing it", (ConfigurationSystemActivity) context, context, Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
        else {
            // Cleared so that a later download is not mistaken for a rebuild.
            rebuildDatabase = false;
            startActivity(new Intent(this, LogonActivity.class));
        }
    }

    /**
     * Asks for confirmation before the download. Only Yes shows the progress bar and starts the
     * task, whose result reaches processFinish through the download branch, since only the rebuild
     * button sets rebuildDatabase.
     */
    public void retrieveApp(View view) {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            ViewUtils.addProgressBar((ConfigurationSystemActivity) context, R.id.rootactivity);
                            new PortalTask(context, 10, context.getFilesDir().getAbsolutePath(), (ConfigurationSystemActivity) context).execute();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Downloading may take a few minutes. Are you sure you wish to continue?")
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener)
                    .show();
        } catch (Exception e) {
            ViewUtils.removeProgressBar(this, R.id.rootactivity);
            e.printStackTrace();
        }
    }

    /**
     * Asks twice for a new password when parental control is turned on. Matching entries store the
     * password and "on". A mismatch or Cancel unchecks the switch, and because processingAClick is
     * not set here, that unchecking runs the listener's turn-off path.
     */
    public void showPasswordDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.parental_lock, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = promptsView.findViewById(R.id.config_parent_pass1);
        final EditText userInput2 = promptsView.findViewById(R.id.config_parent_pass2);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                pass1 = userInput.getText().toString();
                                pass2 = userInput2.getText().toString();

                                // For example, "1234" and "1243" differ, so nothing is stored and
                                // the switch goes back off.
                                if (!pass1.equals(pass2)) {
                                    ViewUtils.cToast("Passwords did not match", (ConfigurationSystemActivity) context, context, Toast.LENGTH_SHORT);
                                    parentalControlSwitch.setChecked(false);
                                } else {
                                    // The switch is already on, so this call fires no listener.
                                    parentalControlSwitch.setChecked(true);
                                    databaseHelper.storeConfigItem(AppConfig.CONFIG_KEY_PARENTAL_CONTROL_PASSWORD, pass1, null);
                                    databaseHelper.storeConfigItem(AppConfig.CONFIG_KEY_PARENTALCONTROL, "on", null);
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                parentalControlSwitch.setChecked(false);
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Shows a progress message from the running task in the view tagged "progressBarText" under
     * the root layout. findViewWithTag returns null when no such view exists, so this needs that
     * text view to be present.
     */
    @Override
    public void updateStatus(String message) {
        ViewGroup progressLayout = findViewById(R.id.rootactivity);
        ((TextView) progressLayout.findViewWithTag("progressBarText")).setText(message);
    }
}
