/*
 * Statistics service whose events are posted to the sensor event path on the host returned by
 * getHostXmsensors.
 */
package unnamed;

import android.content.Context;

public final class SensorEventService extends BaseStatService {
    private static final String SENSOR_EVENT_PATH = "/api/sensor/event";

    public SensorEventService(Context context) {
        super(context);
    }

    @Override
    protected String getUploadUrl() {
        return getHostXmsensors(SENSOR_EVENT_PATH);
    }
}
