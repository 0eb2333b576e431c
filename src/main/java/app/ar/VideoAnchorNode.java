/*
 * An AnchorNode that anchors at an augmented image's centre and drives a MediaPlayer for the
 * image's video file. The constructor creates and starts a looping player. onTrackingLost and
 * onTrackingResumed pause and restart it, and release frees it. Every method tolerates a null
 * player.
 */
package app.ar;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.ar.core.AugmentedImage;
import com.google.ar.sceneform.AnchorNode;
import com.solvavo.android.KonyApplication;

import java.io.File;

/**
 * A node anchored at the centre of a recognised augmented image that plays the image's video in
 * a loop while the image is in view. A video that cannot be played leaves the node silent.
 */
final class VideoAnchorNode extends AnchorNode {
    final MediaPlayer player;

    VideoAnchorNode(Context context, AugmentedImage image, ImageInfo info) {
        setAnchor(image.createAnchor(image.getCenterPose()));
        // MediaPlayer.create returns null when the file cannot be prepared; the node then keeps
        // its anchor but has no player.
        player = MediaPlayer.create(context, Uri.fromFile(new File(info.path)));
        if (player == null) {
            KonyApplication.getLogger().log(3, "VideoAnchorNode", "Cannot play " + info.path);
            return;
        }
        player.setLooping(true);
        player.start();
        KonyApplication.getLogger().log(0, "VideoAnchorNode", "Video node on " + info.name);
    }

    void onTrackingLost() {
        // Checking isPlaying makes a repeated lost or resumed notice a no-op.
        if (player != null && player.isPlaying()) {
            player.pause();
            KonyApplication.getLogger().log(0, "VideoAnchorNode", "Video paused");
        }
    }

    void onTrackingResumed() {
        if (player != null && !player.isPlaying()) {
            player.start();
            KonyApplication.getLogger().log(0, "VideoAnchorNode", "Video resumed");
        }
    }

    /**
     * After release the field still refers to the released player, so no other method should be
     * called on this node.
     */
    void release() {
        if (player != null) {
            player.release();
        }
    }
}
