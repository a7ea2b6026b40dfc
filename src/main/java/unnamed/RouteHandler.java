package unnamed;

import android.content.Context;

/**
 * A chain link. handle returns true when this link or a later one handled the data.
 */
public interface RouteHandler {

    /**
     * 获取下一个handler
     */
    RouteHandler getNext();

    /**
     * 设置下一个handler
     *
     * @param next 下一个handler
     */
    void setNext(RouteHandler next);

    /**
     * 处理数据
     *
     * @param jsonData 外部数据
     * @return true：处理 false：不处理
     */
    boolean handle(Context context, String jsonData);

}
