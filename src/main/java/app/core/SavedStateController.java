/*
 * Restores and saves state for an owner through a RestorableState registry. performRestore may run
 * once, and only while the owner's lifecycle is still INITIALIZED. It adds a Recreator observer,
 * loads the nested bundle stored under the registry key, adds the registry's own observer and
 * marks the registry restored. performSave simply delegates to the registry.
 */
package app.core;

import android.os.Bundle;

import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry$1;

public final class SavedStateController {

    public final StateOwner owner;

    public final RestorableState registry;

    public SavedStateController(StateOwner owner) {
        this.owner = owner;
        registry = new RestorableState();
    }

    public void performRestore(Bundle savedState) {
        OwnerLifecycle lifecycle = owner.getLifecycle();
        // The cast requires the lifecycle to be an ObservableLifecycle so its current state field
        // can be read.
        OwnerLifecycle.State currentState = ((ObservableLifecycle) lifecycle).currentState;
        if (currentState != OwnerLifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during "
                    + "owner's initialization stage");
        }
        lifecycle.addObserver(new Recreator(owner));
        // A second restore throws here.
        if (registry.restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        // A null bundle leaves restoredState as it was.
        if (savedState != null) {
            registry.restoredState = savedState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        }
        lifecycle.addObserver(new SavedStateRegistry$1(registry));
        registry.restored = true;
    }

    public void performSave(Bundle outBundle) {
        registry.performSave(outBundle);
    }
}
