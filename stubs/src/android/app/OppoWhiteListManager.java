// Stand-in for the older OEM framework class android.app.OppoWhiteListManager; the code only holds it as a field type.
package android.app;

public class OppoWhiteListManager {
}
