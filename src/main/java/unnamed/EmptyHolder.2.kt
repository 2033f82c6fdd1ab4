package unnamed

/**
 * Has no members, so every instance carries no data.
 */
class EmptyHolder
