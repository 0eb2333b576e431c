/*
 * Robolectric tests of the AR renderer library. Each test builds an AnchorHost through
 * ARRendererLib.createInstance from a script-style config of callbacks. Camera input is played by
 * feeding images into the Session and stepping frames on the ArSceneView. Script calls go through
 * lib.execute with the host first, and results are read from the host's image nodes, anchors,
 * overlay and scene children and from the argument arrays the recorders captured. Cloud anchor
 * states are set by hand on the anchor, and their outcome only shows after a frame.
 */
package app.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.ar.core.Anchor.CloudAnchorState;
import com.google.ar.core.AugmentedImage.TrackingMethod;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.ARRendererLib;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The AR view as a script drives it through kony.ui.ARRenderer; the test plays the camera. */
@RunWith(RobolectricTestRunner.class)
public class ArRendererTest {
    /**
     * field reads a key from the table passed as the first argument of a zero-based call, which is
     * where the AR callbacks put status and message.
     */
    static final class Calls extends ScriptCallback {
        Object field(int call, String key) {
            return ((LuaTable) calls.get(call)[0]).getTable(key);
        }
    }

    private final ARRendererLib lib = new ARRendererLib();
    /**
     * One recorder per config callback; they are created with the test object, so every host that
     * open builds is wired to the same ones.
     */
    private final Calls onTouch = new Calls(), onShown = new Calls(), onHidden = new Calls(), onError = new Calls();
    private AnchorHost host;
    private ArSceneView view;
    private Session session;

    @Before
    public void openArView() {
        // Starts the activity, driven to resumed by setup, before any host is created.
        Robolectric.buildActivity(KonyMain.class).setup();
        // Every test starts with cloud anchors enabled; hostingWithoutCloudAnchorsFails replaces
        // this host with one opened with false.
        host = open(true);
    }

    private AnchorHost open(boolean cloud) {
        LuaTable config = new LuaTable();
        config.setTable("cloudAnchorEnabled", cloud);
        config.setTable("overlayText", "Point at the poster");
        config.setTable("onTouch", onTouch);
        config.setTable("onOverlayShown", onShown);
        config.setTable("onOverlayHidden", onHidden);
        config.setTable("onError", onError);
        // createInstance takes the script's argument array, here one config table; view and
        // session are overwritten from the new host's fragment, so see and doFrame act on the
        // latest host.
        AnchorHost h = (AnchorHost) lib.createInstance(new Object[] {config});
        view = h.arFragment.getArSceneView();
        session = view.getSession();
        return h;
    }

    private Object[] call(String method, Object... args) {
        // The host always travels as argument 0: call("hostAnchor", id, options, cb) becomes
        // execute with {host, id, options, cb}.
        Object[] params = new Object[args.length + 1];
        params[0] = host;
        System.arraycopy(args, 0, params, 1, args.length);
        return lib.execute(method, params);
    }

    /**
     * Returns a fresh recorder for each anchor, so one anchor's outcome can be checked apart from
     * another's.
     */
    private Calls host(String id, boolean save) {
        Calls cb = new Calls();
        LuaTable options = new LuaTable();
        options.setTable("save", save);
        call("hostAnchor", id, options, cb);
        return cb;
    }

    private void see(String image, TrackingMethod method) {
        session.feedImage(image, method);
        // One image update, then one frame so the renderer processes it.
        view.doFrame(0);
    }

    @Test
    public void imageInFullTrackingGetsImageNode() {
        call("addImage", "poster", "image", "/sdcard/poster.png");
        // LAST_KNOWN_POSE alone creates no node; only FULL_TRACKING does, and an image that was
        // never added gets none.
        see("poster", TrackingMethod.LAST_KNOWN_POSE);
        assertTrue(host.arFragment.imageNodes.isEmpty());
        see("poster", TrackingMethod.FULL_TRACKING);
        see("unknown", TrackingMethod.FULL_TRACKING);
        assertEquals(1, host.arFragment.imageNodes.size());
        assertTrue(view.getScene().getChildren().get(0) instanceof ImageAnchorNode);
        // With no tracking method, the existing node is removed again.
        see("poster", null);
        assertTrue(host.arFragment.imageNodes.isEmpty());
    }

    @Test
    public void videoPausesOnLastKnownPoseAndResumes() {
        String clip = "/sdcard/clip.mp4";
        // Registers the clip with the shadow media player, with a 1000 ms duration and no
        // preparation delay, so the player for the video node can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.arFragment.getContext(), Uri.fromFile(new File(clip))),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        call("addImage", "cover", "video", clip);
        see("cover", TrackingMethod.FULL_TRACKING);
        VideoAnchorNode node = (VideoAnchorNode) host.arFragment.imageNodes.values().iterator().next();
        assertTrue(node.player.isPlaying());
        // Losing full tracking pauses the video, and regaining it resumes the same player.
        see("cover", TrackingMethod.LAST_KNOWN_POSE);
        assertFalse(node.player.isPlaying());
        see("cover", TrackingMethod.FULL_TRACKING);
        assertTrue(node.player.isPlaying());
    }

