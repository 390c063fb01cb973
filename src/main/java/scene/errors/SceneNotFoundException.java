/*
 * Checked exception with a fixed message naming the missing scene.
 */
package scene.errors;

public final class SceneNotFoundException extends Exception {
    public SceneNotFoundException() {
        super("Scene(melrelio_common_scene) not found.");
    }
}
