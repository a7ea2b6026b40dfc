package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives a server's answer, read as the type the subclass gives T.
 */
public abstract class HttpResultCallback<T> {
    public abstract void onSuccess(T data);

    public Type getResultType() {
        Type type = getClass().getGenericSuperclass();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }
}
