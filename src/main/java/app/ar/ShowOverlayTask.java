/*
 * Makes the host's overlay VISIBLE, then tells the host it was shown.
 */
package app.ar;

import android.view.View;

final class ShowOverlayTask implements Runnable
{
    private AnchorHost host;

    ShowOverlayTask(AnchorHost host)
    {
        this.host = host;
    }

    @Override
    public final void run()
    {
        host.overlay.setVisible(View.VISIBLE);
        host.onOverlayShown();
    }
}
