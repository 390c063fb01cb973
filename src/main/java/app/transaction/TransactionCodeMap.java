/*
 * Builds a map from AIDL transaction codes to method names by reflecting over the nested Stub
 * class of the named interface.
 */
package app.transaction;

import java.lang.reflect.Field;
import java.util.HashMap;

public final class TransactionCodeMap {
    private HashMap<Integer, String> codes = new HashMap<Integer, String>();
    
    TransactionCodeMap(String className) {
        try {
            Class clazz = Class.forName(className + "$Stub");
            Field[] fields = clazz.getDeclaredFields();
            
            for (Field field : fields) {
                // The prefix is stripped from each matching field name, so a field
                // TRANSACTION_getUid = 4 maps 4 to "getUid".
                if (field.getName().startsWith("TRANSACTION_")) {
                    field.setAccessible(true);
                    // Passing the class as the target works because these fields are static, and
                    // the target is ignored.
                    int code = field.getInt(clazz);
                    String name = field.getName().replaceFirst("TRANSACTION_", "");
                    codes.put(code, name);
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
