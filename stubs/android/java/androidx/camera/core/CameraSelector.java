// Stand-in for CameraX (androidx.camera; it needs a camera device, which these machines lack): CameraSelector,
// the back camera the app asks for.
package androidx.camera.core;

public final class CameraSelector {

    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
