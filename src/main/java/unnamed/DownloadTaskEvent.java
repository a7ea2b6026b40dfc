package unnamed;

import org.cocos2dx.event.BaseEvent;

/**
 * An app download of the game's task pages: 1 start (the game's JSON), 2 downloaded, 3 installed
 * (the page).
 */
public class DownloadTaskEvent extends BaseEvent {
    public DownloadTaskEvent(int what, Object obj) {
        super(what, obj);
    }
}
