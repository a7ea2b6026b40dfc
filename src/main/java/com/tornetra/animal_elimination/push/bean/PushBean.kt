package com.tornetra.animal_elimination.push.bean

/**
 * A push registration: the platform's client id and the platform's type.
 */
class PushBean(var cid: String?, var pushType: Int)
