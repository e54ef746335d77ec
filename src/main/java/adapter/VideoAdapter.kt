package adapter

/**
 * Declares a class with no members.
 */
class VideoAdapter
