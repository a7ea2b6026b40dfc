package com.tornetra.animal_elimination.xmad

/**
 * Handed to the ad SDK's builder as the class of its third-party statistics.
 */
class ThirdPartyStatistics
