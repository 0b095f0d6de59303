/*
 * Checks the main screen's shell: ten action-bar tabs in a fixed order and a location permission
 * request at start. Selecting a tab attaches its own fragment under the tag "tab N", with N
 * counted from 1, and detaches the previous one. Both Back and a refused permission bring up an
 * Exit dialog that finishes the activity on the positive button but not on the negative one.
 */
package com.ixsadex.smartosconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest {
	/**
	 * Titles in tab order, spelled exactly as the tabs show them.
	 */
	private static final String[] TITULOS = {"Comm", "Base", "AutoCaster", "Mobile", "CORS", "PPS", "RTKITE",
			"Custom Ouput", "RTKITE UHF", "SMARTK UHF"};
	/**
	 * Fragment class expected at each index; assertSame demands the exact class, not a subclass.
	 */
	private static final Class<?>[] FRAGMENTOS = {frag_equip_receiver_configuration_comms.class,
			frag_equip_receiver_configuration_receiver.class, frag_equip_receiver_configuration_autocaster.class,
			frag_equip_receiver_configuration_mobile.class, frag_equip_receiver_configuration_cors.class,
			frag_equip_receiver_configuration_pps.class, frag_equip_receiver_configuration_rtkite.class,
			frag_equip_receiver_custom_lemo_output.class, frag_equip_receiver_configuration_rtkite_uhf.class,
			frag_equip_receiver_configuration_uhf.class};

	@Test
	public void opensWithTenTabsAndEachTabShowsItsFragment() {
		PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		ActionBar ab = activity.getActionBar();
		assertEquals(10, ab.getTabCount());
		// Coarse location must be the first permission in the last request made on start.
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		Fragment anterior = null;
		for (int i = 0; i < 10; i++) {
			assertEquals(TITULOS[i], ab.getTabAt(i).getText());
			ab.setSelectedNavigationItem(i);
			shadowOf(Looper.getMainLooper()).idle();
			// Tags are 1-based, so index 0 is "tab 1"; Conexion.tab looks fragments up by the same
			// naming.
			Fragment fragmento = activity.getFragmentManager().findFragmentByTag("tab " + (i + 1));
			assertSame(FRAGMENTOS[i], fragmento.getClass());
			assertTrue(fragmento.isVisible());
			// Each change detaches the fragment shown before, so one tab's fragment is visible at
			// a time.
			if (anterior != null)
				assertTrue(anterior.isDetached());
			anterior = fragmento;
		}
		// Returning to tab 0 checks that a detached fragment is shown again, with the connect
		// switch in its view.
		ab.setSelectedNavigationItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment comms = activity.getFragmentManager().findFragmentByTag("tab 1");
		assertTrue(comms.isVisible());
		assertNotNull(comms.getView().findViewById(R.id.switch_ConnectReceiver));
	}

	@Test
	public void backAndRefusedPermissionAskExitAndOnlyYesFinishes() {
		PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
		activity.onBackPressed();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(dialogo).getTitle());
		dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		// A refused location permission, passed here with request code 1, brings up the same Exit
		// dialog as Back.
		activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
				new int[]{PackageManager.PERMISSION_DENIED});
		dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(dialogo).getTitle());
		// The positive button finishes the activity, unlike the negative one above.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
