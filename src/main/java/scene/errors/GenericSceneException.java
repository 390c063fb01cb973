/*
 * Checked exception with no message for general scene failures.
 */
package scene.errors;

public final class GenericSceneException extends Exception {}
