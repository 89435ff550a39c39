/*
 * Assigns ScanFragment's three view fields from views found by ID in the given root view, and
 * unbind later clears them again. unbind may run only once for each binding.
 */
package com.jalbebex.citilux.feature.settings.bluetooth;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbebex.citilux.R;

public class ScanFragment_ViewBinding implements Unbinder {
    public ScanFragment target;

    
    /**
     * Each lookup throws with the field name in its message if the ID is missing or the view has
     * another type.
     */
    public ScanFragment_ViewBinding(ScanFragment scanFragment, View view) {
        this.target = scanFragment;
        scanFragment.backNavigationView = Utils.findRequiredViewAsType(view, R.id.button_navigation_back, "field 'backNavigationView'",
                ImageView.class);
        scanFragment.refreshLayout = Utils.findRequiredViewAsType(view, R.id.start_refresh, "field 'refreshLayout'",
                SwipeRefreshLayout.class);
        scanFragment.devicesListView = Utils.findRequiredViewAsType(view, R.id.fragment_bluetooth_list, "field 'devicesListView'",
                ListView.class);
    }

    @Override
    public void unbind() {
        ScanFragment scanFragment = this.target;
        // A second unbind finds target already null and throws.
        if (scanFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            scanFragment.backNavigationView = null;
            scanFragment.refreshLayout = null;
            scanFragment.devicesListView = null;
        }
    }
}
