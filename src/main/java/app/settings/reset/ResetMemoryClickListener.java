/*
 * Handles a tap on the reset button by deleting the stored settings of each memory slot whose
 * checkbox is ticked, then showing a toast and calling the presenter's onMemoryReset. A static
 * flag, shared by all instances, is cleared on each accepted click and set again by a runnable
 * posted to the clicked view. Subclasses must be
 * ResetMemoryFragment_ViewBinding.ResetClickListener, since onClick casts itself to reach the
 * fragment.
 */
package app.settings.reset;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.settings.reset.ResetMemoryFragment;
import com.jalbebex.citilux.feature.settings.reset.ResetMemoryFragment_ViewBinding;

import app.lamp.core.prefs.AppPreferences;

public abstract class ResetMemoryClickListener implements View.OnClickListener {
    /**
     * Static, so an accepted click on any instance blocks clicks on every other instance until the
     * runnable runs.
     */
    public static boolean clickEnabled = true;
    public static final Runnable reenableClickRunnable = () -> clickEnabled = true;

    @Override
    public final void onClick(View view) {
        // Ignore further clicks until the view's message queue has handled this one
        if (clickEnabled) {
            clickEnabled = false;
            view.post(reenableClickRunnable);
            // A subclass of any other type makes this cast throw ClassCastException.
            ResetMemoryFragment fragment = ((ResetMemoryFragment_ViewBinding.ResetClickListener) this).target;
            SharedPreferences sp = fragment.getContext().getSharedPreferences(AppPreferences.FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            // Each ticked box removes all six keys of one slot; if no box is ticked, nothing is
            // removed but the toast and presenter call still happen.
            if (fragment.resetM1Checkbox.isChecked()) {
                editor.remove("M1_color");
                editor.remove("M1_light");
                editor.remove("M1_type");
                editor.remove("M1_yellow");
                editor.remove("M1_level");
                editor.remove("M1_index");
            }
            if (fragment.resetM2Checkbox.isChecked()) {
                editor.remove("M2_color");
                editor.remove("M2_light");
                editor.remove("M2_type");
                editor.remove("M2_yellow");
                editor.remove("M2_level");
                editor.remove("M2_index");
            }
            if (fragment.resetMNightCheckbox.isChecked()) {
                editor.remove("Mn_color");
                editor.remove("Mn_light");
                editor.remove("Mn_type");
                editor.remove("Mn_yellow");
                editor.remove("Mn_level");
                editor.remove("Mn_index");
            }
            if (fragment.resetMMaxCheckbox.isChecked()) {
                editor.remove("Mm_color");
                editor.remove("Mm_light");
                editor.remove("Mm_type");
                editor.remove("Mm_yellow");
                editor.remove("Mm_level");
                editor.remove("Mm_index");
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so reads after this line already miss the removed keys.
            editor.apply();
            Toast.makeText(fragment.context, R.string.message_memory_reset_success, Toast.LENGTH_SHORT).show();
            fragment.presenter.onMemoryReset();
        }
    }
}
