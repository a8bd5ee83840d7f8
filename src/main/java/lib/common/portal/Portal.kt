package lib.common.portal

/**
 * One entry of the app that the portal library knows by name.
 */
interface Portal {
    val name: String
}
