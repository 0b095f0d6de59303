/*
 * Hosts a tabbed configuration screen: onCreate builds ten ActionBar tabs that all report to this
 * activity, and the tab callbacks create one fragment per tab position on first use, then attach
 * and detach it as the user switches tabs. The ten fragment fields act as a cache shared by
 * onTabSelected and onTabUnselected, keyed by the order in which onCreate adds the tabs. onCreate
 * also asks for location and storage permissions in one request. A denied result, like the back
 * button, leads to salir, which finishes the activity only after the user confirms in a dialog.
 */
package com.ixsadex.smartosconfig;

import android.Manifest;
import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * <h1>Main Activity</h1>  <br>
 * Loads the main Activity and manages the layout, init the ActionBar and the Tabs.
 *
 */

public class PrincipalActivity extends Activity implements TabListener {

    /**
     * Fragments cached per tab: each stays null until its tab is first selected, then is reused
     * for every later attach and detach, so the same instance survives tab switches.
     */
    Fragment commsFragment;
    Fragment baseFragment;
    Fragment autocasterFragment;
    Fragment mobileFragment;
    Fragment corsFragment;
    Fragment ppsFragment;
    Fragment rtkiteFragment;
    Fragment customOutputFragment;
    Fragment rtkiteUhfFragment;
    Fragment uhfFragment;
    /**
     * Request codes matched in onRequestPermissionsResult; the combined request in onCreate passes
     * 1, the same value as this constant.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_WRITE_EXTERNAL_STORAGE = 2;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 3;

    /**
     * <h1>onCreate</h1>  <br>
     * Here is where everything start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar ab = getActionBar();

        // Adding the first tab in this mode selects it, so onTabSelected runs for position 0 and
        // creates the comms fragment while onCreate is still running.
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ab.setHomeButtonEnabled(true);
        ab.setIcon(R.drawable.ic_launcher);

        // Tabs are added in a fixed order, and their positions 0 to 9 are what onTabSelected and
        // onTabUnselected use to pick a fragment. Reordering or inserting a tab here needs the
        // matching branches changed too.
        Tab tab = ab.newTab().setText("Comm").setIcon(R.drawable.coms_32);
        tab.setTabListener(this);
        ab.addTab(tab);

        tab = ab.newTab().setText("Base").setIcon(R.drawable.receiver_32);
        tab.setTabListener(this);
        ab.addTab(tab);

        tab = ab.newTab().setText("AutoCaster").setIcon(R.drawable.autocaster_32);
        tab.setTabListener(this);
        ab.addTab(tab);

        tab = ab.newTab().setText("Mobile").setIcon(R.drawable.cors_32);
        tab.setTabListener(this);
        ab.addTab(tab);

        tab = ab.newTab().setText("CORS").setIcon(R.drawable.cors_32);
        tab.setTabListener(this);
        ab.addTab(tab);

        tab = ab.newTab().setText("PPS").setIcon(R.drawable.pps_32);
        tab.setTabListener(this);
        ab.addTab(tab);

        tab = ab.newTab().setText("RTKITE").setIcon(R.drawable.receiver_32);
        tab.setTabListener(this);
        ab.addTab(tab);

        tab = ab.newTab().setText("Custom Ouput").setIcon(R.drawable.receiver_32);
        tab.setTabListener(this);
        ab.addTab(tab);

        tab = ab.newTab().setText("RTKITE UHF").setIcon(R.drawable.receiver_32);
        tab.setTabListener(this);
        ab.addTab(tab);

        tab = ab.newTab().setText("SMARTK UHF").setIcon(R.drawable.receiver_32);
        tab.setTabListener(this);
        ab.addTab(tab);

        // All three permissions go in a single request with code 1, so the answer comes back
        // through the first case of onRequestPermissionsResult.
        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        // Asks only when at least one of the three is not yet granted; if all are granted, neither
        // the request nor its result callback happens.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

    }

    /**
     * Returns false at the first permission not granted and true otherwise. A null context, a null
     * array or an empty list all yield true because the loop is skipped.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * <h1>onRequestPermissionsResult</h1>  <br>
     * Offers to quit the application when a requested permission was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each case looks only at grantResults[0]; an empty array, as when the request is
        // interrupted, counts as a denial and opens the exit dialog. For the combined request from
        // onCreate, index 0 is ACCESS_COARSE_LOCATION, the first entry of that array.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted, nothing else to do
                } else {
                    salir();
                }
                return;
            }

            case MY_PERMISSIONS_REQUEST_ACCESS_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted, nothing else to do
                } else {
                    salir();
                }
                return;
            }
            // This is the last case in the switch, so it needs no return to keep from falling
            // through.
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted, nothing else to do
                } else {
                    salir();
                }
            }
        }
    }

    /**
     * Reselecting the current tab does nothing, since its fragment is already attached.
     */
    @Override
    public void onTabReselected(Tab t, FragmentTransaction ft) {
    }

