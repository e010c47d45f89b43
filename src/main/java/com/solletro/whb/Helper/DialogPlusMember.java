/*
 * Member dialog that manages offline data kept under the external storage folder <app
 * name>/.Offline/. init styles the views and sets the offline switch from whether both list files
 * exist. Tapping the off view goes through getPermissionFile, which runs deleteData when the
 * switch is checked and downloadData when it is not. downloadData confirms with createSystemDialog
 * and runs DownloadAllThread on a new thread behind a progress dialog, while deleteData empties
 * the folders. The static offline switch is shared by these static methods, so init must have run
 * before a download finishes or a delete completes.
 */
package com.solletro.whb.Helper;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solletro.whb.MainActivity;
import com.solletro.whb.R;
import com.solletro.whb.Threads.DownloadAllThread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogPlusMember extends Dialog {

    //Data download
    static Switch offline;

    public DialogPlusMember(@NonNull Context context) {
        super(context);
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked, though both storage permissions are requested.
     * Without it, the request code (232 for delete, 231 for download) is the only trace of the
     * chosen action, and this method does not run that action after a grant.
     */
    public void getPermissionFile(boolean delete) {
        Log.e("PERMI", "PERMI 1");
        if (ContextCompat.checkSelfPermission(MainActivity.acti, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (delete) {
                ActivityCompat.requestPermissions(MainActivity.acti, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 232);
            } else {
                ActivityCompat.requestPermissions(MainActivity.acti, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 231);
            }
        } else {
            if(delete){
                deleteData();
            }else {
                downloadData();
            }
        }
    }

    public static void downloadData(){
        // Earlier data counts as present only when both list files exist; if either is missing,
        // the first-download prompt in the else branch is shown.
        File folder = new File(Environment.getExternalStorageDirectory(),
                MainActivity.acti.getString(R.string.app_name) + "/.Offline/");
        File offlineIndexList = new File(folder, "IndexList.desire");
        File offlineContentList = new File(folder, "ContentList.desire");
        // Only the calendar day of the two modification times is compared. Lists written at 23:59
        // and 00:01 count as different days, while any two written on the same day match.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

        if(offlineContentList.exists() && offlineIndexList.exists()){
            Date indexModified = new Date(offlineIndexList.lastModified());
            Date contentModified = new Date(offlineContentList.lastModified());
            // When the days differ, no dialog is shown and the method does nothing.
            if(sdf.format(indexModified).equals(sdf.format(contentModified))) {
                // Positive keeps the existing data and only shows a toast, negative starts a new
                // download, and the trailing nulls leave out the neutral button.
                createSystemDialog(MainActivity.acti, "Offline Daten gefunden!",
                        "Der Offline Modus wurde bereits am "+sdf.format(indexModified)+" verwendet. Sollen die alten Daten benutzt werden oder neue heruntergeladen werden?", "Daten verwenden",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Toast.makeText(MainActivity.acti, "Daten werden nicht erneut heruntergeladen!", Toast.LENGTH_SHORT).show();
                                dialogInterface.dismiss();
                            }
                        }, "Neu herunterladen", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // The ProgressDialog is held in a final one-element array, which
                                // the anonymous callback below can capture and read.
                                final ProgressDialog[] progressDialog = {new ProgressDialog(MainActivity.acti)};
                                progressDialog[0].setMessage("Loading....");
                                progressDialog[0].setTitle("Downloading");

                                // The horizontal, determinate style turns the setProgress and
                                // setMax calls from progressUpdate into a bar. The style is set
                                // before show().
                                progressDialog[0].setProgress(0);
                                progressDialog[0].setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog[0].setIndeterminate(false);

                                progressDialog[0].show();

                                // DownloadAllThread runs on a new plain Thread. Both failed and
                                // finished dismiss the progress dialog, so it does not stay open
                                // on either outcome.
                                new Thread(new DownloadAllThread(MainActivity.acti, new DownloadAllThread.globalDownloader() {
                                    @Override
                                    public void failed(String error) {
                                        Log.e("FAILED DO", "SD" + error);
                                        Toast.makeText(MainActivity.acti, "Error: " + error, Toast.LENGTH_SHORT).show();
                                        progressDialog[0].dismiss();
                                    }

                                    @Override
                                    public void finished() {
                                        Log.e("FINISHED DO", "SD");
                                        progressDialog[0].dismiss();
                                        createSystemDialog(MainActivity.acti, "Fertig!", "Der Offline Modus kann bei fehlender Internetverbindung verwendet werden.", "OK",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                }, null, null, null, null);
                                    }

                                    @Override
                                    public void progressUpdate(int progress, int max, String text) {
                                        // This branch ignores the text argument; the
                                        // first-download branch below also shows it as the
                                        // message.
                                        progressDialog[0].setProgress(progress);
                                        progressDialog[0].setMax(max);
                                    }
                                })).start();
                            }
                        }, null, null);
            }
        }else{
            // First download: the user is warned about the space it takes before anything starts,
            // and Abbrechen only closes the prompt.
            createSystemDialog(MainActivity.acti, "Daten herunterladen",
                    "Es werden s\u00e4mtliche Inhalte der App heruntergeladen. Daf\u00fcr wird ca. 50-80MB Speicherplatz belegt.", "Weiter",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            final ProgressDialog[] progressDialog = {new ProgressDialog(MainActivity.acti)};
                            progressDialog[0].setMessage("Loading....");
                            progressDialog[0].setTitle("Downloading");

                            progressDialog[0].setProgress(0);
                            progressDialog[0].setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog[0].setIndeterminate(false);

                            progressDialog[0].show();

                            new Thread(new DownloadAllThread(MainActivity.acti, new DownloadAllThread.globalDownloader() {
                                @Override
                                public void failed(String error) {
                                    Log.e("FAILED DO", "SD" + error);
                                    progressDialog[0].dismiss();
                                }

                                @Override
                                public void finished() {
                                    Log.e("FINISHED DO", "SD");
                                    // Only this branch ticks the switch after success, which makes
                                    // it match the file check in init; the re-download branch
                                    // leaves it as it was.
                                    offline.setChecked(true);
                                    progressDialog[0].dismiss();
                                    createSystemDialog(MainActivity.acti, "Erfolgreich!", "Solltest du nun mal keine oder schlechte Internetverbindung haben, wird dir beim App-Start angeboten die App offline zu verwenden.", "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }, null, null, null, null);
                                }

                                @Override
                                public void progressUpdate(int progress, int max, String text) {
                                    progressDialog[0].setProgress(progress);
                                    progressDialog[0].setMax(max);
                                    // Unlike the re-download branch, the text reported by the
                                    // downloader replaces the dialog message.
                                    progressDialog[0].setMessage(text);
                                }
                            })).start();
                        }
                    },
                    "Abbrechen", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, null, null);
        }
    }

    /**
     * Every view comes from findViewById, so init must run once the content view is set. The fonts
     * load through two contexts: the dialog's own and MainActivity.acti.
     */
    public void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
                "Cookie-Regular.ttf");
        TextView remaining = findViewById(R.id.plus_remaining);
        remaining.setTypeface(tf);

        Typeface tf2 = Typeface.createFromAsset(MainActivity.acti.getAssets(),
                "GeosansLight.ttf");

        TextView ok = findViewById(R.id.member_ok);
        ok.setTypeface(tf2);

        //Ok
        findViewById(R.id.member_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        offline = findViewById(R.id.offline);
        offline.setTypeface(tf2);

        File folder = new File(Environment.getExternalStorageDirectory(),
                MainActivity.acti.getString(R.string.app_name) + "/.Offline/");
        File offlineIndexList = new File(folder, "IndexList.desire");
        File offlineContentList = new File(folder, "ContentList.desire");

        //CHECK IF SF OFFLINE IS ACTIVATED!!!!
        if(MainActivity.acti.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false)){
            // When the offline preference is true, the switch is hidden and no click handler is
            // attached to the off view, so data can't be downloaded or deleted from this dialog.
            offline.setVisibility(View.GONE);
        }else {
            // The switch shows whether both list files exist; with only IndexList.desire present
            // it is unchecked.
            if (offlineContentList.exists() && offlineIndexList.exists()) {
                offline.setChecked(true);
            } else {
                offline.setChecked(false);
            }
            // Disabled so the user can't flip it directly; after init, only the download and
            // delete callbacks set it.
            offline.setEnabled(false);

            findViewById(R.id.off).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked means data is present, so a tap offers deletion, while unchecked
                    // offers a download.
                    if (offline.isChecked()) {
                        getPermissionFile(true);
                    } else {
                        getPermissionFile(false);
                    }
                }
            });

            // The listener is empty, so setChecked calls from the download and delete code trigger
            // nothing further.
            offline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                }
            });
        }
    }

    /**
     * After Ja, it deletes the entries of .Offline, then those of its IndexContent and
     * GeneralContent subfolders, one level deep each. File.delete removes only empty directories,
     * and the two subfolders are still full when .Offline is cleared, so they remain in place,
     * emptied.
     */
    public static void deleteData(){
        createSystemDialog(MainActivity.acti, "Offline Modus", "Sollen die Offline Daten gel\u00f6scht werden?", "Ja", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(MainActivity.acti, "Starte L\u00f6schvorgang!", Toast.LENGTH_SHORT).show();

                File folder = new File(Environment.getExternalStorageDirectory(),
                        MainActivity.acti.getString(R.string.app_name) +"/.Offline/");
                // isDirectory is false for a missing folder, so a store that was never downloaded
                // skips the loop.
                if(folder.isDirectory()){
                    String[] children = folder.list();
                    for (int x = 0; x< children.length; x++){
                        new File(folder, children[x]).delete();
                    }
                }

                File indexContent = new File(Environment.getExternalStorageDirectory(),
                        MainActivity.acti.getString(R.string.app_name) +"/.Offline/IndexContent/");
                if(indexContent.isDirectory()){
                    String[] children = indexContent.list();
                    for (int x = 0; x< children.length; x++){
                        new File(indexContent, children[x]).delete();
                    }
                }

                File generalContent = new File(Environment.getExternalStorageDirectory(),
                        MainActivity.acti.getString(R.string.app_name) +"/.Offline/GeneralContent/");
                if(generalContent.isDirectory()){
                    String[] children = generalContent.list();
                    for (int x = 0; x< children.length; x++){
                        new File(generalContent, children[x]).delete();
                    }
                }
                Toast.makeText(MainActivity.acti, "Fertig! Daten gel\u00f6scht!", Toast.LENGTH_SHORT).show();
                // Unticks the switch so the next tap on the off view offers a download again.
                offline.setChecked(false);
                dialogInterface.dismiss();
            }
        }, "Nein", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }, null, null);
    }

    //Helper
    public static void createSystemDialog(Context c, String title, String message,
                                                     String textPositive, DialogInterface.OnClickListener actionPositive,
                                                     String textNegative, DialogInterface.OnClickListener actionNegative,
                                                     String textNeutral, DialogInterface.OnClickListener actionNeutral) {
        // Each button is added only when its label is non-null. A label with a null action gives a
        // button that just closes the dialog, as AlertDialog buttons dismiss on click.
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        if (textPositive != null) {
            builder.setPositiveButton(textPositive, actionPositive);
        }
        if (textNegative != null) {
            builder.setNegativeButton(textNegative, actionNegative);
        }
        if (textNeutral != null) {
            builder.setNeutralButton(textNeutral, actionNeutral);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        final AlertDialog dialog = builder.create();
        // Colours are set in onShow because getButton has no button views before the dialog is
        // shown. The neutral button keeps its default colour.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInt) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
            }
        });
        dialog.show();
    }
}
