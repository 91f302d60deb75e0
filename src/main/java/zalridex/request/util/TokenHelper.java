/*
 * Finds the concrete types a callback class binds to IDataCallback's two type parameters, using
 * Gson's type resolution along the class's generic supertypes.
 */
package zalridex.request.util;

import com.google.gson.internal.$Gson$Types;

import zalridex.request.callback.IDataCallback;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Reads T and A of IDataCallback&lt;T, A&gt; as a callback class resolves them.
 */
public class TokenHelper {

    public static Type getSourceType(Class<?> callbackClass) {
        return resolve(callbackClass, 0);
    }

    public static Type getTargetType(Class<?> callbackClass) {
        return resolve(callbackClass, 1);
    }

    /**
     * null where the type variable stays unresolved.
     */
    private static Type resolve(Class<?> callbackClass, int index) {
        Type type = $Gson$Types.resolve(callbackClass, callbackClass,
                IDataCallback.class.getTypeParameters()[index]);
        // For a class X extends TransferCallback<String, Integer>, index 0 gives String and index
        // 1 gives Integer; a class that leaves T open gives null.
        return type instanceof TypeVariable ? null : type;
    }
}
