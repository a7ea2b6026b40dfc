package com.tornetra.animal_elimination.common

/**
 * Property keys of the analytics events.
 */
object ReportKeys {
    const val ACTIVITY_KEY = "activity_state"
    const val APP_LABEL_KEY = "app_label"
    const val CK_MODULE_KEY = "ck_module"
    const val CONTENT_ID_KEY = "content_id"
    const val DIALOG_NAME_KEY = "dialog_name"
    const val DIALOG_PAGE_KEY = "dialog_page"
    const val PAGE_KEY = "page"
    const val PAGE_TITLE_KEY = "page_title"
    const val PUSH_IDKEY = "push_id"
    const val PUSH_IS_OPEN_KEY = "push_is_open"
    const val PUSH_SOURCEKEY = "push_source"
    const val PUSH_STATEKEY = "push_state"
    const val PUSH_TITLEKEY = "push_title"
}
