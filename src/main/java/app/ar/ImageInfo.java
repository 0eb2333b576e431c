/*
 * Immutable record that AnchorHost.addImage stores in the fragment's imageInfos, keyed by name;
 * getType returns type unchanged.
 */
package app.ar;

/**
 * An augmented image the script registered: its name in the session, its type ("image" or
 * "video") and the file shown on it (the video for "video").
 */
final class ImageInfo {
    final String name;
    final String type;
    final String path;

    ImageInfo(String name, String type, String path) {
        this.name = name;
        this.type = type;
        this.path = path;
    }

    String getType() {
        return type;
    }
}
