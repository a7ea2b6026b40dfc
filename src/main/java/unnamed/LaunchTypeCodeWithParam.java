/*
 * A launch event that carries a String payload in BaseEvent's generic parameter alongside the int
 * code.
 */
package unnamed;

import com.xmiles.sceneadsdk.base.common.BaseEvent;

public class LaunchTypeCodeWithParam extends BaseEvent<String> {

    public LaunchTypeCodeWithParam(int value, String param) {
        super(value, param);
    }

    public static final int TYPE_ONE = 1;

}
