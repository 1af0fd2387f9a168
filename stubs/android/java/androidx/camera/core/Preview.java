// Stand-in for CameraX (androidx.camera; it needs a camera device, which these machines lack): Preview, which
// hands its frames to the surface provider of a PreviewView (here there are no frames to hand).
package androidx.camera.core;

public final class Preview extends UseCase {

    public interface SurfaceProvider {
    }

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
