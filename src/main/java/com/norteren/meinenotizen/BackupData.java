/*
 * Backs up and restores the notes database through a "Meine Notizen" folder on external storage.
 * exportToSD copies the live Arbeit01 database file into that folder under a time-stamped name.
 * importFromSD asks whether to export first, then lists the folder for a pick. importData copies
 * the picked file over a temp database, and CopyDataAsyncTask moves that temp table's rows into
 * the live table through DBSQLITE. Both paths end in an OnBackupListener call, so
 * setOnBackupListener must be called before either starts.
 */
package com.norteren.meinenotizen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupData {
    /**
     * This is joined with Environment.getDataDirectory(); dataName equals DBSQLITE.DBName, so data
     * points at the live database file.
     */
    private final String dataPath = "//data//com.norteren.meinenotizen//databases//";
    private final String dataName = "Arbeit01";
    private final String data = dataPath + dataName;
    /**
     * The same temp database goes to openOrCreateDatabase by name and, as dataTemp, takes the
     * copied backup bytes.
     */
    private final String dataTempName = dataName + "_temp";
    private final String dataTemp = dataPath + dataTempName;
    private final String folderSD = Environment.getExternalStorageDirectory() + "/Meine Notizen";
    private OnBackupListener onBackupListener;
    private Context context;
    public BackupData(Context context) {
        this.context = context;
    }

    /**
     * When mkdir fails, the later canWrite() checks are false and nothing is copied.
     */
    private void createFolder() {
        File file = new File(folderSD);
        if (!file.exists()) {
            file.mkdir();
            System.out.println("create folder");
        } else {
            System.out.println("exits");
        }
    }

    /**
     * This runs on the calling thread. The backup name is dataName, an underscore and the current
     * time as year_month_day__hour_minute_second, so each export adds a new file.
     */
    public void exportToSD() {
        String err = null;
        try {
            createFolder();
            File sd = new File(folderSD);
            // If the folder is not writable or the live file is missing, nothing is copied and err
            // stays null, so the listener still gets null.
            if (sd.canWrite()) {
                String tName = dataName + "_"
                        + new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss").format(new Date());
                File currentDB = new File(Environment.getDataDirectory(), data);
                File backupDB = new File(sd, tName);

                if (currentDB.exists()) {
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        // This copies src.size() bytes from position 0, and try-with-resources
                        // closes both channels even when the copy throws.
                        dst.transferFrom(src, 0, src.size());
                    }
                } else {
                    System.out.println("db not exist");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            err = "Error backup";
        }
        onBackupListener.onFinishExport(err);
    }

    /**
     * name is a file in folderSD as listed by showDialogListFile. Opening the temp database first
     * creates the dataTemp file that the exists() check below needs.
     */
    public void importData(String name) {
        File sd = new File(folderSD);
        String err = null;
        SQLiteDatabase db = context.openOrCreateDatabase(dataTempName,
                SQLiteDatabase.CREATE_IF_NECESSARY, null);
        // If the folder is not writable, no bytes are copied and err stays null, so the task still
        // runs on the temp database as just created.
        if (sd.canWrite()) {
            File currentDB = new File(Environment.getDataDirectory(), dataTemp);
            File backupDB = new File(sd, name);

            if (currentDB.exists()) {
                try (FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Fehler beim Laden der Datei",
                            Toast.LENGTH_SHORT).show();
                    err = "Fehler beim Laden der Datei";
                } catch (IOException e) {
                    Toast.makeText(context, "Fehler beim Importieren",
                            Toast.LENGTH_SHORT).show();
                    err = "Fehler beim Importieren";
                }
            }
        }
        // On success db goes to the task, which closes it; on failure it is closed here and the
        // listener is told at once, with no progress dialog.
        if (err == null) {
            new CopyDataAsyncTask(db).execute();
        }else{
            db.close();
            onBackupListener.onFinishImport(err);
        }

    }

    /**
     * "Nein" is the positive button and only opens the file list, while "Ja" opens the list and
     * also runs exportToSD on the UI thread.
     */
    public void importFromSD() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Backup Datenbank")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(
                        "Möchten Sie die aktuelle Datenbank Backup vor dem Import einer alten Datenbank?");
        builder.setPositiveButton("Nein", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDialogListFile(folderSD);
            }
        });
        builder.setNegativeButton("Ja", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDialogListFile(folderSD);
                exportToSD();
            }
        });
        builder.show();
    }

    /**
     * context must be a FragmentActivity for the inflater cast. Names are stored in reverse of
     * listFiles() order: with files a, b, c, x starts at 2, so listFileName becomes c, b, a.
     */
    private void showDialogListFile(String path) {
        createFolder();
        File f = new File(path);
        File file[] = f.listFiles();
        // listFiles() gives null when the folder cannot be read
        if (file == null) {
            file = new File[0];
        }
        final String[] listFileName = new String[file.length];
        int x = listFileName.length - 1;
        for (int i = 0; i < file.length; i++, x--) {
            listFileName[x] = file[i].getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.AppCompatAlertDialogStyle);
        if (listFileName.length > 0) {
            android.view.LayoutInflater inflater = ((FragmentActivity) context)
                    .getLayoutInflater();
            View v = inflater.inflate(R.layout.list_backup_file, null);
            builder.setView(v);
            builder.setTitle("Datei auswählen").setIcon(
                    R.mipmap.ic_launcher);
            // alert exists before the listener is set so a click can dismiss it, and position
            // indexes listFileName directly because the adapter shows that array.
            final AlertDialog alert = builder.create();
            ListView listView = (ListView) v.findViewById(R.id.lv_backup);
            ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
                    context, android.R.layout.simple_list_item_1,
                    listFileName);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    alert.dismiss();

                    importData(listFileName[position]);

                }
            });
            alert.show();
        } else {
            // An empty or unreadable folder gets a plain message dialog, and no import starts.
            builder.setTitle("Löschen")
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("BackupDatei ist leer");
            builder.show();

        }
    }

    /**
     * Runs on the background thread. The temp database's table is queried first, so a file without
     * it throws before anything is deleted. Then every row of the live Catkonto table is deleted and
     * each distinct row of the temp database's table is inserted. Ids are newly assigned, because
     * catToValues leaves out id.
     */
    private void copyDatacat(SQLiteDatabase db) {

        DBSQLITE dbsqlite = new DBSQLITE(context);
        Cursor cursor = db.query(true, DBSQLITE.CatKonto, null, null, null,
                null, null, null, null);
        dbsqlite.deleteCatsDB(null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // Each insertCats call opens and closes the live database itself, so rows are written
            // one statement at a time with no shared transaction.
            dbsqlite.insertCats(dbsqlite.cursorToCats(cursor));
        }
        cursor.close();
        db.close();
        // Removing the temp database lets importData create it fresh next time.
        context.deleteDatabase(dataTempName);
    }

    public void setOnBackupListener(OnBackupListener onBackupListener) {
        this.onBackupListener = onBackupListener;
    }

    /**
     * err is null on success, otherwise a short user message.
     */
    public interface OnBackupListener {
        void onFinishExport(String err);

        void onFinishImport(String err);
    }

    class CopyDataAsyncTask extends AsyncTask<Void, Void, String> {

        ProgressDialog progress = new ProgressDialog(context);
        SQLiteDatabase db;

        public CopyDataAsyncTask(SQLiteDatabase db) {
            this.db = db;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setMessage("Importieren...");
            progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Only SQLiteException is caught. For example, a file without a Catkonto table
                // fails at the query and returns the message, leaving the live rows untouched.
                copyDatacat(db);
            } catch (SQLiteException e) {
                e.printStackTrace();
                // copyDatacat closes db only at its end, which an exception skips, so it is closed
                // here.
                db.close();
                return "Fehler beim Importieren";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String err) {
            super.onPostExecute(err);
            if (progress.isShowing()) {
                progress.dismiss();
            }
            // Called on the UI thread after copyDatacat returns. err is null on success.
            onBackupListener.onFinishImport(err);
        }

    }


}
