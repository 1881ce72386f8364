/*
 * Shows the stored Kontoo rows in a list and lets the user add, edit and delete them through
 * dialogs, and export or import the database from the options menu. Every change goes through the
 * DBSQLITE helper; after a successful insert, update, delete or import, dataList() reloads all
 * rows into listData and installs a fresh adapter. The adapter and the long-press handler both
 * index listData by list position, so each row the user touches is the one shown. BackupData
 * reports the end of an export or import through the OnBackupListener callbacks, passing null on
 * success and a message otherwise. Storage permissions are requested once at startup on Android
 * 6.0 and later.
 */
package com.norteren.meinenotizen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemLongClickListener, BackupData.OnBackupListener {

    /**
     * Created with the activity object itself, before onCreate runs; every list read and every
     * write goes through this helper.
     */
    DBSQLITE dbsqlite = new DBSQLITE(this);
    ListView lv;
    Button btnaddm;
    /**
     * Holds the rows last loaded by dataList(). Long-press positions index into it, so it must
     * always be the same list the current adapter shows.
     */
    ArrayList<Kontoo> listData = new ArrayList<>();
    ArrayList<Kontoo> listItemCat = new ArrayList<>();
    private BackupData backupData;
    /**
     * Kept so the backup callbacks can show toasts.
     */
    private Context context;
    /**
     * Passed with the permission request; the result callback below does not read it.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = MainActivity.this;
        backupData = new BackupData(context);
        // Registers this activity so BackupData calls onFinishExport and onFinishImport when an
        // export or import ends.
        backupData.setOnBackupListener(this);
        lv = (ListView) findViewById(R.id.listview);
        btnaddm = (Button) findViewById(R.id.addmonat);
        btnaddm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder dialogBuilder1 = new AlertDialog.Builder(MainActivity.this);
                // Not cancelable, so tapping outside the dialog or pressing back does not close
                // it; only its two buttons do.
                dialogBuilder1.setCancelable(false);

                View addCatView = getLayoutInflater().inflate(R.layout.add_cat, null);
                final EditText etitle = (EditText) addCatView.findViewById(R.id.etxt_title);
                final EditText ekonto = (EditText) addCatView.findViewById(R.id.etxt_konto);
                final EditText everwendungsweg = (EditText) addCatView.findViewById(R.id.etxt_verwendungsweg);
                final EditText egeld = (EditText) addCatView.findViewById(R.id.etxt_geld);
                Button btnadd = (Button) addCatView.findViewById(R.id.chinzufugen);
                Button btnCancel = (Button) addCatView.findViewById(R.id.cabbrechen);
                dialogBuilder1.setView(addCatView);
                final AlertDialog dialog = dialogBuilder1.create();

                btnadd.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        String ftitle = etitle.getText().toString();
                        String fkonto = ekonto.getText().toString();
                        String fverwendungsweg = everwendungsweg.getText().toString();
                        String fgeld = egeld.getText().toString();

                        // A true result reloads the list. A false result is reported as missing
                        // fields. The dialog closes either way, so retrying means opening it
                        // again.
                        boolean isInserted = dbsqlite.InsertNewCat(ftitle, fkonto,
                                fverwendungsweg, fgeld);
                        if(isInserted == true){
                            Toast.makeText(MainActivity.this, "Erfolgreich hinzugef\u00fcgt",
                                    Toast.LENGTH_SHORT).show();
                            dataList();
                            dialog.dismiss();
                        } else{
                            Toast.makeText(MainActivity.this, "Felder m\u00fcssen ausgef\u00fcllt werden",
                                    Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        dialog.cancel();
                    }
                });

                dialog.show();
            }
        });
        // Loads the list before asking for permissions, so rows show even while the permission
        // prompt is open.
        dataList();
        requestStoragePermissions();
    }

    /**
     * Builds a new adapter on each call rather than notifying the old one. Assigning listData and
     * the adapter together keeps long-press positions matched to the rows on screen.
     */
    private void dataList() {
        listData = dbsqlite.getAllCats();
        MyCustomAdapter adapter = new MyCustomAdapter(listData);
        lv.setAdapter(adapter);
        lv.setOnItemLongClickListener(this);
    }

    /**
     * Reads its rows from the list it was given; dataList() passes listData, so both see the same
     * entries.
     */
    class MyCustomAdapter extends BaseAdapter {
        ArrayList<Kontoo> Items;

        MyCustomAdapter(ArrayList<Kontoo> kat) {
            Items = kat;
        }

        @Override
        public int getCount() {
            return Items.size();
        }

        /**
         * Returns no item; the long-press handler reads rows straight from listData instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the list position, not the database id; the database id comes from
            // getId() on the row.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every position; convertView is not reused.
            @SuppressLint("ViewHolder") View myView = getLayoutInflater().inflate(R.layout.row_cat_item, null);
            Kontoo kontoo = Items.get(position);
            TextView title = (TextView) myView.findViewById(R.id.ctxt);
            TextView konto = (TextView) myView.findViewById(R.id.cing);
            TextView verwendung = (TextView) myView.findViewById(R.id.cverwen);
            TextView geld = (TextView) myView.findViewById(R.id.cuber);


            title.setText(kontoo.getTitle());
            konto.setText(kontoo.getKonto());
            verwendung.setText(kontoo.getVerwendungsweg());
            geld.setText(kontoo.getGeld());
            return myView;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies the row's values into finals so the nested dialog listeners can use them after
        // this method returns. For example, a press on position 2 edits or deletes the row at
        // listData index 2, using its database id.
        final int cid = listData.get(position).getId();
        final String title = listData.get(position).getTitle();
        final String konto = listData.get(position).getKonto();
        final String verwendungsweg = listData.get(position).getVerwendungsweg();
        final String geld = listData.get(position).getGeld();

        new AlertDialog.Builder(this)
                .setMessage("M\u00f6chten Sie das Feld entfernen oder bearbeiten")
                .setIcon(R.drawable.ic_setting)
                .setTitle("Bearbeiten - Entfernen")
                .setPositiveButton("Bearbeiten", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(MainActivity.this);
                        View addCatView = getLayoutInflater().inflate(R.layout.add_cat, null);
                        // Loads the row again by its id, but the form below is filled from the
                        // values captured at the long press.
                        listItemCat = dbsqlite.getItemCat(String.valueOf(cid));
                        TextView dialtitle = (TextView) addCatView.findViewById(R.id.dialtitle);
                        final EditText etitle = (EditText) addCatView.findViewById(R.id.etxt_title);
                        final EditText ekonto = (EditText) addCatView.findViewById(R.id.etxt_konto);
                        final EditText everwendungsweg = (EditText) addCatView.findViewById(R.id.etxt_verwendungsweg);
                        final EditText egeld = (EditText) addCatView.findViewById(R.id.etxt_geld);
                        etitle.setText(title);
                        ekonto.setText(konto);
                        everwendungsweg.setText(verwendungsweg);
                        egeld.setText(geld);
                        Button btnadd = (Button) addCatView.findViewById(R.id.chinzufugen);
                        Button btnCancel = (Button) addCatView.findViewById(R.id.cabbrechen);
                        dialogBuilder2.setView(addCatView);
                        final AlertDialog dialog2 = dialogBuilder2.create();
                        // The heading uses the title as it was before editing.
                        dialtitle.setText(title + " Bearbeiten");
                        btnadd.setText(R.string.bearbeiten2);

                        btnadd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String ftitle = etitle.getText().toString();
                                String fkonto = ekonto.getText().toString();
                                String fverwendungsweg = everwendungsweg.getText().toString();
                                String fgeld = egeld.getText().toString();

                                // The row is matched by its database id, passed as a string. A
                                // false result is reported as missing fields, and the dialog
                                // closes either way.
                                boolean isUpdated = dbsqlite.UpdateCat(String.valueOf(cid), ftitle, fkonto,
                                        fverwendungsweg, fgeld);
                                if(isUpdated == true){
                                    Toast.makeText(MainActivity.this, "Erfolgreich bearbeitet",
                                            Toast.LENGTH_SHORT).show();
                                    dataList();
                                    dialog2.dismiss();
                                } else{
                                    Toast.makeText(MainActivity.this, "Felder m\u00fcssen ausgef\u00fcllt werden",
                                            Toast.LENGTH_SHORT).show();
                                    dialog2.dismiss();
                                }
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                dialog2.cancel();
                            }
                        });

                        dialog2.show();
                    }
                })
                .setNegativeButton("Entfernen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A second confirmation dialog appears before deleting; choosing Nein
                        // closes it without changes.
                        new AlertDialog.Builder(MainActivity.this)
                                .setIcon(R.drawable.ic_delete)
                                .setTitle(title + " entfernen")
                                .setMessage("Bist du sicher, dass du dieser Title l\u00f6schen willst?")
                                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // DeleteCat returns a count. Only a count above zero shows
                                        // the toast and reloads the list; zero gives no feedback.
                                        if (dbsqlite.DeleteCat(String.valueOf(cid))>0){
                                            Toast.makeText(MainActivity.this, title + " erfolgreich gel\u00f6scht",
                                                    Toast.LENGTH_SHORT).show();
                                            dataList();
                                        }
                                    }
                                })
                                .setNegativeButton("Nein", null)
                                .show();
                    }
                })
                .show();
        // Returns false, which reports the long press as unhandled to the ListView.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menufile, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu ids other than the two backup entries fall through to the superclass.
        switch (item.getItemId()){
            case R.id.exportDB:
                backupData.exportToSD();
                break;
            case R.id.importDB:
                backupData.importFromSD();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFinishExport(String msg) {
        // A null message means success, so a default text is used. Any other message is shown
        // unchanged.
        if (msg == null)
            msg = "Export success";

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinishImport(String msg) {
        // Reloads only on success, so the list shows the rows now in the database. On failure the
        // current list stays.
        if (msg == null) {
            msg = "Import success";
            dataList();
        }

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onBackPressed(){
        // Back alone never closes the activity, because the superclass handler is not called;
        // finish() runs only when the user confirms with Ja.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_alert)
                .setTitle("Schlie\u00dfen Anwendung")
                .setMessage("M\u00f6chten Sie diese Aktivit\u00e4t wirklich beenden?")
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("Nein", null)
                .show();
    }
    private void requestStoragePermissions() {

        // Runtime permission prompts exist only from API 23 (M). On older versions nothing is
        // requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // If either permission is missing, both are requested together in one prompt.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);

            }

        }

    }

    /**
     * The grant result is not read; nothing in this class changes based on the user's answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
