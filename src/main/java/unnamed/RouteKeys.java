/*
 * Shared string keys for route JSON and intents. The type names below are the values a route can
 * carry in its type field.
 */
package unnamed;

/**
 * 应用内路由/跳转公共常量
 */
public interface RouteKeys {

    String OPEN_FROM = "open_from";
    /**
     * Serves both as the JSON field that putBackRoute reads and as the intent extra key it writes.
     */
    String BACK_ROUTE = "back_route";

    /**
     * buildRouteJson writes its type argument under the "type" key, next to the param object.
     */
    interface RouteTypes {

        String MINIPROGRAM = "miniprogram";

        String SIGN_IN_DIALOG = "signInDialog";

        String SHARE_MINIPROGRAM = "share_miniprogram";

        String GENERAL_DIALOG = "generalDialog";
        String JDD_FIRST_DIALOG = "jddFirstDialog";
        String NEWS = "news";

        String EXCHANGE = "exchange";

        String PIPI_GAME = "pipi_game";

        String BQ_GAME = "bqgame";

        String CSJ_GAME = "csj_game";

        String EXTERNAL = "external";

        String WITHDRAW = "withdraw";

        String SIGN_WELFARE = "sign_fuli";

        String ZJTX_NEW_USER_DIALOG = "zjtxNewUserDialog";

        String QZX_SIGN_DIALOG = "qzxSignInDialog";

        String MUSTANG_DOWNLOAD = "mustang_download";

        String COMMONAD_DOWNLOAD = "commonad_download";

        String OWNER_JUMP_PROTOCOL = "ownerJumpProtocol";

        String TUIA = "tuia";

        String WALL = "wall";

        String IDIOM_ANSWER = "idiom_answer";

        String NOVEL = "novel";

        String WEBVIEW = "webview";

        String LOCKER_SETTING = "lockerSetting";

        String WHEEL = "wheel";

        String LUCK_REVERSAL = "luckReversal";

        String SCENESDK_SIGN = "scenesdk_sign";

        String LAUNCH_MAIN = "launch_main";

        String VIDEO = "video";
    }

    interface PushKeys {
        String PUSH = "push";
    }
}
