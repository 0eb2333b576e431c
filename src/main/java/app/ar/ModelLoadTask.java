/*
 * Builds a Sceneform model from an Android resource id and routes the outcome to the host. On
 * success the renderable is stored on the anchor record and the host is notified through
 * onModelReady. On failure an error is shown under the record's tag and the record is dropped from
 * the host's anchor map.
 */
package app.ar;

import com.google.ar.sceneform.rendering.ModelRenderable;
import com.solvavo.android.KonyMain;

import java.util.concurrent.CompletableFuture;

final class ModelLoadTask implements Runnable
{
    private AnchorHost host;
    private int modelResId;
    private AnchorHost.AnchorRecord anchorRecord;

    ModelLoadTask(AnchorHost host, int modelResId, AnchorHost.AnchorRecord anchorRecord)
    {
        this.host = host;
        this.modelResId = modelResId;
        this.anchorRecord = anchorRecord;
    }

    @Override
    public final void run()
    {
        CompletableFuture<ModelRenderable> loading =
            ModelRenderable.builder()
                .setSource(KonyMain.getActivityContext(), this.modelResId)
                .build();

        // build() returns at once; these callbacks run when loading finishes, so run() returns
        // before either is called.
        loading.thenAccept((ModelRenderable m) -> this.onModelLoaded(this.anchorRecord, m))
         .exceptionally((Throwable e) -> this.onModelLoadFailed(this.anchorRecord, e)
        );
    }

    private void onModelLoaded(
        AnchorHost.AnchorRecord arec, ModelRenderable m)
    {
        arec.model = m;
        this.host.onModelReady(arec);
    }

    private Void onModelLoadFailed(
        AnchorHost.AnchorRecord arec, Throwable e)
    {
        this.host.showError(arec.info.tag, AnchorHost.ERROR, "Loading of Model Failed");
        synchronized (this.host.anchors)
        {
            // Removal is done under the map's lock, matching how other code reads the anchors map.
            this.host.anchors.remove(arec.info.id);
        }
        return null;
    }
}
