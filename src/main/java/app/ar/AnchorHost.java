/*
 * Drives the AR scene for a script. The constructor attaches an ArSceneFragment and a hidden text
 * overlay to the activity; script calls then register augmented images or host and resolve cloud
 * anchors. hostAnchor and resolveAnchor both build an AnchorRecord and put it in anchors under its
 * id, which replaces any earlier record with that id. They then load the optional model, create
 * the anchor on the UI thread and add its AnchorNode to the scene. Failures reach the script as
 * result tables, through report or through the config's onError, and the failed record is dropped
 * from anchors.
 */
package app.ar;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.ar.core.Anchor;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;

/**
 * The AR view of a script: an ArSceneFragment on the activity with a text overlay, the augmented
 * images it knows and the cloud anchors it hosts or resolves. The config table gives
 * cloudAnchorEnabled, overlayText and the callbacks onTouch(x, y), onOverlayShown,
 * onOverlayHidden and onError(result); results are tables {status, message, id, cloudAnchorId}.
 */
public final class AnchorHost {
    /**
     * Status values written into every result table under status, converted to double.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;

    /**
     * Phases an AnchorRecord moves through: place sets HOSTING or RESOLVING, and
     * saveAnchor(String) accepts only HOSTED or RESOLVED.
     */
    static final class AnchorPhase {
        static final int NONE = 0;
        static final int HOSTING = 1;
        static final int HOSTED = 2;
        static final int RESOLVING = 3;
        static final int RESOLVED = 4;
        static final int ERROR = 5;
    }

    /** Told when hosting cannot start. */
    interface HostListener {
        void onHostFailed(AnchorRecord arec, RuntimeException e);
    }

    /**
     * Identity of an anchor: id keys both anchors and the saved preferences, while tag (the id
     * when the options give none) is what onError reports.
     */
    static final class AnchorInfo {
        final String id;
        final String tag;

        AnchorInfo(String id, String tag) {
            this.id = id;
            this.tag = tag;
        }
    }

    /** mode 1 hosts the anchor, mode 2 resolves it. */
    static final class AnchorRecord {
        final AnchorInfo info;
        final int mode;
        /**
         * Starts at NONE; place moves it to HOSTING or RESOLVING once the node is in the scene.
         */
        int phase = AnchorPhase.NONE;
        boolean shouldSave;
        /**
         * callback receives hosting results and resolveCallback resolving results; for a given
         * mode the other one stays null.
         */
        Function callback;
        Function resolveCallback;
        String cloudAnchorId;
        /**
         * Null when the options name no model, so the node is placed without a renderable.
         */
        ModelRenderable model;
        AnchorNode node;
        /**
         * Written only by place, after the node has been added to the scene.
         */
        private Anchor anchor;

        AnchorRecord(AnchorInfo info, int mode) {
            this.info = info;
            this.mode = mode;
        }

        Anchor getAnchor() {
            return anchor;
        }
    }

    static final class Overlay extends TextView {
        Overlay(Context context) {
            super(context);
        }

        void setVisible(int visibility) {
            setVisibility(visibility);
        }
    }

    /**
     * Attached to the activity in the constructor; addImage shares its imageInfos map.
     */
    final ArSceneFragment arFragment = new ArSceneFragment();
    /**
     * Insertion-ordered map from anchor id to record; every access locks on the map because script
     * calls and model-loading callbacks both reach it.
     */
    final LinkedHashMap<String, AnchorRecord> anchors = new LinkedHashMap<>();
    final boolean cloudAnchorEnabled;
    final Overlay overlay;
    private final FragmentActivity activity;
    private final LuaTable config;
    /**
     * Used only for hosting: it reports the error to the record's host callback with no cloud
     * anchor id, then removes the record and detaches its node.
     */
    private final HostListener hostListener = (arec, e) -> {
        report(arec.callback, ERROR, "Error in hosting cloud anchor\n" + e.getMessage(), null, arec.info.id);
        removeAnchor(arec.info.id);
    };

