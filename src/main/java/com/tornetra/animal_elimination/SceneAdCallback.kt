package com.tornetra.animal_elimination

/**
 * The callback AppContext hands to the ad SDK's builder.
 */
internal object SceneAdCallback
