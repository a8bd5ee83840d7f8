package com.tencent.blackkey.backend.frameworks.aisee

/**
 * The feedback (AiSee) feature of the app, bound in ModularConfigMapping. Nothing asks it for
 * anything yet, so it names no members.
 */
interface AiSeeFeature
