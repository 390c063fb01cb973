// Stand-in for the older OEM framework class android.app.ColorNotificationManager; the code only holds it as a field type.
package android.app;

public class ColorNotificationManager {
}
