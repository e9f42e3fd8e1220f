package com.melvaza.torqtrac;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melvaza.torqtrac.util.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place sheet on the places screen: rename, colour, home (with its dialog), delete. */
public class PlaceEditTest extends AppTestBase {

	private PlacesActivity activity;
	private GoogleMap map;

	/** The row as stored: name/colour/home, or null when gone. */
	private String stored(long id) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("database.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT NAME, COLOR, IS_HOME FROM POILOCATION WHERE _id = ?", new String[]{"" + id})) {
			return c.moveToFirst() ? c.getString(0) + "/" + c.getString(1) + "/" + c.getInt(2) : null;
		} finally {
			db.close();
		}
	}

	private DialogFragment sheetFragment() {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PlacesActivityAddPlaceBottomSheet");
	}

	private Dialog openSheet(String title) {
		for (Marker m : map.getMarkers()) {
			if (title.equals(m.getTitle())) {
				map.performMarkerClick(m);
				map.performInfoWindowClick(m);
			}
		}
		idle();
		return sheetFragment().getDialog();
	}

	private static AlertDialog answer(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	@Test
	public void renameColourHomeAndDelete() {
		long harbour = DataManager.get().insertPOILocation("orange", true, "Harbour", 47f, 8f).getId();
		Robolectric.buildActivity(MainActivity.class).setup();
		activity = Robolectric.buildActivity(PlacesActivity.class).setup().get();
		idle();
		GoogleMap[] maps = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_neu)).getMapAsync(m -> maps[0] = m);
		idle();
		map = maps[0];

		// a long press adds a place and opens its sheet
		map.performLongClick(new LatLng(47.1, 8.1));
		idle();
		long marina = harbour + 1;
		assertEquals("null/metalic_blue/0", stored(marina));
		Dialog sheet = sheetFragment().getDialog();
		EditText name = (EditText) sheet.findViewById(R.id.textView_editTitle);
		assertEquals("NEW PLACE", name.getHint().toString());
		sheet.findViewById(R.id.imageView_color4_unselected).performClick();
		assertEquals("null/jade/0", stored(marina));
		name.setText("Marina");

		// Harbour is home: the switch asks first; cancel leaves both places as they were
		SwitchCompat home = (SwitchCompat) sheet.findViewById(R.id.switch_selectHome);
		home.performClick();
		idle();
		String replace = "A home is already set. Do you want to make \"Marina\" your new home?";
		answer(replace, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.isChecked());
		assertEquals("Harbour/orange/1", stored(harbour));
		assertEquals("null/jade/0", stored(marina));
		// asked again, replace: Marina is the orange home, Harbour a blue place
		home.performClick();
		idle();
		answer(replace, AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isChecked());
		assertEquals("Harbour/metalic_blue/0", stored(harbour));
		assertEquals("null/orange/1", stored(marina));

		// save keeps the typed name and closes the sheet
		sheet.findViewById(R.id.addFloatingActionButton).performClick();
		idle();
		assertNull(sheetFragment());
		assertEquals("Marina/orange/1", stored(marina));

		// Marina's info window opens its sheet; delete asks, then removes it
		openSheet("Marina").findViewById(R.id.deleteFloatingActionButton).performClick();
		idle();
		AlertDialog delete = answer("Do you really want to delete the place \"Marina\"?", AlertDialog.BUTTON_POSITIVE);
		assertNull(stored(marina));
		assertEquals(1, map.getMarkers().size());

		// with no home left, Harbour becomes home at once; a default name is stored as none
		sheet = openSheet("Harbour");
		((SwitchCompat) sheet.findViewById(R.id.switch_selectHome)).performClick();
		idle();
		assertSame(delete, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Harbour/orange/1", stored(harbour));
		((EditText) sheet.findViewById(R.id.textView_editTitle)).setText("new place");
		sheet.findViewById(R.id.addFloatingActionButton).performClick();
		assertEquals("null/orange/1", stored(harbour));
	}
}
