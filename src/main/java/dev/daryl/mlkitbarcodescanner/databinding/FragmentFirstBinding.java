/*
 * Inflates fragment_first without attaching it and adds the root to the parent only on request.
 * The button is looked up once, so callers read a field instead of searching the view tree.
 */
package dev.daryl.mlkitbarcodescanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.solvavo.android.R;

/** View binding of res/layout/fragment_first.xml. */
public final class FragmentFirstBinding {
    private final FrameLayout rootView;
    public final Button buttonFirst;

    private FragmentFirstBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // Null if the layout has no view with this id; the cast in inflate needs the layout's root
        // to be a FrameLayout.
        this.buttonFirst = rootView.findViewById(R.id.button_first);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentFirstBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With false, the parent only supplies layout params, so it may be null unless
        // attachToParent is true, in which case addView is called on it.
        View root = inflater.inflate(R.layout.fragment_first, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentFirstBinding((FrameLayout) root);
    }
}