    @Test
    public void hostedAnchorReportsSuccessAndIsSaved() {
        Calls cb = host("desk", true);
        AnchorHost.AnchorRecord arec = host.anchors.get("desk");
        // While the anchor is still in its initial cloud state, a frame reports nothing.
        view.doFrame(0);
        assertTrue(cb.calls.isEmpty());
        arec.getAnchor().setCloudAnchorState(CloudAnchorState.SUCCESS);
        view.doFrame(0);
        // Two frames after SUCCESS still give a single callback, so success is reported once per
        // anchor.
        view.doFrame(0);
        assertEquals(1, cb.calls.size());
        assertEquals((double) AnchorHost.SUCCESS, cb.field(0, "status"));
        String cloudId = arec.getAnchor().getCloudAnchorId();
        assertEquals(cloudId, cb.field(0, "cloudAnchorId"));
        // Because save was true, the cloud id is stored in the ar_anchors shared preferences under
        // the local id.
        assertEquals(cloudId, host.arFragment.getContext().getSharedPreferences("ar_anchors", 0).getString("desk", null));
    }

    @Test
    public void failedHostReportsErrorAndIsRemoved() {
        Calls failed = host("wall", false);
        Calls other = host("door", false);
        // Only wall fails; door must stay pending and untouched.
        host.anchors.get("wall").getAnchor().setCloudAnchorState(CloudAnchorState.ERROR_INTERNAL);
        view.doFrame(0);
        assertEquals((double) AnchorHost.ERROR, failed.field(0, "status"));
        assertEquals("Error in hosting cloud anchor\nERROR_INTERNAL", failed.field(0, "message"));
        assertFalse(host.anchors.containsKey("wall"));
        assertTrue(other.calls.isEmpty());
        // Only the door anchor's node is left in the scene.
        assertEquals(1, view.getScene().getChildren().size());
    }

    @Test
    public void hostingWithoutCloudAnchorsFails() {
        // With cloud anchors off, hosting fails at once without any frame and leaves no anchor
        // behind.
        host = open(false);
        Calls cb = host("desk", false);
        assertEquals((double) AnchorHost.ERROR, cb.field(0, "status"));
        assertTrue(host.anchors.isEmpty());
    }

    @Test
    public void resolvesSavedAnchor() {
        host("desk", true);
        host.anchors.get("desk").getAnchor().setCloudAnchorState(CloudAnchorState.SUCCESS);
        view.doFrame(0);
        Calls cb = new Calls();
        // desk resolves because hosting it with save true stored its cloud id; never was not saved
        // and fails at once.
        call("resolveAnchor", "desk", new LuaTable(), cb);
        host.anchors.get("desk").getAnchor().setCloudAnchorState(CloudAnchorState.SUCCESS);
        view.doFrame(0);
        assertEquals("Resolved successfully", cb.field(0, "message"));
        assertEquals(true, call("saveAnchor", "desk")[0]);

        Calls unknown = new Calls();
        call("resolveAnchor", "never", new LuaTable(), unknown);
        assertEquals((double) AnchorHost.ERROR, unknown.field(0, "status"));
        assertFalse(host.anchors.containsKey("never"));
    }

    @Test
    public void modelThatFailsToLoadDropsAnchor() {
        Calls cb = new Calls();
        LuaTable options = new LuaTable();
        options.setTable("tag", "chair");
        options.setTable("model", "/no/such/chair.glb");
        call("hostAnchor", "c1", options, cb);
        // Model loading completes on the main looper, so the looper is idled first; the failure
        // goes to onError with the tag from options, not to the anchor's callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Loading of Model Failed", onError.field(0, "message"));
        assertEquals("chair", onError.field(0, "tag"));
        assertFalse(host.anchors.containsKey("c1"));
        assertTrue(cb.calls.isEmpty());
    }

    @Test
    public void overlayShowsAndHides() {
        // The overlay starts hidden, and each show or hide fires its config callback exactly once.
        assertEquals(View.GONE, host.overlay.getVisibility());
        call("showOverlay");
        assertEquals(View.VISIBLE, host.overlay.getVisibility());
        assertEquals(1, onShown.calls.size());
        call("hideOverlay");
        assertEquals(View.GONE, host.overlay.getVisibility());
        assertEquals(1, onHidden.calls.size());
    }

    @Test
    public void touchOnEmptySpaceReachesScript() {
        // A touch at (10, 20) that hits no node reaches onTouch as the doubles 10.0 and 20.0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        assertEquals(10.0, onTouch.calls.get(0)[0]);
        assertEquals(20.0, onTouch.calls.get(0)[1]);
    }
}
