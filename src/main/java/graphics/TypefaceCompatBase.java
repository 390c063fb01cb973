/*
 * Package-private superclass of TypefaceCompatImpl; it declares no fields and no methods besides
 * its constructor.
 */
package graphics;

import java.util.concurrent.ConcurrentHashMap;

class TypefaceCompatBase {

    TypefaceCompatBase() {
        new ConcurrentHashMap<>();
    }

}
