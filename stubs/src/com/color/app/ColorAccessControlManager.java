// Stand-in for the older OEM framework class com.color.app.ColorAccessControlManager; the code
// only holds it as a field type.
package com.color.app;

public class ColorAccessControlManager {
}
