// Stand-in for CameraX (androidx.camera; it needs a camera device, which these machines lack):
// ImageCaptureException, the error a capture reports.
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    ImageCaptureException(String message) {
        super(message);
    }
}