    /** Runs on the UI thread: adds the fragment and the hidden overlay to the activity. */
    public AnchorHost(FragmentActivity activity, LuaTable config) {
        this.activity = activity;
        this.config = config;
        // Only a Boolean true enables cloud anchors; a missing key or any other value leaves them
        // off.
        this.cloudAnchorEnabled = Boolean.TRUE.equals(config.getTable("cloudAnchorEnabled"));
        arFragment.setHost(this);
        // commitNow attaches the fragment synchronously, so its scene view is usable as soon as
        // the constructor returns; this requires the UI thread.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, arFragment).commitNow();
        overlay = new Overlay(activity);
        Object text = config.getTable("overlayText");
        // A missing or non-string overlayText gives an empty overlay.
        overlay.setText(text instanceof String ? (String) text : "");
        overlay.setVisible(View.GONE);
        activity.addContentView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    static void report(Function callback, int status, String message, String id) {
        report(callback, status, message, null, id);
    }

    /**
     * Does nothing without a callback; otherwise the callback runs asynchronously with one table
     * holding status, message, id and cloudAnchorId.
     */
    static void report(Function callback, int status, String message, String cloudAnchorId, String id) {
        if (callback != null) {
            LuaTable result = result(status, message);
            result.setTable("id", id);
            result.setTable("cloudAnchorId", cloudAnchorId);
            callback.executeAsync(new Object[] {result});
        }
    }

    private static LuaTable result(int status, String message) {
        LuaTable result = new LuaTable();
        result.setTable("status", (double) status);
        result.setTable("message", message);
        return result;
    }

    /**
     * The callback is looked up in config on every call, so a script can replace it later; a
     * missing or non-function entry is ignored.
     */
    private void call(String name, Object... args) {
        Object callback = config.getTable(name);
        if (callback instanceof Function) {
            ((Function) callback).executeAsync(args);
        }
    }

    void showError(String tag, int status, String message) {
        LuaTable result = result(status, message);
        result.setTable("tag", tag);
        call("onError", result);
    }

    void onTouch(MotionEvent e) {
        // Coordinates are converted to double, the same way status is in result.
        call("onTouch", (double) e.getX(), (double) e.getY());
    }

    void onOverlayShown() {
        call("onOverlayShown");
    }

    void onOverlayHidden() {
        call("onOverlayHidden");
    }

    /**
     * A second image with the same name replaces the first.
     */
    public void addImage(String name, String type, String path) {
        synchronized (arFragment.imageInfos) {
            arFragment.imageInfos.put(name, new ImageInfo(name, type, path));
        }
    }

    /** options: tag, model (a raw resource name or a file), save. */
    public void hostAnchor(String id, LuaTable options, Function callback) {
        AnchorRecord arec = record(id, 1, options);
        arec.callback = callback;
        // Only a Boolean true asks for the hosted anchor to be saved.
        arec.shouldSave = Boolean.TRUE.equals(options.getTable("save"));
        start(arec, options.getTable("model"));
    }

    /** options: tag, model, cloudAnchorId (else the one saved for id). */
    public void resolveAnchor(String id, LuaTable options, Function callback) {
        AnchorRecord arec = record(id, 2, options);
        arec.resolveCallback = callback;
        Object cloudId = options.getTable("cloudAnchorId");
        // An explicit cloudAnchorId wins; otherwise the id that saveAnchor stored under this
        // anchor id is used, or null if none was saved.
        arec.cloudAnchorId = cloudId instanceof String ? (String) cloudId : prefs().getString(id, null);
        start(arec, options.getTable("model"));
    }

    private AnchorRecord record(String id, int mode, LuaTable options) {
        Object tag = options.getTable("tag");
        // tag falls back to the id: for id "a1" with no tag in the options, errors report tag
        // "a1".
        AnchorRecord arec = new AnchorRecord(new AnchorInfo(id, tag instanceof String ? (String) tag : id), mode);
        synchronized (anchors) {
            anchors.put(id, arec);
        }
        return arec;
    }

    /**
     * Handles the model three ways. Without a string there is no model and the anchor is placed at
     * once. A name matching a raw resource is loaded by ModelLoadTask on the UI thread. Any other
     * string is read as a file through FileStreamCallable.
     */
    private void start(AnchorRecord arec, Object model) {
        if (!(model instanceof String)) {
            onModelReady(arec);
            return;
        }
        // getIdentifier returns 0 when no raw resource has that name, which sends the string on to
        // the file path below.
        int res = activity.getResources().getIdentifier((String) model, "raw", activity.getPackageName());
        if (res != 0) {
            KonyMain.postToUiThread(new ModelLoadTask(this, res, arec));
            return;
        }
        ModelRenderable.builder().setSource(activity, new FileStreamCallable(this, (String) model)).build()
                .thenAccept(m -> {
                    arec.model = m;
                    onModelReady(arec);
                })
                .exceptionally(e -> {
                    // A failed load is reported through onError with the tag, not through the
                    // anchor callbacks, and only the map entry is dropped because no node exists
                    // yet.
                    showError(arec.info.tag, ERROR, "Loading of Model Failed");
                    synchronized (anchors) {
                        anchors.remove(arec.info.id);
                    }
                    return null;
                });
    }

    void onModelReady(AnchorRecord arec) {
        // Mode 1 hosts through AnchorTask with hostListener and any other mode resolves;
        // postToUiThread runs the task inline on the UI thread and otherwise waits for it.
        KonyMain.postToUiThread(arec.mode == 1
                ? new AnchorTask(this, arec.info.id, arec, hostListener) : () -> resolveAnchor(arec));
    }

    void hostAnchor(String id, AnchorRecord arec, HostListener listener) {
        try {
            Session session = arFragment.getArSceneView().getSession();
            // Hosts a new local anchor at the session's identity pose; any RuntimeException from
            // the session calls goes to the listener instead of propagating.
            place(arec, session.hostCloudAnchor(session.createAnchor(Pose.IDENTITY)), AnchorPhase.HOSTING);
        } catch (RuntimeException e) {
            listener.onHostFailed(arec, e);
        }
    }

    private void resolveAnchor(AnchorRecord arec) {
        try {
            place(arec, arFragment.getArSceneView().getSession().resolveCloudAnchor(arec.cloudAnchorId),
                    AnchorPhase.RESOLVING);
        } catch (RuntimeException e) {
            // Resolve failures go to resolveCallback, the callback that resolveAnchor set, with no
            // cloud anchor id.
            report(arec.resolveCallback, ERROR, "Error in resolving cloud anchor\n" + e.getMessage(), arec.info.id);
            removeAnchor(arec.info.id);
        }
    }

    /**
     * The node is added to the scene before phase and anchor are set, so a record in HOSTING or
     * RESOLVING always has its node.
     */
    private void place(AnchorRecord arec, Anchor anchor, int phase) {
        arec.node = new AnchorNode(anchor);
        arec.node.setRenderable(arec.model);
        arFragment.getArSceneView().getScene().addChild(arec.node);
        arec.phase = phase;
        arec.anchor = anchor;
    }

    /** Keeps the cloud anchor id under the anchor's id, for resolveAnchor. */
    void saveAnchor(AnchorRecord arec, Anchor anchor) {
        // apply writes the preference in the background; the key is the anchor id, which
        // resolveAnchor reads back when the options give no cloudAnchorId.
        prefs().edit().putString(arec.info.id, anchor.getCloudAnchorId()).apply();
    }

    /** Saves a hosted or resolved anchor; false for any other. */
    public boolean saveAnchor(String id) {
        AnchorRecord arec;
        synchronized (anchors) {
            arec = anchors.get(id);
        }
        // Unknown ids and anchors still in NONE, HOSTING, RESOLVING or ERROR return false and
        // write nothing.
        if (arec == null || (arec.phase != AnchorPhase.HOSTED && arec.phase != AnchorPhase.RESOLVED)) {
            return false;
        }
        saveAnchor(arec, arec.getAnchor());
        return true;
    }

    public void removeAnchor(String id) {
        AnchorRecord arec;
        synchronized (anchors) {
            // The record is removed under the lock but detached outside it, so the wait inside
            // postToUiThread never holds the monitor.
            arec = anchors.remove(id);
        }
        // A record whose model is still loading has no node yet, so only its map entry goes.
        if (arec != null && arec.node != null) {
            KonyMain.postToUiThread(() -> arec.node.setParent(null));
        }
    }

    public void clearAnchors() {
        KonyMain.postToUiThread(new ClearAnchorsTask(this));
    }

    public void showOverlay() {
        KonyMain.postToUiThread(new ShowOverlayTask(this));
    }

    public void hideOverlay() {
        KonyMain.postToUiThread(new HideOverlayTask(this));
    }

    private SharedPreferences prefs() {
        // The private preferences file ar_anchors holds cloud anchor ids keyed by anchor id.
        return activity.getSharedPreferences("ar_anchors", Context.MODE_PRIVATE);
    }
}
