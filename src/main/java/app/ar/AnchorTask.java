/*
 * Wraps one call to host.hostAnchor with a stored anchor id, record and listener, so the call can
 * be queued as a Runnable and run later on whichever thread executes it.
 */
package app.ar;

final class AnchorTask implements Runnable

{
    private AnchorHost host;
    private String anchorId;
    private AnchorHost.AnchorRecord anchorRecord;
    private AnchorHost.HostListener listener;

    AnchorTask(AnchorHost host, String id, AnchorHost.AnchorRecord arec, AnchorHost.HostListener listener)
    {
        this.host = host;
        this.anchorId = id;
        this.anchorRecord = arec;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        host.hostAnchor(this.anchorId, this.anchorRecord, this.listener);
    }
}
