/*
 * Extends the Sceneform AR fragment to place image or video nodes on recognized augmented images
 * and to poll the cloud state of anchors held by an AnchorHost. Each onUpdate first walks the
 * images updated that frame, creating, pausing, resuming or dropping nodes in imageNodes, with
 * imageInfos looked up by image name. It then walks a copy of the host's anchor ids, moving
 * hosting or resolving records to a final phase and reporting through AnchorHost. setHost must be
 * called before the session is configured or frames arrive, since getSessionConfiguration and
 * onUpdate read the host without a null check. Both maps are locked on themselves while read or
 * written, the same objects other tasks lock.
 */
package app.ar;

import android.util.Log;
import android.view.WindowManager;

import com.google.ar.core.Anchor;
import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.ux.ArFragment;
import com.solvavo.android.KonyApplication;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ArSceneFragment extends ArFragment {
    /**
     * Maps each tracked augmented image to the node placed on it, in insertion order;
     * ClearAnchorsTask empties it while holding this map's lock.
     */
    public LinkedHashMap<AugmentedImage, AnchorNode> imageNodes = new LinkedHashMap<>();
    /**
     * Display info keyed by augmented image name; getType() of "image" gives an ImageAnchorNode,
     * "video" a VideoAnchorNode, and any other type gets no node.
     */
    public LinkedHashMap<String, ImageInfo> imageInfos = new LinkedHashMap<>();
    private boolean keepAwake = false;
    /**
     * Null until setHost is called.
     */
    AnchorHost host = null;

    /**
     * Built once per fragment, so each onResume registers the same listener instance.
     */
    private Scene.OnPeekTouchListener peekListener = new PeekTouchListener(this);
    public final void setHost(AnchorHost host) {
        this.host = host;
    }

    /**
     * Enables cloud anchors when the host asks for them.
     */
    @Override
    protected final Config getSessionConfiguration(Session session) {
        Config config = super.getSessionConfiguration(session);
        // Cloud anchor mode is changed only when the host's flag is set; otherwise the base
        // configuration is returned unchanged.
        if (this.host.cloudAnchorEnabled)
            config.setCloudAnchorMode(Config.CloudAnchorMode.ENABLED);
        return config;
    }

    @Override
    protected final void onWindowFocusChanged(boolean hasFocus) {
        // Keeps the screen on while the window has focus; the null check covers a fragment no
        // longer attached to an activity, and onDestroy clears the flag.
        if (hasFocus && getActivity() != null)
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Video nodes hold playback resources, so they are released before the map is emptied; any
        // exception is logged rather than thrown out of onDestroy.
        try {

            for (Map.Entry<AugmentedImage, AnchorNode> entry : imageNodes.entrySet()) {
                if (entry.getValue() instanceof VideoAnchorNode) {
                    ((VideoAnchorNode) entry.getValue()).release();
                }
            }
            imageNodes.clear();
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "KonyArFragment", Log.getStackTraceString(e));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Lets touches that hit no node reach the host through PeekTouchListener.
        this.getArSceneView().getScene().addOnPeekTouchListener(this.peekListener);
    }

    @Override
    public final void onUpdate(FrameTime frameTime)
    {
        super.onUpdate(frameTime);

        // Image tracking is skipped when no images are registered; cloud anchors are still polled.
        boolean hasImages;
        synchronized (imageInfos) {
            // The size is read under the map's own lock, the object other code locks when writing
            // it.
            hasImages = imageInfos.size() != 0;
        }

        if (hasImages) {
            //Iterate through all the augmented images in the updated list.
            final Collection<AugmentedImage> augmentedImages =
                    getArSceneView().getArFrame().getUpdatedTrackables(AugmentedImage.class);

            for (final AugmentedImage augmentedImage : augmentedImages) {
                final ImageInfo imageInfo;


                // States other than STOPPED and TRACKING, such as PAUSED, leave the node and map
                // untouched.
                switch (augmentedImage.getTrackingState()) {
                    // Dropping the entry means a later full-tracking frame builds a fresh node for
                    // this image. The dropped node is released and detached, as ClearAnchorsTask does.
                    case STOPPED:
                        AnchorNode stopped;
                        synchronized (imageNodes) {
                            stopped = imageNodes.remove(augmentedImage);
                        }
                        if (stopped instanceof VideoAnchorNode) {
                            ((VideoAnchorNode) stopped).release();
                        }
                        if (stopped != null) {
                            stopped.setParent(null);
                        }

                        break;
                    case TRACKING:
                        AnchorNode anchorNode;
                        synchronized (imageNodes) {
                            anchorNode = imageNodes.get(augmentedImage);
                        }


                        // LAST_KNOWN_POSE means the image is not currently seen; an existing video
                        // node is told tracking was lost, and continue moves to the next image
                        // without creating a node.
                        if (augmentedImage.getTrackingMethod() == AugmentedImage.TrackingMethod.LAST_KNOWN_POSE) {
                            if (anchorNode instanceof VideoAnchorNode) {
                                ((VideoAnchorNode) anchorNode).onTrackingLost();
                            }
                            continue;
                        }

                        if (augmentedImage.getTrackingMethod() == AugmentedImage.TrackingMethod.FULL_TRACKING) {

                            // A node is created only on the first fully tracked frame; for example
                            // an image named "poster" with type "video" gets a VideoAnchorNode
                            // stored in the map and added to the scene, while a name with no info
                            // creates nothing and is checked again on later frames.
                            if (anchorNode == null) {


                                //Add new image
                                synchronized (imageInfos) {
                                    imageInfo = imageInfos.get(augmentedImage.getName());
                                }
                                if (imageInfo != null) {
                                    if (imageInfo.getType().equals("image")) {

                                        anchorNode =
                                                new ImageAnchorNode(getActivity(), augmentedImage, imageInfo);
                                        synchronized (imageNodes) {
                                            imageNodes.put(augmentedImage, anchorNode);
                                        }

                                        getArSceneView().getScene().addChild(anchorNode);
                                    } else if (imageInfo.getType().equals("video")) {

                                        //Add new video
                                        anchorNode = new VideoAnchorNode(getActivity(), augmentedImage, imageInfo);
                                        synchronized (imageNodes) {
                                            imageNodes.put(augmentedImage, anchorNode);
                                        }
                                        getArSceneView().getScene().addChild(anchorNode);
                                    }
                                }
                            }else{
                                // A video node that already exists resumes when full tracking
                                // returns after a lost-tracking frame.
                                if(anchorNode instanceof VideoAnchorNode){
                                    ((VideoAnchorNode)anchorNode).onTrackingResumed();
                                }

                            }
                        }


                        break;
                    default:
                        break;

                }
            }
        }

        Set<String> anchorIds;
        synchronized (this.host.anchors)
        {
            // Ids are copied under the lock so the loop can call removeAnchor without altering the
            // key set it is walking; each record is then re-read under the lock.
            anchorIds = new LinkedHashSet<>(this.host.anchors.keySet());
        }
        for (String id : anchorIds)
        {
            AnchorHost.AnchorRecord arec;
            synchronized (this.host.anchors)
            {
                arec = this.host.anchors.get(id);
            }
            // An id removed since the copy was taken has no record.
            if (arec == null)
            {
                continue;
            }
            // Records whose mode is neither 1 nor 2 are not polled.
            if (arec.mode != 1 && arec.mode != 2)
            {
                continue;
            }
            // The phase is worked on in a local and written back only for HOSTING or RESOLVING
            // records; other phases, or a record with no anchor yet, are left as they are.
            int phase = arec.phase;
            Anchor anchor = arec.getAnchor();
            if (anchor != null)
            {
                if (phase == AnchorHost.AnchorPhase.HOSTING || phase == AnchorHost.AnchorPhase.RESOLVING)
                {
                    Anchor.CloudAnchorState cloudState = anchor.getCloudAnchorState();
                    if (phase == AnchorHost.AnchorPhase.HOSTING)
                    {
                        // A hosting error reports the state name through the record's callback and
                        // removes the record, so later frames no longer see this id.
                        if (cloudState.isError())
                        {
                            phase = AnchorHost.AnchorPhase.ERROR;
                            AnchorHost.report(arec.callback, AnchorHost.ERROR, "Error in hosting cloud anchor\n" + cloudState.name(), null, arec.info.id);
                            synchronized (this.host.anchors)
                            {
                                this.host.removeAnchor(arec.info.id);
                            }
                        }
                        else if (cloudState == Anchor.CloudAnchorState.SUCCESS)
                        {
                            phase = AnchorHost.AnchorPhase.HOSTED;
                            // The report carries the cloud anchor id; the anchor is saved only
                            // when the record asks for it, whereas a resolve success below always
                            // saves.
                            AnchorHost.report(arec.callback, AnchorHost.SUCCESS, "Hosted successfully", anchor.getCloudAnchorId(), arec.info.id);
                            if (arec.shouldSave)
                            {
                                this.host.saveAnchor(arec, anchor);
                            }
                        }
                    }
                    else if (phase == AnchorHost.AnchorPhase.RESOLVING)
                    {
                        if (cloudState.isError())
                        {
                            phase = AnchorHost.AnchorPhase.ERROR;
                            // A resolve error is reported through resolveCallback, not the hosting
                            // callback, and the record is removed as for a hosting error.
                            AnchorHost.report(arec.resolveCallback, AnchorHost.ERROR, "Error in resolving cloud anchor\n" + cloudState.name(), arec.info.id);
                            synchronized (this.host.anchors)
                            {
                                this.host.removeAnchor(arec.info.id);
                            }
                        }
                        else if (cloudState == Anchor.CloudAnchorState.SUCCESS)
                        {
                            phase = AnchorHost.AnchorPhase.RESOLVED;
                            AnchorHost.report(arec.resolveCallback, AnchorHost.SUCCESS, "Resolved successfully", arec.info.id);
                            this.host.saveAnchor(arec, anchor);
                        }
                    }
                    // While the cloud state is neither an error nor SUCCESS the phase stays the
                    // same, so the record is polled again next frame; after a change later frames
                    // see the new phase.
                    arec.phase = phase;
                }
            }
        }


    }
}
