/*
 * Follows the same pattern for fragment_second: inflate detached, attach to the parent only when
 * asked, and resolve the button once at construction.
 */
package dev.daryl.mlkitbarcodescanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.solvavo.android.R;

/** View binding of res/layout/fragment_second.xml. */
public final class FragmentSecondBinding {
    private final FrameLayout rootView;
    public final Button buttonSecond;

    private FragmentSecondBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // Looked up by id once; null if the layout holds no such view, and the cast in inflate
        // requires the root to be a FrameLayout.
        this.buttonSecond = rootView.findViewById(R.id.button_second);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentSecondBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Here the parent just provides layout params; when attachToParent is true, addView is
        // then called on it, so it must not be null in that case.
        View root = inflater.inflate(R.layout.fragment_second, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentSecondBinding((FrameLayout) root);
    }
}
