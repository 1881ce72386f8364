/*
 * Drives MainActivity under Robolectric through adding, editing and deleting entries in dialogs,
 * exporting its database to a backup folder, importing from that folder, closing on back and
 * opening a version 1 database. Each test starts a fresh activity and acts through helpers that
 * click dialog buttons and then run the main looper's pending work, so any dialog or toast that
 * follows is ready. Results are read back from the list rows, the latest toast or the latest
 * dialog. The backup folder and the database file named Arbeit01 are the state the tests share
 * with the activity.
 */
package com.norteren.meinenotizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Folder on external storage that export writes into and import lists; tests count its files
     * directly.
     */
    private File backupFolder;

    /**
     * Plays the device's part: BackupData reaches the live database under ANDROID_DATA (set by
     * surefire), so that path is linked to the folder where this test's databases live.
     */
    @Before
    public void linkDataDirectory() throws Exception {
        backupFolder = new File(Environment.getExternalStorageDirectory(), "Meine Notizen");
        // Parent of the Arbeit01 path, created now so the link below has a real target before any
        // activity has made the database.
        File dbDir = RuntimeEnvironment.getApplication().getDatabasePath("Arbeit01").getParentFile();
        dbDir.mkdirs();
        // Paths.get throws a NullPointerException if ANDROID_DATA is unset, so this setup fails
        // rather than linking somewhere else.
        Path link = Paths.get(System.getenv("ANDROID_DATA"), "data", "com.norteren.meinenotizen", "databases");
        Files.createDirectories(link.getParent());
        // A link left by an earlier test would make createSymbolicLink throw
        // FileAlreadyExistsException.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, dbDir.toPath());
    }

    @Test
    public void startShowsAddButtonAndEmptyListAndAsksForStorage() {
        MainActivity activity = start();

        assertEquals("Hinzufügen", ((TextView) activity.findViewById(R.id.addmonat)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addmonat).getVisibility());
        assertEquals(0, rows(activity).size());
        // Both storage permissions are expected in one request, write before read.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void addShowsEachEntryAsRowAndCancelAddsNothing() {
        MainActivity activity = start();

        add(activity, "Miete", "Giro", "Wohnung", "800");
        assertEquals("Erfolgreich hinzugefügt", ShadowToast.getTextOfLatestToast());
        add(activity, "Strom", "Spar", "Abschlag", "60");
        assertEquals(Arrays.asList("Miete|Giro|Wohnung|800", "Strom|Spar|Abschlag|60"), rows(activity));

        // Opens the same form as add() but dismisses it with the cancel button, so a typed title
        // must not become a row.
        activity.findViewById(R.id.addmonat).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etxt_title)).setText("Nichts");
        dialog.findViewById(R.id.cabbrechen).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void editChangesOnlyThatRow() {
        MainActivity activity = startWithTwoEntries();

        // Row 1 is Strom; the positive button of the first dialog leads to the edit form.
        longPress(activity, 1);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The form title is the entry's title followed by "Bearbeiten", and the submit button
        // switches to the edit label.
        assertEquals("Strom Bearbeiten", text(form, R.id.dialtitle));
        assertEquals(activity.getString(R.string.bearbeiten2), text(form, R.id.chinzufugen));
        // The form comes prefilled with the row's four values in list order.
        assertEquals("Strom|Spar|Abschlag|60", text(form, R.id.etxt_title) + "|" + text(form, R.id.etxt_konto)
                + "|" + text(form, R.id.etxt_verwendungsweg) + "|" + text(form, R.id.etxt_geld));

        ((EditText) form.findViewById(R.id.etxt_konto)).setText("Bar");
        ((EditText) form.findViewById(R.id.etxt_geld)).setText("75");
        form.findViewById(R.id.chinzufugen).performClick();

        assertEquals("Erfolgreich bearbeitet", ShadowToast.getTextOfLatestToast());
        // Only the edited row changes; Miete keeps its values.
        assertEquals(Arrays.asList("Miete|Giro|Wohnung|800", "Strom|Bar|Abschlag|75"), rows(activity));
    }

    @Test
    public void deleteRemovesOnlyThatRowAfterJa() {
        MainActivity activity = startWithTwoEntries();

        longPress(activity, 0);
        // Negative on the first dialog leads to a delete confirmation, and negative there leaves
        // both rows.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, rows(activity).size());

        longPress(activity, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Positive on the confirmation deletes, and the toast names the deleted title.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Miete erfolgreich gelöscht", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Strom|Spar|Abschlag|60"), rows(activity));
    }

    @Test
    public void exportCopiesDatabaseIntoBackupFolder() {
        MainActivity activity = startWithTwoEntries();

        shadowOf(activity).clickMenuItem(R.id.exportDB);

        assertEquals("Export success", ShadowToast.getTextOfLatestToast());
        File[] backups = backupFolder.listFiles();
        assertEquals(1, backups.length);
        // Name is Arbeit01 plus a timestamp, for example Arbeit01_2020_01_01__00_00_00.
        assertTrue(backups[0].getName().matches("Arbeit01_\\d{4}_\\d{2}_\\d{2}__\\d{2}_\\d{2}_\\d{2}"));
        // The copy is opened read-only to prove it is a real database holding both Catkonto rows.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(backups[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, DatabaseUtils.queryNumEntries(copy, "Catkonto"));
        copy.close();
    }

    @Test
    public void importNeinReplacesRowsWithChosenBackup() {
        MainActivity activity = startWithTwoEntries();
        // Exported before the third row is added, so a successful import must bring the list back
        // to exactly two rows.
        shadowOf(activity).clickMenuItem(R.id.exportDB);
        add(activity, "Neu", "Giro", "Später", "5");

        // The positive answer goes straight to the file list without writing a new backup.
        ListView files = openBackupList(activity, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, files.getAdapter().getCount());
        // A null view and id 0 select the first file; only position matters here.
        files.performItemClick(null, 0, 0);
        assertEquals("Importieren...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The import result toast arrives after the progress dialog, so the test polls for it.
        waitForToast("Import success");

        assertEquals(Arrays.asList("Miete|Giro|Wohnung|800", "Strom|Spar|Abschlag|60"), rows(activity));
    }

    @Test
    public void importJaWritesNewBackupAndListsTheEarlierFiles() throws Exception {
        MainActivity activity = start();
        add(activity, "Miete", "Giro", "Wohnung", "800");
        backupFolder.mkdir();
        // An empty file with a backup-style name, planted before any export in this test.
        Files.write(new File(backupFolder, "Arbeit01_2020_01_01__00_00_00").toPath(), new byte[0]);

        // The negative answer writes a fresh backup first, shown by the Export success toast.
        ListView files = openBackupList(activity, AlertDialog.BUTTON_NEGATIVE);

        assertEquals("Export success", ShadowToast.getTextOfLatestToast());
        // The folder now holds two files but the list shows only the planted one, so the list
        // reflects the folder as it was before the new backup.
        assertEquals(1, files.getAdapter().getCount());
        assertEquals("Arbeit01_2020_01_01__00_00_00", files.getAdapter().getItem(0));
        assertEquals(2, backupFolder.listFiles().length);
    }

    @Test
    public void importFromEmptyFolderSaysSo() {
        MainActivity activity = start();

        // No backup has been written in this test, so choosing to import finds nothing.
        shadowOf(activity).clickMenuItem(R.id.importDB);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals("BackupDatei ist leer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void importOfVanishedOrInvalidFileKeepsRowsAndSaysSo() throws Exception {
        MainActivity activity = start();
        add(activity, "Miete", "Giro", "Wohnung", "800");
        shadowOf(activity).clickMenuItem(R.id.exportDB);

        ListView files = openBackupList(activity, AlertDialog.BUTTON_POSITIVE);
        // Emptying the folder after the list is shown makes the chosen file vanish before it is
        // clicked.
        for (File backup : backupFolder.listFiles()) {
            backup.delete();
        }
        files.performItemClick(null, 0, 0);

        assertEquals("Fehler beim Laden der Datei", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Miete|Giro|Wohnung|800"), rows(activity));

        // A text file is listed like a backup but cannot be read as a database.
        Files.write(new File(backupFolder, "Notiz.txt").toPath(), "Keine Datenbank".getBytes());
        openBackupList(activity, AlertDialog.BUTTON_POSITIVE).performItemClick(null, 0, 0);
        waitForToast("Fehler beim Importieren");
        // A freshly started activity rereads the database file, proving the failed import left it
        // unchanged.
        assertEquals(Arrays.asList("Miete|Giro|Wohnung|800"), rows(start()));
    }

    @Test
    public void backAsksBeforeClosing() {
        MainActivity activity = start();

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Schließen Anwendung", shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        // Negative keeps the activity open; only positive finishes it.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionOneDatabaseKeepsItsRowsWithEmptyTitle() {
        // Built before any activity runs, so the activity opens this file instead of creating a
        // new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("Arbeit01"), null);
        // This older schema has no title column.
        old.execSQL("CREATE TABLE Catkonto(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "konto TEXT, verwendungsweg TEXT, geld TEXT DEFAULT '')");
        old.execSQL("INSERT INTO Catkonto(konto, verwendungsweg, geld) VALUES (?, ?, ?)",
                new Object[]{"Giro", "Wohnung", "800"});
        old.execSQL("INSERT INTO Catkonto(konto, verwendungsweg, geld) VALUES (?, ?, ?)",
                new Object[]{"Spar", "Abschlag", "60"});
        // Marking it version 1 makes the activity treat it as an older database; the expected rows
        // keep their values with an empty first field.
        old.setVersion(1);
        old.close();

        MainActivity activity = start();

        assertEquals(Arrays.asList("|Giro|Wohnung|800", "|Spar|Abschlag|60"), rows(activity));
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume, so its list and menu exist
        // on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity startWithTwoEntries() {
        MainActivity activity = start();
        add(activity, "Miete", "Giro", "Wohnung", "800");
        add(activity, "Strom", "Spar", "Abschlag", "60");
        return activity;
    }

    private void add(MainActivity activity, String title, String konto, String verwendungsweg, String geld) {
        activity.findViewById(R.id.addmonat).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etxt_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.etxt_konto)).setText(konto);
        ((EditText) dialog.findViewById(R.id.etxt_verwendungsweg)).setText(verwendungsweg);
        ((EditText) dialog.findViewById(R.id.etxt_geld)).setText(geld);
        // The same button submits both the add and the edit form.
        dialog.findViewById(R.id.chinzufugen).performClick();
    }

    /** Each row of the main list as its four shown values joined by "|". */
    private List<String> rows(MainActivity activity) {
        // Each row's four fields are read from a freshly built view; an empty adapter yields an
        // empty list.
        ListView list = activity.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new row view instead of reusing one.
            View row = adapter.getView(i, null, list);
            // Field order matches add(): title, konto, verwendungsweg, geld, so expected strings
            // can be written in the order entries were added.
            rows.add(text(row, R.id.ctxt) + "|" + text(row, R.id.cing) + "|" + text(row, R.id.cverwen)
                    + "|" + text(row, R.id.cuber));
        }
        return rows;
    }

    private void longPress(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        // Calls the long-click listener directly with no row view and id equal to position; this
        // throws if no listener was set.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** Opens the import menu, answers its question with the given button and returns the file list. */
    private ListView openBackupList(MainActivity activity, int button) {
        shadowOf(activity).clickMenuItem(R.id.importDB);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // Checking each title makes a wrong dialog fail here instead of at a later, less clear
        // step.
        assertEquals("Backup Datenbank", shadowOf(question).getTitle().toString());
        click(question, button);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Datei auswählen", shadowOf(list).getTitle().toString());
        return list.findViewById(R.id.lv_backup);
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Running pending main-looper work lets a dialog or toast posted by the click appear
        // before the next getLatestAlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForToast(String text) {
        // Up to 1000 rounds of about 10 ms, roughly ten seconds, each first delivering posted
        // main-looper work.
        for (int i = 0; i < 1000 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption becomes a test failure because this method declares no checked
                // exceptions.
                throw new AssertionError(e);
            }
        }
        // If the toast never came, this fails and shows the last toast seen.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * AlertDialog is not a View, so a separate overload looks up its TextView.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
