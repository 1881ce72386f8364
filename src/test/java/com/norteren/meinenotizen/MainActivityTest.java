package com.norteren.meinenotizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsAddButtonAndEmptyListAndAsksForStorage() {
        MainActivity activity = start();

        assertEquals("Hinzufügen", ((TextView) activity.findViewById(R.id.addmonat)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addmonat).getVisibility());
        assertEquals(0, rows(activity).size());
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

        activity.findViewById(R.id.addmonat).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etxt_title)).setText("Nichts");
        dialog.findViewById(R.id.cabbrechen).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void editChangesOnlyThatRow() {
        MainActivity activity = start();
        add(activity, "Miete", "Giro", "Wohnung", "800");
        add(activity, "Strom", "Spar", "Abschlag", "60");

        longPress(activity, 1);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Strom Bearbeiten", text(form, R.id.dialtitle));
        assertEquals(activity.getString(R.string.bearbeiten2), text(form, R.id.chinzufugen));
        assertEquals("Strom|Spar|Abschlag|60", text(form, R.id.etxt_title) + "|" + text(form, R.id.etxt_konto)
                + "|" + text(form, R.id.etxt_verwendungsweg) + "|" + text(form, R.id.etxt_geld));

        ((EditText) form.findViewById(R.id.etxt_konto)).setText("Bar");
        ((EditText) form.findViewById(R.id.etxt_geld)).setText("75");
        form.findViewById(R.id.chinzufugen).performClick();

        assertEquals("Erfolgreich bearbeitet", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Miete|Giro|Wohnung|800", "Strom|Bar|Abschlag|75"), rows(activity));
    }

    @Test
    public void deleteRemovesOnlyThatRowAfterJa() {
        MainActivity activity = start();
        add(activity, "Miete", "Giro", "Wohnung", "800");
        add(activity, "Strom", "Spar", "Abschlag", "60");

        longPress(activity, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, rows(activity).size());

        longPress(activity, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Miete erfolgreich gelöscht", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Strom|Spar|Abschlag|60"), rows(activity));
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void add(MainActivity activity, String title, String konto, String verwendungsweg, String geld) {
        activity.findViewById(R.id.addmonat).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etxt_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.etxt_konto)).setText(konto);
        ((EditText) dialog.findViewById(R.id.etxt_verwendungsweg)).setText(verwendungsweg);
        ((EditText) dialog.findViewById(R.id.etxt_geld)).setText(geld);
        dialog.findViewById(R.id.chinzufugen).performClick();
    }

    /** Each row of the main list as its four shown values joined by "|". */
    private List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.ctxt) + "|" + text(row, R.id.cing) + "|" + text(row, R.id.cverwen)
                    + "|" + text(row, R.id.cuber));
        }
        return rows;
    }

    private void longPress(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
