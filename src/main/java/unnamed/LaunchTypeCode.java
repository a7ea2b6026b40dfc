/*
 * An event whose int value, one of the TYPE constants below, is handed to the BaseEvent
 * constructor.
 */
package unnamed;

import com.xmiles.sceneadsdk.base.common.BaseEvent;

public class LaunchTypeCode extends BaseEvent {

    public LaunchTypeCode(int value) {
        super(value);
    }

    public static final int TYPE_ONE = 1;

    public static final int TYPE_TWO = 2;

    public static final int TYPE_THREE = 3;

}
