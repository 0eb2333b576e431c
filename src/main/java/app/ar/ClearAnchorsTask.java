/*
 * Detaches every image and video node from the scene, releasing video nodes first, then empties
 * the fragment's imageNodes map, all while holding that map's lock so onUpdate cannot read or add
 * entries midway.
 */
package app.ar;

import com.google.ar.core.AugmentedImage;
import com.google.ar.sceneform.AnchorNode;

import java.util.Map;

final class ClearAnchorsTask implements Runnable
{
    private AnchorHost host;

    ClearAnchorsTask(AnchorHost host)
    {
        this.host = host;
    }

    @Override
    public final void run()
    {
        synchronized (this.host.arFragment.imageNodes)
        {
            for (Map.Entry<AugmentedImage, AnchorNode> entry : this.host.arFragment.imageNodes.entrySet())
            {
                if(entry.getValue() instanceof VideoAnchorNode)
                {
                    ((VideoAnchorNode) entry.getValue()).release();
                    entry.getValue().setParent(null);
                }
                else if(entry.getValue() instanceof ImageAnchorNode)
                {
                    entry.getValue().setParent(null);
                }
            }
            // Entries of any other node type are not detached but are still dropped here.
            this.host.arFragment.imageNodes.clear();
        }
    }
}
