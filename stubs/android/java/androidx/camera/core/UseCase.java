// Stand-in for CameraX (androidx.camera; it needs a camera device, which these machines lack): UseCase, the
// base of Preview and ImageCapture, bound to a lifecycle owner by ProcessCameraProvider until that owner ends.
package androidx.camera.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public abstract class UseCase {

    private static final List<UseCase> BOUND = new ArrayList<>();

    private LifecycleOwner owner;

    UseCase() {
    }

    public static void unbindAll() {
        for (UseCase useCase : BOUND) {
            useCase.owner = null;
        }
        BOUND.clear();
    }

    public void bind(LifecycleOwner owner) {
        this.owner = owner;
        BOUND.add(this);
    }

    boolean isBound() {
        return owner != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }
}
