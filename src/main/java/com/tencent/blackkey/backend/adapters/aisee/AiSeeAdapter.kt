package com.tencent.blackkey.backend.adapters.aisee

import com.tencent.blackkey.backend.frameworks.aisee.AiSeeFeature

/**
 * The app's AiSeeFeature (see ModularConfigMapping).
 */
class AiSeeAdapter : AiSeeFeature
