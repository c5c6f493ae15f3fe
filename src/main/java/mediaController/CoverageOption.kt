package mediaController

/**
 * Handed to ImageControlManager by the app and handed back to it by imageShower.
 */
class CoverageOption
