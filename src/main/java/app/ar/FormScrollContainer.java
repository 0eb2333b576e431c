/*
 * A ScrollView that forwards three kinds of events to optional public listeners: height changes,
 * scroll changes and every dispatched touch event. Each listener is a plain field that stays null
 * until set.
 */
package app.ar;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scrolling part of a form: reports its height, its scrolls and the touch events of drags.
 */
public class FormScrollContainer extends ScrollView {

    public interface HeightListener {
        void onFormHeightChanged(int height);
    }

    public interface ScrollListener {
        void onScrollChanged();
    }

    public HeightListener heightListener;
    public ScrollListener scrollListener;
    public DragEventListener dragListener;

    public FormScrollContainer(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real height change is reported; a resize that changes only the width, say from
        // 480 to 720 wide at 800 tall, reports nothing.
        if (heightListener != null && h != oldh) {
            heightListener.onFormHeightChanged(h);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The drag listener sees each event before the ScrollView handles it but cannot consume
        // it, because the super result is always returned.
        if (dragListener != null) {
            dragListener.onDragEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
