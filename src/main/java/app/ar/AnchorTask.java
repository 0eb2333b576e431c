package app.ar;

/**
 * Defers host.hostAnchor for one anchor so it runs on whichever thread executes this task.
 */
final class AnchorTask implements Runnable

{
    private AnchorHost host;
    private String anchorId;
    private AnchorHost.AnchorRecord anchorRecord;
    private AnchorHost.HostListener listener;

    AnchorTask(AnchorHost _host, String id, AnchorHost.AnchorRecord arec, AnchorHost.HostListener l)
    {
        this.host = _host;
        this.anchorId = id;
        this.anchorRecord = arec;
        this.listener = l;
    }

    @Override
    public final void run()
    {
        host.hostAnchor(this.anchorId, this.anchorRecord, this.listener);
    }
}
