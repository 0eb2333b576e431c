/*
 * Hides the host's overlay by setting it to GONE, then tells the host it was hidden.
 */
package app.ar;

import android.view.View;

final class HideOverlayTask implements Runnable
{
    private AnchorHost host;

    HideOverlayTask(AnchorHost host)
    {
        this.host = host;
    }

    @Override
    public final void run()
    {

        host.overlay.setVisible(View.GONE);
        host.onOverlayHidden();

    }


}