    /**
     * <h1>onTabSelected</h1>  <br>
     * Here we create the objects and instances we need, or attach the existing one from memory.
     */
    @Override
    public void onTabSelected(Tab t, FragmentTransaction ft) {
        // For each position, the first selection instantiates the fragment by class name and adds
        // it to the activity's root content view under the tag "tab N", where N is the position
        // plus one. Later selections re-attach the cached instance, which rebuilds its view
        // without creating a new fragment. The ActionBar commits ft after this callback, so
        // nothing here commits it.
        if (t.getPosition() == 0) {
            if (commsFragment == null) {
                commsFragment = Fragment.instantiate(this, frag_equip_receiver_configuration_comms.class.getName());
                ft.add(android.R.id.content, commsFragment, "tab 1");
            } else {
                ft.attach(commsFragment);
            }
        }

        if (t.getPosition() == 1) {
            if (baseFragment == null) {
                baseFragment = Fragment.instantiate(this, frag_equip_receiver_configuration_receiver.class.getName());
                ft.add(android.R.id.content, baseFragment, "tab 2");
            } else {
                ft.attach(baseFragment);
            }
        }

        if (t.getPosition() == 2) {
            if (autocasterFragment == null) {
                autocasterFragment = Fragment.instantiate(this, frag_equip_receiver_configuration_autocaster.class.getName());
                ft.add(android.R.id.content, autocasterFragment, "tab 3");
            } else {
                ft.attach(autocasterFragment);
            }
        }

        if (t.getPosition() == 3) {
            if (mobileFragment == null) {
                mobileFragment = Fragment.instantiate(this, frag_equip_receiver_configuration_mobile.class.getName());
                ft.add(android.R.id.content, mobileFragment, "tab 4");
            } else {
                ft.attach(mobileFragment);
            }
        }

        if (t.getPosition() == 4) {
            if (corsFragment == null) {
                corsFragment = Fragment.instantiate(this, frag_equip_receiver_configuration_cors.class.getName());
                ft.add(android.R.id.content, corsFragment, "tab 5");
            } else {
                ft.attach(corsFragment);
            }
        }

        if (t.getPosition() == 5) {
            if (ppsFragment == null) {
                ppsFragment = Fragment.instantiate(this, frag_equip_receiver_configuration_pps.class.getName());
                ft.add(android.R.id.content, ppsFragment, "tab 6");
            } else {
                ft.attach(ppsFragment);
            }
        }

        if (t.getPosition() == 6) {
            if (rtkiteFragment == null) {
                rtkiteFragment = Fragment.instantiate(this, frag_equip_receiver_configuration_rtkite.class.getName());
                ft.add(android.R.id.content, rtkiteFragment, "tab 7");
            } else {
                ft.attach(rtkiteFragment);
            }
        }

        if (t.getPosition() == 7) {
            if (customOutputFragment == null) {
                customOutputFragment = Fragment.instantiate(this, frag_equip_receiver_custom_lemo_output.class.getName());
                ft.add(android.R.id.content, customOutputFragment, "tab 8");
            } else {
                ft.attach(customOutputFragment);
            }
        }

        if (t.getPosition() == 8) {
            if (rtkiteUhfFragment == null) {
                rtkiteUhfFragment = Fragment.instantiate(this, frag_equip_receiver_configuration_rtkite_uhf.class.getName());
                ft.add(android.R.id.content, rtkiteUhfFragment, "tab 9");
            } else {
                ft.attach(rtkiteUhfFragment);
            }
        }

        if (t.getPosition() == 9) {
            if (uhfFragment == null) {
                uhfFragment = Fragment.instantiate(this, frag_equip_receiver_configuration_uhf.class.getName());
                ft.add(android.R.id.content, uhfFragment, "tab 10");
            } else {
                ft.attach(uhfFragment);
            }
        }
    }

    /**
     * <h1>onTabUnselected</h1>  <br>
     * Detach the tab we are on now.
     */
    @Override
    public void onTabUnselected(Tab t, FragmentTransaction ft) {
        // Detaches rather than removes, so the fragment stays in the fragment manager and its
        // cached field stays valid for the next attach. The null check covers a tab whose fragment
        // was never created.
        if (t.getPosition() == 0) {
            if (commsFragment != null) ft.detach(commsFragment);
        }

        if (t.getPosition() == 1) {
            if (baseFragment != null) ft.detach(baseFragment);
        }

        if (t.getPosition() == 2) {
            if (autocasterFragment != null) ft.detach(autocasterFragment);
        }

        if (t.getPosition() == 3) {
            if (mobileFragment != null) ft.detach(mobileFragment);
        }

        if (t.getPosition() == 4) {
            if (corsFragment != null) ft.detach(corsFragment);
        }

        if (t.getPosition() == 5) {
            if (ppsFragment != null) ft.detach(ppsFragment);
        }

        if (t.getPosition() == 6) {
            if (rtkiteFragment != null) ft.detach(rtkiteFragment);
        }

        if (t.getPosition() == 7) {
            if (customOutputFragment != null) ft.detach(customOutputFragment);
        }

        if (t.getPosition() == 8) {
            if (rtkiteUhfFragment != null) ft.detach(rtkiteUhfFragment);
        }

        if (t.getPosition() == 9) {
            if (uhfFragment != null) ft.detach(uhfFragment);
        }

    }


    /**
     * Back does not call super, so it never closes the activity directly; it always goes through
     * the confirmation in salir.
     */
    @Override
    public void onBackPressed() {
        salir();
    }

    /**
     * <h1>salir</h1>  <br>
     * Asks for confirmation and then finishes the main activity.
     */
    private void salir() {
        // The dialog is built with this activity as its context, so it shows over the current tab.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PrincipalActivity.this);
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The activity ends only after Yes is tapped.
                finish();
            }
        });
        // A null listener means Cancel just dismisses the dialog and leaves the activity running.
        alertDialog.setNegativeButton("Cancel", null);

        alertDialog.setTitle("Exit");
        alertDialog.show();
    }
}
