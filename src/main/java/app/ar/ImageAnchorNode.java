/*
 * An AnchorNode built from an augmented image: it anchors at the image's centre pose and logs the
 * registered image's name at debug level.
 */
package app.ar;

import android.content.Context;

import com.google.ar.core.AugmentedImage;
import com.google.ar.sceneform.AnchorNode;
import com.solvavo.android.KonyApplication;

/**
 * A node anchored at the centre of a recognised augmented image.
 */
final class ImageAnchorNode extends AnchorNode {
    /**
     * The registered image this node was built for.
     */
    final ImageInfo info;

    ImageAnchorNode(Context context, AugmentedImage image, ImageInfo info) {
        this.info = info;
        setAnchor(image.createAnchor(image.getCenterPose()));
        KonyApplication.getLogger().log(0, "ImageAnchorNode", "Image node on " + info.name);
    }
}
