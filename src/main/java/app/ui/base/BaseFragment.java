/*
 * Base for fragments that inflate the layout named by getLayoutId, bind it with ButterKnife and
 * theme its root_layout view through LampController. onCreateView stores the Unbinder that
 * onDestroyView later releases, so onCreateView must have run before the view is torn down.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalbebex.citilux.R;

import lamp.LampController;

public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    public Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Subclasses return true from isRootLayoutDisabled to skip theming root_layout.
        if (!isRootLayoutDisabled()) {
            LampController.applyTheme((ViewGroup) view.findViewById(R.id.root_layout), getContext());
        }
    }

    // returning true keeps the view bindings when the view is torn down
    public boolean shouldUnbindOnDestroy() {
        return false;
    }

    public boolean isRootLayoutDisabled() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (shouldUnbindOnDestroy()) {
            return;
        }
        unbinder.unbind();
    }
}
